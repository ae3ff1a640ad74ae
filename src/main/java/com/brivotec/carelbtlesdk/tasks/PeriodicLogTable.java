/*
 * Reads rows of a periodic log kept on the device as fixed-length samples in paged memory. Each
 * page holds 20000 bytes, and the table starts at a base page and offset. dumpRows maps a row
 * range onto page and offset reads, wrapping like a ring buffer once the log is full. readLogRange
 * then fetches those bytes from the device in chunks of up to 100.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.bluetooth.BluetoothProfile;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELog;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELogHeader;

import java.util.BitSet;

public class PeriodicLogTable {

    /**
     * This is always true, so the assert checks in dumpRows are never evaluated.
     */
    private static final boolean assertionsOff = true;

    public final BrivotecBLEDevice device;
    public final BrivotecBLELogHeader logHeader;
    public final int basePage;
    public final int baseOffset;

    public PeriodicLogTable(BrivotecBLEDevice device, BrivotecBLELogHeader logHeader, BitSet subscribedFields, int basePage,
                            int baseOffset) {
        this.device = device;
        this.logHeader = logHeader;
        this.basePage = basePage;
        this.baseOffset = baseOffset;
    }

    // Reads size_to_read bytes in chunks of at most 100, starting at page/offset; returns the new memory offset
    public final int readLogRange(BrivotecBLEStatusListener listener, Byte[] memory, int mem_offset, int page, int offset,
                                  int size_to_read) {
        int bytes_to_read = 100;

        try {
            // A disconnect ends the loop early, which leaves the returned offset short of the
            // request, and callers check for that.
            while (size_to_read > 0) {
                if (listener.getDevice().getStatus() != BluetoothProfile.STATE_CONNECTED)
                    break;

                // Only the last chunk shrinks, so 250 bytes are read as 100, 100 and 50.
                if (size_to_read < bytes_to_read) {
                    bytes_to_read = size_to_read;
                }

                Pair<Integer, BrivotecBLELog> log = device.getPartialLogFile(listener, page, offset, bytes_to_read, 5000);

                // Any status other than 900 jumps to the catch below. The catch prints sizes and
                // returns the offset reached so far.
                if (log.first != 900)
                    throw new InterruptedException();// error

                System.arraycopy(log.second.getLog(), 0, memory, mem_offset, bytes_to_read);

                mem_offset += bytes_to_read;
                size_to_read -= bytes_to_read;
                offset += bytes_to_read;

                // The offset moves to the next page at 20000, so 19950 plus 100 gives page+1,
                // offset 50.
                if (offset >= 20000) {
                    page++;
                    offset = offset % 20000;// rebase offset
                }
            }

        } catch (Exception e) {
            System.out.println(String.format("bytes_to_read: %d, size_to_read:%d, memory_size:%d, mem_offset:%d",
                    bytes_to_read, size_to_read, memory.length, mem_offset));
            System.out.println(String.format("current samples: %d, samples count:%d, sample_size:%d",
                    logHeader.getCurrent_samples(), logHeader.getSamples_count(), logHeader.getSample_length()));
        }

        return mem_offset;
    }

    /**
     * Returns the bytes of rows startRow (inclusive) to endRow (exclusive), counted from the
     * oldest sample. It returns null if any read comes up short.
     */
    public Byte[] dumpRows(BrivotecBLEStatusListener listener, int startRow, int endRow) {
        int size_to_read = (endRow - startRow) * logHeader.getSample_length();
        Byte[] memory = new Byte[size_to_read];

        // In a full log, row 0 is the slot after the last written sample. With 10 samples and last
        // index 6, rows 2 to 5 become slots 9 and 2, so the read wraps.
        if (logHeader.getCurrent_samples() == logHeader.getSamples_count()) {
            // translate relative offset to absolute offset
            startRow += logHeader.getLast_sample_index() + 1;
            endRow += logHeader.getLast_sample_index() + 1;
            startRow %= logHeader.getSamples_count();
            endRow %= logHeader.getSamples_count();
        }

        int page = basePage;
        int offset = baseOffset;

        // Equal slots after wrapping, as when a full log is read whole, also take the two-part
        // branch.
        if (endRow > startRow) {

            // With base offset 100, sample length 50 and row 400, the absolute offset is 20100,
            // which gives page+1 and offset 100.
            offset += startRow * logHeader.getSample_length();
            int rebased_offset = offset % 20000;
            page += offset / 20000;
            int bytes_to_read = (endRow - startRow) * logHeader.getSample_length();

            if (readLogRange(listener, memory, 0, page, rebased_offset, bytes_to_read) < bytes_to_read) {
                return null;
            }
            if (!assertionsOff) {
                assert bytes_to_read == size_to_read;
            }

        } else {

            offset += startRow * logHeader.getSample_length();
            int rebased_offset = offset % 20000;
            page += offset / 20000;

            // The first part runs from startRow to the end of the ring, and the second restarts at
            // the table base for endRow rows.
            int bytes_to_read = (logHeader.getSamples_count() - startRow) * logHeader.getSample_length();
            int mem_offset = readLogRange(listener, memory, 0, page, rebased_offset, bytes_to_read);
            if (mem_offset < bytes_to_read) {
                return null;
            }

            // second part of memory
            rebased_offset = baseOffset % 20000;
            page = basePage + (baseOffset / 20000);

            bytes_to_read = endRow * logHeader.getSample_length();

            // The second read appends after the first, so success means reaching mem_offset plus
            // its length.
            if (readLogRange(listener, memory, mem_offset, page, rebased_offset, bytes_to_read) < mem_offset + bytes_to_read) {
                return null;
            }
            if (!assertionsOff) {
                assert bytes_to_read + (logHeader.getSamples_count() - startRow) * logHeader.getSample_length()
                        == size_to_read;
            }
        }
        return memory;
    }

    public int getAvailableRows() {
        return logHeader.getCurrent_samples();
    }

}
