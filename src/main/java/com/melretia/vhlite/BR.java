package com.melretia.vhlite;

/**
 * The ids of the data-binding variables: _all for every property, then one per variable.
 */
public class BR {
    public static final int _all = 0;

    public static final int logHistory = 1;

    public static final int showCooler = 2;
}
