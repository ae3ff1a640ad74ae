/*
 * Checks a command frame's payload against its type definition's present test: the result is true
 * only for a bitmask test with a payload whose masked byte equals the expected result.
 */
package com.dravalix.scs.scscommunicationsdk

class BitmaskRequest : CommandFrame {
    constructor (register : ControllerRegister):super(register)
    constructor (register : ControllerRegister, variant : Int):super(register)

    fun matchesBitmask(): Boolean {
        info.typeDefinition?.presentTest?.let {
            if (it.dataType == "bitmask" && payload != null) {
                // register values start after the 4-byte header
                val values = payload!!.copyOfRange(4, payload!!.size)
                // Reads the signed byte at index offset*2 after the header. For example, offset 1
                // reads payload[6]; with testValue 0x04, a byte of 0x05 gives 4.
                return ((values[it.offset * 2].toString().toInt() and it.testValue) == it.successResultValue)
            }
        }
        return false
    }
}
