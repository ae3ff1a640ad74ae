/*
 * Holds the description of one area: a skip flag, a file count, an area value, a signature, a
 * release, a CRC type and CRC result, plus a list of file entries, each a triple of a String, an
 * Integer and a byte array. The getters and setters only read and store the public fields, so
 * numFile is never tied to fileList's size.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import java.util.ArrayList;

import org.apache.commons.lang3.tuple.Triple;

public class BrivotecBLEArea {
    public boolean skipFF;
    public int numFile;
    public int areaVal;
    public String signature;
    public int release;
    public int crcType;
    public String crcResult;
    /**
     * Final only pins the reference; getFileList returns this same live list, so callers can add
     * or remove entries directly.
     */
    public final ArrayList<Triple<String, Integer, byte[]>> fileList = new ArrayList<>();

    public void addFile(Triple<String, Integer, byte[]> l)
    {
        fileList.add(l);
    }

    public int getAreaVal() {
        return areaVal;
    }

    public String getCrcResult() {
        return crcResult;
    }

    public int getCrcType() {
        return crcType;
    }

    public ArrayList<Triple<String, Integer, byte[]>> getFileList() {
        return fileList;
    }

    public int getNumFile() {
        return numFile;
    }

    public int getRelease() {
        return release;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isSkipFF() {
        return skipFF;
    }

    public void setAreaVal(int areaVal) {
        this.areaVal = areaVal;
    }

    public void setCrcResult(String crcResult) {
        this.crcResult = crcResult;
    }

    public void setCrcType(int crcType) {
        this.crcType = crcType;
    }

    public void setNumFile(int numFile) {
        this.numFile = numFile;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSkipFF(boolean skipFF) {
        this.skipFF = skipFF;
    }
}
