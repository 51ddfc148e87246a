/*
 * Sums call counts and elapsed nanoseconds and, on record, logs the average cost in milliseconds
 * as one JSON line behind a fixed prefix. Totals are plain fields with no locking, which fits
 * MetricMonitor's one-recorder-per-thread use.
 */
package com.valdanix.metric.monitor.log;

import com.alibaba.fastjson.JSON;
import com.valdanix.metric.monitor.IMonitorRecorder;
import com.valdanix.metric.monitor.MonitorConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorLogRecorder implements IMonitorRecorder {

    public static String DEFAULT_LOG_PREFIX = "__vortex_metric_monitor";
    /**
     * The SLF4J placeholder puts the JSON after the prefix and a comma.
     */
    public static String DEFAULT_LOG_FORMAT = DEFAULT_LOG_PREFIX + ",{}";
    private Logger log = LoggerFactory.getLogger(MonitorLogRecorder.class);

    /**
     * Start of the current period, set at construction and on each reset.
     */
    private long timestamp = System.currentTimeMillis();
    private long totalCostNano;
    private long totalCount;
    private MonitorConfig config;

    public MonitorLogRecorder(MonitorConfig config){
        this.config = config;
    }

    @Override
    public void accumulate(long count, long timeDiffNano) {
        totalCount += count;
        totalCostNano += timeDiffNano;
    }

    @Override
    public void record() {
        // Skipped when there is no config or nothing has accumulated, which avoids dividing by
        // zero. Example: 3 calls totaling 6,000,000 ns give 6,000,000 / (3 × 1,000,000) = 2.0 ms.
        if (config != null && totalCostNano > 0 && totalCount > 0) {
            // 计算平均耗时（毫秒）
            double avgConsumeTime = totalCostNano / (((double)totalCount) * 1000 * 1000);
            MonitorLog monitorLog = new MonitorLog(config.getAppName(), config.getTypeId(), config.getMetric(),
                    avgConsumeTime, System.currentTimeMillis());
            log.info(DEFAULT_LOG_FORMAT, JSON.toJSONString(monitorLog));
        }

        // Totals are cleared only once the interval has elapsed; with a null config the check
        // fails, so they are always cleared.
        long current = System.currentTimeMillis();
        // 未到统计周期则保留累计值
        if (config != null && current - timestamp < config.getMonitorIntervalSec() * 1000) {
            return;
        }
        reset();
    }

    @Override
    public void reset() {
        totalCostNano = 0;
        totalCount = 0;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public long timestamp() {
        return timestamp;
    }
}
