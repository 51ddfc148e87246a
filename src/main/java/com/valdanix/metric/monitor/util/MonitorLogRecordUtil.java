/*
 * Declares an empty class with no fields or methods.
 */
package com.valdanix.metric.monitor.util;

public class MonitorLogRecordUtil {

}
