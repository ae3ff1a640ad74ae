/*
 * Stateless ConfigBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ConfigVariantOne extends ConfigBase {

    public static final ConfigVariantOne instance = new ConfigVariantOne();
}
