package com.dravalix.scs.scscommunicationsdk;

/**
 * The values are numbered by position, so inserting one moves FAILED off 5.
 */
public enum OperationStatus {
    /**
     * The trailing comments number the values by position, so SUCCESS is 0 and FAILED is 5.
     */
    SUCCESS,  //success 0
    GATT_NULL, //GATT is null: 1
    CHARACTERISTIC_NULL,
    DESCRIPTOR_NULL,
    PROPERTY_MISSING,
    FAILED//call to Gatt failed: 5

}
