package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.bluetooth.BluetoothDevice;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEManager;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLERWListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEReadListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEUtils;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.brivotec.carelbtlesdk.utils.Utils;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.tuple.Triple;

import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_SET_NAME;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1;
import static com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2;

/**
 * BrivotecBLEDevice represent an abstraction of a remote device.
 * This class has a set of field which are the Brivotec BLE remove Device set of capabilities
 */
public class BrivotecBLEDevice {

    public BluetoothDevice device;
    public BrivotecBLEManager manager;
    public byte response[] = null;

    public final Object responseWaitLock = new Object();

    public int status = 0;
    public final RxChangedListener rwListener = new RxChangedListener(this);
    public BrivotecBLEReadListener readListener = new CharacteristicReadListener(this);

    public final HashMap<UUID, BrivotecBLEService> services = new HashMap<>();
    /**
     * responseLock guards response, while responseWaitLock is the object sendAndWait waits on.
     */
    public final ReentrantLock responseLock = new ReentrantLock();
    /**
     * commandSemaphore allows only one Modbus command at a time on the TX characteristic.
     */
    public final Semaphore commandSemaphore = new Semaphore(1,false);
    /**
     * bufferSemaphore guards buffer and bufferPos. readFileRecord appends at bufferPos, and
     * readers copy from index 0, taking back bufferPos for each byte.
     */
    public final Semaphore bufferSemaphore = new Semaphore(1,true);
    public final Semaphore requestSemaphore = new Semaphore(1,false);
    /**
     * notificationSemaphore guards notifications, the feedback list polled by writeAndReadBuffer.
     */
    public final Semaphore notificationSemaphore = new Semaphore(1,true);
    public final ArrayList<byte[]> notifications = new ArrayList<>();
    public byte buffer[];
    public int bufferPos;

    public BrivotecBLEDevice(){
        this.status = 1;
        // This is a 400-byte receive buffer, and bufferPos is the next free index. clearBuffer
        // replaces it with a 200-byte one.
        this.buffer = new byte[400];
        this.bufferPos = 0;

    }

    /**
     * Add a service to the devices discovered service list
     * @param service BrivotecBLEService which represent the remote device service
     */
    public void addService(BrivotecBLEService service) {

        UUID serUUID = service.getGattService().getUuid();

        // The first service seen for a UUID is kept, and later ones with the same UUID are
        // ignored.
        if(!services.containsKey(serUUID)){
            services.put(service.getGattService().getUuid(),service);
        }

    }

    /**
     * Execute a bond with this BrivotecBLEDevice device object
     */
    public void bind(){

        device.createBond();

    }

    /**
     * Method used to check the compression header of the device
     * @param lsnr The listener for BLE operation status update
     * @param wait timeout in milliseconds for a BLE operation
     *             (write/read) to be completed
     * @return A Pair<Integer, Boolean> which contain the operation status and whether the header CRC is valid
     * (null if the header could not be read)
     * @throws InterruptedException raised during long lasting operations for BLE communication with the device
     */
    public Pair<Integer, Boolean> checkCompressionHeader(BrivotecBLEStatusListener lsnr, int wait) throws InterruptedException {

        //read compress header
        int error = 0;
        Boolean validatedHeader = null;

        Pair<Integer,Object> rawCompHeader;

        // This reads file 1000, record 0, 20 words. The 40-byte header is appended to the buffer,
        // and copying from index 0 expects bufferPos to be 0 beforehand.
        rawCompHeader = readFileRecord(lsnr, 1000, 0, 20,wait);
        error = rawCompHeader.first;
        byte compressHeader[];

        if(error == 141){

            compressHeader = new byte[40];

            this.bufferSemaphore.acquire();

            //read 40 bytes header from buffer and remove them from it
            //using shift since bufferPos = 0 is the current read position
            for (int x=0; x < 40; x++){
                compressHeader[x] = this.buffer[x];
                // Each copied byte is taken back from bufferPos, releasing the 40 bytes just
                // appended.
                this.bufferPos--;
            }

            this.bufferSemaphore.release();
            //crc the header
            byte crc[] = BrivotecBLEUtils.crc16CCITT(compressHeader,40);

            // Both CRC bytes being zero counts as valid. Status is 900 whether the header is valid
            // or not, so callers must read the Boolean. Status 901 means the read failed, and the
            // Boolean stays null.
            if(crc[0] == 0 && crc[1] == 0){
                validatedHeader = true;
                error = 900;
            }else{
                validatedHeader = false;
                error = 900;
            }

        }else{
            error = 901;
        }

        return new Pair<>(error, validatedHeader);
    }


    /**
     * Close the BLE connection with the device
     */
    public void closeConnection(){

        if(this.manager != null){
            this.manager.closeConnection();
        }

    }

    /**
     * Remove any existing bond, wait until the device is not bonded anymore
     * and then connect to it
     * @param timeout in milliseconds to wait for the bond removal
     * @return the outcome of the manager connection request, false if the
     * bond was not removed in time or no manager is set
     */
    public boolean connect(int timeout){

        boolean outcome;

        try{


            Method m;
            // removeBond is looked up by reflection. Any failure is ignored, and the bond-state
            // poll below decides the outcome.
            m = device.getClass().getMethod("removeBond", null);
            m.invoke(device, (Object[]) null);


        }catch (Exception e){

            String err = e.getMessage();

        }

        long startTime = System.currentTimeMillis();
        // Polls every 100 ms until the device is unbonded or timeout ms have passed. The time is
        // read before each sleep, so the poll can run about 100 ms over.
        while(this.device.getBondState() != BluetoothDevice.BOND_NONE){
            long stopTime = System.currentTimeMillis();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                //unexpected Exception, nothing to do
            }

            if(stopTime >= (startTime + timeout)){
                //timeout
                break;
            }


        }


        //check is not timeout
        if(this.device.getBondState() == BluetoothDevice.BOND_NONE){
            //perform connection
            outcome = this.manager != null && this.manager.connect(this);

        }else{

            // If the device is still bonded after the timeout, no connection is attempted.
            outcome = false;

        }

        return  outcome;

    }

    /**
     * Disable the remote device holding notification on local device
     * @return true is disabled
     */
    public boolean disableLocalRXNotif() {

        //check manager is not null
        if(this.manager == null) {
            //error occurred
            return false;
        }

        // Service UUID_1 must have been discovered, since its lookup result is used without a null
        // check.
        BrivotecBLEService service  = services.get(BRIVOTEC_SERVICE_UUID_1);
        HashMap<UUID, BrivotecBLECharacteristic> characteristicMap = service.getCharacteristics();
        BrivotecBLECharacteristic charac = characteristicMap.get(BRIVOTEC_CHARACTERISTIC_RX);


        //outcome
        return this.manager.disableLocalNotifForCharacteristic(charac);

    }

    /**
     * Disable the notification that this central application wants to perform when RX buffer writing is detected by
     * remote device
     *
     * @return true is disabled successfully
     */
    public boolean disableRemoteRXNotif(){

        //check manager is not null
        if(this.manager == null) {
            //error occurred
            return false;
        }

        BrivotecBLEService service  = services.get(BRIVOTEC_SERVICE_UUID_1);
        HashMap<UUID, BrivotecBLECharacteristic> characteristicMap = service.getCharacteristics();
        BrivotecBLECharacteristic charac = characteristicMap.get(BRIVOTEC_CHARACTERISTIC_RX);


        //outcome
        return this.manager.disableNotifForCharacteristic(charac);

    }

    /**
     * Disable the RX notifications and disconnect through the manager if present
     */
    public void disconnect() {

        //disable notification from remote device
        if(services.containsKey(BRIVOTEC_SERVICE_UUID_1)){
            // The notification helpers fetch service UUID_1 without a null check, so they are
            // called only when that service was discovered.
            disableRemoteRXNotif();

            disableLocalRXNotif();
        }

        //check manager is not null
        if(this.manager != null){

            this.manager.disconnect();
        }



    }

    /**
     * Enable the local device to receive notification to the TX remote devcie holding register
     * @return true if notification has been enabled, false otherwise
     */
    public boolean enableLocalRXNotif() {

        //check manager is not null
        if(this.manager == null) {
            //error occurred
            return false;
        }

        BrivotecBLEService service  = services.get(BRIVOTEC_SERVICE_UUID_1);
        HashMap<UUID, BrivotecBLECharacteristic> characteristicMap = service.getCharacteristics();
        BrivotecBLECharacteristic charac = characteristicMap.get(BRIVOTEC_CHARACTERISTIC_RX);


        //outcome
        return this.manager.enableLocalNotifForCharacteristic(charac);

    }

    /**
     * Authenticate on the remote device with the key of the given access level
     * @param deviceAccess access token and device type the key is taken from
     * @return Pair<Integer, Void> where Integer is the status of the operation and Void
     *      is null
     */
    public synchronized Pair<Integer, Void> enableOperations(BrivotecDeviceAccess deviceAccess){

        Pair<Integer, Void> outcome;
        // This method and authenticate both lock this device's monitor. The lock is reentrant, so
        // the nested call does not block.
        byte[] key = BrivotecBLEConstants.getAccessToken(deviceAccess);

        //do authentication
        outcome = this.authenticate(key);

        return outcome;
    }

    /**
     * Enable this central application to receive remote peripheral notification on holding register writing
     *
     * @return true is being enabled
     */
    public boolean enableRemoteRXNotif(){

        //check manager is not null
        if(this.manager == null) {
            //error occurred
            return false;
        }

        BrivotecBLEService service  = services.get(BRIVOTEC_SERVICE_UUID_1);
        HashMap<UUID, BrivotecBLECharacteristic> characteristicMap = service.getCharacteristics();
        BrivotecBLECharacteristic charac = characteristicMap.get(BRIVOTEC_CHARACTERISTIC_RX);


        //outcome
        return this.manager.enableNotifForCharacteristic(charac);

    }

    /**
     * Flash every area of the given firmware on the device; an area whose
     * preparation step fails is skipped
     * @param firmware firmware holding the areas and files to be written
     * @param lsnr listener receiving the status updates
     * @param wait timeout in milliseconds for each BLE operation
     * @throws InterruptedException during device communication
     */
    public void flashFirmware(BrivotecBLEFirmware firmware, BrivotecBLEStatusListener lsnr, int wait) throws InterruptedException {

        // For each area, the steps are: select, release, query capabilities, request to send, poll
        // until ready, send every file in fragments, stop data, then send single byte 0. A failed
        // reply to select, release, capabilities or request to send skips the rest of that area.
        for(int x = 0; x < firmware.getNumArea(); x++){

            //get selected area params
            byte header[] = new byte[2];
            // The area value goes out as 2 bytes big-endian, and bits above 16 are dropped.
            // Example: 0x0102 gives 01 02.
            header[0] = (byte)(firmware.getAreaList().get(x).getAreaVal()>>8);
            header[1] = (byte)(firmware.getAreaList().get(x).getAreaVal());
            Thread.sleep(500);
            Pair<Integer, Object> resp = writeCommand71WithData((byte) 2, header, wait);
            if(resp.first == 711){

                lsnr.updateStatus("Selected Area: " + BrivotecBLEUtils.bytesToHex((byte[])resp.second));

            }else{
                continue;
            }

            //read out signature ID
            lsnr.updateStatus("Skipping Signature ID");

            //operate release
            Thread.sleep(500);
            resp = writeCommand71WithData( (byte)11,header, wait);
            if(resp.first == 711){

                lsnr.updateStatus("Release for defined Area: " + BrivotecBLEUtils.bytesToHex((byte[])resp.second));

            }else{
                continue;
            }

            //Asking protcol capabilities
            Thread.sleep(500);
            resp = writeCommand71(((byte)3), wait);
            if(resp.first == 711){
                lsnr.updateStatus("Protocol Capability: " + BrivotecBLEUtils.bytesToHex((byte[])resp.second));
            }else{
                continue;
            }

            // extrapolating informations from the protocol capabilities response
            byte incomingCapability[] = (byte[])resp.second;
            // This is the maximum number of data bytes per write, big-endian from reply bytes 5
            // and 6. It sets the fragment size used below. Example: 00 80 gives 128.
            int maxDataWriteInc = ((int)(incomingCapability[5] & 0xff) << 8 ) | (int)(incomingCapability[6] & 0xff);

            //configuration of protocol
            lsnr.updateStatus("Skipping Configuration of Protocol");

            //cryptografic key
            lsnr.updateStatus("Skipping Cryptografic Key");

            //Request to sent
            Thread.sleep(500);
            resp = writeCommand71(((byte)4), wait);

            //waitig for firmware ready
            int timeToWatForFirmware = 0;

            if(resp.first == 711){

                //UInt32 milliseconds extraction
                incomingCapability = (byte[])resp.second;

                // This is a big-endian 32-bit wait in milliseconds, from reply bytes 0 to 3.
                // Example: 00 00 01 F4 gives 500.
                timeToWatForFirmware = ((int)(incomingCapability[0] & 0xff) << 24 ) |
                                              ((int)(incomingCapability[1] & 0xff) << 16) |
                                              ((int)(incomingCapability[2] & 0xff) << 8) |
                                              (int)(incomingCapability[3] & 0xff) ;

                //updating the status listener
                lsnr.updateStatus("Request to Send done - Ready in " + timeToWatForFirmware + " milliseconds");

                //wait the firmware
                Thread.sleep(timeToWatForFirmware);

            }else{
                continue;
            }

            //check firmware
            int timeToWait = -1;
            int errCount = 0;

            // Command 7 is polled until the device reports 0 ms left. After a failed reply, the
            // last reported wait is reused as the delay before retrying; the starting value of -1
            // means no delay. Four failures in a row end the loop, and any success resets the
            // count.
            while(timeToWait != 0){

                Thread.sleep(500);
                resp = writeCommand71(((byte)7), wait);

                if(resp.first == 711){

                    //UInt32 milliseconds extraction
                    incomingCapability = (byte[])resp.second;

                    timeToWait = ((int)(incomingCapability[0] & 0xff) << 24 ) |
                            ((int)(incomingCapability[1] & 0xff) << 16) |
                            ((int)(incomingCapability[2] & 0xff) << 8) |
                            (int)(incomingCapability[3] & 0xff) ;

                    //updating the status listener
                    lsnr.updateStatus("Control Check - Ready in " + timeToWait + " milliseconds");

                    if(timeToWait > 0){

                        //wait the firmware
                        Thread.sleep(timeToWait);

                    }

                    errCount = 0;

                }else{
                    //operation timeout on writing with response

                    errCount++;

                    lsnr.updateStatus("Control Check - Timeout " + errCount + "/4");

                    if(errCount == 4){

                        //too many write failure
                        break;

                    }

                    if(timeToWait > 0){

                        //wait the firmware
                        Thread.sleep(timeToWait);

                    }


                }

            }

            // Four failed polls leave this area without stop data and without the single-byte
            // reboot.
            if(errCount == 4){
                //device not ready, skip this area
                continue;
            }

            //data Length is not necessary
            lsnr.updateStatus("Skipping Data Length");

            //cycling through byte buffer to be written
            ArrayList<Triple<String, Integer, byte[]>> fileList = firmware.getAreaList().get(x).getFileList();

            for (Triple<String, Integer, byte[]> fileItem: fileList){

                //obtain byte arrau to be flashed and address
                byte dataToWrite[] = fileItem.getRight();
                int address = fileItem.getMiddle();
                String fileName = fileItem.getLeft();

                //fragmenting data and address
                for(int y = 0; y < dataToWrite.length; y+=maxDataWriteInc){

                    // Fragments are maxDataWriteInc bytes each, the last one shorter. Example: 300
                    // bytes with 128 per write give 128, 128 and 44 bytes, at address, address+128
                    // and address+256.
                    byte dataFragmenet[] = new byte[Math.min(maxDataWriteInc, dataToWrite.length-y)];

                    System.arraycopy(dataToWrite, y, dataFragmenet, 0, Math.min(maxDataWriteInc, dataToWrite.length-y));

                    // The address goes out as 4 bytes big-endian, the ByteBuffer default order.
                    byte tempAddress[] = ByteBuffer.allocate(4).putInt(address).array();

                    resp = writeDataToFlash(dataFragmenet, tempAddress, wait, (byte)100);
                    // A failed fragment stops only this file. The next file of the area is still
                    // sent.
                    if(resp.first == 711){

                        //UInt32 milliseconds extraction
                        incomingCapability = (byte[])resp.second;

                        address += maxDataWriteInc;

                        // This is the wait after this fragment, big-endian from reply bytes 5 to
                        // 8.
                        timeToWait = ((int)(incomingCapability[5] & 0xff) << 24 ) |
                                ((int)(incomingCapability[6] & 0xff) << 16) |
                                ((int)(incomingCapability[7] & 0xff) << 8) |
                                (int)(incomingCapability[8] & 0xff) ;

                        // Progress is reported only on every tenth fragment.
                        if(y/maxDataWriteInc%10 == 0){
                            //updating the status listener
                            lsnr.updateStatus("Sent Data " + (y/maxDataWriteInc) + "/" + (dataToWrite.length / maxDataWriteInc) + " - Ready in " + timeToWait + " milliseconds");
                        }

                    }else{
                        //write failed, stop sending this file
                        break;
                    }

                    // A non-zero wait is slept off and then confirmed by polling command 7, with
                    // the same retry rules as the ready check before sending.
                    if(timeToWait != 0){

                        Thread.sleep(timeToWait);

                        //confirming the timing for flash read
                        timeToWait = -1;
                        errCount = 0;

                        while(timeToWait != 0){


                            resp = writeCommand71((byte)7, wait);

                            if(resp.first == 711){

                                //UInt32 milliseconds extraction
                                incomingCapability = (byte[])resp.second;

                                timeToWait = ((int)(incomingCapability[0] & 0xff) << 24 ) |
                                        ((int)(incomingCapability[1] & 0xff) << 16) |
                                        ((int)(incomingCapability[2] & 0xff) << 8) |
                                        (int)(incomingCapability[3] & 0xff) ;


                                if(timeToWait > 0){

                                    //wait the firmware
                                    Thread.sleep(timeToWait);

                                }

                                errCount = 0;

                            }else{

                                errCount++;

                                if(errCount == 4){

                                    //we have too many errors, must stop communication
                                    break;

                                }

                                if(timeToWait > 0){

                                    Thread.sleep(timeToWait);

                                }

                            }

                        }

                        if(errCount == 4){
                            //device not ready, stop sending data
                            break;
                        }

                    }


                }

                // Four failed polls also stop the remaining files. Unlike the ready check above,
                // the area still goes on to stop data.
                if(errCount == 4){
                    break;
                }

            }

            //stop data and reset
            Thread.sleep(500);
            // Command 15 stops data. Single byte 0 is sent only when that succeeds, and the status
            // reports it as a reboot in firmware mode.
            resp = writeCommand71(((byte)15), wait);
            if(resp.first == 711){

                lsnr.updateStatus("Stop Data: " + BrivotecBLEUtils.bytesToHex((byte[])resp.second));

                Thread.sleep(500);
                Pair<Integer,Void> rebootResp = writeSingleByte((byte)0, wait);
                if(rebootResp.first == 711){

                    lsnr.updateStatus("PJBLE reboot in Firmware Mode");

                }


            }

        }

    }

    /**
     * Get the MAC address of the connected device
     * @return the MAC address of the connected device
     */
    public String getAddress() {

        return this.device.getAddress().trim();

    }

    /**
     * Extract and decode the common log header
     * @param lsnr BrivotecBLEStatusListener implementation where updates regarding
     *             operation will be send
     * @param fileNumber Number of the file to be read
     * @param recordNumber Recors number position in the referenced file
     * @param wait Long lasting operation with device response estimated in milliseconds
     * @return A Pair<Integer, Object> where Integer parameter is the status of the entire
     * operation and Object is the BrivotecBLELogHeader filled log header
     * @throws InterruptedException during device communication
     */
    public Pair<Integer, BrivotecBLELogHeader> getCommonLogHeader(BrivotecBLEStatusListener lsnr, int fileNumber, int recordNumber, int wait) throws InterruptedException {


        //total 22 bytes of interesting data

        Pair<Integer,Object> data;
        Pair<Integer,Object> extraWord;
        int error = 0;
        BrivotecBLELogHeader hdr = null;
        // recordNumber counts bytes, while the file is read in 16-bit words. It is halved, and an
        // odd value starts one byte into the first word. Example: recordNumber 7 reads from word 3
        // and drops that word's first byte.
        boolean oddStart;

        //check if not odd log
        if(recordNumber%2 == 1){

            //odd log cannot read first byte

            //used for reading next byte to represent
            //2 consistent half word
            oddStart = true;

            //record number in halfword
            //even record numbers
            recordNumber = recordNumber/2;

        }else{

            //checking log number
            oddStart = false;

            //calculate record number unit of half word
            recordNumber = recordNumber/2;

        }


        //reading 50 records plus one extra word
        int bufferPosSnapshot = bufferPos;
        // Both reads append to the buffer, 100 bytes and then 2 bytes. The header is copied from
        // index 0, so bufferPos should be 0 on entry.
        data = readFileRecord(lsnr, fileNumber, recordNumber, 50,wait);
        extraWord = readFileRecord(lsnr, fileNumber, recordNumber+50, 1,wait);

        error = data.first;

        if(error == 141 && extraWord.first == 141){

            //move forward and read from buffer
            byte bytes[] = new byte[22];

            //checkin odd or even start
            this.bufferSemaphore.acquire();

            //data from buffer must be shifted to obtain the log header
            if(oddStart){

                //skip the first byte
                System.arraycopy(buffer,1, bytes,0, 22);

            }else{

                //copy the half word into byte array
                System.arraycopy(buffer,0, bytes,0, 22);


            }

            // Restoring the snapshot discards all appended bytes. The contents stay in the array
            // but count as free space.
            this.bufferPos = bufferPosSnapshot;

            //release lock
            this.bufferSemaphore.release();

            hdr = new BrivotecBLELogHeader();
            hdr.setType((int)(bytes[0x08] & 0xff));
            hdr.setVersion((int)(bytes[0x09] & 0xff));
            // 16-bit fields are little-endian, so byte 0x0a is the low byte. Example: 30 00 gives
            // 48.
            hdr.setHeader_size(((int)(bytes[0x0b] & 0xff)<< 8) | (int)(bytes[0x0a] & 0xff));
            hdr.setLog_id(((int)(bytes[0x0d] & 0xff)<< 8) | (int)(bytes[0x0c] & 0xff));
            // This is a little-endian 32-bit field. The top byte needs no mask, because shifting a
            // sign-extended byte left by 24 pushes the extension bits out of the int. Example:
            // bytes 0x0e to 0x11 = 10 27 00 00 give 10000.
            hdr.setSamples_count((bytes[0x11] << 24)|((int)(bytes[0x10] & 0xff) << 16)|((int)(bytes[0x0f] & 0xff) << 8 )|(int)(bytes[0x0e] & 0xff));
            hdr.setSample_length((bytes[0x15] << 24)|((int)(bytes[0x14] & 0xff) << 16)|((int)(bytes[0x13] & 0xff) << 8 )|(int)(bytes[0x12] & 0xff));

            error = 900;

        }else{
            // On failure bufferPos is put back as well, dropping whatever the first read may have
            // appended.
            this.bufferPos = bufferPosSnapshot;
            error = 901;
        }


        return new Pair<Integer, BrivotecBLELogHeader>(error, hdr);

    }

    /**
     * Read list of device informations
     * @return BrivotecDeviceInfo object with filled fields
     * @throws InterruptedException during device communication
     */
    public Pair<Integer, BrivotecDeviceInfo> getDeviceInfo() throws InterruptedException {

        // Uses a fixed 2000 ms timeout. Returns 1072 with the decoded info on success, and 1073
        // with null otherwise.
        Pair<Integer, Object> resp = readServerId(2000);
        BrivotecDeviceInfo loadTest = null;
        int outComing;
        if(resp.first == 141){

            loadTest = new BrivotecDeviceInfo();
            loadTest.decodeReportSlaveID((byte[])resp.second);
            outComing = 1072;
        }else{

            outComing = 1073;
        }

        return new Pair<>(outComing, loadTest);
    }

    /**
     * Extract the event log header and parse its informations
     * @param lsnr BrivotecBLEStatusListener implementation where operations update will
     *             be published
     * @param fileNumber the reference file number
     * @param recordNumber The word reference in the file where log header is written
     * @param wait Time in milliseconds for a long lasting operation whose communication
     *             is performed wit device
     * @return Pair<Integer, Object> object where Integer is the final Status
     *          of the operation, Object is a BrivotecBLELogHeader object
     * @throws InterruptedException during device communication
     */
    public Pair<Integer, BrivotecBLELogHeader> getEventLogHeader(BrivotecBLEStatusListener lsnr, int fileNumber, int recordNumber, int wait) throws InterruptedException {

        //read Log header
        //total 48 bytes of interesting data

        //get the log
        Pair<Integer,BrivotecBLELog> logFile =  getPartialLogFile(lsnr, fileNumber, recordNumber, 48, wait);

        // The 48 bytes hold the CUID, then the common fields at 0x08 to 0x15, then the event
        // fields from 0x16 up to the CRC at 0x22. All multi-byte values are little-endian.
        BrivotecBLELogHeader hdr = null;
        int error;


        if(logFile.first == 900){

            //get the header from the log
            hdr = new BrivotecBLELogHeader();

            long mac = 0;
            // The CUID is the first 8 bytes read as a little-endian long, so byte 7 ends up most
            // significant. Example: 01 followed by seven zero bytes gives 1.
            for(int x = 7; x >= 0; x--){

                mac = (mac << 8) + (long)(logFile.second.getLog()[x] & 0xff);

            }
            hdr.setCUID(mac);

            //common informations
            hdr.setType((int)(logFile.second.getLog()[0x08] & 0xff));
            hdr.setVersion((int)(logFile.second.getLog()[0x09] & 0xff));
            hdr.setHeader_size(((int)(logFile.second.getLog()[0x0b] & 0xff)<< 8) | (int)(logFile.second.getLog()[0x0a] & 0xff));
            hdr.setLog_id(((int)(logFile.second.getLog()[0x0d] & 0xff)<< 8) | (int)(logFile.second.getLog()[0x0c] & 0xff));
            hdr.setSamples_count((logFile.second.getLog()[0x11] << 24)|((int)(logFile.second.getLog()[0x10] & 0xff) << 16)|((int)(logFile.second.getLog()[0x0f] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x0e] & 0xff));
            hdr.setSample_length((logFile.second.getLog()[0x15] << 24)|((int)(logFile.second.getLog()[0x14] & 0xff) << 16)|((int)(logFile.second.getLog()[0x13] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x12] & 0xff));
            hdr.setCurrent_samples((logFile.second.getLog()[0x19] << 24)|((int)(logFile.second.getLog()[0x18] & 0xff) << 16)|((int)(logFile.second.getLog()[0x17] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x16] & 0xff));
            hdr.setLast_sample_index((logFile.second.getLog()[0x1d] << 24)|((int)(logFile.second.getLog()[0x1c] & 0xff) << 16)|((int)(logFile.second.getLog()[0x1b] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x1a] & 0xff));
            hdr.setSpare_bytes((logFile.second.getLog()[0x21] << 24)|((int)(logFile.second.getLog()[0x20] & 0xff) << 16)|((int)(logFile.second.getLog()[0x1f] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x1e] & 0xff));
            hdr.setCrc(((int)(logFile.second.getLog()[0x23] & 0xff) << 8) | (int)(logFile.second.getLog()[0x22] & 0xff));

            error = 900;
        }else{
            error = 901;
        }

        return new Pair<>(error, hdr);

    }

    /**
     * Read the pjble log Number
     * @param lsnr BrivotecBLEStatusListener where operation updates will be sent
     * @param logNumber Log number to be read
     * @param wait Long lasting operation estimated time
     * @return Pair<Integer, Integer> object where the first Integer is the status of the overall operation
     *          while the second represent the number of log
     * @throws InterruptedException during device communication
     */
    public Pair<Integer, Integer> getLogNumber(BrivotecBLEStatusListener lsnr, int logNumber, int wait) throws InterruptedException {

        int logNumDataAddress = logNumber/2;

        //get the log header with data
        Pair<Integer,Object> resp;
        int outComing;

        // logNumber is halved into a word address. 8 words give 16 bytes, copied from index 0, so
        // bufferPos should be 0 on entry.
        resp = readFileRecord(lsnr, 1000, logNumDataAddress, 8,wait);


        if(resp.first == 141){

            byte outRead[] = new byte[16];

            this.bufferSemaphore.acquire();

            //get my 16 bytes
            for(int x=0; x < 16; x++){
                outRead[x] = this.buffer[x];
                // Taking back each copied byte returns bufferPos to its value before the read.
                this.bufferPos--;
            }

            this.bufferSemaphore.release();
            // This is a little-endian 16-bit value from bytes 3 (low) and 4 (high). Example: 05 01
            // gives 261.
            Integer lsnMm = (int)(outRead[0x04] & 0xff) << 8 | (int)( outRead[0x03] & 0xff);
            outComing = 900;

            return new Pair(outComing, lsnMm);

        }else{

            outComing = 901;

            return new Pair(outComing, null);
        }

    }

    /**
     * Get the name of this device
     * @return the name assigned to this device
     */
    public String getName() {
        return this.device.getName();
    }

    /**
     * Obtain a BrivotecLog of the requested number of bytes, reading it in chunks of
     * at most 50 words and moving to the next file after record 9999
     * @param lsnr BrivotecBLEStatusListener where operation update will be published
     * @param fileNumber File reference for data reading
     * @param recordNumber Starting record (index) position to be read
     * @param numByte Number of byte to be read
     * @param wait long lasting operation estimated tie in milliseconds
     * @return Pair<Integer, BrivotecLog> object where Integer is the operation outcome while the BrivotecLog
     *          parameter is a wrapped up BrivotecLog
     * @throws {@link InterruptedException} during device communication
     */
    public Pair<Integer, BrivotecBLELog> getPartialLogFile(BrivotecBLEStatusListener lsnr, int fileNumber, int recordNumber, int numByte, int wait) throws InterruptedException {

        int error;
        // The buffer is always read from index 0 after each request, so this method expects
        // bufferPos to be 0 on entry. The snapshot is restored on every exit, whether it succeeds
        // or fails.
        int bufferPosSnapshot;

        //check if not odd log
        boolean oddStart;
        boolean oddRecord = (recordNumber%2 == 1);
        // True when the last wanted byte has an even index. With an odd start, that byte sits one
        // word past numByte/2 rounded up. Example: recordNumber 3 with numByte 4 wants bytes 3 to
        // 6, which span words 1 to 3, so numWords grows from 2 to 3. With numByte 5 the last byte
        // is 7, and numWords is already 3.
        boolean oddNumByte =  ((recordNumber + numByte -1)%2==0);

        //taking the snaphot of buffer
        bufferPosSnapshot = bufferPos;


        //record number in halfword
        //even record numbers
        int halfRecordNumber = recordNumber/2;

        //number of half words to be read
        int numWords = numByte/2 + numByte%2;

        //checking if oddStart (read record is an odd number)
        oddStart = oddRecord;

        //checking log number
        if(oddRecord && oddNumByte){

            //odd log, we need to adjust the size of the logto read
            numWords++;

        }

        Pair<Integer, Object> data = null;
        BrivotecBLELog log = null;

        ArrayList<Byte> singleFileByte = new ArrayList<>();

        //trying to read from file
        if(numWords > 50){

            // Each request asks for at most 50 words (100 bytes). Full 50-word chunks are read
            // first, then the remainder. Example: 123 words give 2 chunks of 50 and a residue of
            // 23.
            int repeteadCommand	;
            int residueCommand;
            int dataToRead		;
            //reading more than 50 words
            repeteadCommand = (numWords/50);
            residueCommand = numWords%50;

            //read repeteadCommand + residue

            for(int x = 0; x < repeteadCommand; x++){

                //check if we have enough data in single file
                if (((halfRecordNumber+ 50) >= 9999)){

                    //we have to reset datahalfRecordNumber and increase fileNumber
                    dataToRead      = (9999-(halfRecordNumber));
                    // A file holds word records up to 9999. When a 50-word chunk would reach that
                    // limit, it is split: the words left in this file, then the rest from record 0
                    // of the next file. Example: halfRecordNumber 9970 reads 29 words here and 21
                    // from the next file, leaving halfRecordNumber at 21.
                    data = readFileRecord(lsnr, fileNumber, halfRecordNumber, dataToRead,wait);

                    //extract half lng from buffer
                    if(data.first == 141){

                        // Copying starts at index 0, so the copy sees exactly the chunk just
                        // appended by readFileRecord only when bufferPos was 0 before the request.
                        this.bufferSemaphore.acquire();

                        //single cycle from buffer
                        for( int y=0; y < (dataToRead * 2); y++){

                            //add the single byte to list
                            //buffer start always from 0
                            singleFileByte.add(this.buffer[y]);
                            // Each copied byte is taken back from bufferPos. After the loop,
                            // bufferPos is where it was before the read, and the next chunk again
                            // lands at index 0.
                            this.bufferPos--;

                        }

                        this.bufferSemaphore.release();

                        //discard data, set new fileNumber and halfRecordNumber
                        fileNumber++;
                        // These are the words still owed from the next file to complete the
                        // 50-word chunk. The next file is read from record 0, and later chunks
                        // continue after them.
                        halfRecordNumber = 50 - dataToRead;
                        dataToRead = halfRecordNumber;

                    }else{

                        //clearing up buffer in case of error
                        clearBuffer();
                        // On failure the buffer is replaced by a fresh 200-byte one and bufferPos
                        // is put back to the snapshot. Bytes already gathered are dropped and 901
                        // is returned.
                        bufferPos = bufferPosSnapshot;

                        //error encountered
                        return new Pair<Integer,BrivotecBLELog>(901, null);
                    }

                    data = readFileRecord(lsnr, fileNumber, 0, dataToRead, wait);

                    //extract partial log
                    if(data.first == 141){

                        //re-write lognumber
                        this.bufferSemaphore.acquire();

                        //single cycle from buffer
                        for( int y=0; y < (dataToRead * 2); y++){

                            //add the single byte to list
                            //buffer start always from 0
                            singleFileByte.add(this.buffer[y]);
                            this.bufferPos--;

                        }

                        this.bufferSemaphore.release();

                        //discard data, set new fileNumber and halfRecordNumber
                        halfRecordNumber = dataToRead;

                    }else{

                        //clearing up buffer in case of error
                        clearBuffer();
                        bufferPos = bufferPosSnapshot;

                        //error encountered
                        return new Pair<Integer,BrivotecBLELog>(901, null);

                    }


                }else{

                    //all in one file
                    //extract partial log
                    data = readFileRecord(lsnr, fileNumber, halfRecordNumber, 50, wait);
                    if(data.first == 141){

                        //re-write lognumber
                        this.bufferSemaphore.acquire();

                        //single cycle from buffer
                        for( int y=0; y < (50 * 2); y++){

                            //add the single byte to list
                            //buffer start always from 0
                            singleFileByte.add(this.buffer[y]);
                            this.bufferPos--;

                        }

                        this.bufferSemaphore.release();

                    }else{

                        //clearing up buffer in case of error
                        clearBuffer();
                        //read exec error
                        this.bufferPos = bufferPosSnapshot;
                        return new Pair<Integer, BrivotecBLELog>(901, null);

                    }

                    if(halfRecordNumber+50 > 9999){
                        halfRecordNumber = halfRecordNumber-9949;
                        fileNumber++;
                    }else{
                        halfRecordNumber = halfRecordNumber+50;
                    }



                }

            }

            // The residue is split the same way as a full chunk, but only when it goes past 9999
            // rather than reaching it.
            if(residueCommand != 0){

                //check if we need to get another file
                if(((halfRecordNumber+ residueCommand) > 9999)){

                    //we have to reset datahalfRecordNumber and increase fileNumber
                    dataToRead      = (9999 - halfRecordNumber);

                    //extract first log residue part
                    data = readFileRecord(lsnr, fileNumber, halfRecordNumber, dataToRead,wait);

                    //extract half lng from buffer
                    if(data.first == 141){

                        this.bufferSemaphore.acquire();

                        //single cycle from buffer
                        for( int y=0; y < (dataToRead * 2); y++){

                            //add the single byte to list
                            //buffer start always from 0
                            singleFileByte.add(this.buffer[y]);
                            this.bufferPos--;

                        }

                        this.bufferSemaphore.release();

                        //discard data, set new fileNumber and halfRecordNumber
                        fileNumber++;
                        // Example: a residue of 23 at halfRecordNumber 9990 reads 9 words here and
                        // 14 from the next file.
                        halfRecordNumber = residueCommand - dataToRead;
                        dataToRead = halfRecordNumber;

                    }else{

                        //clearing up buffer in case of error
                        clearBuffer();
                        bufferPos = bufferPosSnapshot;

                        //error encountered
                        return new Pair<Integer,BrivotecBLELog>(901, null);
                    }

                    data = readFileRecord(lsnr, fileNumber, 0, dataToRead,wait);
                    if(data.first == 141){

                        this.bufferSemaphore.acquire();

                        //single cycle from buffer
                        for( int y=0; y < (dataToRead * 2); y++){

                            //add the single byte to list
                            //buffer start always from 0
                            singleFileByte.add(this.buffer[y]);
                            this.bufferPos--;

                        }

                        this.bufferSemaphore.release();

                    }else{

                        //clearing up buffer in case of error
                        clearBuffer();
                        bufferPos = bufferPosSnapshot;

                        //error encountered
                        return new Pair<Integer,BrivotecBLELog>(901, null);

                    }


                }else{

                    data = readFileRecord(lsnr, fileNumber, halfRecordNumber, residueCommand,wait);
                    if(data.first == 141){

                        //re-write lognumber
                        this.bufferSemaphore.acquire();

                        //single cycle from buffer
                        for( int y=0; y < (residueCommand * 2); y++){

                            //add the single byte to list
                            //buffer start always from 0
                            singleFileByte.add(this.buffer[y]);
                            this.bufferPos--;

                        }

                        this.bufferSemaphore.release();

                    }else{

                        //clearing up buffer in case of error
                        clearBuffer();
                        bufferPos = bufferPosSnapshot;

                        //error encountered
                        return new Pair<Integer,BrivotecBLELog>(901, null);

                    }

                }

            }

        }else{


            //reading a simple file or split into multiple file
            if((halfRecordNumber + numWords) > 9999){

                //we have to reset datahalfRecordNumber and increase fileNumber
                int dataToRead      = (9999-(halfRecordNumber));

                //searching first part of log
                data = readFileRecord(lsnr, fileNumber, halfRecordNumber, dataToRead,wait);

                //extract half lng from buffer
                if(data.first == 141){

                    this.bufferSemaphore.acquire();


                    //single cycle from buffer
                    for( int y=0; y < (dataToRead * 2); y++){

                        //add the single byte to list
                        //buffer start always from 0
                        singleFileByte.add(this.buffer[y]);
                        this.bufferPos--;

                    }

                    this.bufferSemaphore.release();

                    //discard data, set new fileNumber and halfRecordNumber
                    fileNumber = fileNumber+1;
                    // These are the words left for the next file, and the read below starts at its
                    // record 0. Example: 20 words from halfRecordNumber 9990 read 9 here and 11
                    // from the next file.
                    halfRecordNumber = numWords-dataToRead;

                }else{

                    //clearing up buffer in case of error
                    clearBuffer();
                    bufferPos = bufferPosSnapshot;

                    //error encountered
                    return new Pair<Integer,BrivotecBLELog>(901, null);
                }

                data = readFileRecord(lsnr, fileNumber, 0, halfRecordNumber,wait);
                if(data.first == 141){

                    //re-write lognumber
                    this.bufferSemaphore.acquire();

                    //single cycle from buffer
                    for( int y=0; y < (halfRecordNumber * 2); y++){

                        //add the single byte to list
                        //buffer start always from 0
                        singleFileByte.add(this.buffer[y]);
                        this.bufferPos--;

                    }

                    this.bufferSemaphore.release();


                }else{

                    //clearing up buffer in case of error
                    clearBuffer();
                    bufferPos = bufferPosSnapshot;

                    //error encountered
                    return new Pair<Integer,BrivotecBLELog>(901, null);

                }


            }else{

                //reading all the words from fileNumber, halfRecordNumber
                data = readFileRecord(lsnr, fileNumber, halfRecordNumber, numWords,wait);

                if(data.first == 141){

                    //re-write lognumber
                    this.bufferSemaphore.acquire();

                    //single cycle from buffer
                    for( int y=0; y < (numWords * 2); y++){

                        //add the single byte to list
                        //buffer start always from 0
                        singleFileByte.add(this.buffer[y]);
                        this.bufferPos--;

                    }

                    this.bufferSemaphore.release();

                }else{

                    //clearing up buffer in case of error
                    clearBuffer();
                    bufferPos = bufferPosSnapshot;

                    //error encountered
                    return new Pair<Integer,BrivotecBLELog>(901, null);

                }

            }

        }

        //update object data
        Byte outRead[] = new Byte[singleFileByte.size()];
        // Bytes from all chunks in request order, two per word.
        outRead = singleFileByte.toArray(outRead);

        log = new BrivotecBLELog();
        //add results to BrivotecLog
        Byte correctLog[] = new Byte[numByte];
        // The collected words start at the even byte just before recordNumber, so an odd start
        // skips one byte. Example: recordNumber 3 with numByte 4 reads words 1 to 3 (bytes 2 to 7)
        // and copies bytes 3 to 6.
        System.arraycopy(outRead,(oddStart ? 1 : 0),correctLog,0,numByte);

        log.setLog(correctLog);
        error = 900;

        //cleaning outRead
        this.bufferPos = bufferPosSnapshot;

        return new Pair<Integer, BrivotecBLELog>(error, log);



    }

    /**
     * Extract and decode a partial PJBLE log header
     * @param lsnr BrivotecBLEStatusListener implementation where updates regarding operation will be
     *             sent
     * @param fileNumber Number of reference file to be read
     * @param recordNumber Starting record index
     * @param wait Estimated time in milliseconds for a long lasting operation whose communication with
     *             device is part of
     * @return Pair<Integer, Object> object where Integer is the status of the entire operation while
     *          Object is a BrivotecBLELogHeader compating log header parsed fields
     * @throws InterruptedException during device communication
     */
    public Pair<Integer, BrivotecBLELogHeader> getPeriodicLogHeader(BrivotecBLEStatusListener lsnr, int fileNumber, int recordNumber, int wait) throws InterruptedException {


        //read Log header
        //total 48 bytes of interesting data

        Pair<Integer,BrivotecBLELog> logFile =  getPartialLogFile(lsnr, fileNumber, recordNumber, 48, wait);

        // The layout matches the event header up to 0x1d. From 0x1e on, it holds sample time, the
        // start and last UTC timestamps, spare bytes and the CRC at 0x2e, all little-endian.
        BrivotecBLELogHeader hdr = null;
        int error;


        if(logFile.first == 900){

            //get the header from the log
            hdr = new BrivotecBLELogHeader();

            long mac = 0;
            for(int x = 7; x >= 0; x--){

                mac = (mac << 8) + (long)(logFile.second.getLog()[x] & 0xff);

            }
            hdr.setCUID(mac);

            //common informations
            hdr.setType((int)(logFile.second.getLog()[0x08] & 0xff));
            hdr.setVersion((int)(logFile.second.getLog()[0x09] & 0xff));
            hdr.setHeader_size(((int)(logFile.second.getLog()[0x0b] & 0xff)<< 8) | (int)(logFile.second.getLog()[0x0a] & 0xff));
            hdr.setLog_id(((int)(logFile.second.getLog()[0x0d] & 0xff)<< 8) | (int)(logFile.second.getLog()[0x0c] & 0xff));
            hdr.setSamples_count((logFile.second.getLog()[0x11] << 24)|((int)(logFile.second.getLog()[0x10] & 0xff) << 16)|((int)(logFile.second.getLog()[0x0f] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x0e] & 0xff));
            hdr.setSample_length((logFile.second.getLog()[0x15] << 24)|((int)(logFile.second.getLog()[0x14] & 0xff) << 16)|((int)(logFile.second.getLog()[0x13] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x12] & 0xff));
            hdr.setCurrent_samples((logFile.second.getLog()[0x19] << 24)|((int)(logFile.second.getLog()[0x18] & 0xff) << 16)|((int)(logFile.second.getLog()[0x17] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x16] & 0xff));
            hdr.setLast_sample_index((logFile.second.getLog()[0x1d] << 24)|((int)(logFile.second.getLog()[0x1c] & 0xff) << 16)|((int)(logFile.second.getLog()[0x1b] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x1a] & 0xff));
            hdr.setSample_time((logFile.second.getLog()[0x21] << 24)|((int)(logFile.second.getLog()[0x20] & 0xff) << 16)|((int)(logFile.second.getLog()[0x1f] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x1e] & 0xff));
            hdr.setUtc_start_log_timestamp((logFile.second.getLog()[0x25] << 24)|((int)(logFile.second.getLog()[0x24] & 0xff) << 16)|((int)(logFile.second.getLog()[0x23] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x22] & 0xff));
            hdr.setUtc_last_log_timestamp((logFile.second.getLog()[0x29] << 24)|((int)(logFile.second.getLog()[0x28] & 0xff) << 16)|((int)(logFile.second.getLog()[0x27] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x26] & 0xff));
            hdr.setSpare_bytes((logFile.second.getLog()[0x2d] << 24)|((int)(logFile.second.getLog()[0x2c] & 0xff) << 16)|((int)(logFile.second.getLog()[0x2b] & 0xff) << 8 )|(int)(logFile.second.getLog()[0x2a] & 0xff));
            hdr.setCrc(((int)(logFile.second.getLog()[0x2f] & 0xff) << 8) | (int)(logFile.second.getLog()[0x2e] & 0xff));

            error = 900;
        }else{
            error = 901;
        }

        return new Pair<>(error, hdr);

    }

    public Pair<Integer, String> getPjversion( int wait) throws InterruptedException {

        //gets the PJ version
        //reading holding register 10000

        String version = null;

        Pair<Integer, byte[]> resp = read03(10000, 1, wait);

        if(resp.first == 31){

            byte [] b_version = (byte[])resp.second;

            // Bytes are signed in Java, so values over 127 print as negative. Example: reply 02 05
            // gives 5B2.
            version = b_version[1]+ "B" + b_version[0];

            return new Pair<>(1080, version);

        }else{

            return new Pair<>(1081, null);
        }


    }

    public Pair<Integer, byte[]> getRTCFail( int wait) throws InterruptedException {

        //gets the PJBLE RTCFail Register
        //reading at address 10034 (0x2732) holding registers
        Pair<Integer, byte[]> resp = read03(10034,1, wait);

        // Returns 550 with the raw register bytes on success, and 551 otherwise.
        if(resp.first == 31){
            return new Pair<>(550, (byte[])resp.second);

        }else{

            return new Pair<>(551, null);
        }


    }

    /**
     * Get the status of the device
     * @return A numeric value representing the device connection status
     */
    public int getStatus(){return this.status;}

    /**
     * Get the @{@link BrivotecBLEReadListener} this device is attached to
     * @return an instance of the @{@link BrivotecBLEReadListener} attached to this device
     */
    public BrivotecBLEReadListener getmRListener() {return readListener;}

    /**
     * Get the @{@link BrivotecBLERWListener} this devcie is attached to
     * @return an instance of the @{@link BrivotecBLERWListener} attached to this device
     */
    public BrivotecBLERWListener getmRWListener() {
        return this.rwListener;
    }

    /**
     * Bring the device in bootloader mode and wait until it is ready
     * @param lsnr listener receiving the status updates
     * @param wait timeout in milliseconds for each BLE operation
     * @return 1010 when the device is ready, 1011 otherwise
     * @throws InterruptedException during device communication
     */
    public Integer handShake(BrivotecBLEStatusListener lsnr, int wait) throws InterruptedException {

        //read server
        Pair<Integer, Object> resp = readServerId(wait);

        if(resp.first == 141){

            byte outRead[] = (byte[])resp.second;

            // The slave id is big-endian from reply bytes 2 and 3.
            int slaveId = (outRead[0x02] & 0xff) << 8 | (outRead[0x03] & 0xff);

            lsnr.updateStatus("Current SlaveID: " + slaveId);

            boolean slaveIfound = false;

            if(slaveId == BrivotecBLEConstants.BRIVOTEC_BLE_BOOTLOADER_SLAVE_ID){

                slaveIfound = true;

            }else{

                //writing bootloader config:
                Thread.sleep(500);
                // Single byte 0x01 asks for a reboot to the bootloader. Its reply is not checked;
                // the slave id poll below decides.
                resp = writeSingleByte((byte)0x01, wait);
                lsnr.updateStatus("Reboot to bootloader");

                //check rebooted SlaveId, 10 seconds timeout
                long timeout = System.currentTimeMillis();
                long timedNow;

                // Polls every 100 ms until the bootloader slave id shows up or
                // BRIVOTEC_BLE_BOOT_TIME_MILLIS has passed. Failed reads keep the last slave id
                // seen.
                while(!slaveIfound){

                    resp = readServerId(wait);

                    if(resp.first == 141){

                        outRead = (byte[])resp.second;

                        slaveId = (outRead[0x02] & 0xff) << 8 | (outRead[0x03] & 0xff);

                        lsnr.updateStatus("Current SlaveID: " + slaveId);

                    }

                    timedNow = System.currentTimeMillis();

                    Thread.sleep(100);

                    if(slaveId == BrivotecBLEConstants.BRIVOTEC_BLE_BOOTLOADER_SLAVE_ID || timedNow >= timeout + BrivotecBLEConstants.BRIVOTEC_BLE_BOOT_TIME_MILLIS){

                        break;
                    }

                }

                lsnr.updateStatus("- Slave Id = " + slaveId);

                if(slaveId != BrivotecBLEConstants.BRIVOTEC_BLE_BOOTLOADER_SLAVE_ID){
                    return 1011;
                }

            }

            //device is in bootloader mode, sending remain in bootloader
            Thread.sleep(500);
            // Command 0 is sent and its reply ignored. The command 7 check below decides the
            // outcome.
            resp = writeCommand71(((byte)0), wait);
            lsnr.updateStatus("Sending Remain in bootload");

            //checking flag, checking flash ongoing
            Thread.sleep(500);
            resp = writeCommand71(((byte)7), wait);
            if(resp.first == 711){

                //UInt32 milliseconds extraction
                byte incomingCapability[] = (byte[])resp.second;

                int timeToWait = ((int)(incomingCapability[0] & 0xff) << 24 ) |
                        ((int)(incomingCapability[1] & 0xff) << 16) |
                        ((int)(incomingCapability[2] & 0xff) << 8) |
                        (int)(incomingCapability[3] & 0xff) ;

                //updating the status listener
                lsnr.updateStatus("Control Check - Ready in " + timeToWait + " milliseconds");

                // Loops until the device reports 0 ms left. Any failed reply returns 1011 at once.
                while(timeToWait != 0){

                    //wait more and write again
                    Thread.sleep(timeToWait);

                    //check again flag
                    //check flash ongoing
                    resp = writeCommand71(((byte)7), wait);
                    if(resp.first != 711){
                        return 1011;
                    }
                    incomingCapability = (byte[])resp.second;

                    timeToWait = ((int)(incomingCapability[0] & 0xff) << 24 ) |
                            ((int)(incomingCapability[1] & 0xff) << 16) |
                            ((int)(incomingCapability[2] & 0xff) << 8) |
                            (int)(incomingCapability[3] & 0xff) ;

                    //updating the status listener
                    lsnr.updateStatus("Control Check - Ready in " + timeToWait + " milliseconds");

                }

                return 1010;

            }else{

                return 1011;

            }

        }else{

            return 1011;

        }

    }

    /**
     * Perform Modbus01 (Read Coil Status) specifing the
     * starting address (16-bit parameter) to read the specifing
     * the requiring number of coils status to read
     *
     * @param startAddr 16bit parameter start coil
     * @param numCoil 16bit paramter required number of coils
     * @param wait timeout in milliseconds
     * @return The requested coils status as submitted
     */
    public Pair<Integer, byte[]> read01(int startAddr, int numCoil, long wait) throws InterruptedException {

        // commandSemaphore lets only one command at a time use the shared response. Every exit
        // below, including the thrown exception, releases it.
        this.commandSemaphore.acquire();

        Pair<Integer, byte[]> res;
        int outComing;

        //splitting startAddr
        byte soAddress[] = new byte[2];
        // Address and count go out as 16-bit big-endian, and higher bits are dropped. Example:
        // 10034 becomes 27 32.
        soAddress[1] = (byte)(startAddr & 0xFF);
        soAddress[0] = (byte)((startAddr>>8) & 0xFF);

        byte rCoil[] = new byte[2];
        rCoil[1] = (byte)(numCoil & 0xFF);
        rCoil[0] = (byte)((numCoil >> 8) & 0xFF);

        byte functionCode = 0x01;

        //write command
        byte commandModbus01[] = BrivotecBLEUtils.formatModbusRead01(soAddress, rCoil, functionCode);

        if(commandModbus01.length > 20){

            this.commandSemaphore.release();
            throw new IllegalArgumentException("Maximum size for the package is 20 bytes");

        }else{


            //write data on buffer
            byte modbusRead[] = sendAndWait(commandModbus01, wait);

            // Status codes are 9 for timeout, 11 for ok and 12 for a reply that is not valid.
            if(modbusRead == null){

                //timeout, no response
                outComing = 9;
                res = new Pair<>(outComing, null);
                this.device.getAddress();
                this.commandSemaphore.release();
                return res;

            }else{

                //processing the modbus value
                Pair<Boolean, byte[]> incomingModbus = BrivotecBLEUtils.parseReadCoilStatus(modbusRead);

                if(!incomingModbus.first){

                    //response not valid
                    outComing = 12;

                    this.commandSemaphore.release();
                    return new Pair<>(outComing, null);

                }

                outComing = 11;

                this.commandSemaphore.release();
                return new Pair<>(outComing, incomingModbus.second);

            }

        }

    }

    /**
     * Perform Modbus 03 (Read Holding Register number[0:max65k])
     *
     * @param startAddr 16bit parameter start holding register
     * @param numCoil 16bit parameter number of holding register to read
     * @param wait for timeout value
     * @return A Pair<Integer, object> where Integer is the command status
     *         while the object is the exact number available Holding register
     *         start valus are in the returned byte array with the high value
     *         as the most significant byte
     */
    public Pair<Integer, byte[]> read03(int startAddr, int numCoil, long wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, byte[]> res;
        Pair<Boolean, byte[]> incomingModbus;
        int outComing;

        //splitting startAddr
        byte soAddress[] = new byte[2];
        soAddress[1] = (byte)(startAddr & 0xFF);
        soAddress[0] = (byte)((startAddr>>8) & 0xFF);

        byte rCoil[] = new byte[2];
        rCoil[1] = (byte)(numCoil & 0xFF);
        rCoil[0] = (byte)((numCoil >> 8) & 0xFF);

        byte modbusRead[];

        byte functionCode = 0x03;

        //write command
        byte commandModbus03[] = BrivotecBLEUtils.formatModbusRead03(soAddress, rCoil, functionCode);

        if(commandModbus03.length > 20){

            this.commandSemaphore.release();
            throw new IllegalArgumentException("Maximum size for the package is 20 bytes");

        }else{

            modbusRead = sendAndWait(commandModbus03, wait);


            // Status codes are 9 for timeout, 31 for ok and 32 for a reply that is not valid. The
            // 32 case is released at the end of the method.
            if(modbusRead == null){

                //timeout, no response
                outComing = 9;
                res = new Pair<>(outComing, null);
                this.device.getAddress();
                this.commandSemaphore.release();
                return res;


            }else{

                //processing the modbus value
                incomingModbus = BrivotecBLEUtils.parseReadHoldingRegister(modbusRead);

                if(!incomingModbus.first){

                    //response not valid
                    outComing = 32;

                }else{

                    outComing = 31;
                    this.commandSemaphore.release();
                    return new Pair<>(outComing, incomingModbus.second);

                }

            }

        }

        this.commandSemaphore.release();
        return new Pair<>(outComing, null);

    }

    /**
     * Perform Modbus04 (Read Input Registers
     *                           number[0:max65k])
     *
     * @param startAddr 16bit parameter start input register
     * @param numCoil 16bit parameter number of input registers to read
     * @param wait timeout in milliseconds
     * @return A Pair<Integer, byte[]> where Integer is the command status
     *         and byte[] the read registers
     */
    public Pair<Integer, byte[]> read04(int startAddr, int numCoil, long wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, byte[]> res;
        Pair<Boolean, byte[]> incomingModbus;
        int outComing;

        //splitting startAddr
        byte soAddress[] = new byte[2];
        soAddress[1] = (byte)(startAddr & 0xFF);
        soAddress[0] = (byte)((startAddr>>8) & 0xFF);

        byte rCoil[] = new byte[2];
        rCoil[1] = (byte)(numCoil & 0xFF);
        rCoil[0] = (byte)((numCoil >> 8) & 0xFF);

        byte modbusRead[];

        byte functionCode = 0x04;

        //write command
        byte commandModbus04[] = BrivotecBLEUtils.formatModbusRead04(soAddress, rCoil, functionCode);

        if(commandModbus04.length > 20){

            this.commandSemaphore.release();
            throw new IllegalArgumentException("Maximum size for the package is 20 bytes");

        }else{

            modbusRead = sendAndWait(commandModbus04, wait);

            // Status codes are 9 for timeout, 41 for ok and 42 for a reply that is not valid.
            if(modbusRead == null){

                //timeout, no response
                outComing = 9;
                res = new Pair<>(outComing, null);
                this.device.getAddress();
                this.commandSemaphore.release();
                return res;


            }else{

                //processing the modbus value
                incomingModbus = BrivotecBLEUtils.parseReadInputRegister(modbusRead);

                if(!incomingModbus.first){

                    //response not valid
                    outComing = 42;


                }else{

                    outComing = 41;
                    this.commandSemaphore.release();
                    return new Pair<>(outComing, incomingModbus.second);

                }

            }

        }

        this.commandSemaphore.release();
        return new Pair<>(outComing, null);

    }

    /**
     * Set the reference to the BLE Manager handling this BLE device
     * @param manager instance of a BrivotecBLEManager holding connection details
     *                to this BLE Device
     */
    public void setBrivotecBLEManager(BrivotecBLEManager manager) {this.manager = manager;}

    /**
     * Set the connected {@link BluetoothDevice} object to {@link BrivotecBLEDevice}
     * @param device Remote device connected via BLE communication.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Set the instance value usually unique identifying a single
     * single BLE device.
     *
     * @param hexValue 6 byte class id instance
     * @return Pair<Integer, Void> where Integer is the operation outcome ad Void is null
     */
    public Pair<Integer, Void> setInstance(Long hexValue) {

        Pair<Integer, Void> outcome;

        // A missing characteristic gives 1071 without writing anything. Service UUID_2 must have
        // been discovered, since its lookup result is used without a check.
        if (services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE) == null) {

            outcome = new Pair<>(1071, null);

        } else {

            //formatting data
            byte HCanVal[] = new byte[6];
            // The low 48 bits go out as 6 bytes big-endian. hexValue must not be null, since it is
            // unboxed. Example: 0x112233445566 gives 11 22 33 44 55 66.
            HCanVal[0] = (byte)(hexValue >> 40);
            HCanVal[1] = (byte)(hexValue >> 32);
            HCanVal[2] = (byte)(hexValue >> 24);
            HCanVal[3] = (byte)(hexValue >> 16);
            HCanVal[4] = (byte)(hexValue >> 8);
            HCanVal[5] = hexValue.byteValue();

            boolean res = manager.writeBuffer(HCanVal, services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE));

            if (res) {

                outcome = new Pair<>(1070, null);

            } else {

                outcome = new Pair<>(1071, null);
            }

        }

        return outcome;
    }

    /**
     * Set A convinient value for PJ BLE to advertise
     *
     * @param major The value for Major high & low
     * @param minor The value for Minor high & low
     * @return Pair<Integer, Void> where Integer is the operation outcome
     */
    public Pair<Integer, Void> setMajorMinor(Long major, Long minor) {

        Pair<Integer, Void> outcome;

        if (services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN) == null) {

            outcome = new Pair<>(1071, null);

        } else {
            // Major goes first, then minor, each as 16-bit big-endian, and higher bits are
            // dropped. Example: major 0x1234 and minor 5 give 12 34 00 05.
            byte majMin[] = new byte[4];

            //obtaining byte from long array
            majMin[0] = (byte)(major >> 8);
            majMin[1] = major.byteValue();
            majMin[2] = (byte)(minor >> 8);
            majMin[3] = minor.byteValue();


            boolean res = manager.writeBuffer(majMin, services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN));

            if (res) {

                outcome = new Pair<>(1070, null);

            } else {

                outcome = new Pair<>(1071, null);
            }

        }

        return outcome;
    }

    //func for set name
    public Pair<Integer, Void> setName(String name) {

        Pair<Integer, Void> outcome;
        boolean res = false;

        // Without a manager, nothing is written and 301 is returned.
        if (manager != null) {

            //formatting data
            byte message[] = BrivotecBLEUtils.formatName(name);
            res = manager.writeBuffer(message, services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_SET_NAME));
        }

        if (res) {
            outcome = new Pair<>(300, null);
        } else {
            outcome = new Pair<>(301, null);
        }

        return outcome;
    }

    /**
     * Set proximity UUID (16 byte value) to be
     * used for advertising data for Platform electronic board
     *
     * @param uid proximity UUID as hex string
     * @return Pair<Integer, Void> where Integer is the operation outcome
     */
    public Pair<Integer, Void> setNameProxUuid(String uid) {

        Pair<Integer, Void> outcome;

        if (services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID) == null) {

            outcome = new Pair<>(1071, null);

        } else {

            //string to bytes
            byte[] tempUULD = com.zendeto.androidlelibrary.config.Utils.hexToBytes(uid);

            boolean res = manager.writeBuffer(tempUULD, services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID));

            if (res) {

                outcome = new Pair<>(1070, null);

            } else {

                outcome = new Pair<>(1071, null);
            }

        }

        return outcome;

    }

    /**
     * Set the 10 byte Namespace used for advertising
     *
     * @param namespace namespace to be set on PJBLE
     * @return Pair<Integer, Void> where Integer is the operation outcome
     */
    public Pair<Integer, Void> setNameSpace(byte namespace[]) {

        Pair<Integer, Void> outcome;

        // Returns 1071 when the characteristic is missing or when namespace is not exactly 10
        // bytes, including null.
        if (services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE) == null) {

            outcome = new Pair<>(1071, null);

            //check namespace lenght
        } else if (namespace == null) {

            outcome = new Pair<>(1071, null);

        } else if (namespace.length != 10) {

            outcome = new Pair<>(1071, null);

        } else {

            boolean res = manager.writeBuffer(namespace, services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE));

            if (res) {

                outcome = new Pair<>(1070, null);

            } else {

                outcome = new Pair<>(1071, null);
            }

        }

        return outcome;

    }

    /**
     * Set a new password string; the device feedback is read to confirm it.
     * Status codes: 1050 ok, 1051 refused, 9 timeout
     *
     * @param sPjblePass the new password
     * @param wait timeout in milliseconds for the feedback
     * @return Pair<Integer, Void> where Integer is the operation outcome
     */
    public Pair<Integer, Void> setNewPassword(String sPjblePass, long wait) throws InterruptedException {

        Pair<Integer, Void> outcome;

        BrivotecBLECharacteristic newPassChar;
        BrivotecBLECharacteristic newPassCharLock;

        newPassChar = services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD);

        if (newPassChar == null) {

            outcome = new Pair(1051, null);

        } else {

            // commandSemaphore is held during the exchange, so no Modbus command runs in between.
            // Feedback byte 0x01 gives 1050, another value gives 1051, and no feedback gives 9.
            this.commandSemaphore.acquire();

            //reading feedback characteristic
            newPassCharLock = services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD);

            byte resp[] = writeAndReadBuffer(newPassChar, newPassCharLock, (sPjblePass.getBytes()), wait);

            this.commandSemaphore.release();

            if(resp == null){
                //timedout
                this.device.getAddress();
                outcome = new Pair(9, null);
            }else{

                if(resp[0] == 0x01){

                    //correctly changed confirmed
                    outcome = new Pair(1050, null);

                }else{

                    //no ok
                    outcome = new Pair(1051, null);

                }

            }

        }

        return outcome;
    }

    /**
     * Set the password string; the device feedback is read to confirm it.
     * Status codes: 1040 ok, 1041 refused, 9 timeout
     *
     * @param sPjblePass the password
     * @param wait timeout in milliseconds for the feedback
     * @return Pair<Integer, Void> where Integer is the operation outcome
     */
    public Pair<Integer, Void> setPassword(String sPjblePass, long wait) throws InterruptedException {

        Pair<Integer, Void> outcome;

        BrivotecBLECharacteristic passChar;
        BrivotecBLECharacteristic passCharLock;

        passChar = services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD);

        if (passChar == null) {

            outcome = new Pair(1041, null);

        } else {

            // commandSemaphore is held during the exchange, so no Modbus command runs in between.
            // Feedback byte 0x01 gives 1040, another value gives 1041, and no feedback gives 9.
            this.commandSemaphore.acquire();

            //reading feedback characteristic
            passCharLock = services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD);

            byte resp[] = writeAndReadBuffer(passChar, passCharLock, (sPjblePass.getBytes()), wait);

            this.commandSemaphore.release();

            if(resp == null){
                //timedout
                this.device.getAddress();
                outcome = new Pair(9, null);
            }else{

                if(resp[0] == 0x01){

                    //correctly changed confirmed
                    outcome = new Pair(1040, null);

                }else{

                    //no ok
                    outcome = new Pair(1041, null);

                }

            }

        }

        return outcome;


    }

    /**
     * Set the status of the device
     * @param status numeric value representing the device status
     *
     */
    public void setStatus(int status) {this.status = status;}

    /**
     * Attach a @{@link BrivotecBLEReadListener} to this device
     * @param mRListener the BrivotecBLEReadListener to be attached
     */
    public void setmRListener(BrivotecBLEReadListener mRListener) {this.readListener = mRListener;}

    public void unbind(){

        try{


            Method m;
            // Failures of the reflective call are ignored, and the bond state is not checked
            // afterwards.
            m = device.getClass().getMethod("removeBond", null);
            m.invoke(device, (Object[]) null);


        }catch (Exception e){

            String err = e.getMessage();

        }

    }

    /**
     * Perform Modbus05 ( write single coil specifing coil address
     * and status
     *
     * @param coilAddr coil address
     * @param coilStat Boolean value true or false for coil status
     * @param wait     delay parameter
     * @return Pair<Integer, byte[]> where Integer is the operation outcome
     */
    public Pair<Integer,byte[]> write05(int coilAddr, boolean coilStat, int wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, byte[]> res;
        Pair<Boolean,byte[]> modbusCommand;
        int outStatus;

        byte message[];

        byte modbusWrite[];

        byte[] tempAddr = new byte[2];
        tempAddr[1] = (byte)(coilAddr & 0xFF);
        tempAddr[0] = (byte)((coilAddr>>8) & 0xFF);

        if(coilStat){

            // A coil is switched on with FF 00 and off with 00 00. The reply must echo the same
            // value.
            message = new byte[]{(byte) 0xFF, 0x00};

        }else{

            message = new byte[]{(byte) 0x00, 0x00};

        }

        modbusWrite = BrivotecBLEUtils.formatModbusWrite05(tempAddr, message, (byte) 0x05);

        if(modbusWrite.length > 89) {

            this.commandSemaphore.release();
            throw new IllegalArgumentException("Maximum size for the package is 20 bytes");

        }else{

            modbusWrite = sendAndWait(modbusWrite, wait);

            if(modbusWrite == null){

                //timeout, no response
                outStatus = 9;
                res = new Pair<>(outStatus, null);
                this.device.getAddress();
                this.commandSemaphore.release();
                return res;


            }else{

                //processing the modbus value
                modbusCommand = BrivotecBLEUtils.parseWriteMultipleRegisters(modbusWrite);

                if(!modbusCommand.first){

                    //response not valid
                    outStatus = 52;
                    this.commandSemaphore.release();
                    return new Pair<>(outStatus, null);

                }


                // Status 51 is returned only when the echoed value matches what was written. A
                // valid reply with any other value gives 52.
                if(coilStat){

                    if((ByteBuffer.wrap(modbusCommand.second).getShort() == (short)(0xFF00))){

                        outStatus = 51;
                        this.commandSemaphore.release();
                        return new Pair<>(outStatus, modbusCommand.second);

                    }

                }else{

                    if((ByteBuffer.wrap(modbusCommand.second).getShort() == (short)(0x0000))){

                        outStatus = 51;
                        this.commandSemaphore.release();
                        return new Pair<>(outStatus, modbusCommand.second);

                    }

                }

                outStatus = 52;

            }

        }

        //sending data to Rx char
        this.commandSemaphore.release();
        return new Pair<>(outStatus, null);
    }

    /**
     * Perform Modbus16 (Write Multiple Registers
     * number[0:max65k])
     *
     * @param startAddr Starting holding register to be written
     * @param array     byte array value for writing
     * @param wait      delay parameter in ms
     * @return error code
     */
    public Pair<Integer, byte[]> write16(int startAddr, byte[] array, int wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, byte[]> res;
        Pair<Boolean, byte[]> modbusCommand;
        int outStatus;

        byte modbusWrite[];

        byte tempAddr[] = new byte[2];
        tempAddr[1] = (byte)(startAddr & 0xFF);
        tempAddr[0] = (byte)((startAddr>>8) & 0xFF);

        modbusWrite = BrivotecBLEUtils.formatModbusWrite16(tempAddr,array,(byte) 0x10);

        if(modbusWrite.length > 89) {

            this.commandSemaphore.release();
            throw new IllegalArgumentException("Maximum size for the package is 20 bytes");

        }else{

            modbusWrite = sendAndWait(modbusWrite, wait);

            if(modbusWrite == null){

                //timeout, no response
                outStatus = 9;
                res = new Pair<>(outStatus, null);
                this.device.getAddress();
                this.commandSemaphore.release();
                return res;

            }else{

                //processing the modbus value
                modbusCommand = BrivotecBLEUtils.parseWriteMultipleRegisters(modbusWrite);

                if(!modbusCommand.first){

                    //response not valid
                    outStatus = 162;
                    this.commandSemaphore.release();
                    return new Pair<>(outStatus, null);

                }

                // The register count is the byte count halved and rounded up, and it is compared
                // with the count in the reply. Example: 5 bytes give 3 registers.
                int ack = ((int)array.length/2);
                if(((int)array.length % 2) > 0){

                    ack++;

                }

                // Returns 161 with the reply bytes when the count matches, and 162 for a mismatch.
                if((ByteBuffer.wrap(modbusCommand.second).getShort() == ack)){

                    outStatus = 161;
                    byte response[] = modbusCommand.second;
                    this.commandSemaphore.release();
                    return new Pair<>(outStatus, response);

                }else{

                    outStatus = 162;
                    this.commandSemaphore.release();
                    return new Pair<>(outStatus, null);

                }

            }

        }

    }

    /**
     * Perform the remote device authentication using the device set of characteristic found discovered during service discovery
     * routines.
     *
     * @param accessKey a byte[] containing the device access value to be used for operation execution
     * @return a Pair<Integer, Void> where the first element is the status of the operation while second element is
     * null
     */
    public final synchronized Pair<Integer, Void> authenticate(byte accessKey[]) {

        //write access key and read feedback
        byte[] res = writeAndReadBuffer(services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY), services.get(BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY), accessKey, 1000);

        // Uses a fixed 1000 ms timeout. A first feedback byte of 0x01 means accepted (1000), any
        // other value gives 1001, and no feedback gives 9.
        if(res == null){
            //timedout
            this.device.getAddress();
            return new Pair<>(9, null);
        }else{

            if(res[0] == 0x01){

                //correct key has been set
                return new Pair<>(1000, null);

            }else{

                //no ok
                return new Pair<>(1001, null);

            }
        }
    }

    /**
     * Replace the receive buffer with an empty one
     */
    public final void clearBuffer(){
        
        this.buffer = new byte[200];
        this.bufferPos = 0;
        
    }

    /**
     * Write a Modbus packet on the TX characteristic and wait for the response
     * @return the response, null on write failure or timeout
     */
    public final byte[] sendAndWait(byte[] commandModbus, long wait) throws InterruptedException {

        byte[] modbusRead = null;

        this.responseLock.lock();
        // Clearing the response before writing keeps a reply left over from an earlier command
        // from being returned for this one.
        this.response = null;
        this.responseLock.unlock();

        long startTime = System.currentTimeMillis();

        // A failed write returns null at once, which the caller cannot tell apart from a timeout.
        if(!manager.writeBuffer(commandModbus,
                            services.get(BRIVOTEC_SERVICE_UUID_1).getCharacteristics().get(BRIVOTEC_CHARACTERISTIC_TX))){

            this.device.getAddress();
            return null;

        }

        // Cause this object to lost ownership of its
        // monitor and then wait.
        synchronized (this.responseWaitLock){

            // This is a single wait of at most wait ms, and wait 0 blocks until notified. The
            // response is checked only after the wait, so a reply stored before the wait started
            // is still returned once it ends.
            this.responseWaitLock.wait(wait);

        }

        long stopTime = System.currentTimeMillis();

        this.responseLock.lock();
        if(this.response != null){

            modbusRead = this.response;

        }

        this.responseLock.unlock();

        //modbusRead now has the response
        return modbusRead;
    }

    /**
     * Read Server Id's deviceID's code and Run Indicator Status (FC = 0x11)
     */
    public final Pair<Integer, Object> readServerId(int wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, Object> res;

        // Uses function code 17 (0x11). Status is 9 for timeout, 141 for ok with the reply data,
        // and 142 for a reply that is not valid.
        byte wtHex[] = BrivotecBLEUtils.formatModbusRead17((byte) 17);
        int outComing = 0;

        byte incomingModbus[] = sendAndWait(wtHex, wait);

        if(incomingModbus == null){

            //timeout, no response
            outComing = 9;
            res = new Pair<>(outComing, null);
            this.device.getAddress();
            this.commandSemaphore.release();
            return res;

        }else{

            //processing the modbus value

            Pair<Boolean, byte[]> incomingModbus17 = BrivotecBLEUtils.parseReportServerId(incomingModbus);

            if(!incomingModbus17.first){

                //response not valid
                outComing = 142;

            }else{

                //correct parse and set connection param
                outComing = 141;
                this.commandSemaphore.release();
                return new Pair<>(outComing, incomingModbus17.second);

            }

        }

        this.commandSemaphore.release();
        return new Pair<>(outComing, null);
    }

    /**
     * Read a file record (Modbus 20) and append the received data to the buffer
     */
    public final Pair<Integer,Object> readFileRecord(BrivotecBLEStatusListener callbcack, int fileNumber, int recordNumber, int recordSize, int wait) throws InterruptedException {

        // Each request is logged to the listener and to a file before any lock is taken.
        callbcack.onProgressUpdate(false, "File: " + fileNumber + " Record Number: " + recordNumber + " Record Size: " + recordSize);

        Utils.addToFile(callbcack.getContext(),"File: " + fileNumber + " Record Number: " + recordNumber + " Record Size: " + recordSize);

        // commandSemaphore is taken, then requestSemaphore. Both are released together before the
        // buffer is touched, so the buffer update runs under bufferSemaphore alone.
        this.commandSemaphore.acquire();

        //lock the device for requuest transaction permission
        this.requestSemaphore.acquire();

        Pair<Integer, Object> res;

        // Reference type 6 is the Modbus file record reference type. The request uses function
        // code 20 (0x14).
        byte refType[] = {0x06};
        int outComing;

        //split file number
        byte soFileNumber[] = new byte[2];
        soFileNumber[1] = (byte)(fileNumber & 0xFF);
        soFileNumber[0] = (byte)((fileNumber>>8) & 0xFF);

        byte recNumber[] = new byte[2];
        recNumber[1] = (byte)(recordNumber & 0xFF);
        recNumber[0] = (byte)((recordNumber>>8) & 0xFF);

        byte recSize[] = new byte[2];
        recSize[1] = (byte)(recordSize & 0xFF);
        recSize[0] = (byte)((recordSize>>8) & 0xFF);

        byte wtHex14[] = BrivotecBLEUtils.formatModbusRead14(refType,soFileNumber,recNumber,recSize, (byte) 20);

        Utils.addToFile(callbcack.getContext(),"Request: " + BrivotecBLEUtils.bytesToHex(wtHex14));

        if(wtHex14.length > 20){

            this.requestSemaphore.release();
            this.commandSemaphore.release();
            callbcack.onProgressUpdate(true, "Maximum size for the package is 20 bytes");
            throw new IllegalArgumentException("Maximum size for the package is 20 bytes");

        }else{


            //write data on buffer
            byte incomingModbus[] = sendAndWait(wtHex14, wait);

            if(incomingModbus == null){

                //timeout, no response
                outComing = 9;
                res = new Pair<>(outComing, null);
                this.device.getAddress();
                this.requestSemaphore.release();
                this.commandSemaphore.release();
                return res;

            }else{

                //processing the modbus value
                Pair<Boolean, byte[]> incomingModbus14 = BrivotecBLEUtils.parseReadFileRecord(incomingModbus);

                this.requestSemaphore.release();
                this.commandSemaphore.release();

                if(!incomingModbus14.first){

                    //response not valid
                    outComing = 142;
                    return new Pair<>(outComing, null);

                }

                //correct parse and set connection param
                outComing = 141;
                int wordCounter = 0;

                //lock device writing on buffer
                this.bufferSemaphore.acquire();

                // Data is appended at bufferPos. A negative position, or data that would run past
                // the end, gives 142 and leaves the buffer untouched. Example: with the 400-byte
                // buffer at position 350, a 100-byte reply is refused.
                if(this.bufferPos < 0 || incomingModbus14.second.length > this.buffer.length - this.bufferPos){

                    //received data does not fit into the buffer
                    this.bufferSemaphore.release();
                    outComing = 142;
                    return new Pair<>(outComing, null);

                }

                while(wordCounter < incomingModbus14.second.length){

                    this.buffer[bufferPos + wordCounter] = incomingModbus14.second[wordCounter];

                    wordCounter++;

                }

                this.bufferPos+=incomingModbus14.second.length;

                this.bufferSemaphore.release();

            }

        }

        // On success the data exists only in the buffer, and the returned object is null.
        return new Pair<>(outComing, null);

    }

    /**
     * Send a Modbus 71 command without data
     *
     * @return pair variable where Int is the error code and byte[] is modbus
     * packet response
     */
    public final Pair writeCommand71(byte commandRequested, int wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, Object> res;

        byte wtHex71[] = BrivotecBLEUtils.formatModbusWrite71((byte) 1,commandRequested, null,null,null, null, null, null, null, null, null, null, null, null);
        int outComing;

        //write data on buffer
        byte incomingModbus[] = sendAndWait(wtHex71, wait);

        if(incomingModbus == null){

            //timeout, no response
            outComing = 9;
            res = new Pair<>(outComing, null);
            this.device.getAddress();
            this.commandSemaphore.release();
            return res;

        }

        //processing the modbus value
        Pair<Boolean, byte[]> incomingModbus71 = BrivotecBLEUtils.parseWrite71(incomingModbus);

        // The semaphore is released before the reply is judged. Status is 9 for timeout, 711 with
        // the reply data, and 712 for a reply that is not valid.
        this.commandSemaphore.release();

        if(!incomingModbus71.first){

            //response not valid
            outComing = 712;
            return new Pair<>(outComing, null);

        }

        outComing = 711;

        return new Pair<>(outComing, incomingModbus71.second);

    }

    /**
     * Send a Modbus 71 command carrying the given data
     */
    public final Pair writeCommand71WithData(byte commandRequested, byte commandData[], int wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, Object> res;

        byte wtHex71[] = BrivotecBLEUtils.formatModbusWrite71((byte) 1,commandRequested, null,null,null, null, commandData, null, null, null, null, null, null, null);
        int outComing;

        //write data on buffer
        byte incomingModbus[] = sendAndWait(wtHex71, wait);

        if(incomingModbus == null){

            //timeout, no response
            outComing = 9;
            res = new Pair<>(outComing, null);
            this.device.getAddress();
            this.commandSemaphore.release();
            return res;

        }

        //processing the modbus value
        Pair<Boolean, byte[]> incomingModbus71 = BrivotecBLEUtils.parseWrite71(incomingModbus);

        this.commandSemaphore.release();

        if(!incomingModbus71.first){

            //response not valid
            outComing = 712;
            return new Pair<>(outComing, null);

        }

        outComing = 711;

        return new Pair<>(outComing, incomingModbus71.second);

    }

    /**
     * Send a data fragment to be flashed at the given address (Modbus 71 command 6)
     */
    public final Pair writeDataToFlash(byte flashData[], byte nmAddress[], int wait, byte flags) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, Object> res;

        // Command 6 carries the 4-byte address, the flags and the data.
        byte wtHex71[] = BrivotecBLEUtils.formatModbusWrite71((byte) 1,(byte)6, null,null,null, null, null, nmAddress, flags, flashData, null, null, null, null);
        int outComing;

        //write data on buffer
        byte incomingModbus[] = sendAndWait(wtHex71, wait);

        if(incomingModbus == null){

            //timeout, no response
            outComing = 9;
            res = new Pair<>(outComing, null);
            this.device.getAddress();
            this.commandSemaphore.release();
            return res;

        }

        //processing the modbus value
        Pair<Boolean, byte[]> incomingModbus71 = BrivotecBLEUtils.parseWrite71(incomingModbus);

        this.commandSemaphore.release();

        if(!incomingModbus71.first){

            //response not valid
            outComing = 712;
            return new Pair<>(outComing, null);

        }

        outComing = 711;

        return new Pair<>(outComing, incomingModbus71.second);

    }

    /**
     * Send a single instruction byte (Modbus 71 command 10)
     */
    public final Pair writeSingleByte(byte instruction, int wait) throws InterruptedException {

        this.commandSemaphore.acquire();

        Pair<Integer, Object> res;

        // Command 10 carries the single instruction byte.
        byte wtHex71[] = BrivotecBLEUtils.formatModbusWrite71((byte) 1,(byte)10, null,null,null, null, null, null, null, null, null, instruction, null, null);
        int outComing;

        //write data on buffer
        byte incomingModbus[] = sendAndWait(wtHex71, wait);

        if(incomingModbus == null){

            //timeout, no response
            outComing = 9;
            res = new Pair<>(outComing, null);
            this.device.getAddress();
            this.commandSemaphore.release();
            return res;

        }

        //processing the modbus value
        Pair<Boolean, byte[]> incomingModbus71 = BrivotecBLEUtils.parseWrite71(incomingModbus);

        this.commandSemaphore.release();

        if(!incomingModbus71.first){

            //response not valid
            outComing = 712;
            return new Pair<>(outComing, null);

        }

        outComing = 711;

        return new Pair<>(outComing, incomingModbus71.second);

    }

    /**
     * Write a value on a characteristic, request the read of the feedback
     * characteristic and wait for the first collected notification
     *
     * @param cWrite   characteristic to be written
     * @param cRead    characteristic to be read for the feedback
     * @param data     bytes to be written
     * @param duration timeout in ms for the feedback
     * @return the feedback, null on timeout
     */
    public final byte[] writeAndReadBuffer(BrivotecBLECharacteristic cWrite, BrivotecBLECharacteristic cRead, byte[] data, long duration) {

        //clear previous notification if any
        ArrayList<byte[]> rwBuffer = notifications;
        byte[] notification = null;

        // Old notifications are cleared first, so the first one collected after the read request
        // is taken as the feedback.
        try {

            //acquiring notification mutex semaphore to clear previous notification
            notificationSemaphore.acquire();

            //resetting notification
            rwBuffer.clear();

            //releasing notification
            notificationSemaphore.release();

            //write on Write characteristic
            manager.writeBuffer(data, cWrite);

            //initial wait before reading
            Thread.sleep(200);

            //write on Read characteristic for driving to notify
            manager.readBuffer(cRead);

            // Polls every 100 ms. The time compared with the deadline is read before each sleep,
            // so the wait can run about 100 ms past duration, on top of the 200 ms before the read
            // request.
            long startTime = System.currentTimeMillis();

            //double mutex for time reading and ridirectioning thread execution
            do {

                //check inside notification returning first part
                notificationSemaphore.acquire();

                if(rwBuffer.size() > 0){

                    //rotate buffer to notifications
                    notification = rwBuffer.remove(0);

                }

                notificationSemaphore.release();

                if(notification != null){

                    //found the notification, return it
                    return notification;

                }

                //obtaining current time
                long stopTime = System.currentTimeMillis();

                //wait 100 ms before checking again
                Thread.sleep(100);

                if(stopTime >= (startTime + duration)){

                    //timeout, no OK response
                    return null;

                }

            }while(true);

        } catch (InterruptedException e) {
            //thread interrupted, return what was collected
        }

        // This is reached only on interruption. A found notification is returned at once, so this
        // value is null here.
        return notification;

    }

}
