/*
 * ConfigBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ConfigVariantTwo extends ConfigBase {

    public static final ConfigVariantTwo instance = new ConfigVariantTwo();
}
