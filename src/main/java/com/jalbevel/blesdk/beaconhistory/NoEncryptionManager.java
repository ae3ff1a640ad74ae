/*
 * EncryptionManager that returns data unchanged and signs by building a 16-byte block from the
 * data's first 8 bytes, a per-installation user id and a random int. The user id is a random int
 * written once to an INSTALLATION file in the app's files directory, located through
 * HistoryManager.lastCtx. It is cached in a static field for the life of the process.
 */
package com.jalbevel.blesdk.beaconhistory;

import com.jalbevel.blesdk.utils.EncryptionManager;
import com.jalbevel.blesdk.utils.EncryptionManagerException;
import com.jalbevel.blesdk.utils.KeyValidCheck;
import com.jalbevel.blesdk.utils.SyosDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

class NoEncryptionManager implements EncryptionManager {
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Zero means not loaded yet, so a stored id of 0 is read from the file again on every call.
     */
    private static long sID = 0;

    public NoEncryptionManager() {
    }

    @Override
    public byte[] decryptData(SyosDescriptor descriptor, byte[] rawData, KeyValidCheck kvc) throws EncryptionManagerException {
        return rawData;
    }

    /**
     * Reads the whole file but uses only its first four bytes, big-endian by ByteBuffer's default;
     * a file shorter than four bytes throws BufferUnderflowException.
     */
    private long readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        int id = ByteBuffer.wrap(bytes).getInt();
        return id;
    }

    private void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // Written big-endian, matching the default order used when it is read back.
        int id = new Random().nextInt();
        out.write(ByteBuffer.allocate(4).putInt(id).array());
        out.close();
    }

    @Override
    public synchronized long getUserId() {
        try {
            // Any failure, including a null lastCtx, is rethrown and caught by the outer handler,
            // which returns 0 and leaves sID at 0 so the next call tries again; synchronized keeps
            // concurrent callers from creating the file twice.
            if (sID == 0) {
                File installation = new File(HistoryManager.lastCtx.getFilesDir(), INSTALLATION);
                try {
                    if (!installation.exists())
                        writeInstallationFile(installation);
                    sID = readInstallationFile(installation);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return sID;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return 0l;
        }
    }

    @Override
    public byte[] signData(SyosDescriptor descriptor, byte[] data) throws EncryptionManagerException {
        // Only the first 8 bytes are used: shorter input is rejected and longer input is cut off.
        if (data.length < 8)
            throw new EncryptionManagerException(String.format("Bad data length - %d", data.length));

        // 16 bytes: the first 8 bytes of data, the user id and a random int, each int
        // little-endian.
        ByteBuffer bb = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(data, 0, 8);
        bb.putInt((int) getUserId());
        bb.putInt(ThreadLocalRandom.current().nextInt());
        return bb.array();
    }


}
