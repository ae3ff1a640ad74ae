/*
 * Pairs a log header with the log's content as an array of boxed Byte values; both are stored and
 * returned as given.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

public class BrivotecBLELog {
    public Byte[] log;
    public BrivotecBLELogHeader header;

    public BrivotecBLELogHeader getHeader() {
        return header;
    }

    public Byte[] getLog() {
        return log;
    }

    public void setHeader(BrivotecBLELogHeader header) {
        this.header = header;
    }

    public void setLog(Byte[] log) {
        this.log = log;
    }
}
