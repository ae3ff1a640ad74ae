/*
 * Lists three packet kinds by name only; the constants carry no values.
 */
package com.jalbevel.blesdk.beaconhistory;

public enum PacketType {
    unknownBeacon, newDataAvailable, noNewData
}
