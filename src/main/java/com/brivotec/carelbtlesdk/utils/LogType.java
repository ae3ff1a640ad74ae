/*
 * Integer codes for four log levels, numbered from D as 1 to E as 4.
 */
package com.brivotec.carelbtlesdk.utils;

public class LogType {
    public static final int D = 1;
    public static final int I = 2;
    public static final int W = 3;
    public static final int E = 4;
}
