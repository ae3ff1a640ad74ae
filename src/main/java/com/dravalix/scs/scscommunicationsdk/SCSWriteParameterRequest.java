package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface declaring methods used to write data items to the Cooler.
 */
public interface SCSWriteParameterRequest extends SCSRequest {
    /**
     * The data item name of the data item stored on the Cooler to write to.
     */
    String getParameterName();

    /**
     * The string value of the data item stored on the Cooler to write to.
     */
    String getParameterValue();

    /**
     * The numeric value of the data item stored on the Cooler to write to.
     */
    Float getNumericValue();

    /**
     * The type name of the data item stored on the Cooler to write to.
     */
    String getParameterType();
}
