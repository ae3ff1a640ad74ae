/*
 * Stateless CommandBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantThirteen extends CommandBase {

    public static final CommandVariantThirteen instance = new CommandVariantThirteen();
}
