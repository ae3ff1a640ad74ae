package com.dravalix.scs.scscommunicationsdk

import org.json.JSONException
import org.json.JSONObject

/**
 * Adds no members; all construction is delegated to ControllerRegister and may throw
 * JSONException.
 */
class SensorImpl @Throws(JSONException::class) constructor(registerJson: JSONObject, registerType: ControllerRegisterType) : ControllerRegister(registerJson, registerType) {
}
