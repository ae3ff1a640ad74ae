/*
 * Plain mutable holder of log counters, with sequence and logId starting at -1.
 */
package com.brivotec.carelbtlesdk.tasks;

public class LogInfo {

    public int sequence = -1;
    public int attempts = 0;
    public int errors = 0;
    public int logId = -1;
    public int startTimestamp = 0;
    public int lastTimestamp = 0;

}
