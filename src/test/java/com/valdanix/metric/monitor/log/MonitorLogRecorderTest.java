/*
 * Drives a recorder from the factory directly. Inside the interval, record logs the running
 * average and leaves the totals and timestamp as they are. Once the interval has passed, it logs,
 * resets the totals and moves timestamp forward.
 */
package com.valdanix.metric.monitor.log;

import com.alibaba.fastjson.JSONObject;
import com.valdanix.metric.monitor.IMonitorRecorder;
import com.valdanix.metric.monitor.MetricMonitorTest;
import com.valdanix.metric.monitor.MonitorConfig;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MonitorLogRecorderTest {

    @Test
    public void recordKeepsTotalsInsideIntervalAndResetsAfterIt() throws Exception {
        IMonitorRecorder recorder = new MonitorLogRecorderFactory()
                .create(new MonitorConfig("app", "type", "metric", 1));
        long start = recorder.timestamp();
        // Four calls totalling 8,000,000 give the 2.0 average expected in every logged line.
        recorder.accumulate(4, 8_000_000);

        MetricMonitorTest.Calls twice = () -> {
            recorder.record();
            recorder.record();
        };
        List<JSONObject> inside = MetricMonitorTest.logged(twice);
        assertEquals(2, inside.size());
        assertEquals(2.0, inside.get(1).getDoubleValue("avgConsumeTime"), 0);
        // Recording inside the interval leaves the timestamp unchanged.
        assertEquals(start, recorder.timestamp());

        Thread.sleep(1100);
        // the second record after the reset has nothing counted, so it logs nothing
        List<JSONObject> after = MetricMonitorTest.logged(twice);
        assertEquals(1, after.size());
        assertEquals(2.0, after.get(0).getDoubleValue("avgConsumeTime"), 0);
        assertTrue(recorder.timestamp() > start);
    }
}
