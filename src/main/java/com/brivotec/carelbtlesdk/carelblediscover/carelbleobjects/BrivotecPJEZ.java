/*
 * Turns log data read from the device over BLE into JSON (and CSV text fragments), and reads or
 * writes single device values through the device's read03 and write16 calls. Event logs go through
 * decodeEventLog, which calls decodeEventLogRecord once per stored sample. Periodic logs go
 * through extractCSV, which walks sample positions and builds each entry with getContentDataJson
 * and getPeriodicLogRecordDecodeJson. Because these record methods are overridable instance
 * methods, a subclass with a shorter record layout changes what extractCSV produces without
 * touching it. Each get/set method turns the device's raw result code into its own pair of success
 * and failure codes.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.tasks.LogUtils;

import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so every result depends only on the arguments and on the device the call talks
 * to.
 */
public class BrivotecPJEZ implements IBrivotecDeviceOperation  {

	/**
	 * Expects the log buffer to begin with samples_count four-byte timestamps, one per slot,
	 * followed by the sample values. If current_samples is 0 the result is an empty array.
	 */
	@Override
	public JSONArray decodeEventLog(
			BrivotecBLELogHeader currentBrivotecBLELogHeader, BrivotecBLELog currentBrivotecBLELog) {

    	JSONArray resultJsonArray = new JSONArray();
    	if (currentBrivotecBLELogHeader.getCurrent_samples() != 0)
    	{
	    	// Values start right after the timestamp block. For example, with samples_count 10 the
	    	// first value is at byte 40, and with sample_length 2 record i is at byte 40 + 2i.
	    	int offset = (currentBrivotecBLELogHeader.getSamples_count() * 4); 
	    	for (int i = 0; i < currentBrivotecBLELogHeader.getCurrent_samples(); i++)
			{
				resultJsonArray.put(
						decodeEventLogRecord(
								offset,
								currentBrivotecBLELogHeader.getSample_length(),
								currentBrivotecBLELog.getLog(), 
								i , 
								currentBrivotecBLELogHeader.getLog_id()));
				// Records are packed back to back, so each step moves exactly one sample_length.
				offset += currentBrivotecBLELogHeader.getSample_length();
			}
    	}
		return resultJsonArray;
	}

	@SuppressLint("DefaultLocale")
	public JSONObject decodeEventLogRecord(int offset, int recordLength, Byte[] receivedLog, int logPosition, int logId) {
		JSONObject jsonObject = new JSONObject();
			try {
				// The timestamp comes from slot logPosition of the leading block, not from offset.
				jsonObject.put("DT",LogUtils.decodeTimestamp(receivedLog, logPosition * 4));
				switch (logId) {
				case 1:
					jsonObject.put("s_EE", LogUtils.decodeBoolean(receivedLog, offset));
					break;
				case 2:
					jsonObject.put("s_EF", LogUtils.decodeBoolean(receivedLog, offset));
					break;
				case 3:
					jsonObject.put("s_RSF", LogUtils.decodeBoolean(receivedLog, offset));
					break;
				case 4:
					jsonObject.put("s_CHT",	LogUtils.decodeBoolean(receivedLog, offset));
					break;
				case 5:
					jsonObject.put("RTC_FAIL_DETECT", LogUtils.decodeBoolean(receivedLog, offset));
					break;
				case 6:
					// The raw short is in tenths: 235 becomes "23.5" and -45 becomes "-4.5".
					// Locale.ENGLISH keeps the decimal point as '.'.
					jsonObject.put("St", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 7:
					jsonObject.put("rd", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 8:
					jsonObject.put("r4", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 9:
					jsonObject.put("r5", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 10:
					jsonObject.put("St2", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return jsonObject;
	}


	/**
	 * Adds one JSON entry to the caller's periodicLogJson for each position from fromPosition up
	 * to toPosition - 1. The Boolean is true once at least one position has been handled.
	 */
	@Override
	public Pair<Boolean, String> extractCSV(
			BrivotecBLEStatusListener brivotecBLEStatusListener,
			JSONArray periodicLogJson, 
			BrivotecBLELogHeader currentBrivotecBLELogHeader,
			BitSet receivedSamplesBit , 
			Byte[] receivedLog, 
			int fromPosition,
			int toPosition) 
	{
		StringBuilder csvLine = new StringBuilder();
		
		boolean logIsEmpty = true;
		int contentPosition = 0;
		
		// fromPosition is used as the loop cursor, and it is also the position used for both the
		// slot lookup and the timestamp.
		while (fromPosition < toPosition)   
		{
			// The device state is checked on every pass, so a disconnect stops the walk and the
			// remaining positions get no entry.
			if (brivotecBLEStatusListener.getDevice().getStatus() == BluetoothGatt.STATE_CONNECTED) {

				// This is the continuous-order timestamp. For example, start 1000, sample_time 60
				// and position 3 give 1180.
				int timestamp = currentBrivotecBLELogHeader.getUtc_start_log_timestamp() + (currentBrivotecBLELogHeader.getSample_time() * fromPosition);
				
				int currentFromPosition;

				// A full buffer has wrapped, so the oldest sample sits just after
				// last_sample_index. For example, with samples_count 100 and last index 41,
				// position 0 maps to slot 42 and position 58 maps to slot 0.
				if (currentBrivotecBLELogHeader.getCurrent_samples() == currentBrivotecBLELogHeader.getSamples_count())
				{
					//circular order
					int lastIndex = (currentBrivotecBLELogHeader.getLast_sample_index() + 1 + fromPosition) % currentBrivotecBLELogHeader.getSamples_count();
					// In circular order the time is counted back from the last timestamp. With 100
					// samples, position 0 is 99 sample_times before it and position 99 is the last
					// timestamp itself.
					timestamp = currentBrivotecBLELogHeader.getUtc_last_log_timestamp() - (currentBrivotecBLELogHeader.getSample_time() * (currentBrivotecBLELogHeader.getSamples_count() - fromPosition - 1));
					currentFromPosition = lastIndex;
				}
				else
				{
					//continuous order
					currentFromPosition = fromPosition;
				}
				
				// A clear bit marks a slot that was not received. Its entry gets only "T" and no
				// "C".
				if (!receivedSamplesBit.get(currentFromPosition))
				{
					try {
						periodicLogJson.put(getContentDataJson(timestamp, null, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					try {
						periodicLogJson.put(getContentDataJson(timestamp, receivedLog, contentPosition));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The cursor moves on for every position, including missing ones, so the data for
				// the nth position walked is read at (n - 1) * sample_length in receivedLog.
				contentPosition+=currentBrivotecBLELogHeader.getSample_length();
				logIsEmpty = false;
				fromPosition++;
			}
			else
				break;

		}
		
		return new Pair<>(!logIsEmpty, csvLine.toString());
	}

	/**
	 * Reads 17 consecutive big-endian-order shorts (34 bytes) from startPos. It returns them as
	 * one row that starts with ", " so it can follow a timestamp column, and ends with a newline.
	 * The columns are in the same order as getCSVHeader after TIMESTAMP.
	 */
	public StringBuilder extractCSVrow(Byte[] receivedLog, int startPos)
	{
	    StringBuilder csvRow = new StringBuilder();
	    short LOG_DOOR_SHORT = LogUtils.decodeShort(receivedLog, startPos);    //0
	    short LOG_DOOR_LONG = LogUtils.decodeShort(receivedLog, startPos+2);   //2
	    short LOG_COMPRESSOR = LogUtils.decodeShort(receivedLog, startPos+4);  //4
	    short LOG_DEFROST = LogUtils.decodeShort(receivedLog, startPos+6);	   //6
	    short LOG_FAN = LogUtils.decodeShort(receivedLog, startPos+8);		   //8
	    short LOG_LIGHT = LogUtils.decodeShort(receivedLog, startPos+10);		//10
	    short LOG_PULL_DOWN = LogUtils.decodeShort(receivedLog, startPos+12);	//12
	    short LOG_POFF_SHORT = LogUtils.decodeShort(receivedLog, startPos+14);    //14
	    short S_SUMMER = LogUtils.decodeShort(receivedLog, startPos+16);  		//16
	    short LOG_DEFROST_TEMP = LogUtils.decodeShort(receivedLog, startPos+18);	//18
	    short LOG_TEMPERATURE = LogUtils.decodeShort(receivedLog, startPos+20);   //20
	    short LOG_HVOLT = LogUtils.decodeShort(receivedLog, startPos+22);		  //22
	    short LOG_LVOLT = LogUtils.decodeShort(receivedLog, startPos+24);		  //24
	    short LOG_COMPRESSOR_START = LogUtils.decodeShort(receivedLog, startPos+26);    //26
	    short SPV_EC_1 = LogUtils.decodeShort(receivedLog, startPos+28);  			   //28
	    short SPV_EC_2 = LogUtils.decodeShort(receivedLog, startPos+30);  			   //30
	    short LOG_S_MODE = LogUtils.decodeShort(receivedLog, startPos+32);  			   //32

        csvRow.append(", " + LOG_DOOR_SHORT + ",");
        csvRow.append(" " + LOG_DOOR_LONG + ",");
        csvRow.append(" " + LOG_COMPRESSOR + ",");
        csvRow.append(" " + LOG_DEFROST + ",");
        csvRow.append(" " + LOG_FAN + ",");
        csvRow.append(" " + LOG_LIGHT + ",");
        csvRow.append(" " + LOG_PULL_DOWN + ",");
        csvRow.append(" " + LOG_POFF_SHORT + ",");
        csvRow.append(" " + S_SUMMER + ",");
        // Only the two temperature columns are scaled from tenths. For example, a raw 52 is
        // written as " 5.2,".
        csvRow.append(String.format(Locale.ENGLISH, " %.1f,", (float)LOG_DEFROST_TEMP/10));
        csvRow.append(String.format(Locale.ENGLISH, " %.1f,", (float)LOG_TEMPERATURE/10));
        csvRow.append(" " + LOG_HVOLT + ",");
        csvRow.append(" " + LOG_LVOLT + ",");
        csvRow.append(" " + LOG_COMPRESSOR_START + ",");
        csvRow.append(" " + SPV_EC_1 + ",");
        csvRow.append(" " + SPV_EC_2 + ",");
        csvRow.append(" " + LOG_S_MODE + "\n");
        return csvRow;
	}

	/**
	 * Lists TIMESTAMP and then the 17 data columns that extractCSVrow fills.
	 */
	public String getCSVHeader() {
		return 
                "TIMESTAMP, LOG_DOOR_SHORT, LOG_DOOR_LONG, LOG_COMPRESSOR, LOG_DEFROST, "
                + "LOG_FAN, LOG_LIGHT, LOG_PULL_DOWN, LOG_POFF_SHORT, S_SUMMER, "
                + "LOG_DEFROST_TEMP, LOG_TEMPERATURE, LOG_HVOLT, LOG_LVOLT, LOG_COMPRESSOR_START,"
                + " SPV_EC_1, SPV_EC_2, LOG_S_MODE \n";
	}

	/**
	 * Gives a placeholder row for a sample with no data, in the same leading-comma,
	 * trailing-newline form as extractCSVrow.
	 */
	public String getCSVNULL() {
		return ", NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL\n";
	}

	/**
	 * @param timestamp
	 * @param receivedLog Pass null to write only the timestamp in the JSON
	 * @param contentPosition Usage when by passing receivedLog != null
	 * @return
	 */
	public JSONObject getContentDataJson(int timestamp, Byte[] receivedLog, int contentPosition) {
		// Entries for missing samples therefore hold only the decoded timestamp, while received
		// ones also nest the decoded record under "C".
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("T", LogUtils.decodeTimestamp(timestamp));
			if(receivedLog != null)
				resultJson.put("C", getPeriodicLogRecordDecodeJson(receivedLog, contentPosition));
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
        return resultJson;
	}

	/**
	 * Uses the same 17-short layout as extractCSVrow, with short JSON keys. The two temperatures
	 * are one-decimal strings and every other field is a number.
	 */
	@SuppressLint("DefaultLocale")
	public JSONObject getPeriodicLogRecordDecodeJson(Byte[] receivedLog, int contentPosition) {
		JSONObject resultJson = new JSONObject();
		try{
		    // All reads finish before any put, so a read that fails leaves the returned object
		    // empty rather than partly filled.
		    short LOG_DOOR_SHORT = LogUtils.decodeShort(receivedLog, contentPosition);    //0
		    short LOG_DOOR_LONG = LogUtils.decodeShort(receivedLog, contentPosition+2);   //2
		    short LOG_COMPRESSOR = LogUtils.decodeShort(receivedLog, contentPosition+4);  //4
		    short LOG_DEFROST = LogUtils.decodeShort(receivedLog, contentPosition+6);	   //6
		    short LOG_FAN = LogUtils.decodeShort(receivedLog, contentPosition+8);		   //8
		    short LOG_LIGHT = LogUtils.decodeShort(receivedLog, contentPosition+10);		//10
		    short LOG_PULL_DOWN = LogUtils.decodeShort(receivedLog, contentPosition+12);	//12
		    short LOG_POFF_SHORT = LogUtils.decodeShort(receivedLog, contentPosition+14);    //14
		    short S_SUMMER = LogUtils.decodeShort(receivedLog, contentPosition+16);  		 //16
		    short LOG_DEFROST_TEMP = LogUtils.decodeShort(receivedLog, contentPosition+18);	   //18
		    short LOG_TEMPERATURE = LogUtils.decodeShort(receivedLog, contentPosition+20);   //20
		    short LOG_HVOLT = LogUtils.decodeShort(receivedLog, contentPosition+22);		   //22
		    short LOG_LVOLT = LogUtils.decodeShort(receivedLog, contentPosition+24);		  //24
		    short LOG_COMPRESSOR_START = LogUtils.decodeShort(receivedLog, contentPosition+26);	   //26
		    short SPV_EC_1 = LogUtils.decodeShort(receivedLog, contentPosition+28);  			   //28
		    short SPV_EC_2 = LogUtils.decodeShort(receivedLog, contentPosition+30);  			   //30
		    short LOG_S_MODE = LogUtils.decodeShort(receivedLog, contentPosition+32);  			   //32
	        resultJson.put("DS",LOG_DOOR_SHORT);
	        resultJson.put("DL",LOG_DOOR_LONG);
	        resultJson.put("COMP",LOG_COMPRESSOR);
	        resultJson.put("DF",LOG_DEFROST);
	        resultJson.put("FAN",LOG_FAN);
	        resultJson.put("LIGHT",LOG_LIGHT);
	        resultJson.put("PDOWN",LOG_PULL_DOWN);
	        resultJson.put("PSHORT",LOG_POFF_SHORT);
	        resultJson.put("S",S_SUMMER);
	        resultJson.put("DF_TEMP",String.format(Locale.ENGLISH, "%.1f",(float)LOG_DEFROST_TEMP/10));
	        resultJson.put("TEMP",String.format(Locale.ENGLISH, "%.1f",(float)LOG_TEMPERATURE/10));
	        resultJson.put("HV",LOG_HVOLT);
	        resultJson.put("LV",LOG_LVOLT);
	        resultJson.put("COMP_S",LOG_COMPRESSOR_START);
	        resultJson.put("SE_1",SPV_EC_1);
	        resultJson.put("SE_2",SPV_EC_2);
	        resultJson.put("S_M",LOG_S_MODE);
 		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return resultJson;
	}
	
	
  @Override
  public Pair<Integer, Float> getSetpoint(BrivotecBLEDevice currentBrivotecBLEDevice, int wait) throws InterruptedException
  { 
    // Reads 43 words starting at address 0. A response code of 31 counts as a good read and maps
    // to 700; any other code maps to 701.
    Pair<Integer, byte[]> read03SetpointResponse = currentBrivotecBLEDevice.read03(0,43, wait);
    Integer resultCode = read03SetpointResponse.first;
    if (resultCode == 31)
    {
    	Float toFloat = null;
    	if( read03SetpointResponse.second != null )
    	{
	    	ByteBuffer byteBuffer = ByteBuffer.wrap(read03SetpointResponse.second);
	    	// Byte 54 is 27 two-byte words into the response, the same address setSetpoint writes.
	    	// ByteBuffer reads big-endian, and a raw 45 becomes 4.5.
	    	byteBuffer.position(54);
			toFloat = byteBuffer.getShort() / 10.0F;
    	}
      
      // A good read with no payload still returns 700, but with a null value.
      return new Pair<>(700, toFloat);
    }
    else
    {
      return new Pair<>(701, null);
    }
  }

  @Override
  public Pair<Integer, Float> getTemperature(BrivotecBLEDevice currentBrivotecBLEDevice, int wait) throws InterruptedException
  { 
    // Reads one word at address 29 and scales it from tenths. The codes are 800 for a good read
    // and 801 otherwise.
    Pair<Integer, byte[]> read03TemperatureResponse = currentBrivotecBLEDevice.read03(29,1, wait);
    Integer resultCode = read03TemperatureResponse.first;
    if (resultCode == 31)
    {
    	Float toFloat = null;
    	if( read03TemperatureResponse.second != null )
    	{
	    	ByteBuffer byteBuffer = ByteBuffer.wrap(read03TemperatureResponse.second);
			byteBuffer.position(0);
			toFloat = byteBuffer.getShort() / 10.0F;
    	}
      return new Pair<>(800, toFloat);
    }
    else
    {
      return new Pair<>(801, null);
    }
  }

  @Override
  public Pair<Integer, Integer> getTimestamp(BrivotecBLEDevice currentBrivotecBLEDevice, int wait) throws InterruptedException
  {
    // Reads two words at address 10081. A code of 31 gives 500 and any other code gives 501.
    Pair<Integer, byte[]> read03TimestampResponse = currentBrivotecBLEDevice.read03(10081, 2, wait);
    Integer resultCode = read03TimestampResponse.first;
    if (resultCode == 31)
    {
    	byte[] timestamp = read03TimestampResponse.second;
    	Integer decodedTimestamp = null;
    	if (timestamp != null)
    	{
    		// The second word is the high half. Bytes 12 34 56 78 give 0x56781234. Only byte 2 is
    		// left unmasked, because shifting it by 24 leaves no sign bits to clear.
    		decodedTimestamp = ( (timestamp[2] << 24 ) | ( (timestamp[3] & 0xFF ) << 16 ) | ( (timestamp[0] & 0xFF ) << 8 ) | ( (timestamp[1] & 0xFF ) ) );
    	}
    	return new Pair<>(500, decodedTimestamp);
    }
    else
    {
      return new Pair<>(501, null);
    }
  }

  @SuppressLint("DefaultLocale")
  @Override
  public Pair<Integer, String> getTimezone(BrivotecBLEDevice currentBrivotecBLEDevice, int wait) throws InterruptedException
  {
    // Reads 40 words starting at 10040. A good read gives 200 (also when the payload is null), and
    // any other code gives 201.
    Pair<Integer, byte[]> read03TimezoneResponse = currentBrivotecBLEDevice.read03(10040, 40, wait);
    Integer resultCode = read03TimezoneResponse.first;
    if (resultCode == 31)
    {
    	byte[] receivedTimezone = read03TimezoneResponse.second;
    	if (receivedTimezone == null)
    	{
    		return new Pair<>(200, null);
    	}
		// The bytes in each word are stored swapped, mirroring setTimezone, so the bytes "TU"
		// become "UT".
		for (int i = 0; i < receivedTimezone.length; i += 2) {
			byte temp = receivedTimezone[i];
			receivedTimezone[i] = receivedTimezone[i + 1];
			receivedTimezone[i + 1] = temp;
		}
		
		// new String(byte[]) uses the platform default charset. trim() then drops leading and
		// trailing characters at or below U+0020, which removes NUL and space padding.
		String sendingString = new String( receivedTimezone );
		
		return new Pair<>(200, sendingString.trim());
    }
    else {
      return new Pair<>(201, null);
    }
  }

  @Override
  public Pair<Integer, Void> refreshEEPROM(BrivotecBLEDevice currentBrivotecBLEDevice, int wait) throws InterruptedException
  {
    // Writes a fixed value to address 10002. A code of 161 counts as a successful write and maps
    // to 1020; anything else maps to 1021.
    byte[] setEEPROM_REFRESH_VALUE = ByteBuffer.allocate(2).putShort((short)1543).array();
	Pair<Integer, byte[]> resposeSetEEPROM_REFRESH =
		    currentBrivotecBLEDevice.write16(
		    	10002,
		    		setEEPROM_REFRESH_VALUE,
		    	wait);
	 if(resposeSetEEPROM_REFRESH.first == 161)
	 {
 		return new Pair<>(1020,null);
	 }
	 else
	 {
		return new Pair<>(1021,null);
	 }
  }

  @Override
  public Pair<Integer, Void> resetLogs(BrivotecBLEDevice currentBrivotecBLEDevice, int wait) throws InterruptedException
  {
    // Two writes are made in order: the command to 10039, then the same value that refreshEEPROM
    // writes to 10002. The second write runs even if the first fails, and 1030 needs both to
    // return 161.
    byte[] setCOMMAND_RESET = ByteBuffer.allocate(2).putShort((short)25989).array();
	byte[] setEEPROM_REFRESH_VALUE = ByteBuffer.allocate(2).putShort((short)1543).array();
	
	Pair<Integer, byte[]> resposeSetCOMMAND_RESET = 
		currentBrivotecBLEDevice.write16(
			10039, 
				setCOMMAND_RESET, 
			wait);
	Pair<Integer, byte[]> resposeSetEEPROM_REFRESH =
		currentBrivotecBLEDevice.write16(
			10002,
				setEEPROM_REFRESH_VALUE,
			wait);
	 if(resposeSetCOMMAND_RESET.first == 161 &&
		 resposeSetEEPROM_REFRESH.first == 161)
	 {
 		return new Pair<>(1030,null);
	 }
	 else
	 {
		return new Pair<>(1031,null);
	 }
  }

  @Override
  public void setBrivotecBLELogEventHeaderJson(JSONObject brivotecBLELogHeaderJson,
                                 BrivotecBLELogHeader currentBrivotecBLELogHeader) {
    // Fills the caller's object in place, with every value as a string. If either argument is null
    // nothing is written. "LT" is "1" for the event-log header.
    if(brivotecBLELogHeaderJson != null && currentBrivotecBLELogHeader != null)
    {
      try
      {
        brivotecBLELogHeaderJson.put("LT", "1");
        brivotecBLELogHeaderJson.put("Id", currentBrivotecBLELogHeader.getLog_id() + "");
        brivotecBLELogHeaderJson.put("SC", currentBrivotecBLELogHeader.getSamples_count() + "");
        brivotecBLELogHeaderJson.put("CS", currentBrivotecBLELogHeader.getCurrent_samples() + "");
        brivotecBLELogHeaderJson.put("LSI", currentBrivotecBLELogHeader.getLast_sample_index() + "");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setBrivotecBLELogHeaderJson(JSONObject brivotecBLELogHeaderJson,
                                        BrivotecBLELogHeader currentBrivotecBLELogHeader)
  {
    if(brivotecBLELogHeaderJson != null && currentBrivotecBLELogHeader != null)
    {
      try
      {
        // "LT" is "0" for the periodic header. Beyond what the event header has, it adds the
        // sample time and the decoded start and last timestamps.
        brivotecBLELogHeaderJson.put("LT", "0");
        brivotecBLELogHeaderJson.put("Id", currentBrivotecBLELogHeader.getLog_id() + "");
        brivotecBLELogHeaderJson.put("SC", currentBrivotecBLELogHeader.getSamples_count() + "");
        brivotecBLELogHeaderJson.put("CS", currentBrivotecBLELogHeader.getCurrent_samples() + "");
        brivotecBLELogHeaderJson.put("LSI", currentBrivotecBLELogHeader.getLast_sample_index() + "");
        brivotecBLELogHeaderJson.put("ST", currentBrivotecBLELogHeader.getSample_time() + "");
        brivotecBLELogHeaderJson.put("UTCStartTS", LogUtils.decodeTimestamp(currentBrivotecBLELogHeader.getUtc_start_log_timestamp()) + "");
        brivotecBLELogHeaderJson.put("UTCLastTS", LogUtils.decodeTimestamp(currentBrivotecBLELogHeader.getUtc_last_log_timestamp()) + "");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public Pair<Integer, Void> setSetpoint(BrivotecBLEDevice currentBrivotecBLEDevice, float newSetpoint, int wait) throws InterruptedException
  {
    // The cast truncates toward zero, so 4.56 is sent as 45 and -4.56 as -45. Values beyond the
    // short range do not fit.
    short setpointToSend = (short)(newSetpoint * 10);
    byte[] setpointToSendH = ByteBuffer.allocate(2).putShort(setpointToSend).array();
    Pair<Integer, byte[]> resposeSetSetpoint = 
      currentBrivotecBLEDevice.write16(27, 
    		  setpointToSendH, 
        wait);
    if (resposeSetSetpoint.first == 161)
    {
      return new Pair<>(600, null);
    }
    else
    {
      return new Pair<>(601, null);
    }
  }
  
  @Override
  public Pair<Integer, Void> setTimestamp(BrivotecBLEDevice currentBrivotecBLEDevice, int timestamp, int wait) throws InterruptedException
  {
    // Splits the value into big-endian bytes. For 0x12345678, index 0 is 0x12 and index 3 is 0x78.
    byte[] timestampToSend = 
    { 
    	(byte)( timestamp >> 24 ),  
    	(byte)( timestamp >> 16 ),  
    	(byte)( timestamp >> 8 ),  
    	(byte)timestamp 
    };
    
    // The low word goes to 10083 and the high word to 10084; for 0x12345678 these are 56 78 and 12
    // 34. Then writing 0x0001 to 10080 ends the sequence. All three writes run before the codes
    // are checked, and 400 needs all three to return 161.
    Pair<Integer, byte[]> responseWriteHexTS =
        currentBrivotecBLEDevice.write16(
        10083, 
        new byte[] {
        	timestampToSend[2],
        	timestampToSend[3]
        },
          wait);
      Pair<Integer, byte[]> responseWriteLowerTS =
            currentBrivotecBLEDevice.write16(
            10084, 
            new byte[] {
            	timestampToSend[0],
            	timestampToSend[1]
            },
              wait);
      Pair<Integer, byte[]> responseCommandSetRTC =
            currentBrivotecBLEDevice.write16(
            10080, 
            new byte[] {0x0,0x1},
              wait);
    if (responseWriteHexTS.first == 161 
    		&& responseWriteLowerTS.first == 161
    		&& responseCommandSetRTC.first == 161)
    {
      return new Pair<>(400, null);
    }
    else {
      return new Pair<>(401, null);
    }
  }
  

  @Override
  public Pair<Integer, Void> setTimezone(BrivotecBLEDevice currentBrivotecBLEDevice, String newTime, int wait) throws InterruptedException
  {
    boolean success = true;
    int address = 10040;
    
	// Writes the text two characters per word from 10040 upward, with each pair reversed. For
	// example, "UTC" sends "TU" to 10040 and "C" alone, one byte, to 10041. A failed write does
	// not stop the loop.
	for (int i = 0; i < newTime.length(); i += 2) 
	{
		int max = 2;
		if(newTime.substring(i).length()==1)
			max = 1;
		
      success &=  currentBrivotecBLEDevice.write16(
	        address++, 
	        new StringBuilder(newTime.substring(i, i + max)).reverse().toString().getBytes(), 
	        wait).first == 161;
	}

    // This word is written even when newTime is empty, and 100 is returned only if it and every
    // text write returned 161.
    Pair<Integer, byte[]> responseWriteTS2 =
    currentBrivotecBLEDevice.write16(
    10080, 
    new byte[] {0x0,0x1},
      wait);
    
    success &= responseWriteTS2.first == 161;
    
    if(success)
	  {
	    return new Pair<>(100, null);
	  }
    else
	  {
	    return new Pair<>(101, null);
	  }
  }
}
