package com.dravalix.scs.scscommunicationsdk;

import java.util.List;

/**
 * Interface declaring the structure and components of a request to read information from a Cooler
 */
public interface SCSReadDataItemsRequest extends SCSRequest {
    /**
     * The list of data items for this request.
     */
    List getDataItems();

    /**
     * The name of the data item for this request.
     */
    String getDataItemName();
}
