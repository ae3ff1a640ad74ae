/*
 * Implements EncryptionManager without encryption: decryptData hands back its input array, while
 * getUserId and signData supply a per-installation id and a 16-byte signing block. getUserId
 * creates a file of four random bytes on first use. It then caches the number read from that file
 * in a static field shared by all instances.
 */
package com.sellavia.beaconhistory;

import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.KeyValidCheck;
import com.zaldaro.utils.SyosDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

class NoEncryptionManager implements EncryptionManager {

    @Override
    public byte[] decryptData(SyosDescriptor syosDevice, byte[] encryptedData, KeyValidCheck checkCb) {
        return encryptedData;
    }

    /**
     * Zero means not loaded yet, so a stored id of 0 is re-read from the file on every call.
     */
    private static long sID = 0;

    private long readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        // Takes the first four bytes as a big-endian int, sign-extended to long; a file shorter
        // than four bytes throws, and getUserId then returns 0.
        return ByteBuffer.wrap(bytes).getInt();
    }
    private void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        Random r = new Random();
        out.write(ByteBuffer.allocate(4).putInt(r.nextInt()).array());
        out.close();
    }

    private static final String INSTALLATION = "INSTALLATION";
    @Override
    public synchronized  long getUserId() {
        try {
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
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public byte[] signData(SyosDescriptor syosDevice, byte[] fullSignData) throws EncryptionManagerException {
        if (fullSignData.length < 8)
            throw new EncryptionManagerException(String.format("Bad data length - %d",fullSignData.length));

        // Layout, little-endian: the first 8 bytes of fullSignData, the low 32 bits of the user
        // id, then a fresh random int; input bytes past the eighth are ignored.
        ByteBuffer signData = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        signData.put(fullSignData, 0, 8);
        signData.putInt((int)getUserId());
        signData.putInt(ThreadLocalRandom.current().nextInt());
        return signData.array();
    }
}
