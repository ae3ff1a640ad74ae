/*
 * CommandBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantFive extends CommandBase {

    public static final CommandVariantFive instance = new CommandVariantFive();
}
