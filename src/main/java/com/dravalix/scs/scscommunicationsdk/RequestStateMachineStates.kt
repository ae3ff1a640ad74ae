/*
 * Connection stages of a request, ending when data collection begins.
 */
package com.dravalix.scs.scscommunicationsdk

enum class RequestStateMachineStates {
    DISCONNECTED,
    CONNECTING,
    AUTHORISE,
    BEGIN_DATA_COLLECTION
}
