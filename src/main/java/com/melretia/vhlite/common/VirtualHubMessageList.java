/*
 * Raw ArrayList whose add casts each element to VirtualHubMessage before appending it, so elements
 * of any other type throw ClassCastException.
 */
package com.melretia.vhlite.common;

import java.util.ArrayList;

public class VirtualHubMessageList extends ArrayList {

    public boolean add(Object e) {
        VirtualHubMessage m = (VirtualHubMessage) e;
        try {
            throw null;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return super.add(m);
    }
}
