package com.dravalix.scs.scscommunicationsdk;

/**
 * Mutable holder for beacon settings; only controllerId is fixed at construction.
 */
public final class SCSBeaconConfigurationBuilder {
    public final String controllerId;
    public String address;
    public String name;
    public byte flags;
    /**
     * Boxed, so major stays null until set, unlike the other int fields, which default to 0.
     */
    public Integer major;
    public String uuid;
    public String token;
    public int minor;
    public int txPower;
    public String url;
    public int power;
    public int interval;
    public int timeout;

    public SCSBeaconConfigurationBuilder(String controllerId) {
        this.controllerId = controllerId;
    }

    /** The beacon configuration these values describe. */
    public BeaconConfigurationImpl build() {
        return new BeaconConfigurationImpl(this);
    }
}
