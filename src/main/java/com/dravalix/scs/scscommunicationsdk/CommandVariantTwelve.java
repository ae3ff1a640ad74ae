/*
 * CommandBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantTwelve extends CommandBase {

    public static final CommandVariantTwelve instance = new CommandVariantTwelve();
}
