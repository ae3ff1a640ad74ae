package com.dravalix.scs.scscommunicationsdk

import org.json.JSONArray

/**
 * Reads the decoder's events and statistics (its JSON `events` and `statistics` arrays) into the
 * SDK's event and statistics sets. An event is `{startTime, endTime, flags, type, description}`;
 * a statistics set is `{startTime, endTime, statistics: [{label, value}]}`; the start time is the
 * cooler's raw timestamp, the end time its UTC time in milliseconds.
 */
internal object EventStatsParser {

    fun parseEvents(events: JSONArray, coolerName: String, eventsFlag: Int, protocolVersion: Int): List<CoolerEventImpl> {
        val result = ArrayList<CoolerEventImpl>()
        for (i in 0 until events.length()) {
            // Entries that are not objects are skipped.
            val event = events.optJSONObject(i) ?: continue
            // Defaults: a missing endTime takes startTime, missing flags take eventsFlag, a
            // missing type is 0, and a missing description is empty.
            result.add(
                CoolerEventImpl(
                    coolerName,
                    event.optLong("startTime"),
                    event.optLong("endTime", event.optLong("startTime")),
                    event.optInt("flags", eventsFlag),
                    event.optInt("type"),
                    event.optString("description")
                )
            )
        }
        return result
    }

    fun parseStatistics(statistics: JSONArray, coolerName: String, eventsFlag: Int, protocolVersion: Int): List<CoolerStatistics> {
        val result = ArrayList<CoolerStatistics>()
        for (i in 0 until statistics.length()) {
            val set = statistics.optJSONObject(i) ?: continue
            // A set without a statistics array is kept, with no values and count 0.
            val values = set.optJSONArray("statistics") ?: JSONArray()
            val stats = ArrayList<Any>()
            for (j in 0 until values.length()) {
                val stat = values.optJSONObject(j) ?: continue
                // A missing value is NaN, and a missing label is empty.
                stats.add(CoolerStatisticImpl(stat.optString("label"), stat.optDouble("value")))
            }
            // The count is the number of values kept, so entries that are not objects do not
            // count.
            result.add(CoolerStatistics(coolerName, set.optLong("startTime"), set.optLong("endTime"), stats.size, stats))
        }
        return result
    }
}
