/*
 * Stateless CommandBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantFour extends CommandBase {

    public static final CommandVariantFour instance = new CommandVariantFour();
}
