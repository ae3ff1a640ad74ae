/*
 * Lists four kinds of virtual hub update, in declaration order.
 */
package com.melretia.vhlite;

public enum VirtualHubUpdateType {
    ScanRecord,
    Message,
    DataDownload,
    ImageDownload
}
