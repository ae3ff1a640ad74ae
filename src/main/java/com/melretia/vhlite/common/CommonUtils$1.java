package com.melretia.vhlite.common;

/**
 * Runnable whose run method does nothing.
 */
class CommonUtils$1 implements Runnable {
    @Override
    public final void run() {
    }
}
