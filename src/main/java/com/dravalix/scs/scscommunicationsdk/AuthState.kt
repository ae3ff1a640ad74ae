package com.dravalix.scs.scscommunicationsdk

/**
 * The steps of a cooler's authorisation (CoolerAuthorisationHandler): the auth request and reply,
 * the attempt and its reply, the key exchange of a secure session, the controller id check, the
 * rename of a controller with a default name, and the capabilities read.
 */
sealed class AuthState {
    /**
     * Each state is an object, so states compare by identity and a when over AuthState can be
     * exhaustive.
     */
    object EnableDiagnosticNotificationState : AuthState()
    object RequestAuthState : AuthState()
    object RequestAuthResponseState : AuthState()
    object AttemptAuthState : AuthState()
    object AttemptAuthResponseState : AuthState()
    /**
     * Each of these steps pairs a write or request state with the state that reads its reply.
     */
    object KeyExchangeWriteState : AuthState()
    object KeyExchangeReadState : AuthState()
    object ControllerIdRequestState : AuthState()
    object ControllerIdReadState : AuthState()
    object RenameWriteState : AuthState()
    object RenameReadState : AuthState()
    object ReadCapabilitiesState : AuthState()
    object ReadCapabilitiesResultState : AuthState()
}
