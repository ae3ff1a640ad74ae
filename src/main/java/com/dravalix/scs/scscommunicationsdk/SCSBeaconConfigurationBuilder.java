package com.dravalix.scs.scscommunicationsdk;

/**
 * Mutable holder for beacon settings; only beaconUuid is fixed at construction.
 */
public final class SCSBeaconConfigurationBuilder {
    public final String beaconUuid;
    public String bottlerAssetName;
    public String name;
    public byte flags;
    /**
     * Boxed, so major stays null until set, unlike the other int fields, which default to 0.
     */
    public Integer major;
    public String eddystoneInstance;
    public String eddystoneNamespace;
    public int minor;
    public int txPower;
    public String url;
    public int lowPowerRotationInterval;
    public int interval;
    public int rotationInterval;

    public SCSBeaconConfigurationBuilder(String beaconUuid) {
        this.beaconUuid = beaconUuid;
    }

    /** The beacon configuration these values describe. */
    public BeaconConfigurationImpl build() {
        return new BeaconConfigurationImpl(this);
    }
}
