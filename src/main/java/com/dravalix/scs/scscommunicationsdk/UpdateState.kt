package com.dravalix.scs.scscommunicationsdk

/** A step of a multi-write update (the WriteStep singletons), of the extended init or of the OEM read. */
abstract class UpdateState

/** The extended init command (0x48 with the extended flags) was sent. */
object ExtendedInitStep : UpdateState()

/** The OEM serial characteristic is being read. */
object OemReadStep : UpdateState()
