package com.dravalix.scs.scscommunicationsdk

/**
 * A request as the cooler's queue holds it: [requestType] selects the request's handler (0 track,
 * 1 read items, 2 capabilities, 3 write parameter, 4 command, 5 write store hours, 6 read beacon,
 * 7 write beacon, 8 write cooler id, 9 track cooler ids, 10 identifiers update, 11 and 12 read and
 * write batch timestamp).
 */
interface QueuedRequest {
    /**
     * Only 0 to 12 are listed above; a new type also needs a handler for this value to select.
     */
    val requestType: Int
    val isReady: Boolean
    val state: Int
    val authorisation: SCSAuthorisation?
    val lastSeen: Long
    /** Seconds the connection is kept alive after the request; 0 closes it at once. */
    val retryCount: Int
}
