/*
 * Declares an interface with no methods.
 */
package com.melretia.vhlite.common;

public interface ScanStopCallback {
}
