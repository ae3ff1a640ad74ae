/*
 * Bundles three executors: one thread for disk work, a three-thread pool, and main-thread posting
 * through CrcVerifier.
 */
package com.dravalix.scs.scscommunicationsdk

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AppExecutors {
    val diskIO: ExecutorService = Executors.newSingleThreadExecutor()
    val executor: ExecutorService = Executors.newFixedThreadPool(3)
    val mainThreadExecutor: CrcVerifier = CrcVerifier()
}
