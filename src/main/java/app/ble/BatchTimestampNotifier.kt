/*
 * Reports a finished batch timestamp operation as a Runnable: the Boolean constructor sets kind 0,
 * so run calls the write callback, and the Long? constructor sets kind 1, so run calls the read
 * callback.
 */
package app.ble

import com.torneren.thirdpartysdk.wellington.WellingtonUtils
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCallback
import com.dravalix.scs.scscommunicationsdk.SCSReadBatchTimestampCallback
import com.dravalix.scs.scscommunicationsdk.SCSWriteBatchTimestampCallback

class BatchTimestampNotifier
    : Runnable {
    val callback: SCSCoolerCallback
    val kind: Int

    constructor(callback: SCSCoolerCallback, success: Boolean) {
    this.callback = callback
    this.kind = 0
}

constructor(callback: SCSCoolerCallback, batchTimestamp: Long?) {
    this.callback = callback
    this.kind = 1
}

override fun run() {
    when (kind) {
        // The callback has to implement the interface for its kind, otherwise this cast throws
        // ClassCastException.
        0 -> (callback as SCSWriteBatchTimestampCallback).onBatchTimestampWritten()

        else -> (callback as SCSReadBatchTimestampCallback).onBatchTimestampRead()
    }
}
}
