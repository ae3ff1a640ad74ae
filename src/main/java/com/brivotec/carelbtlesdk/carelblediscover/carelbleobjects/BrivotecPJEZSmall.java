/*
 * Handles a model with a smaller record layout: event log ids 1 to 5 carry the tenths values that
 * ids 6 to 10 carry in BrivotecPJEZ, and a periodic record holds six shorts (12 bytes). Device
 * I/O, header JSON and the extractCSV walk are inherited, and they reach this layout through these
 * overrides.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.annotation.SuppressLint;

import com.brivotec.carelbtlesdk.tasks.LogUtils;

import java.util.Locale;

import org.json.JSONObject;

public class BrivotecPJEZSmall extends BrivotecPJEZ
{
	@SuppressLint("DefaultLocale")
	@Override
	public JSONObject decodeEventLogRecord(int offset, int recordLength,Byte[] receivedLog, int logPosition, int logId) {
		JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("DT",LogUtils.decodeTimestamp(receivedLog, logPosition*4));
			    switch (logId) {
				case 1:
					jsonObject.put("St", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 2:
					jsonObject.put("rd", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 3:
					jsonObject.put("r4", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 4:
					jsonObject.put("r5", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(receivedLog, offset) / 10));
					break;
				case 5:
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

	@Override
	public StringBuilder extractCSVrow(Byte[] receivedLog, int startPos)
	{
	    // Reads six shorts starting at startPos. Only the temperature at +8 is scaled from tenths.
	    StringBuilder csvRow = new StringBuilder();
	    short LOG_DOOR_SHORT = LogUtils.decodeShort(receivedLog, startPos);    //0
	    short LOG_DOOR_LONG = LogUtils.decodeShort(receivedLog, startPos+2);   //2
	    short LOG_COMPRESSOR = LogUtils.decodeShort(receivedLog, startPos+4);	//4
	    short LOG_LIGHT = LogUtils.decodeShort(receivedLog, startPos+6);		//6
	    short LOG_TEMPERATURE = LogUtils.decodeShort(receivedLog, startPos+8);   //8
		short LOG_S_MODE = LogUtils.decodeShort(receivedLog, startPos+10);	  //10

        csvRow.append(", " + LOG_DOOR_SHORT + ",");
        csvRow.append(" " + LOG_DOOR_LONG + ",");
        csvRow.append(" " + LOG_COMPRESSOR + ",");
        csvRow.append(" " + LOG_LIGHT + ",");
        csvRow.append(String.format(Locale.ENGLISH, " %.1f,", (float)LOG_TEMPERATURE/10));
        csvRow.append(" " + LOG_S_MODE + "\n");
        return csvRow;
	}

	@Override
	public String getCSVHeader() {
		// Used as the header line for rows built by extractCSVrow.
		return "TIMESTAMP, LOG_DOOR_SHORT, LOG_DOOR_LONG, LOG_COMPRESSOR, "
				+ "LOG_LIGHT, LOG_TEMPERATURE, LOG_COMPRESSOR_START \n";
	}

	@Override
	public String getCSVNULL() {
		// Placeholder row for missing samples, with the same leading comma and trailing newline as
		// extractCSVrow.
		return ", NULL, NULL, NULL, NULL, NULL, NULL\n";
	}

	@SuppressLint("DefaultLocale")
	@Override
	public JSONObject getPeriodicLogRecordDecodeJson(Byte[] receivedLog, int contentPosition)
	{
		JSONObject resultJson = new JSONObject();
		try
		{
		    short LOG_DOOR_SHORT = LogUtils.decodeShort(receivedLog, contentPosition);    //0
		    short LOG_DOOR_LONG = LogUtils.decodeShort(receivedLog, contentPosition+2);   //2
		    short LOG_COMPRESSOR = LogUtils.decodeShort(receivedLog, contentPosition+4);	//4
		    short LOG_LIGHT = LogUtils.decodeShort(receivedLog, contentPosition+6);		//6
			short LOG_TEMPERATURE = 0;     					//8
			short LOG_S_MODE = 0;	  						//10
		    // The test looks at the length of the whole receivedLog, not the bytes left after
		    // contentPosition. An array of 8 bytes or fewer yields only the first four keys.
		    if(receivedLog.length > 8)
			{
				LOG_TEMPERATURE = LogUtils.decodeShort(receivedLog, contentPosition+8);   //8
				LOG_S_MODE = LogUtils.decodeShort(receivedLog, contentPosition+10);	  //10
			}

	        resultJson.put("DS",LOG_DOOR_SHORT);
	        resultJson.put("DL",LOG_DOOR_LONG);
	        resultJson.put("COMP",LOG_COMPRESSOR);
	        resultJson.put("LIGHT",LOG_LIGHT);
			if(receivedLog.length > 8)
			{
		        resultJson.put("TEMP",String.format(Locale.ENGLISH, "%.1f",(float)LOG_TEMPERATURE/10));
		        // The short at +10 is stored under "COMP_S".
		        resultJson.put("COMP_S",LOG_S_MODE);
			}
 		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return resultJson;
	}
}
