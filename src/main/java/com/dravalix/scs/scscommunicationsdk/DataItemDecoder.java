/*
 * Subclass of CommandFrame that only hands the given register to the parent constructor and adds
 * nothing.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class DataItemDecoder extends CommandFrame {
	public DataItemDecoder(ControllerRegister controllerRegister) {
		super(controllerRegister);
	}
}
