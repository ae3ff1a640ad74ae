/*
 * Defines the model-specific operations a device type supplies: decoding event and periodic logs
 * into JSON, filling header JSON, and single-value get/set calls. Each get/set call takes a
 * BrivotecBLEDevice and a wait value and returns a result code, optionally with a value.
 * BrivotecPJEZ and its subclass implement it. Any call that talks to the device can be interrupted
 * while it waits.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

import java.util.BitSet;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBrivotecDeviceOperation {

	public JSONArray decodeEventLog(
			BrivotecBLELogHeader currentBrivotecBLELogHeader, BrivotecBLELog currentBrivotecBLELog);

	/**
	 * Adds entries to periodicLogJson in place. In BrivotecPJEZ the Boolean reports whether any
	 * position was handled.
	 */
	public Pair<Boolean, String> extractCSV(
			BrivotecBLEStatusListener brivotecBLEStatusListener,
			JSONArray periodicLogJson, 
			BrivotecBLELogHeader currentBrivotecBLELogHeader,
			BitSet receivedSamplesBit , 
			Byte[] receivedLog, 
			int fromPosition,
			int toPosition);

	public void setBrivotecBLELogEventHeaderJson(JSONObject brivotecBLELogHeaderJson, BrivotecBLELogHeader currentBrivotecBLELogHeader);

	public void setBrivotecBLELogHeaderJson(JSONObject brivotecBLELogHeaderJson, BrivotecBLELogHeader currentBrivotecBLELogHeader);
	
	/**
	 * In BrivotecPJEZ the first of each pair of result codes means success and the second means
	 * failure, for example 100 and 101.
	 */
	public Pair<Integer, Void> setTimezone(BrivotecBLEDevice currentBrivotecBLEDevice, String newTime, int wait)
			throws InterruptedException;
	
	public Pair<Integer, Void> setTimestamp(BrivotecBLEDevice currentBrivotecBLEDevice, int timestamp, int wait)
			throws InterruptedException;
	public Pair<Integer, Void> setSetpoint(BrivotecBLEDevice currentBrivotecBLEDevice, float newSetpoint, int wait)
			throws InterruptedException;
	
	public Pair<Integer, Integer> getTimestamp(BrivotecBLEDevice currentBrivotecBLEDevice, int wait)
			throws InterruptedException;
	public Pair<Integer, String> getTimezone(BrivotecBLEDevice currentBrivotecBLEDevice, int wait)
			throws InterruptedException;
	public Pair<Integer, Float> getTemperature(BrivotecBLEDevice currentBrivotecBLEDevice, int wait)
			throws InterruptedException;
	public Pair<Integer, Float> getSetpoint(BrivotecBLEDevice currentBrivotecBLEDevice, int wait)
			throws InterruptedException;
			
	public Pair<Integer, Void> resetLogs(BrivotecBLEDevice currentBrivotecBLEDevice, int wait)
			throws InterruptedException;
			
	public Pair<Integer, Void> refreshEEPROM(BrivotecBLEDevice currentBrivotecBLEDevice, int wait)
			throws InterruptedException;

}
