/*
 * Parses one register type: its required id, one ControllerRegisterTypeMap per element of the
 * required map array, and an optional peripheral-present test. A missing id or map makes the
 * constructor throw a JSONException.
 */
package com.dravalix.scs.scscommunicationsdk

import org.json.JSONObject

class ControllerRegisterType(registerType: JSONObject) {
    private val id: String
    val maps: ArrayList<ControllerRegisterTypeMap>
    val presentTest: ControllerTest?

    fun getId(): String = id

    init {
        val tempMaps: ArrayList<ControllerRegisterTypeMap> = arrayListOf()
        val map = registerType.getJSONArray("map")
        for (idx in 0 until map.length()) {
            val obj = map.getJSONObject(idx)
            tempMaps.add(ControllerRegisterTypeMap(obj))
        }

        val tempId = registerType.getString("id")
        val tempPresentTest = registerType.optJSONObject("peripheralPresentTest")
        // A null object from optJSONObject turns into a null test rather than an error.
        val tempControllerTest = parseTest(tempPresentTest)
        val tempALarmTest = registerType.optJSONObject("alarmPresentTest")
        val tempAlarmControllerTest = parseTest(tempALarmTest)
        val tempSpeedTest = registerType.optJSONObject("variableSpeedTest")
        val tempSpeedControllerTest = parseTest(tempSpeedTest)

        id = tempId
        maps = tempMaps
        presentTest = tempControllerTest
    }

    companion object {
        /**
         * Returns null for a null object; otherwise all four keys must exist. Integer.decode
         * accepts decimal, 0x or # hex and leading-zero octal, so "0x1F" becomes 31 and "010"
         * becomes 8.
         */
        fun parseTest(test: JSONObject?): ControllerTest? {
            test?.let {
                val dataType: String =
                    it.getString("dataType")
                val offset: Int =
                    it.getInt("offset")
                val testValue: Int =
                    Integer.decode(it.getString("testValue"))
                val successResultValue: Int =
                    Integer.decode(it.getString("successResultValue"))
                return ControllerTest(
                    dataType,
                    offset,
                    testValue,
                    successResultValue
                )
            }
            return null
        }
    }
}
