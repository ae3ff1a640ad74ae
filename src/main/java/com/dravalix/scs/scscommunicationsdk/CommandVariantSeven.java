/*
 * Stateless CommandBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantSeven extends CommandBase {

    public static final CommandVariantSeven instance = new CommandVariantSeven();
}
