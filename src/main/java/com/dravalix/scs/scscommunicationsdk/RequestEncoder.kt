package com.dravalix.scs.scscommunicationsdk

/** The per-connection request encoder the SDK's component provides. */
class RequestEncoder
