/*
 * Drives MetricMonitor end to end by capturing System.err and parsing each monitor line as JSON.
 * Each test times calls with startMonitor and endMonitor or endMonitorWithCount, then waits past a
 * one-second interval so that a later end logs. The tests check four things: nothing logs early, a
 * batch count divides the time, invalid config or an unmatched end logs nothing, and threads keep
 * separate averages.
 */
package com.valdanix.metric.monitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdanix.metric.monitor.log.MonitorLogRecorder;
import com.valdanix.metric.monitor.log.MonitorLogRecorderFactory;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MetricMonitorTest {

    /**
     * Lets test bodies that sleep and throw checked exceptions run inside logged.
     */
    public interface Calls {
        void run() throws Exception;
    }

    /**
     * Runs the calls with System.err captured and returns the JSON of each monitor line logged.
     */
    public static List<JSONObject> logged(Calls calls) throws Exception {
        // The current stream is restored in finally, so a failing call still leaves System.err as
        // it was for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            calls.run();
        } finally {
            System.setErr(err);
        }
        List<JSONObject> lines = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            // A line counts only if it holds the recorder's prefix followed by a comma and a JSON
            // object. The object is parsed from its first brace to the end of the line.
            if (line.contains(MonitorLogRecorder.DEFAULT_LOG_PREFIX + ",{")) {
                lines.add(JSON.parseObject(line.substring(line.indexOf('{'))));
            }
        }
        return lines;
    }

    private static void timed(MetricMonitor monitor, long sleepMillis, long count) throws Exception {
        monitor.startMonitor();
        Thread.sleep(sleepMillis);
        monitor.endMonitorWithCount(count);
    }

    private static MetricMonitor monitor(String appName, String typeId, String metric, int intervalSec) {
        return new MetricMonitor(new MonitorConfig(appName, typeId, metric, intervalSec),
                new MonitorLogRecorderFactory());
    }

    @Test
    public void logsAverageOnceIntervalHasPassed() throws Exception {
        MetricMonitor monitor = monitor("app", "type", "metric", 1);
        long start = System.currentTimeMillis();
        Calls call = () -> {
            monitor.startMonitor();
            Thread.sleep(20);
            monitor.endMonitor();
        };
        // A call inside the first second must not log. After the 1100 ms pause, the next end must
        // log exactly once, with an average of at least the 20 ms slept.
        assertEquals(0, logged(call).size());
        Thread.sleep(1100);
        List<JSONObject> lines = logged(call);
        assertEquals(1, lines.size());
        JSONObject line = lines.get(0);
        assertEquals("app", line.getString("appName"));
        assertEquals("type", line.getString("typeId"));
        assertEquals("metric", line.getString("metric"));
        assertTrue(line.getDoubleValue("avgConsumeTime") >= 20);
        // The logged time must fall at least one interval after the monitor was built.
        assertTrue(line.getLongValue("timestamp") >= start + 1000);
    }

    @Test
    public void countsBatchAsManyCalls() throws Exception {
        MetricMonitor monitor = monitor("app", "type", "metric", 1);
        List<JSONObject> lines = logged(() -> {
            timed(monitor, 50, 5);
            Thread.sleep(1100);
            // This near-zero batch lands after the interval, so its end produces the single line,
            // covering all 10 counted calls.
            timed(monitor, 0, 5);
        });
        assertEquals(1, lines.size());
        double avg = lines.get(0).getDoubleValue("avgConsumeTime");
        // 50 ms over 10 counted calls; counting each span once would give 25 ms or more
        assertTrue(avg >= 5 && avg < 20);
    }

    @Test
    public void invalidConfigOrEndWithoutStartRecordsNothing() throws Exception {
        // Each monitor lacks a config or has a null or empty name. Each is timed twice with a zero
        // interval, and none may log.
        MetricMonitor[] monitors = {new MetricMonitor(null, new MonitorLogRecorderFactory()),
                monitor(null, "type", "metric", 0), monitor("", "type", "metric", 0),
                monitor("app", null, "metric", 0), monitor("app", "", "metric", 0),
                monitor("app", "type", null, 0), monitor("app", "type", "", 0)};
        MetricMonitor valid = monitor("app", "type", "metric", 0);
        assertEquals(0, logged(() -> {
            for (MetricMonitor monitor : monitors) {
                timed(monitor, 5, 1);
                timed(monitor, 5, 1);
            }
            // Two ends with no start. Since this monitor timed nothing, any line here could only
            // come from these unmatched ends.
            valid.endMonitor();
            Thread.sleep(5);
            valid.endMonitor();
        }).size());
    }

    @Test
    public void eachThreadLogsItsOwnAverage() throws Exception {
        MetricMonitor monitor = monitor("app", "type", "metric", 1);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<JSONObject> lines = logged(() -> {
            List<Future<?>> runs = new ArrayList<>();
            // Thread one sleeps 10 ms and thread two 400 ms, then each makes a near-zero call.
            // Averages kept per thread give about 5 and 200 ms. One shared total of about 410 ms
            // over 4 calls would give about 102 ms and fail the check below.
            for (long millis : new long[] {10, 400}) {
                runs.add(pool.submit(() -> {
                    timed(monitor, millis, 1);
                    Thread.sleep(1100);
                    timed(monitor, 0, 1);
                    return null;
                }));
            }
            for (Future<?> run : runs) {
                run.get();
            }
        });
        pool.shutdown();
        assertEquals(2, lines.size());
        double first = lines.get(0).getDoubleValue("avgConsumeTime");
        double second = lines.get(1).getDoubleValue("avgConsumeTime");
        assertTrue(Math.min(first, second) < 100 && Math.max(first, second) >= 200);
    }
}
