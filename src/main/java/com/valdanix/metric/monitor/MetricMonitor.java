/*
 * Times code sections per thread and feeds counts and durations into a per-thread recorder that is
 * flushed once its interval has passed. startMonitor stores a start time on the calling thread.
 * endMonitor on the same thread consumes that start, and accumulate lazily asks the factory for
 * the thread's recorder. Every call is a no-op unless the config has a non-empty appName, typeId
 * and metric.
 */
package com.valdanix.metric.monitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricMonitor {

    private Logger log = LoggerFactory.getLogger(MetricMonitor.class);

    /**
     * Each thread gets its own recorder on its first accumulate, and the recorder is never removed
     * afterwards.
     */
    private ThreadLocal<IMonitorRecorder> monitorRecorderThreadLocal = new ThreadLocal<>();
    /**
     * Start time from startMonitor; a second start before an end overwrites the first.
     */
    private ThreadLocal<Long> timeRecorder = new ThreadLocal<>();

    private MonitorConfig monitorConfig;
    private IMonitorRecorderFactory factory;

    public MetricMonitor(MonitorConfig monitorConfig, IMonitorRecorderFactory factory) {
        this.monitorConfig = monitorConfig;
        this.factory = factory;
    }

    public void startMonitor() {
        if (isMonitorConfigValid()) {
            timeRecorder.set(System.nanoTime());
        }
    }

    public void endMonitor() {
        endMonitorWithCount(1);
    }

    public void endMonitorWithCount(long count) {
        if (!isMonitorConfigValid()) {
            return;
        }

        Long start = timeRecorder.get();
        // Removed before the null check so each start is consumed by at most one end call.
        timeRecorder.remove();
        // If this thread has no start, for example after a repeated end or no startMonitor,
        // nothing is recorded.
        if (start == null) {
            return;
        }
        long timeDiffNano = System.nanoTime() - start;

        accumulate(count,timeDiffNano);
    }

    private void accumulate(long count, long timeDiffNano) {
        if (!isMonitorConfigValid()) {
            return;
        }

        IMonitorRecorder recorder = monitorRecorderThreadLocal.get();
        if (recorder == null) {
            recorder = factory.create(monitorConfig);
            monitorRecorderThreadLocal.set(recorder);
        }
        // Flush example: with a 60 s interval and a recorder timestamp of 10,000 ms, a call at
        // 75,000 ms gives 65,000 > 60,000, so it records and then resets.
        long current = System.currentTimeMillis();

        // 累加统计值
        recorder.accumulate(count, timeDiffNano);
        // 判断是否需要强刷一次日志
        if (current - recorder.timestamp() > monitorConfig.getMonitorIntervalSec() * 1000) {
            recorder.record();
            recorder.reset();
        }
    }

    private boolean isMonitorConfigValid() {
        if (monitorConfig == null) {
            log.debug("monitorConfig is null");
            return false;
        }
        if (monitorConfig.getAppName() == null || "".equals(monitorConfig.getAppName())) {
            log.debug("monitorConfig's appName is empty");
            return false;
        }
        if (monitorConfig.getTypeId() == null || "".equals(monitorConfig.getTypeId())) {
            log.debug("monitorConfig's typeId is empty");
            return false;
        }
        if (monitorConfig.getMetric() == null || "".equals(monitorConfig.getMetric())) {
            log.debug("monitorConfig's metric is empty");
            return false;
        }
        return true;
    }

}
