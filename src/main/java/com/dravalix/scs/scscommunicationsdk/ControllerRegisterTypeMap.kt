/*
 * Parses one field of a register type map: its offset plus, depending on dataType, either bitmask
 * entries or list values with titles. Titles are localized by looking up the device's current
 * language code, falling back to the "en" text and then to an empty string. Only offset, bitmasks
 * and listValues are kept after construction.
 */
package com.dravalix.scs.scscommunicationsdk

import org.json.JSONObject
import java.util.Locale

class ControllerRegisterTypeMap(registerTypeMap: JSONObject) {
    private val offset: Int
    val bitmasks: ArrayList<ControllerBitmask> = arrayListOf()
    private val listValues: ArrayList<ControllerRegisterListValue> = arrayListOf()

    fun getListValues(): ArrayList<ControllerRegisterListValue> = listValues

    fun getOffset(): Int = offset

    init {
        // getJSONObject throws when title is missing, as do the getString and getInt calls below
        // for read, write, length, offset and dataType.
        val title: JSONObject = registerTypeMap.getJSONObject("title")
        // With language "de" and title {"en": "Speed"} the result is "Speed"; with neither key
        // present it is an empty string.
        val localizedTitle = title?.let {
            it.optString(
                Locale.getDefault().language,
                it.optString("en")
            )
        }

        val isErrorStatus = registerTypeMap.optString("isErrorStatus")

        val read = registerTypeMap.getString("read")

        val write = registerTypeMap.getString("write")

        val length = registerTypeMap.getInt("length")

        offset = registerTypeMap.getInt("offset")

        val dataType = registerTypeMap.getString("dataType")

        // Any dataType other than "bitmask" or "list" leaves both collections empty.
        when (dataType) {
            "bitmask" -> {
                val bms = registerTypeMap.optJSONArray("bitmask")
                bms?.let {
                    for (idx in 0 until it.length()) {
                        val bitMaskJson = bms.getJSONObject(idx)
                        val bm = bitMaskJson.getString("mask")

                        val jsonTitle: JSONObject? = bitMaskJson.getJSONObject("title")
                        val t: String =
                            jsonTitle?.let { tt ->
                                tt.optString(
                                    Locale.getDefault().language,
                                    tt.optString("en")
                                ) }
                                ?: ""

                        val newBitmask = ControllerBitmask(bm, t)
                        bitmasks.add(newBitmask)
                    }
                }
            }
            "list" -> {
                val listJsonArray = registerTypeMap.optJSONArray("list")
                listJsonArray?.let {
                    // Each list item needs an int value and a title object; values keep the
                    // array's order, duplicates included.
                    for (idx in 0 until it.length()) {
                        val obj = it.getJSONObject(idx)
                        val value = obj.getInt("value")
                        val title: JSONObject = obj.getJSONObject("title")

                        val t = title?.let { tt ->
                            tt.optString(
                                Locale.getDefault().language,
                                tt.optString("en")
                            )
                        } ?: ""

                        val listValue = ControllerRegisterListValue(value, t)
                        listValues.add(listValue)
                    }
                }
            }
        }
    }
}
