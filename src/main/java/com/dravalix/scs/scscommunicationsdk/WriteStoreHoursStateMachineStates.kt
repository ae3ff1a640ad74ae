/*
 * Numbers the four store-hours write steps from 0 to 3, from beginning through writing a day's
 * value and processing it, to ending.
 */
package com.dravalix.scs.scscommunicationsdk

import androidx.annotation.IntDef

class WriteStoreHoursStateMachineStates private constructor() {
    init {
        throw AssertionError("Cannot be instantiated.")
    }

    /**
     * Retained only in source, so lint flags Ints outside these four values, but nothing checks
     * them at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(BEGIN_WRITE_STORE_HOURS, WRITE_DAY_VALUE, PROCESS_WRITTEN_VALUE, END_WRITE_STORE_HOURS)
    annotation class WriteStoreHoursStateMachineStatesTypeDef

    companion object {
        const val BEGIN_WRITE_STORE_HOURS = 0
        const val WRITE_DAY_VALUE = 1
        const val PROCESS_WRITTEN_VALUE = 2
        const val END_WRITE_STORE_HOURS = 3
    }
}
