/*
 * Defines the step numbers 1 to 7 for the write-beacon request, and an IntDef that limits
 * annotated Ints to these values.
 */
package com.dravalix.scs.scscommunicationsdk

import androidx.annotation.IntDef

class WriteBeaconStates private constructor() {
    /**
     * The constructor is private and also throws, so this class serves only as a namespace for its
     * constants.
     */
    init {
        throw AssertionError("Cannot be instantiated.")
    }

    /**
     * Source retention means lint checks this annotation, but nothing enforces it at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(WRITE_IBEACON_START, WRITE_IBEACON_READ_CURRENT_COMPLETE, WRITE_IBEACON_EDDYSTONE_NAMESPACE, WRITE_IBEACON_EDDYSTONE_INSTANCE, WRITE_BEACON_ADV_PARAMS, WRITE_IBEACON_UUID, WRITE_IBEACON_END)
    annotation class WriteBeaconStatesTypeDef

    companion object {
        const val WRITE_IBEACON_START = 1
        const val WRITE_IBEACON_READ_CURRENT_COMPLETE = 2
        const val WRITE_IBEACON_EDDYSTONE_NAMESPACE = 3
        const val WRITE_IBEACON_EDDYSTONE_INSTANCE = 4
        const val WRITE_BEACON_ADV_PARAMS = 5
        const val WRITE_IBEACON_UUID = 6
        const val WRITE_IBEACON_END = 7
    }
}
