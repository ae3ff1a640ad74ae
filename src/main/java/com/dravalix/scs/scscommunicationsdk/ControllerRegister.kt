package com.dravalix.scs.scscommunicationsdk

import java.util.Locale
import org.json.JSONObject

/**
 * One register of a controller definition: its key, localised title, diagnostic address, the
 * value maps that give its range, units and named values, and its type (a type definition of the
 * same file). A register the bottler's settings name is marked [active]; [enabled] says whether
 * it may be written.
 */
open class ControllerRegister(json: JSONObject, val typeDefinition: ControllerRegisterType?) {
    val key: String = json.getString("id")
    /**
     * A localised title takes the device language, then "en", then an empty string; a plain string
     * title is used as is, and with no title the key is used.
     */
    val title: String = json.optJSONObject("title")?.let {
        it.optString(Locale.getDefault().language, it.optString("en"))
    } ?: json.optString("title", key)
    /**
     * Integer.decode also takes hex and octal: "0x10" gives 16, "010" gives 8. A missing address
     * gives 0.
     */
    val address: Int = json.optString("address").let { if (it.isEmpty()) 0 else Integer.decode(it) }
    val fwAction: String = json.optString("fwAction")
    val maps = ArrayList<ControllerRegisterMap>()
    var enabled = false
    var active = false

    init {
        val mapArray = json.optJSONArray("map")
        if (mapArray != null) {
            for (i in 0 until mapArray.length()) {
                maps.add(ControllerRegisterMap(mapArray.getJSONObject(i)))
            }
        }
    }

    override fun toString(): String = "ControllerRegister(key=$key, title=$title, address=$address)"
}
