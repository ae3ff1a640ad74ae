/*
 * Empty abstract base extended by ConnectedState, ConnectingState and IdleState.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class BleState {
}
