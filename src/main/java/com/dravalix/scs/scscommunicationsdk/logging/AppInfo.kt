/*
 * Serializable value describing the app that produced a log entry. It compares, hashes and prints
 * all five fields. appType must itself be serializable for the plugin to accept it.
 */
package com.dravalix.scs.scscommunicationsdk.logging

import kotlinx.serialization.Serializable

@Serializable
internal class AppInfo(
    val appType: AppType,
    val activationCode: String,
    val appVersion: String,
    val sdkVersion: String,
    val appIdentifier: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo) return false
        if (appType != other.appType) return false
        if (activationCode != other.activationCode) return false
        if (appVersion != other.appVersion) return false
        if (sdkVersion != other.sdkVersion) return false
        if (appIdentifier != other.appIdentifier) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in declaration order with multiplier 31, using the same fields as
        // equals, so equal instances always hash equally.
        var result = appType.hashCode()
        result = 31 * result + activationCode.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + sdkVersion.hashCode()
        result = 31 * result + appIdentifier.hashCode()
        return result
    }

    override fun toString(): String {
        // The activation code appears verbatim in this text.
        return "AppInfo(appType=$appType, activationCode=$activationCode, appVersion=$appVersion, sdkVersion=$sdkVersion, appIdentifier=$appIdentifier)"
    }
}
