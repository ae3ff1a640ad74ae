/*
 * Defines the two data-item write steps, begin (0) and end (1), with an IntDef that lint checks.
 */
package com.dravalix.scs.scscommunicationsdk

import androidx.annotation.IntDef

class WriteDataItemStateMachine private constructor() {
    /**
     * Throwing here stops any instance from being created.
     */
    init {
        throw AssertionError("Cannot be instantiated.")
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(BEGIN_WRITE, END_WRITE)
    annotation class WriteDataItemStateMachineStatesTypeDef

    companion object {
        const val BEGIN_WRITE = 0
        const val END_WRITE = 1
    }
}
