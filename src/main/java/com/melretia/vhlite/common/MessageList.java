/*
 * Raw list of Message items that, when maxSize is positive, removes items from the front before
 * each add until there is room.
 */
package com.melretia.vhlite.common;

import java.util.ArrayList;

public class MessageList extends ArrayList {
	public Integer maxSize;
 
    public boolean add(Object e) {
    	Message m=(Message)e;
    	if (maxSize>0) {
    		while (this.size()>= maxSize) {
    			remove(0);
    		}
    	}
        return super.add(m);
    }
}
