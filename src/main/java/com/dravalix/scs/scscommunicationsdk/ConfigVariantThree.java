/*
 * Stateless ConfigBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ConfigVariantThree extends ConfigBase {

    public static final ConfigVariantThree instance = new ConfigVariantThree();
}
