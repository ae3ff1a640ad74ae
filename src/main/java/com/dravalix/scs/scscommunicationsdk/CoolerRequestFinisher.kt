/*
 * Advances one write beacon request on a CoolerSession, one state per call. The steps are an
 * initial read of the current beacon configuration, then advertising settings, beacon UUID, an
 * Eddystone check, Eddystone namespace and instance, and completion. Each branch records the next
 * state on the session's write request before sending, so the following call to processBeaconState
 * picks up the next step; the checks that skip steps call it again directly. The advertising step
 * reuses bytes from the session's beaconConfig buffer. The last step either hands the session back
 * to IdentifiersUpdateHandler or posts the completion status.
 */
package com.dravalix.scs.scscommunicationsdk

import java.nio.ByteBuffer
import java.util.UUID
import timber.log.Timber

/**
 * Steps a cooler session through the write beacon configuration flow, sending one command
 * per state, and resumes a saved update of cooler identifiers once the flow is complete.
 */
internal object CoolerRequestFinisher {
    fun processBeaconState(o: CoolerSession) {
        val writeInstance = ValueVariantFour.instance
        val writeNamespace = ValueVariantThree.instance
        val checkEddystone = ValueVariantTwo.instance
        val writeUuid = ValueVariantSix.instance
        val writeAdvertising = ValueVariantFive.instance
        val complete = ValueVariantSeven.instance

        // This check runs before the state dispatch and returns, so the flow stops here
        // after a completion is posted.
        if (o.pendingRequest == null) {
            o.requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
            o.postCompletion(false)
            return
        }

        // While a read request is active, a failed read falls back to the write request so the
        // flow continues. Any other read state is handed to handleReadBeaconConfiguration before
        // the write state is examined.
        if (o.activeRequest is ReadBeaconConfigurationRequestImpl) {
            if ((o.activeRequest as ReadBeaconConfigurationRequestImpl).requestState == FailedState.instance) {
                o.activeRequest = o.writeRequest()
            } else {
                o.handleReadBeaconConfiguration()
            }
        }

        // This cast fails unless currentRequest is a WriteBeaconConfigurationRequest by this
        // point.
        val state = (o.activeRequest as WriteBeaconConfigurationRequest).requestState
        // In the starting state, a fresh read request in state ReadBeaconStateA becomes the active
        // request and the write request moves to the advertising step. This makes the read run
        // before anything is written.
        if (state == ValueVariantOne.instance) {
            val authorisation = (o.activeRequest as WriteBeaconConfigurationRequest).authorisation
            val timeout = (o.activeRequest as WriteBeaconConfigurationRequest).timestamp
            SCSReadBeaconConfigurationRequestBuilder(authorisation, timeout, true, 0)
            val readBeaconConfigurationRequest = ReadBeaconConfigurationRequestImpl(
                0L,
                authorisation,
                0L,
                false,
                0,
                "ReadBeaconConfigurationRequest"
            )
            readBeaconConfigurationRequest.requestState = ReadBeaconConfigurationState.ReadBeaconStateA
            readBeaconConfigurationRequest.requestState = ReadBeaconConfigurationState.ReadBeaconStateA
            o.activeRequest = readBeaconConfigurationRequest
            (o.activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                ReadBeaconConfigurationState.ReadBeaconStateA
            o.writeRequest().requestState = writeAdvertising
            Timber.d("Write Beacon: about to read")
            o.handleReadBeaconConfiguration()
        } else if (state == writeAdvertising) {
            o.writeRequest().requestState = writeUuid
            val product = o.product
            // Protocol versions below the iBeacon auth version write no beacon values unless the
            // product is a monitor, and the flow jumps straight to completion.
            if (product.getProtocolVersion() < ProtocolConstants.PROTOCOL_VERSION_16_IBEACON_AUTH && product.getProductId() != ProductId.PRODUCT_ID_MONITOR) {
                Timber.d("Write Beacon: PV < 16 - no beacon values written")
                o.writeRequest().requestState = complete
                processBeaconState(o)
                return
            }
            Timber.d("Write Beacon: about to switch on and set adv_int and rotation")

            // Two extra bytes carry the low power advertising rate when the controller supports it
            val bArr: ByteArray
            val coolerFeatures = o.controllerDefinition?.features
            val extendedBeaconConfiguration =
                coolerFeatures?.containsKey("lowPowerAdvertisingRate") == true
            // The 10-byte form is chosen only when the controller's features include
            // lowPowerAdvertisingRate and the request has a lowPowerRotationInterval. The same two
            // checks guard the writes to bytes 8 and 9 below.
            if (extendedBeaconConfiguration && (o.writeRequest().beaconConfiguration.lowPowerRotationInterval != null)) {
                bArr = ByteArray(10)
            } else {
                bArr = ByteArray(8)
            }

            val advertisingConfigByte1 = o.beaconConfig[1]
            // Bit 0 is set in beaconConfig itself, so the session keeps the switched-on value.
            o.beaconConfig[1] = (advertisingConfigByte1.toInt() or 1).toByte()
            bArr[0] = o.beaconConfig[1]
            bArr[1] = o.beaconConfig[2]
            bArr[2] = o.beaconConfig[3]
            bArr[3] = o.beaconConfig[4]
            // Intervals are written little-endian: advertisingInterval 1000 (0x03E8) becomes E8
            // 03.
            bArr[4] = (o.writeRequest().beaconConfiguration.advertisingInterval and 255).toByte()
            bArr[5] =
                (o.writeRequest().beaconConfiguration.advertisingInterval shr 8 and 255).toByte()
            bArr[6] = (o.writeRequest().beaconConfiguration.rotationInterval and 255).toByte()
            bArr[7] = (o.writeRequest().beaconConfiguration.rotationInterval shr 8 and 255).toByte()

            val lowPower16 = o.writeRequest().beaconConfiguration.lowPowerRotationInterval
            if (o.controllerDefinition?.features?.containsKey("lowPowerAdvertisingRate") == true) {
                if (lowPower16 != null) {
                    bArr[8] = (lowPower16 and 255).toByte()
                    bArr[9] = (lowPower16 shr 8 and 255).toByte()
                }
            }

            // This step sends command code 72; the UUID, namespace and instance steps use 73, 75
            // and 76.
            o.sendCommand(bArr, 72)
        } else if (state == writeUuid) {
            o.writeRequest().requestState = checkEddystone
            Timber.d("Write Beacon: about to write beacon_uuid")
            val executor = BinaryUtils.executor
            val uuid = UUID.fromString(o.writeRequest().beaconConfiguration.beaconUuid)
            // ByteBuffer is big-endian by default, so the 16 bytes follow the UUID's textual
            // order. UUID.fromString throws on a malformed beaconUuid.
            val uuid_bytes = ByteBuffer.wrap(ByteArray(16)).also {
                it.putLong(uuid.mostSignificantBits)
                it.putLong(uuid.leastSignificantBits)
            }.array()
            o.sendCommand(uuid_bytes, 73)
        } else if (state == checkEddystone) {
            val product2 = o.product
            // Click products and protocol versions below the Eddystone version skip the namespace
            // and instance writes.
            if (product2.getProductId() == ProductId.PRODUCT_ID_CLICK || product2.getProtocolVersion() < ProtocolConstants.PROTOCOL_VERSION_20_EDDYSTONE) {
                (o.activeRequest as WriteBeaconConfigurationRequest).requestState = complete
            } else {
                (o.activeRequest as WriteBeaconConfigurationRequest).requestState = writeNamespace
            }
            processBeaconState(o)
        } else if (state == writeNamespace) {
            o.writeRequest().requestState = writeInstance
            val executor2 = BinaryUtils.executor
            val uuid_bytes = UUID.fromString(o.writeRequest().beaconConfiguration.beaconUuid).let { uuid ->
                ByteBuffer.wrap(ByteArray(16)).also {
                    it.putLong(uuid.mostSignificantBits)
                    it.putLong(uuid.leastSignificantBits)
                }.array()
            }
            // The namespace is 10 bytes: the UUID's first four bytes and its last six.
            val abbreviatedBytes = listOf(0, 1, 2, 3, 10, 11, 12, 13, 14, 15)
                .map { uuid_bytes[it] }
                .toByteArray()

            Timber.d("Write Beacon: about to write eddystone namespace")
            o.sendCommand(abbreviatedBytes, 75)
        } else if (state == writeInstance) {
            o.writeRequest().requestState = complete
            val writeBeaconParams = o.writeRequest().beaconConfiguration
            // A major or minor of 0 in the request falls back to the session's current value.
            val realCmajor: Int = if (writeBeaconParams.beaconMajor == 0) {
                o.beaconMajor
            } else {
                o.writeRequest().beaconConfiguration.beaconMajor
            }
            val realCminor: Int = if (writeBeaconParams.beaconMinor == 0) {
                o.beaconMinor
            } else {
                o.writeRequest().beaconConfiguration.beaconMinor
            }
            // Major and minor are written big-endian after two zero bytes, so major 0x1234 gives
            // 12 34.
            val b2 = (realCmajor shr 8 and 255).toByte()
            val b3 = (realCmajor and 255).toByte()
            val b4 = (realCminor shr 8 and 255).toByte()
            val b5 = (realCminor and 255).toByte()
            val abbreviatedBytes = byteArrayOf(0, 0, b2, b3, b4, b5)
            Timber.d("Write Beacon: about to write eddystone instance")
            o.sendCommand(abbreviatedBytes, 76)
        } else if (state == complete) {
            val savedRequest = o.savedIdentifiersRequest
            // A saved identifiers update waiting in ControllerIdWriteState becomes the active
            // request and resumes. Otherwise the beacon update is reported complete.
            if (savedRequest != null && savedRequest.requestState == ControllerIdWriteState) {
                o.activeRequest = savedRequest
                Timber.d("Write Beacon: about to resume update cooler identifiers")
                IdentifiersUpdateHandler.handle(o, true)
            } else {
                o.requestStatus = SCSRequestStatus.UPDATE_BEACON_SETTINGS_COMPLETE
                o.postCompletion(false)
            }
        }
    }

}
