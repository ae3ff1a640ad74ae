/*
 * Collects firmware-wide values (machine type, hardware code, area count) and an ordered list of
 * areas built through addArea. numArea changes only through its setter and is not updated when
 * areas are added.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import java.util.ArrayList;

import org.apache.commons.lang3.tuple.Triple;

public class BrivotecBLEFirmware {
    public int machineType;
    public int hwCode;
    public int numArea;

    public final ArrayList<BrivotecBLEArea> areaList = new ArrayList<>();

    /**
     * Builds a new area from the arguments and copies each triple reference from flist into the
     * area's own list. Later changes to which triples flist holds don't reach the area, but the
     * triples and their byte arrays stay shared. A null flist throws NullPointerException before
     * the area is appended.
     */
    public void addArea(boolean skipFF,
                        int numFile,
                        int areaVal,
                        String signature,
                        int release,
                        int crcType,
                        String crcResult,
                        ArrayList<Triple<String, Integer, byte[]>> flist)
    {
        BrivotecBLEArea area = new BrivotecBLEArea();
        area.setSkipFF(skipFF);
        area.setNumFile(numFile);
        area.setAreaVal(areaVal);
        area.setSignature(signature);
        area.setRelease(release);
        area.setCrcType(crcType);
        area.setCrcResult(crcResult);
        for (Triple<String, Integer, byte[]> f : flist) {
            area.addFile(f);
        }
        areaList.add(area);
    }

    public ArrayList<BrivotecBLEArea> getAreaList() {
        return areaList;
    }

    public int getHwCode() {
        return hwCode;
    }

    public int getMachineType() {
        return machineType;
    }

    public int getNumArea() {
        return numArea;
    }

    public void setHwCode(int hwCode) {
        this.hwCode = hwCode;
    }

    public void setMachineType(int machineType) {
        this.machineType = machineType;
    }

    public void setNumArea(int numArea) {
        this.numArea = numArea;
    }
}
