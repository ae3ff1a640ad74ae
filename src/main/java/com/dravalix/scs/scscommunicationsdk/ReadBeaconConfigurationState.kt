package com.dravalix.scs.scscommunicationsdk

/**
 * The steps of a beacon configuration read (the read request's requestState): A starts it, then
 * OEM serial (B), OEM MAC (D), beacon names (E), beacon configuration (C), suppression (F) and
 * flags (G) are read in that order; a failed read is [FailedState].
 */
sealed class ReadBeaconConfigurationState : PayloadBase() {
    /**
     * The letters are names, not the order: C is read after E, not after B.
     */
    object ReadBeaconStateA : ReadBeaconConfigurationState()
    object ReadBeaconStateB : ReadBeaconConfigurationState()
    object ReadBeaconStateC : ReadBeaconConfigurationState()
    object ReadBeaconStateD : ReadBeaconConfigurationState()
    object ReadBeaconStateE : ReadBeaconConfigurationState()
    object ReadBeaconStateF : ReadBeaconConfigurationState()
    object ReadBeaconStateG : ReadBeaconConfigurationState()
    object ReadBeaconStateDone : ReadBeaconConfigurationState()
    object IdleState : ReadBeaconConfigurationState()
}
