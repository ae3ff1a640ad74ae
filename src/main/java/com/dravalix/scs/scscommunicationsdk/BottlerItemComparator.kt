package com.dravalix.scs.scscommunicationsdk

/**
 * Orders records by timestamp and then by sequence, so two records that share a timestamp still
 * sort in a fixed order.
 */
object BottlerItemComparator : (FrameBuffer, FrameBuffer) -> Int {
    override fun invoke(first: FrameBuffer, second: FrameBuffer): Int {

        // Compare records based on timestamp
        val timestampComparison = first.timestamp.compareTo(second.timestamp)
        // The sequence is used only when the timestamps are equal.
        return if (timestampComparison == 0) {
            // If timestamps are equal, compare based on sequence
            first.sequence.compareTo(second.sequence)
        } else {
            timestampComparison
        }
    }
}
