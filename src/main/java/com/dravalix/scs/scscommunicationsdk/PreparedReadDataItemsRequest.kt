package com.dravalix.scs.scscommunicationsdk

/** A read of data items whose items are chosen, so it is ready to run. */
internal class PreparedReadDataItemsRequest : ReadDataItemsRequest()
