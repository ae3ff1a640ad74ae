package com.dravalix.scs.scscommunicationsdk

/**
 * Specific implementation of Response for reading Peripheral DataItems
 */
internal class PeripheralResponse
    internal constructor(register: ControllerRegister) :
    DataItemResponseImpl(register) {

    /**
     * See if the Peripheral is present
     *
     * @return true is the peripheral is present, otherwise false
     */
    fun isPeripheralPresent() : Boolean {
        // Throws if the register has no type.
        val registerType = register.registerType!!

        val peripheralPresentTest = registerType.peripheralPresentTest
        if (peripheralPresentTest != null) {
            when (peripheralPresentTest.dataType) {
                "bitmask" -> {
                    // Byte offset is twice the test offset
                    val byteOffset = 2 * peripheralPresentTest.offset
                    // Skips a 4-byte prefix before indexing; rawBytes must be non-null and longer
                    // than 4 + byteOffset.
                    val lastRequest: ByteArray = rawBytes!!.copyOfRange(4, rawBytes!!.size)
                    val readValue = lastRequest[byteOffset].toInt()
                    val testValue = peripheralPresentTest.testValue
                    // Masks the byte; for example read 0x05 with test 0x04 gives 4, compared with
                    // successResultValue.
                    val testResult: Int = (readValue and testValue)

                    // Check to see if expected reading matches what was read
                    return (testResult == peripheralPresentTest.successResultValue)
                }
            }
        }

        // Also the result when no test is defined or the data type is not "bitmask".
        return false
    }

}
