/*
 * Builds an accumulating recorder for a given monitor config on demand.
 */
package com.valdanix.metric.monitor;

public interface IMonitorRecorderFactory {

    IMonitorRecorder create(MonitorConfig monitorConfig);
}
