/*
 * Runs one decoder pass over an offset range and a slice of blocks, writing the decoded output
 * into a PipedWriter so that a reader on the connected PipedReader can consume it as it is
 * produced.
 */
package app.ble

import com.dravalix.scs.scscommunicationsdk.DecoderImpl
import java.io.PipedWriter
import timber.log.Timber

class BlockDecodeTask(
    private val writer: PipedWriter,
    private val decoder: DecoderImpl,
    private val startOffset: Long,
    private val endOffset: Long,
    private val startIndex: Int,
    private val blockCount: Int,
    private val blocks: Array<Any?>,
    private val blockIndexes: IntArray?,
    private val sourcePath: String?,
    private val timeZoneDBPath: String,
) : Runnable {

    override fun run() {
        // The writer is closed once decoding ends, even if it fails.
        writer.use {
            try {
                decoder.decode(
                    startOffset,
                    endOffset,
                    startIndex,
                    blockCount,
                    blocks,
                    blockIndexes,
                    sourcePath,
                    timeZoneDBPath,
                    it
                )
            } catch (e: Exception) {
                // A failed decode is only logged. Because the writer is still closed, the reading
                // side sees end of stream instead of blocking, and cannot tell a failure from a
                // normal finish.
                Timber.e(e)
            }
        }
    }
}
