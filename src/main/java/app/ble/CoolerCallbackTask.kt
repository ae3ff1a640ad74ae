package app.ble

import com.dravalix.scs.scscommunicationsdk.O0
import com.dravalix.scs.scscommunicationsdk.R
import com.dravalix.scs.scscommunicationsdk.SCSBeaconConfigurationBuilder
import com.dravalix.scs.scscommunicationsdk.SCSCommandRequest
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCommandCallback
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventTypes
import com.dravalix.scs.scscommunicationsdk.SCSCoolerStoreHoursCallback
import com.dravalix.scs.scscommunicationsdk.SCSReadCoolerIdentifiersCallback
import com.dravalix.scs.scscommunicationsdk.SCSRequestStatus
import com.dravalix.scs.scscommunicationsdk.SCSTrackCoolerCallback
import com.dravalix.scs.scscommunicationsdk.W0
import com.dravalix.scs.scscommunicationsdk.g1
import com.dravalix.scs.scscommunicationsdk.t3
import com.dravalix.scs.scscommunicationsdk.z
import timber.log.Timber

/**
 * Runnable that delivers one cooler event, picked by eventType, to the cooler's registered
 * callback; with no callback set, most branches do nothing.
 */
class CoolerCallbackTask(
    private val cooler: O0,
    private val eventType: Int
) : Runnable {

    override fun run() {
        when (eventType) {
            0 -> {
                cooler.R_2?.let {
                    val scsCoolerName = cooler.B()
                    val macAddress = cooler.w1()
                    val bottlerAssetName = cooler.C0
                    val types = SCSCoolerEventTypes.CONNECTED_TO_SCS_COOLER
                    val context = cooler.a.get()
                    val prefix = context?.getString(R.string.scsc_connected_to) ?: ""
                    val statusMsg = "$prefix ${cooler.B()}"
                    val isConnected = cooler.f
                    val connectDuration = System.currentTimeMillis() - cooler.Z
                    val payload = if (cooler.O()) cooler.J1() else null
                    val deviceState = cooler.m1()
                    // Refresh is flagged when M is set, or when W exists and the state from M()
                    // equals t3.b.
                    val needsRefresh = cooler.M || (cooler.W != null && cooler.M().m == t3.b)
                    it.onCoolerEvent(
                        g1(
                            scsCoolerName, macAddress, bottlerAssetName,
                            types, statusMsg, false, 0, isConnected, connectDuration,
                            payload, deviceState, needsRefresh, 0, 0
                        )
                    )
                }
            }
            1 -> {
                // The callback is cast to SCSTrackCoolerCallback without a check, so another
                // callback type here throws ClassCastException.
                val cb = cooler.R_2
                if (cb != null) {
                    (cb as SCSTrackCoolerCallback).onSCSRequestComplete(SCSRequestStatus.BLUETOOTH_CONNECTION_FAILED)
                }
            }
            2 -> {
                // Only a SCSCoolerCommandCallback proceeds; any other callback type, or none,
                // returns quietly.
                if (cooler.R_2 !is SCSCoolerCommandCallback) return
                (cooler.q0 as SCSCommandRequest).c()
                // Once the request's c() returns, this branch always ends by throwing
                // NullPointerException on the calling thread.
                throw NullPointerException()
            }
            // Scheduled by CoolerNotifyTask after the request's retry count in seconds; the
            // keep-alive task is cancelled before W0.q runs.
            3 -> {
                Timber.f("BLE_DISCONNECT Keep alive time expired: keepAliveHandle: %s", cooler.j0?.toString())
                cooler.j0?.cancel(true)
                W0.q(cooler)
            }
            4 -> {
                val callback = cooler.R_2
                if (callback is SCSReadCoolerIdentifiersCallback) {
                    cooler.B()
                    // These calls on J1() run only for their effects; every result is discarded
                    // before callback.e() runs.
                    cooler.J1().c().b()
                    cooler.J1()
                    cooler.J1()
                    cooler.J1()
                    callback.e()
                }
            }
            5 -> {
                cooler.R_2?.let {
                    val callback = it as SCSTrackCoolerCallback
                    // Null identifier fields go to the builder as empty strings, so the builder
                    // never receives null for them.
                    val builder = SCSBeaconConfigurationBuilder(cooler.B1 ?: "")
                    builder.b = cooler.B()
                    builder.c = cooler.C0 ?: ""
                    builder.i = cooler.T0
                    builder.j = cooler.U0
                    builder.d = cooler.R0
                    builder.e = cooler.z1
                    builder.f = cooler.W0_2
                    builder.h = cooler.A1
                    builder.g = cooler.V0
                    builder.k = cooler.w1 ?: ""
                    builder.l = cooler.x1 ?: ""
                    builder.m = cooler.y1 ?: ""
                    callback.onBeaconConfigurationRetrieved(z(builder))
                }
            }
            6 -> {
                val callback = cooler.R_2
                if (callback is SCSCoolerStoreHoursCallback) {
                    cooler.B()
                    callback.b()
                }
            }
            // Branches 7 to 9 each pass a different field to m with the same arguments, and skip
            // when that field is null.
            7 -> {
                cooler.w?.let {
                    cooler.m(it, true, 0)
                }
            }
            8 -> {
                cooler.s?.let {
                    cooler.m(it, true, 0)
                }
            }
            9 -> {
                cooler.x?.let {
                    cooler.m(it, true, 0)
                }
            }
            10 -> {
                // R_2 is read again inside the call, so a callback cleared in between is skipped
                // rather than dereferenced.
                if (cooler.R_2 != null) {
                    cooler.R_2?.onCoolerRawTimestampRetrieved(
                        cooler.B(), cooler.u0
                    )
                }
            }
            11 -> {
                cooler.R_2?.let {
                    (it as SCSTrackCoolerCallback).onCoolerDetailsUpdated(W0.o(cooler))
                }
            }
            12 -> {
                cooler.R_2?.let {
                    (it as SCSTrackCoolerCallback).onCoolerInfoRetrieved(W0.o(cooler))
                }
            }
            else -> {
                // Block count is the size of Z0 minus f1; for example, 10 blocks with f1 at 4
                // reports 6.
                cooler.R_2?.let {
                    (it as SCSTrackCoolerCallback).onSCSBlockCount(
                        cooler.B(),
                        cooler.Z0.size - cooler.f1
                    )
                }
            }
        }
    }
}
