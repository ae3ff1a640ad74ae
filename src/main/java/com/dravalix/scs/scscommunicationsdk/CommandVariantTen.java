/*
 * CommandBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantTen extends CommandBase {

    public static final CommandVariantTen instance = new CommandVariantTen();
}
