/*
 * Serializable description of the device a log entry comes from. It compares, hashes and prints
 * all four string fields.
 */
package com.dravalix.scs.scscommunicationsdk.logging

import kotlinx.serialization.Serializable

@Serializable
internal class DeviceInfo(
            val osVersion : String,
            val deviceId : String,
            val osName : String,
            val deviceName : String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfo) return false
        if (osVersion != other.osVersion) return false
        if (deviceId != other.deviceId) return false
        if (osName != other.osName) return false
        if (deviceName != other.deviceName) return false
        return true
    }

    /**
     * Same four fields as equals, in declaration order, so equal instances share a hash.
     */
    override fun hashCode(): Int {
        var result = osVersion.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + osName.hashCode()
        result = 31 * result + deviceName.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed key is "deviceID", not the property name.
        return "DeviceInfo(osVersion=$osVersion, deviceID=$deviceId, osName=$osName, deviceName=$deviceName)"
    }
}
