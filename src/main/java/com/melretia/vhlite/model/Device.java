/*
 * A Gson-mapped record for one device the server returns. Each field takes its value from the
 * capitalised JSON key named in its annotation, and the getters only read the fields back.
 */
package com.melretia.vhlite.model;

import com.google.gson.annotations.SerializedName;

/** One device of DataPingResponse.devices: its cooler and the outlet it stands at. */
public class Device {
    @SerializedName("CoolerId")
    private String coolerId;
    @SerializedName("EquipmentNumber")
    private String equipmentNumber;
    @SerializedName("TechnicalIdentificationNumber")
    private String technicalIdentificationNumber;
    @SerializedName("Outlet")
    private String outlet;
    @SerializedName("OutletCode")
    private String outletCode;
    /**
     * A missing OutletLatitude or OutletLongitude leaves the default 0.0, which cannot be told
     * apart from a real zero coordinate.
     */
    @SerializedName("OutletLatitude")
    private double outletLatitude;
    @SerializedName("OutletLongitude")
    private double outletLongitude;

    public String getCoolerId() {
        return coolerId;
    }

    public String getEquipmentNumber() {
        return equipmentNumber;
    }

    public String getTechnicalIdentificationNumber() {
        return technicalIdentificationNumber;
    }

    public String getOutlet() {
        return outlet;
    }

    public String getOutletCode() {
        return outletCode;
    }

    public double getOutletLatitude() {
        return outletLatitude;
    }

    public double getOutletLongitude() {
        return outletLongitude;
    }
}
