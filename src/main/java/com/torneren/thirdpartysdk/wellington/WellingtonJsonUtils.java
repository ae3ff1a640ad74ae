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
     * Does nothing if either argument is null. Otherwise it nests the cooler fields under the
     * "SCSCoolerInfo" key.
     */
    synchronized public static void setCoolerInfoJson(JSONObject coolerJsonObject, SCSCoolerInfo coolerInfo) {

        if (coolerJsonObject == null || coolerInfo == null) {
            return;
        }

        // On any exception, the nested object is never attached, so the caller sees no partial
        // "SCSCoolerInfo" entry.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CoolerId", coolerInfo.w());
            jsonObject.put("Address", coolerInfo.b());
            jsonObject.put("Name", coolerInfo.getName());
            jsonObject.put("Rssi", coolerInfo.getRssi());
            jsonObject.put("Status", coolerInfo.f());
            jsonObject.put("AlarmCode", coolerInfo.B());
            jsonObject.put("LastCoolerEventRawTimestamp", coolerInfo.v());
            jsonObject.put("ConnectionStartTimestamp", coolerInfo.u());
            jsonObject.put("DownloadStartTimestamp", coolerInfo.x());
            jsonObject.put("ControllerCodeRevision", coolerInfo.c());
            jsonObject.put("OtaCodeRevision", coolerInfo.z());
            jsonObject.put("HighSideCodeRevision", coolerInfo.o());
            jsonObject.put("ProtocolVersion", coolerInfo.d());
            jsonObject.put("OemSerialNumber", coolerInfo.g());
            jsonObject.put("BottlerAssetNumber", coolerInfo.a());
            jsonObject.put("ModelName", coolerInfo.l());
            jsonObject.put("DoorSensorPort", coolerInfo.n());
            jsonObject.put("MotionSensorPort", coolerInfo.t());
            jsonObject.put("TotalOperatingHours", coolerInfo.s());
            jsonObject.put("TotalTimeSpentOutsideVoltageRange", coolerInfo.q());
            jsonObject.put("TotalVoltageSurgeEvents", coolerInfo.j());
            jsonObject.put("TotalCompressorStarts", coolerInfo.e());
            jsonObject.put("TotalCompressorRunHours", coolerInfo.r());
            jsonObject.put("AverageAmbientTemperature", coolerInfo.y());
            jsonObject.put("AverageCompressorOutletTemperature", coolerInfo.h());
            jsonObject.put("TotalDoorOpenings", coolerInfo.A());
            jsonObject.put("ProductId", coolerInfo.m());
            jsonObject.put("ProductRev", coolerInfo.p());
            jsonObject.put("LastCoolerTemperature", coolerInfo.i());
            jsonObject.put("TemperatureUnits", coolerInfo.k());
            // Always written as an empty string, whatever the cooler reports.
            jsonObject.put("MarketingMode", "");

            coolerJsonObject.put("SCSCoolerInfo", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing if either argument is null. Otherwise it nests the beacon fields under
     * "SCSBeaconConfiguration", or adds nothing at all if a put throws.
     */
    synchronized public static void setBeaconConfigurationJson(JSONObject beaconJsonObject, SCSBeaconConfiguration beaconConfiguration) {

        if (beaconJsonObject == null || beaconConfiguration == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("SCSCoolerName", beaconConfiguration.l());
            jsonObject.put("BeaconUuid", beaconConfiguration.j());
            jsonObject.put("BeaconFlags", beaconConfiguration.f());
            jsonObject.put("BeaconTxPower", beaconConfiguration.g());
            jsonObject.put("BeaconAdvInterval", beaconConfiguration.h());
            jsonObject.put("BeaconRotationInterval", beaconConfiguration.i());
            jsonObject.put("BeaconMajor", beaconConfiguration.b());
            jsonObject.put("BeaconMinor", beaconConfiguration.k());

            jsonObject.put("BeaconEddystoneNamespace", beaconConfiguration.d());
            jsonObject.put("BeaconEddystoneInstance", beaconConfiguration.c());
            jsonObject.put("BeaconEddystoneUrl", beaconConfiguration.e());

            jsonObject.put("BottlerAssetName", beaconConfiguration.a());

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
        if (virtualLidJsonObject == null || scsCoolerEventsAndStatistics == null) {
            return lastEventsAndStatsTimestamp;
        }
        try {
            // The timestamp is reassigned before the lists are read, so if a later step throws,
            // the new value is still returned.
            lastEventsAndStatsTimestamp = scsCoolerEventsAndStatistics.c();
            // Written first, so the timestamp key can be present even when the event or statistic
            // arrays are missing after a failure.
            virtualLidJsonObject.put("LastEventsAndStatsTimestamp", lastEventsAndStatsTimestamp);
            MyBugfender.Log.d("WellingtonJsonUtils", "LastEventsAndStatsTimestamp : " + lastEventsAndStatsTimestamp);

            List<SCSCoolerEvent> scsCoolerEvent = scsCoolerEventsAndStatistics.d();

            JSONArray jsonArraySCSCoolerEvent = new JSONArray();
            for (SCSCoolerEvent scsCoolerEvents : scsCoolerEvent) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EventType", scsCoolerEvents.getEventType());
                // A null event payload is written as an empty string, so the key is always
                // present.
                jsonObject.put("EventData", scsCoolerEvents.d() == null ? "" : scsCoolerEvents.d());
                jsonObject.put("UtcTimestamp", scsCoolerEvents.c());
                jsonObject.put("RawTimestamp", scsCoolerEvents.a());
                jsonArraySCSCoolerEvent.put(jsonObject);
            }
            virtualLidJsonObject.put("SCSCoolerEvent", jsonArraySCSCoolerEvent);


            List<SCSCoolerStatisticsSet> scsCoolerStatistic = scsCoolerEventsAndStatistics.b();

            JSONArray jsonArrayScsCoolerStatistic = new JSONArray();
            for (SCSCoolerStatisticsSet scsCoolerStatisticsSet : scsCoolerStatistic) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UtcTimestamp", scsCoolerStatisticsSet.c());
                jsonObject.put("RawTimestamp", scsCoolerStatisticsSet.a());

                List<SCSCoolerStatistic> statistics = scsCoolerStatisticsSet.b();
                for (SCSCoolerStatistic scsCoolerStatistic1 : statistics) {
                    // Each statistic becomes its own key, named by b(), on the set's object; a
                    // repeated name replaces the earlier value, and a name equal to "UtcTimestamp"
                    // or "RawTimestamp" replaces those fields.
                    jsonObject.put(scsCoolerStatistic1.b(), scsCoolerStatistic1.a());
                }
                jsonArrayScsCoolerStatistic.put(jsonObject);
            }
            virtualLidJsonObject.put("SCSCoolerStatistics", jsonArrayScsCoolerStatistic);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastEventsAndStatsTimestamp;

    }
}
