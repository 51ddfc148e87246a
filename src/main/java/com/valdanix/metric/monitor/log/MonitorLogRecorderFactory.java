/*
 * Gives MetricMonitor a new MonitorLogRecorder holding the given config on every call, so each
 * thread that asks gets its own log-backed accumulator.
 */
package com.valdanix.metric.monitor.log;

import com.valdanix.metric.monitor.IMonitorRecorder;
import com.valdanix.metric.monitor.IMonitorRecorderFactory;
import com.valdanix.metric.monitor.MonitorConfig;

public class MonitorLogRecorderFactory implements IMonitorRecorderFactory {
    @Override
    public IMonitorRecorder create(MonitorConfig monitorConfig) {
        return new MonitorLogRecorder(monitorConfig);
    }
}
