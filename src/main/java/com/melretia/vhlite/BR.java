package com.melretia.vhlite;

/**
 * Holds no members at all.
 */
public class BR {
}
