/*
 * Loads the native scs_communication_decoder library whenever it is invoked as a no-argument
 * function.
 */
package com.dravalix.scs.scscommunicationsdk

internal object NativeLibraryLoader : () -> Unit {

    override fun invoke() {
        System.loadLibrary("scs_communication_decoder")
    }
}
