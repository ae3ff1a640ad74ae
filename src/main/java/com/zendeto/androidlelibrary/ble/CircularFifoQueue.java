package com.zendeto.androidlelibrary.ble;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

/* Fixed-size queue that drops its oldest element when it is full. */
public class CircularFifoQueue<Integer> extends ArrayBlockingQueue<Integer> implements Serializable {
    /**
     * Capacity, kept in step with the value passed to super; add() compares against it to decide
     * when to evict.
     */
    public final int size;

    public CircularFifoQueue() {
        //fixed size
        super(10);
        size = 10;
    }

    // Returns the queued elements sorted in descending order.
    public final synchronized ArrayList toSortedList(){
        // Returns a new list each time; an empty queue gives an empty list, never null.
        ArrayList sort_list = new ArrayList();
        if( super.size() > 0 ) {
            Iterator<Integer> it = super.iterator();
            while (it.hasNext()) {
                sort_list.add(it.next());
            }
            //equivalent to c.sort(Comparator.reverseOrder())
            Collections.sort(sort_list, Collections.reverseOrder());
            return sort_list;
        }else{
            return sort_list;
        }
    }

    // Removes the oldest element first when the queue is full.
    @Override
    public final synchronized boolean add(Integer o) {
        // Evicting the head before adding keeps add() from throwing when full; the lock only
        // covers this method, so other callers that insert directly can still race it.
        if( super.size() == size )
            super.remove();
        return super.add(o);
    }

}
