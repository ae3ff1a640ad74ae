package com.melretia.vhlite;

/**
 * Holds no fields.
 */
public class VirtualHubUpdateData {
}
