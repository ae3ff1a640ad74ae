/*
 * Serializable holder of the controller ID attached to a log entry. It overrides the data-class
 * members by hand, with the same field-only equality.
 */
package com.dravalix.scs.scscommunicationsdk.logging

import kotlinx.serialization.Serializable

/**
 *  Asset information attached to a log entry
 * @property controllerId
 */
@Serializable
data class AssetInfo(val controllerId: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssetInfo) return false
        if (controllerId != other.controllerId) return false
        return true
    }

    override fun hashCode(): Int {
        return controllerId.hashCode()
    }

    override fun toString(): String {
        // Printed as "controllerID" even though the property is controllerId.
        return "AssetInfo(controllerID=$controllerId)"
    }
}
