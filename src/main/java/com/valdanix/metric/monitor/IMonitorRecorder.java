/*
 * Contract for an accumulator of counts and elapsed nanoseconds, flushed per period.
 */
package com.valdanix.metric.monitor;

public interface IMonitorRecorder {

    void accumulate(long count, long timeDiffNano);

    void record();

    void reset();

    long timestamp();
}
