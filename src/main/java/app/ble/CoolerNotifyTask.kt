package app.ble

import com.melretia.vhlite.services.VHProcessUtils
import com.dravalix.scs.scscommunicationsdk.O0
import com.dravalix.scs.scscommunicationsdk.R
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventTypes
import com.dravalix.scs.scscommunicationsdk.SCSCoolerIdentifiersUpdateCallback
import com.dravalix.scs.scscommunicationsdk.SCSException
import com.dravalix.scs.scscommunicationsdk.W0
import com.dravalix.scs.scscommunicationsdk.g1
import com.dravalix.scs.scscommunicationsdk.h3
import com.dravalix.scs.scscommunicationsdk.n1
import com.dravalix.scs.scscommunicationsdk.t3
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Runnable whose meaning depends on mode: 0 reports a disconnect, 1 handles connection teardown or
 * keep-alive, 2 reports an identifiers update, and any other mode posts Bluetooth status to
 * VHProcessUtils; target is cast to match the mode.
 */
class CoolerNotifyTask(
    private val mode: Int,
    private val target: Any,
    private val flag: Boolean,
) : Runnable {

    /**
     * Builds a mode 1 task, so flag acts as forceClose.
     */
    constructor(cooler: O0, forceClose: Boolean) : this(1, cooler, forceClose)

    override fun run() {
        when (mode) {
            0 -> {
                val cooler = target as O0
                val isForced = flag
                if (cooler.R_2 != null) {
                    Timber.f("BLE_DISCONNECT: coolerImpl.notifyDeviceDisconnected %s, about to call scsCoolerCallbackLister.onCoolerEvent listener", cooler.B())
                    val callback = cooler.R_2
                    if (callback != null) {
                        val scsCoolerName = cooler.B()
                        val macAddress = cooler.w1()
                        val bottlerAssetName = cooler.C0
                        val SCS_EVENT_TYPE =
                            SCSCoolerEventTypes.DISCONNECTED_FROM_SCS_COOLER
                        val context = cooler.a.get()
                        val message = context?.getString(R.string.scsc_scs_isconnected) ?: ""
                        val isConnected = cooler.f
                        val connectionTime = System.currentTimeMillis() - cooler.Z
                        val product =
                            if (cooler.O()) cooler.J1() else null
                        val deviceState = cooler.m1()
                        // The event is flagged when the caller forced it, or when W exists and M()
                        // reports state t3.b.
                        val isFlagged = isForced || (cooler.W != null && cooler.M()
                            .m == t3.b)
                        callback.onCoolerEvent(
                            g1(
                                scsCoolerName,
                                macAddress,
                                bottlerAssetName,
                                SCS_EVENT_TYPE,
                                message,
                                false,
                                0,
                                isConnected,
                                connectionTime,
                                product,
                                deviceState,
                                isFlagged,
                                0,
                                0
                            )
                        )
                    }
                } else {
                    // With no listener, the disconnect is logged only and no event is delivered.
                    Timber.f("BLE_DISCONNECT: coolerImpl.notifyDeviceDisconnected %s, - scsCoolerCallbackListener is NULL", cooler.B())
                }
            }
            1 -> {
                val forceClose = flag
                val cooler = target as O0
                Timber.f("BLE_DISCONNECT in handleConnection: forceClose:%s disconnectWhenIdle:%s on thread: %s", forceClose, false, h3.a())
                // A forced close skips all queue and keep-alive handling and tears down at once.
                if (!forceClose) {
                    // With entries still in i0, the current request is dropped and W0.t takes the
                    // next one; its SCSException is logged rather than thrown.
                    if (cooler.i0.size > 0) {
                        try {
                            cooler.q0 = null
                            W0.t(cooler)
                        } catch (e: SCSException) {
                            Timber.c(e)
                        }
                    } else {
                        val request = cooler.q0
                        // Teardown happens when not connected, when no request is pending, or when
                        // the request asks for zero retries.
                        if (!cooler.f || request == null || request.l() == 0) {
                            cooler.q0 = null
                            W0.q(cooler)
                        } else {
                            // The retry count is read before q0 is cleared, because after that the
                            // request is gone.
                            val retryCount = request.l().toLong()
                            cooler.q0 = null
                            // Any running keep-alive is cancelled first so a new one can be
                            // started below.
                            if (cooler.j0 != null) {
                                Timber.i("Keep alive cancelling keepAliveHandle: %s", cooler.j0.toString())
                                cooler.j0?.cancel(true)
                            }
                            if (cooler.j0 != null) {
                                val handle = cooler.j0
                                // After cancellation the old handle is usually done, so the
                                // keep-alive restarts every 5 seconds after a 5-second delay; a
                                // handle not yet done is kept as is.
                                if (handle != null && handle.isDone) {
                                    Timber.i("Keep alive start keepAliveHandle: %s", if (cooler.j0 == null) "NULL" else cooler.j0.toString())
                                    cooler.j0 = cooler.m0.scheduleWithFixedDelay(
                                        cooler.E1,
                                        5L,
                                        5L,
                                        TimeUnit.SECONDS
                                    )
                                }
                            } else {
                                Timber.i("Keep alive start keepAliveHandle: %s", if (cooler.j0 == null) "NULL" else cooler.j0.toString())
                                cooler.j0 = cooler.m0.scheduleWithFixedDelay(
                                    cooler.E1,
                                    5L,
                                    5L,
                                    TimeUnit.SECONDS
                                )
                            }
                            // After the retry count in seconds, event 3 stops the keep-alive and
                            // disconnects; for example, a count of 30 disconnects 30 seconds after
                            // idle.
                            if (retryCount > 0) {
                                cooler.k0 = cooler.m0.schedule(
                                    CoolerCallbackTask(cooler, 3),
                                    retryCount,
                                    TimeUnit.SECONDS
                                )
                            }
                        }
                    }
                } else {
                    cooler.q0 = null
                    W0.q(cooler)
                }
            }
            2 -> {
                val cooler = target as O0
                val isFlagged = flag
                // The callback and cooler are cast without checks, so this mode expects a
                // SCSCoolerIdentifiersUpdateCallback and an n1 instance.
                if (cooler.R_2 != null) {
                    (cooler.R_2 as SCSCoolerIdentifiersUpdateCallback).onSCSCoolerIdentifiersUpdateRequestComplete(
                        cooler.B(),
                        (cooler as n1).d2,
                        isFlagged
                    )
                }
            }
            else -> {
                val vhProcessUtils = target as VHProcessUtils
                val isEnabled = flag
                // Each label is looked up by key in the language table, with the English text as
                // the fallback value.
                val statusMessage = vhProcessUtils.language.get(
                    "BluetoothIsEnable",
                    "Bluetooth Is Enable"
                ) + " : " + vhProcessUtils.language.get(
                    if (isEnabled) "True" else "False",
                    if (isEnabled) "True" else "False"
                )
                vhProcessUtils.updateStatus(statusMessage, true)
            }
        }
    }
}
