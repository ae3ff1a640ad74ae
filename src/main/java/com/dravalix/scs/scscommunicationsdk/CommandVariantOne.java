/*
 * CommandBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantOne extends CommandBase {

    public static final CommandVariantOne instance = new CommandVariantOne();
}
