package com.dravalix.scs.scscommunicationsdk

import org.json.JSONException
import org.json.JSONObject

/**
 * Adds no members; all construction is delegated to ControllerRegisterImpl and may throw
 * JSONException.
 */
class SensorImpl @Throws(JSONException::class) constructor(registerJson: JSONObject, registerType: ControllerRegisterType) : ControllerRegisterImpl(registerJson, registerType), ControllerRegister {
}
