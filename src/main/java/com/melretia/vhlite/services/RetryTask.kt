/*
 * A Runnable that resumes one of two retry paths later. Built from a VHProcessUtils, it restarts
 * that process. Built from a CoolerSession, it repeats the asset write.
 */
package com.melretia.vhlite.services

import com.dravalix.scs.scscommunicationsdk.CoolerSession
import com.dravalix.scs.scscommunicationsdk.writeAssetRxWithRetries
import timber.log.Timber

class RetryTask : Runnable {

    private val index: Int
    private val count: Int
    private val target: Any

    // 0 = retry on VHProcessUtils, 1 = retry on a CoolerSession
    private val kind: Int

    constructor(index: Int, target: CoolerSession, count: Int) {
        kind = 1
        this.index = index
        this.target = target
        this.count = count
    }

    constructor(target: VHProcessUtils, index: Int, count: Int) {
        kind = 0
        this.index = index
        this.target = target
        this.count = count
    }

    override fun run() {
        when (kind) {
            0 -> {
                val vh = target as VHProcessUtils
                // This branch moves on to index + 1, while the session branch retries the same
                // index. The false and true flags are passed through as they stand.
                vh.startProcess(index + 1, count, false)
            }
            else -> {
                val session = target as CoolerSession
                Timber.d("Retry from readSCSAssetTrackAddress: %s", index)
                session.writeAssetRxWithRetries(index, count, true)
            }
        }
    }
}
