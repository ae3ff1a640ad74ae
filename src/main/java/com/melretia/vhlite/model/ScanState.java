package com.melretia.vhlite.model;

/** The scan in progress, as melreTiaApp keeps it. */
public class ScanState {
    /**
     * Plain counters, 0 of 0 before any scan.
     */
    public int current;
    public int total;
}
