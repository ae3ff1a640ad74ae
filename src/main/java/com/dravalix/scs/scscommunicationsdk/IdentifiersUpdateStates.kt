package com.dravalix.scs.scscommunicationsdk

/*
 * The steps of a cooler identifiers update (the request's requestState, IdentifiersUpdateHandler):
 * the beacon configuration is written first, then the OEM serial, the bottler asset number and the
 * new controller id, then the cooler's database is synced.
 */

/** The update starts: the beacon configuration write comes first. */
object CompletedState : ParamBase()

/** The beacon configuration was written (or is being written); the OEM serial is next. */
object ControllerIdWriteState : ParamBase()

/**
 * The OEM serial step; the bottler asset number follows.
 */
object OemSerialWriteState : ParamBase()

/**
 * The bottler asset number step; the new controller id follows.
 */
object AssetWriteState : ParamBase()

/** The new controller id was written; the cooler's answer is read next. */
object IdentifierWriteState : ParamBase()

/** The database sync was requested; its answer ends the update. */
object InitState : ParamBase()

/** The update ended (with success or not); its completion is reported. */
object UpdateFailedState : ParamBase()
