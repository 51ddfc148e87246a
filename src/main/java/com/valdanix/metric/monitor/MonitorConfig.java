/*
 * Holds the three names that label each logged line and the number of seconds between logs. It has
 * no setters, so the values are fixed once built; MetricMonitor and MonitorLogRecorderFactory each
 * take one.
 */
package com.valdanix.metric.monitor;

/**
 * Names the monitored metric and how often, in seconds, its average cost is logged.
 */
public class MonitorConfig {

    private String appName;
    private String typeId;
    private String metric;
    /**
     * Seconds. The tests use 1 so that a call made after a 1100 ms pause logs, and 0 for monitors
     * that must log nothing.
     */
    private int monitorIntervalSec;

    public MonitorConfig(String appName, String typeId, String metric, int monitorIntervalSec) {
        this.appName = appName;
        this.typeId = typeId;
        this.metric = metric;
        this.monitorIntervalSec = monitorIntervalSec;
    }

    public String getAppName() {
        return appName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getMetric() {
        return metric;
    }

    public int getMonitorIntervalSec() {
        return monitorIntervalSec;
    }
}
