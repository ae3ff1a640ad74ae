/*
 * Turns one register's JSON value map into numeric bounds, display scaling, precision, units and a
 * value-to-name table. The init block parses everything into locals and assigns the fields at the
 * end, so a malformed namedValues entry throws a JSONException from the constructor.
 */
package com.dravalix.scs.scscommunicationsdk

import org.json.JSONObject

class ControllerRegisterMap(map: JSONObject) {
    val maxValue: Float
    val minValue: Float

    private val rawDisplayScale: Double?

    // Falls back to 1.0 when the display scale could not be parsed
    val displayScale: Double
        get() = rawDisplayScale ?: 1.0
    val precision: Double
    val units: String

    val namedValues: HashMap<Int, String>

    init {
        val tempDisplayScale = map.optString("displayScale")
        // optString gives an empty string for a missing key, which maps to 1.0; a present but
        // unparseable string such as "abc" yields null, which displayScale then reads as 1.0.
        val dblTempDisplayScale = if (tempDisplayScale != "")
            tempDisplayScale.toDoubleOrNull()
        else
            1.0

        val tempMinValue = map.optString("minValue")
        // A missing minValue or maxValue becomes 0.0f.
        val floatMinValue =
            if (tempMinValue != "")
                BinaryUtils.parseFloatOrInt(tempMinValue)
            else
                0.0f

        val tempMaxValue = map.optString("maxValue")
        val floatMaxValue =
            if (tempMaxValue != "")
                BinaryUtils.parseFloatOrInt(tempMaxValue)
            else
                0.0f

        // Each entry needs an int value and a string name; a repeated value keeps the last name
        // seen.
        val tempNamedValues = HashMap<Int, String>()
        val namedValuesJsonArray = map.optJSONArray("namedValues")
        namedValuesJsonArray?.let {
            for (idx in 0 until it.length()) {
                val obj = namedValuesJsonArray.getJSONObject(idx)
                val value = obj.getInt("value")
                val name = obj.getString("name")
                tempNamedValues[value] = name
            }
        }

        val tempPermissions = HashMap<Int, String>()
        val permissionsJsonArray = map.optJSONArray("permissions")
        permissionsJsonArray?.let {
            for (i in 0 until map.length()) {
                val key = i
                val value = permissionsJsonArray.optString(i)
                tempPermissions[key] = value
            }
        }

        val tempDefaultValue = map.optString("defaultValue")

        val tempOffset = map.optInt("offset")

        val tempUnits = map.optString("units")

        // precision is 1.0 when the key is absent.
        val tempPrecision = map.optDouble("precision", 1.0)

        maxValue = floatMaxValue
        minValue = floatMinValue
        rawDisplayScale = dblTempDisplayScale
        precision = tempPrecision
        units = tempUnits
        namedValues = tempNamedValues
    }
}
