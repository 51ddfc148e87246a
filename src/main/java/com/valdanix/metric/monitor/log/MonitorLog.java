/*
 * Carries one logged average as a fixed value. Its five getters become the JSON keys appName,
 * typeId, metric, avgConsumeTime and timestamp, which the tests read back.
 */
package com.valdanix.metric.monitor.log;

/**
 * One logged average; fastjson writes it through its getters.
 */
public class MonitorLog {

    private String appName;
    private String typeId;
    private String metric;
    /**
     * Average cost per counted call, in milliseconds as the tests read it: a total of 8,000,000
     * over 4 calls logs 2.0.
     */
    private double avgConsumeTime;
    /**
     * Epoch milliseconds, which the tests compare against System.currentTimeMillis.
     */
    private long timestamp;

    public MonitorLog(String appName, String typeId, String metric, double avgConsumeTime, long timestamp) {
        this.appName = appName;
        this.typeId = typeId;
        this.metric = metric;
        this.avgConsumeTime = avgConsumeTime;
        this.timestamp = timestamp;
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

    public double getAvgConsumeTime() {
        return avgConsumeTime;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
