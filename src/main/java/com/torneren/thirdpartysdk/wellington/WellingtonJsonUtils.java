/*
 * Turns cooler data objects from the SCS communication SDK into org.json form inside objects the
 * caller supplies. Cooler info and beacon configuration each go into a new nested object stored
 * under a fixed key. Events and statistics are written as arrays directly on the caller's object,
 * and the last events-and-stats timestamp is returned for the caller to keep. All three methods
 * are static synchronized, so they run one at a time on the class lock, and each prints and
 * swallows any exception.
 */
package com.torneren.thirdpartysdk.wellington;

import com.bugfender.sdk.MyBugfender;
import com.dravalix.scs.scscommunicationsdk.SCSBeaconConfiguration;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEvent;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventsAndStatistics;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerInfo;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerStatistic;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerStatisticsSet;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WellingtonJsonUtils {

    /**
     * Stores the cooler info under SCSCoolerInfo, replacing any earlier value for that key; a null
     * argument makes it return without change.
     */
    synchronized public static void setCoolerInfoJson(JSONObject coolerJsonObject, SCSCoolerInfo coolerInfo) {

        if (coolerJsonObject == null || coolerInfo == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // Some keys differ from their getters: CoolerId comes from the display name,
            // BottlerAssetNumber from the bottler asset name and LastCoolerTemperature from
            // getTemperature. Readers of the JSON depend on the keys, not the getters.
            jsonObject.put("CoolerId", coolerInfo.getDisplayName());
            jsonObject.put("Address", coolerInfo.getAddress());
            jsonObject.put("Name", coolerInfo.getName());
            jsonObject.put("Rssi", coolerInfo.getRssi());
            jsonObject.put("Status", coolerInfo.getStatusFlags());
            jsonObject.put("AlarmCode", coolerInfo.getAlarmCode());
            jsonObject.put("LastCoolerEventRawTimestamp", coolerInfo.getLastCoolerEventRawTimestamp());
            jsonObject.put("ConnectionStartTimestamp", coolerInfo.getConnectionStartTimestamp());
            jsonObject.put("DownloadStartTimestamp", coolerInfo.getDownloadStartTimestamp());
            jsonObject.put("ControllerCodeRevision", coolerInfo.getControllerCodeRevision());
            jsonObject.put("OtaCodeRevision", coolerInfo.getOtaCodeRevision());
            jsonObject.put("HighSideCodeRevision", coolerInfo.getHighSideCodeRevision());
            jsonObject.put("ProtocolVersion", coolerInfo.getProtocolVersion());
            jsonObject.put("OemSerialNumber", coolerInfo.getOemSerialNumber());
            jsonObject.put("BottlerAssetNumber", coolerInfo.getBottlerAssetName());
            jsonObject.put("ModelName", coolerInfo.getModelName());
            jsonObject.put("DoorSensorPort", coolerInfo.getDoorSensorPort());
            jsonObject.put("MotionSensorPort", coolerInfo.getMotionSensorPort());
            jsonObject.put("TotalOperatingHours", coolerInfo.getTotalOperatingHours());
            jsonObject.put("TotalTimeSpentOutsideVoltageRange", coolerInfo.getTotalTimeSpentOutsideVoltageRange());
            jsonObject.put("TotalVoltageSurgeEvents", coolerInfo.getTotalVoltageSurgeEvents());
            jsonObject.put("TotalCompressorStarts", coolerInfo.getTotalCompressorStarts());
            jsonObject.put("TotalCompressorRunHours", coolerInfo.getTotalCompressorRunHours());
            jsonObject.put("AverageAmbientTemperature", coolerInfo.getAverageAmbientTemperature());
            jsonObject.put("AverageCompressorOutletTemperature", coolerInfo.getAverageCompressorOutletTemperature());
            jsonObject.put("TotalDoorOpenings", coolerInfo.getTotalDoorOpenings());
            jsonObject.put("ProductId", coolerInfo.getProductId());
            jsonObject.put("ProductRev", coolerInfo.getProductRev());
            jsonObject.put("LastCoolerTemperature", coolerInfo.getTemperature());
            jsonObject.put("TemperatureUnits", coolerInfo.getTemperatureUnit());
            // MarketingMode is always written as an empty string.
            jsonObject.put("MarketingMode", "");

            // The nested object is attached only after every field is put, so an exception partway
            // leaves the caller's object without SCSCoolerInfo.
            coolerJsonObject.put("SCSCoolerInfo", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as setCoolerInfoJson: fields go into a fresh object stored under
     * SCSBeaconConfiguration, and null arguments return at once.
     */
    synchronized public static void setBeaconConfigurationJson(JSONObject beaconJsonObject, SCSBeaconConfiguration beaconConfiguration) {

        if (beaconJsonObject == null || beaconConfiguration == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            // Here the cooler name is keyed SCSCoolerName and the asset name BottlerAssetName,
            // unlike BottlerAssetNumber in the cooler info object.
            jsonObject.put("SCSCoolerName", beaconConfiguration.getCoolerName());
            jsonObject.put("BeaconUuid", beaconConfiguration.getBeaconUuid());
            jsonObject.put("BeaconFlags", beaconConfiguration.getBeaconFlags());
            jsonObject.put("BeaconTxPower", beaconConfiguration.getTxPower());
            jsonObject.put("BeaconAdvInterval", beaconConfiguration.getAdvertisingInterval());
            jsonObject.put("BeaconRotationInterval", beaconConfiguration.getRotationInterval());
            jsonObject.put("BeaconMajor", beaconConfiguration.getBeaconMajor());
            jsonObject.put("BeaconMinor", beaconConfiguration.getBeaconMinor());

            jsonObject.put("BeaconEddystoneNamespace", beaconConfiguration.getEddystoneNamespace());
            jsonObject.put("BeaconEddystoneInstance", beaconConfiguration.getEddystoneInstance());
            jsonObject.put("BeaconEddystoneUrl", beaconConfiguration.getEddystoneUrl());

            jsonObject.put("BottlerAssetName", beaconConfiguration.getBottlerAssetName());

            beaconJsonObject.put("SCSBeaconConfiguration", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the cooler events and statistics into the given object and returns the
     * last events-and-stats timestamp (the passed one if nothing could be read).
     */
    synchronized public static long setEventsAndStatisticsJson(JSONObject virtualLidJsonObject, SCSCoolerEventsAndStatistics scsCoolerEventsAndStatistics, long lastEventsAndStatsTimestamp) {
        // Null inputs return the passed timestamp and leave the object untouched.
        if (virtualLidJsonObject == null || scsCoolerEventsAndStatistics == null) {
            return lastEventsAndStatsTimestamp;
        }
        try {
            // The parameter is overwritten first. If a later step throws, the method still returns
            // the new timestamp, even though the event or statistics arrays may be missing.
            lastEventsAndStatsTimestamp = scsCoolerEventsAndStatistics.getTimestamp();
            virtualLidJsonObject.put("LastEventsAndStatsTimestamp", lastEventsAndStatsTimestamp);
            MyBugfender.Log.d("WellingtonJsonUtils", "LastEventsAndStatsTimestamp : " + lastEventsAndStatsTimestamp);

            List<SCSCoolerEvent> scsCoolerEvent = scsCoolerEventsAndStatistics.getEvents();

            JSONArray jsonArraySCSCoolerEvent = new JSONArray();
            // An empty event list still yields an empty SCSCoolerEvent array.
            for (SCSCoolerEvent scsCoolerEvents : scsCoolerEvent) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EventType", scsCoolerEvents.getEventType());
                jsonObject.put("EventData", scsCoolerEvents.getDescription() == null ? "" : scsCoolerEvents.getDescription());
                // UtcTimestamp takes the event's end time and RawTimestamp its start time; a null
                // description is saved as an empty string.
                jsonObject.put("UtcTimestamp", scsCoolerEvents.getEndTime());
                jsonObject.put("RawTimestamp", scsCoolerEvents.getStartTime());
                jsonArraySCSCoolerEvent.put(jsonObject);
            }
            // Unlike the other two methods, the arrays go straight onto the caller's object under
            // SCSCoolerEvent and SCSCoolerStatistics, replacing earlier arrays of those names.
            virtualLidJsonObject.put("SCSCoolerEvent", jsonArraySCSCoolerEvent);


            List<SCSCoolerStatisticsSet> scsCoolerStatistic = scsCoolerEventsAndStatistics.getStatistics();

            JSONArray jsonArrayScsCoolerStatistic = new JSONArray();
            for (SCSCoolerStatisticsSet scsCoolerStatisticsSet : scsCoolerStatistic) {
                JSONObject jsonObject = new JSONObject();
                // Each statistics set becomes one flat object: its two timestamps first, then one
                // key per statistic.
                jsonObject.put("UtcTimestamp", scsCoolerStatisticsSet.getLastUpdated());
                jsonObject.put("RawTimestamp", scsCoolerStatisticsSet.getRawTimestamp());

                List<SCSCoolerStatistic> statistics = scsCoolerStatisticsSet.getStatistics();
                for (SCSCoolerStatistic scsCoolerStatistic1 : statistics) {
                    // Each statistic becomes its own key, named by its label, on the set's object; a
                    // repeated name replaces the earlier value, and a name equal to "UtcTimestamp"
                    // or "RawTimestamp" replaces those fields.
                    jsonObject.put(scsCoolerStatistic1.getLabel(), scsCoolerStatistic1.getValue());
                }
                jsonArrayScsCoolerStatistic.put(jsonObject);
            }
            virtualLidJsonObject.put("SCSCoolerStatistics", jsonArrayScsCoolerStatistic);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the new timestamp on success, or the passed one when the inputs are null or
        // getTimestamp throws.
        return lastEventsAndStatsTimestamp;

    }
}
