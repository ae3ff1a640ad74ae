/*
 * Lists the steps for updating cooler identifiers; each constant's ordinal follows its declaration
 * order.
 */
package com.dravalix.scs.scscommunicationsdk

enum class UpdateCoolerIdentifiersStateMachine {
    UPDATE_BEACON, UPDATE_OEM_SERIAL, UPDATE_BOTTLER_ASSET_NAME, UPDATE_COOLER_ID, END_WRITE, DB_SYNC, FINALISE
}
