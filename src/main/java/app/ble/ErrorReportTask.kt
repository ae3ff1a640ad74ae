/*
 * Sends an SCSException to the session's callback through onCoolerError, as a COOLER_ERROR event
 * built from the given status code and timestamp together with the session's current name,
 * address, product, state and tracking fields.
 */
package app.ble

import com.dravalix.scs.scscommunicationsdk.CoolerCommunicationEventImpl
import com.dravalix.scs.scscommunicationsdk.CoolerSession
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventTypes
import com.dravalix.scs.scscommunicationsdk.SCSException
import com.dravalix.scs.scscommunicationsdk.SizedBufferVariantTwo
import timber.log.Timber

class ErrorReportTask(
    val owner: CoolerSession,
    val exception: SCSException,
    val statusCode: Int,
    val timestamp: Long
) : Runnable {
    override fun run() {
        // The log line is written even when coolerCallback is null, and in that case no event is
        // sent.
        Timber.i(
            "in report exception for:  %s scsCoolerCallbackListener is null?  %s. %s",
            owner.scsCoolerName,
            owner.coolerCallback == null,
            exception.message
        )
        owner.apply {
            // A null exception message becomes an empty string, and product is attached only when
            // hasProduct() is true. The tracking flag is true when trackingEnabled is set, or when
            // a trackRequest exists whose current track status equals
            // SizedBufferVariantTwo.instance.
            coolerCallback?.onCoolerError(
                CoolerCommunicationEventImpl(
                    scsCoolerName,
                    macAddress,
                    bottlerAssetName,
                    SCSCoolerEventTypes.COOLER_ERROR,
                    exception.message ?: "",
                    true,
                    statusCode,
                    dataDownloaded,
                    timestamp,
                    if (hasProduct()) product else null,
                    deviceState,
                    trackingEnabled || (
                            trackRequest != null && currentTrack().status == SizedBufferVariantTwo.instance),
                    0,
                    0
                ),
                exception
            )
        }
    }
}
