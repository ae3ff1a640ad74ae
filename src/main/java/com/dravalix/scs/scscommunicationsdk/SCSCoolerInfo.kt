/*
 * Declares the read-only view of one cooler the SDK hands out: its address and names, signal
 * strength, status and alarm, code revisions, sensor ports, lifetime counters, product and the
 * latest temperature reading.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * A cooler's identity, readings, counters and timing values, as the cooler reported them.
 */
interface SCSCoolerInfo {
    val address: String
    /**
     * Nullable, unlike name, so callers must handle a cooler without a display name.
     */
    val displayName: String?
    val name: String
    val rssi: Int
    val statusFlags: Int
    val alarmCode: Int
    val lastCoolerEventRawTimestamp: Long
    val connectionStartTimestamp: Long
    val downloadStartTimestamp: Long
    val controllerCodeRevision: Int
    val otaCodeRevision: Int
    val highSideCodeRevision: Int
    val protocolVersion: Int
    val oemSerialNumber: String
    /**
     * Nullable; a caller showing it needs a fallback.
     */
    val bottlerAssetName: String?
    val modelName: String
    val doorSensorPort: Int
    val motionSensorPort: Int
    val totalOperatingHours: Long
    val totalTimeSpentOutsideVoltageRange: Long
    val totalVoltageSurgeEvents: Int
    val totalCompressorStarts: Long
    val totalCompressorRunHours: Long
    val averageAmbientTemperature: Int
    val averageCompressorOutletTemperature: Int
    val totalDoorOpenings: Long
    /**
     * A plain int; ProductId.valueMap() turns a positive product code into its ProductId.
     */
    val productId: Int
    val productRev: Int
    val temperature: Double
    val temperatureUnit: String
}
