/*
 * Empty abstract base extended by DisconnectedState and ScanningState, separate from BleState.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class StateBase {
}
