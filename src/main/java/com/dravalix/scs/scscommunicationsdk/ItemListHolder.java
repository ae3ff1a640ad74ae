/*
 * Wraps a list by reference and reports its size. getSize reads the live list each time, so it
 * follows later changes, and a null list throws NullPointerException.
 */
package com.dravalix.scs.scscommunicationsdk;

import java.util.ArrayList;

public final class ItemListHolder {
    public final ArrayList items;

    public ItemListHolder(ArrayList items) {
        this.items = items;
    }

    public final int getSize() {
        return this.items.size();
    }
}
