package com.dravalix.scs.scscommunicationsdk

/** The per-connection response parser the SDK's component provides. */
class ResponseParser
