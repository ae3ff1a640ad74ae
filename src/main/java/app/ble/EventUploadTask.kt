/*
 * Merges the session's collected frames into decoder input and decodes them against a cooler
 * timestamp estimated for the end of the transfer. New events and statistics are appended to the
 * session's pending lists. The newest pending timestamp and the decode range labels then go to
 * CoolerDataSink.processCollectedData, or, when both lists are empty, the session finishes without
 * new data. frameBuffers is locked while it is copied, and the pending lists are locked while they
 * are sorted or scanned for their maximum.
 */
package app.ble

import android.util.JsonReader
import com.dravalix.scs.scscommunicationsdk.CoolerDataSink
import com.dravalix.scs.scscommunicationsdk.CoolerImpl
import com.dravalix.scs.scscommunicationsdk.CoolerSession
import com.dravalix.scs.scscommunicationsdk.ControllerDefinitionJson
import com.dravalix.scs.scscommunicationsdk.DecoderImpl
import com.dravalix.scs.scscommunicationsdk.EventStatsParser
import com.dravalix.scs.scscommunicationsdk.SCSException
import com.dravalix.scs.scscommunicationsdk.finishWithoutNewData
import com.dravalix.scs.scscommunicationsdk.reportError
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.max
import org.json.JSONException
import timber.log.Timber

/**
 * Decodes the collected frame buffers, adds the events and statistics newer than
 * the last recorded timestamp to the session's pending lists, then passes them on
 * through [CoolerDataSink.processCollectedData].
 */
class EventUploadTask(
    val cooler: CoolerSession,
    val timestamp: Long,
    val forceSend: Boolean,
) : Runnable {
    override fun run() {
        // These are parallel lists: index i holds one frame's merged bytes and that frame's
        // address, and decodeAsync receives them as matching arrays.
        val frameData = ArrayList<ByteArray>()
        val frameAddresses = ArrayList<Int>()
        synchronized(cooler.frameBuffers) {
            for (frame in cooler.frameBuffers) {
                val payload = frame.data
                val headerBytes = frame.header
                // A frame that lacks a payload or a header is skipped and reaches neither list.
                if (payload == null || headerBytes == null) continue
                // The first 4 header bytes are dropped and the rest goes before the payload, so a
                // 10-byte header and a 20-byte payload give a 26-byte entry. A header shorter than
                // 4 bytes makes copyOfRange throw.
                val header = headerBytes.copyOfRange(4, headerBytes.size)
                try {
                    ByteArrayOutputStream().use { out ->
                        out.write(header)
                        out.write(payload)
                        frameData.add(out.toByteArray())
                        frameAddresses.add(frame.address)
                    }
                } catch (e: IOException) {
                    // A failed write only reports the error, and the loop goes on with the
                    // remaining frames.
                    cooler.reportError(SCSException("Error reading header at: " + frame.address))
                }
            }
        }
        val calendar = Calendar.getInstance()
        val deviceTimeUTCMsAtEnd = System.currentTimeMillis() - cooler.connectedAtMillis
        // deviceTimeUTCMsAtEnd holds the milliseconds since connectedAtMillis. With baseTimestamp
        // 1000, deviceTimeUTCMsAtEnd 65000 and baseElapsedMillis 5000, the result is 1000 + 60000
        // / 1000 = 1060, and integer division drops partial seconds.
        val calculatedSCSTimestampAtEnd = cooler.baseTimestamp + (deviceTimeUTCMsAtEnd - cooler.baseElapsedMillis) / 1000
        val decodeStart = cooler.startTimestampLabel()
        val decodeEnd = cooler.endTimestampLabel()
        Timber.d("calculatedSCSTimestampAtEnd %s, deviceTimeUTCMsNow: %s, TZOffset: %s on %s",
            calculatedSCSTimestampAtEnd, deviceTimeUTCMsAtEnd,
            calendar.timeZone.getOffset(deviceTimeUTCMsAtEnd), Thread.currentThread().name)

        // The zone offset is negated, so a zone at UTC+2 passes -7200000. A decode result that
        // reads as null is turned into a JSONException.
        try {
            // Decode the frames and read the resulting JSON document.
            val decoded = ((cooler as CoolerImpl).decoder as DecoderImpl).decodeAsync(
                calculatedSCSTimestampAtEnd,
                deviceTimeUTCMsAtEnd,
                calendar.timeZone.getOffset(deviceTimeUTCMsAtEnd) * -1,
                cooler.product.getProtocolVersion(),
                frameData.toTypedArray(),
                frameAddresses.toIntArray(),
                TimeZone.getDefault().id,
                (cooler.contextRef.get()?.filesDir?.path ?: "") + "/tzdata"
            ).use { decoded -> ControllerDefinitionJson.readJsonObject(JsonReader(decoded)) }
                ?: throw JSONException("decode failed")
            val events = decoded.optJSONArray("events")
            val stats = decoded.optJSONArray("statistics")
            val errors = decoded.optJSONArray("errors")
            // Decoder errors go to CoolerDataSink before anything else is parsed. optJSONArray
            // gives null for a missing key, and that part is then skipped.
            errors?.let { CoolerDataSink.handleDecodeErrors(cooler, it) }

            // Only entries newer than the last recorded timestamp are kept.
            if (events != null) {
                cooler.pendingEvents.addAll(
                    EventStatsParser.parseEvents(
                        events, cooler.scsCoolerName, cooler.eventsFlag.value,
                        cooler.product.getProtocolVersion()
                    ).filter { it.startTime > cooler.lastEventTimestamp }
                )
            }
            if (stats != null) {
                cooler.pendingStats.addAll(
                    EventStatsParser.parseStatistics(
                        stats, cooler.scsCoolerName, cooler.eventsFlag.value,
                        cooler.product.getProtocolVersion()
                    ).filter { it.rawTimestamp > cooler.lastEventTimestamp }
                )
            }
        } catch (e: JSONException) {
            // Failures are only logged, and the steps below still run on whatever the pending
            // lists already hold.
            Timber.e(e)
        } catch (e: IOException) {
            Timber.e(e)
        }

        // Entries are appended to the pending lists, not swapped in, so entries left from earlier
        // runs also count here.
        if (cooler.pendingEvents.size == 0 && cooler.pendingStats.size == 0) {
            cooler.finishWithoutNewData(false, decodeStart, decodeEnd)
            return
        }

        if (cooler.pendingEvents.size > 0) {
            synchronized(cooler.pendingEvents) {
                // The events are sorted by ascending startTime. The sort is stable, so equal start
                // times keep their insertion order.
                cooler.pendingEvents.sortWith { p0, p1 ->
                    when {
                        p0.startTime == p1.startTime -> 0
                        p0.startTime > p1.startTime -> 1
                        else -> -1
                    }
                }
            }
        }

        var mostRecentEventTimestamp = cooler.lastEventTimestamp
        if (cooler.pendingEvents.size > 0 || cooler.pendingStats.size > 0) {
            val latestEventTime = synchronized(cooler.pendingEvents) {
                cooler.pendingEvents.maxByOrNull { it.startTime }
            }?.startTime ?: 0L
            val latestStatsTime = synchronized(cooler.pendingStats) {
                cooler.pendingStats.maxByOrNull { it.rawTimestamp }
            }?.rawTimestamp ?: 0L
            // The newest event start time and the newest statistics raw timestamp are compared, and
            // the larger becomes the new mark.
            mostRecentEventTimestamp = max(latestEventTime, latestStatsTime)
        }
        CoolerDataSink.processCollectedData(
            cooler, timestamp, mostRecentEventTimestamp, decodeStart, decodeEnd, forceSend
        )
    }

}
