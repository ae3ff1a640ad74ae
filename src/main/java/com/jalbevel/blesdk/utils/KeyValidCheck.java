package com.jalbevel.blesdk.utils;

/**
 * Describes callback for checking data
 */
public interface KeyValidCheck {

    /**
     * Checks data
     *
     * @param data data for checking
     * @return true - checking passed
     */
    boolean checkValidity(byte[] data);
}
