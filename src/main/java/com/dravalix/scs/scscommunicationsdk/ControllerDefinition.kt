/*
 * Builds lookup maps from one controller definition JSON object: register types, the registers
 * that pass the version, variant and optional hardware filters, features, beacon parameters and
 * store-hours groups. Types are read first so each register can be given its type by id. Registers
 * are read before the store-hours groups, which refer to registers by key.
 */
package com.dravalix.scs.scscommunicationsdk

import org.json.JSONObject

/**
 * A controller definition (the "controllerDefinition" object of the product's definition asset):
 * its register types, the registers that apply to this controller, its features, beacon
 * parameters and store-hours register groups. A register may name the software versions
 * (`minSoftwareVersion`, `maxSoftwareVersion`), variants and, when [hardwareFilterEnabled],
 * hardware ids it applies to; the others are left out.
 */
class ControllerDefinition(
    json: JSONObject,
    softwareVersion: Int,
    hardwareId: Int,
    variant: Int,
    hardwareFilterEnabled: Boolean
) {
    val typeDefinitions = HashMap<String, ControllerRegisterType>()
    val registers = HashMap<String, ControllerRegister>()
    val features = HashMap<String, Any>()
    val beaconParameters = HashMap<String, Any>()
    val storeHours = HashMap<String, DependencyHolder>()

    init {
        val types = json.optJSONArray("types")
        if (types != null) {
            for (i in 0 until types.length()) {
                val type = ControllerRegisterType(types.getJSONObject(i))
                typeDefinitions[type.getId()] = type
            }
        }
        // Unlike the other sections, "registers" is required: getJSONArray throws if it is absent.
        val registerArray = json.getJSONArray("registers")
        for (i in 0 until registerArray.length()) {
            val reg = registerArray.getJSONObject(i)
            // A missing min or max bound defaults to an Int extreme, so it never excludes
            // anything; e.g. softwareVersion 5 with minSoftwareVersion 6 is skipped.
            if (softwareVersion < reg.optInt("minSoftwareVersion", Int.MIN_VALUE) ||
                softwareVersion > reg.optInt("maxSoftwareVersion", Int.MAX_VALUE) ||
                !listed(reg, "variants", variant) ||
                (hardwareFilterEnabled && !listed(reg, "hardwareIds", hardwareId))
            ) {
                continue
            }
            // A type id that matches no entry in typeDefinitions gives the register a null type
            // instead of failing.
            val register = ControllerRegister(reg, typeDefinitions[reg.optString("type")])
            // A later register with the same key replaces an earlier one.
            registers[register.key] = register
        }
        json.optJSONObject("features")?.let { copy(it, features) }
        json.optJSONObject("beaconParameters")?.let { copy(it, beaconParameters) }
        val groups = json.optJSONObject("storeHours")
        if (groups != null) {
            for (name in groups.keys()) {
                val group = groups.getJSONObject(name)
                storeHours[name] = DependencyHolder().apply {
                    // A key that names no kept register, including one removed by the filters,
                    // leaves that dependency null.
                    firstDependency = registers[group.optString("first")]
                    secondDependency = registers[group.optString("second")]
                    thirdDependency = registers[group.optString("third")]
                    fourthDependency = registers[group.optString("fourth")]
                }
            }
        }
    }

    private fun listed(reg: JSONObject, name: String, value: Int): Boolean {
        // A register without this list applies to every value, but an empty list matches none.
        val list = reg.optJSONArray(name) ?: return true
        return (0 until list.length()).any { list.optInt(it) == value }
    }

    private fun copy(from: JSONObject, to: HashMap<String, Any>) {
        for (name in from.keys()) {
            to[name] = from.get(name)
        }
    }
}
