package com.dravalix.scs.scscommunicationsdk;

/**
 * Mutable holder; only address, the block's memory address, is fixed; other fields start at
 * default values.
 */
public final class FrameBuffer {

    public final int address;
    public boolean complete;
    public byte[] header;
    public int sequence;
    public byte[] data;
    public long timestamp;

    public FrameBuffer(int address) {
        this.address = address;
    }

    public final int getAddress() {
        return address;
    }

    public final boolean isComplete() {
        return complete;
    }

    /**
     * One-way flag; nothing here resets it to false.
     */
    public final void markComplete() {
        this.complete = true;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the live array, not a copy, so caller changes are visible here.
     */
    public final byte[] getData() {
        return data;
    }
}
