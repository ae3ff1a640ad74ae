/*
 * Serializable log record that joins event details with AssetInfo, AppInfo and DeviceInfo. event
 * and label go through their own serializers, so each is written as a plain string. equals checks
 * every field, and hashCode draws on the same eleven values.
 */
package com.dravalix.scs.scscommunicationsdk.logging

import kotlinx.serialization.Serializable

@Serializable
internal class LogData(
            val origin: String,
            val logType: LogType,
            val category: LogCategory,
            @Serializable(with = LogEventSerializer::class)
            val event: LogEvent,
            val feature: LogFeature,
            @Serializable(with = LogLabelSerializer::class)
            val label: LogLabel,
            val timeStamp: Long,
            val trackId: String,
            val assetInfo: AssetInfo,
            val appInfo: AppInfo,
            val deviceInfo: DeviceInfo
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogData) return false
        if (origin != other.origin) return false
        if (logType != other.logType) return false
        if (category != other.category) return false
        // LogEvent and LogLabel do not override equals, so these compare by identity. The
        // companion constants give shared instances, while LogEvent("start") built twice gives two
        // unequal objects.
        if (event != other.event) return false
        if (feature != other.feature) return false
        if (label != other.label) return false
        if (timeStamp != other.timeStamp) return false
        if (trackId != other.trackId) return false
        if (assetInfo != other.assetInfo) return false
        if (appInfo != other.appInfo) return false
        if (deviceInfo != other.deviceInfo) return false
        return true
    }

    override fun hashCode(): Int {
        var result = origin.hashCode()
        result = 31 * result + logType.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + event.hashCode()
        result = 31 * result + feature.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + timeStamp.hashCode()
        result = 31 * result + trackId.hashCode()
        // Hashing controllerId directly gives the same value as assetInfo.hashCode(), because
        // AssetInfo's hashCode returns exactly that, so this stays consistent with equals.
        result = 31 * result + assetInfo.controllerId.hashCode()
        result = 31 * result + appInfo.hashCode()
        result = 31 * result + deviceInfo.hashCode()
        return result
    }

    override fun toString(): String {
        // Nested values print through their own toString methods, and event and label print as
        // bare names.
        return "LogData(origin=$origin, logType=$logType, category=$category, event=$event, feature=$feature, label=$label, timeStamp=$timeStamp, trackID=$trackId, assetInfo=$assetInfo, appInfo=$appInfo, deviceInfo=$deviceInfo)"
    }
}
