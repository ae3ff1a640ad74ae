/*
 * Stateless CommandBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantTwo extends CommandBase {

    public static final CommandVariantTwo instance = new CommandVariantTwo();
}
