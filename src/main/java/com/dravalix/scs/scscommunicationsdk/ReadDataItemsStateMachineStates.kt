/*
 * Stages of data collection, with each read step paired with a process step.
 */
package com.dravalix.scs.scscommunicationsdk

enum class ReadDataItemsStateMachineStates {
    BEGIN_DATA_COLLECTION,
    READ_DATA_ITEM_VALUE,
    PROCESS_DATA_ITEM_VALUE,
    READ_COOLER_STATUS,
    PROCESS_COOLER_STATUS,
    END_DATA_COLLECTION
}
