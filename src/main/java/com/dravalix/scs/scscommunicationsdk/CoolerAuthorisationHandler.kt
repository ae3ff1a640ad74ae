/*
 * Runs a cooler controller's login and setup as a state machine, one step per call to
 * handleAuthorisationState, chosen by the session's authState. Most steps start a write or read on
 * a characteristic and set the next state first, so the following call handles that operation's
 * result and checks lastOpSucceeded before going on. The steps answer the controller's challenge,
 * check product details and protocol version, and may run a key exchange into CryptoHelper's
 * shared scratchLongs and key. They then confirm the controller id, may rename a default-named
 * controller, and load capabilities through getCapabilities, which builds peripherals, parameters
 * and commands and hands over to the request state machine. openControllerDefinitionReader picks
 * the asset definition file that matches the product id and revision.
 */
package com.dravalix.scs.scscommunicationsdk

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.SignatureException
import java.security.cert.CertificateException
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.NoWhenBranchMatchedException
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds no state of its own: everything it reads or changes lives on the CoolerSession passed in,
 * plus CryptoHelper's shared scratchLongs, key and AES setup.
 */
internal object CoolerAuthorisationHandler {

    /**
     * Each branch handles one AuthState. It usually stores the next state before starting I/O, so
     * the next call lands in the branch that handles that I/O's result. Branches with nothing to
     * wait for (non-secure sessions, ControllerIdRequestState, ReadCapabilitiesState) call this
     * method again directly. A failed step calls reportError and sometimes also
     * postCompletion(true).
     */
    fun handleAuthorisationState(internal: CoolerSession) {
        // First step: sends the bottler id and first pin part to the request characteristic.
        if (internal.authState == AuthState.EnableDiagnosticNotificationState) {
            Timber.d(
                "authorisationStateHandler: EnableDiagnosticNotification %s",
                internal.controllerId
            )
            // Set the next auth state.
            internal.authState = AuthState.RequestAuthState
            // Locking the session keeps writePending, the characteristic value and submitWrite
            // together against other code that also synchronizes on the session object.
            synchronized(internal) {
                try {
                    // Characters at index 13 to 15 of the controller id are parsed as a decimal
                    // number; for example "042" gives 42. An id shorter than 16 characters, or
                    // non-digit characters there, throws and lands in the catch below.
                    val bottlerId = internal.controllerId.substring(13, 16).toInt()
                    // Only the first pin part is used. A non-numeric part throws
                    // NumberFormatException into the catch below.
                    var pin: Int? = null
                    internal.activeRequest?.authorisation?.pinParts?.firstOrNull()?.let {
                        pin = it.toInt()
                    }
                    // Nothing is written unless a first pin part is present.
                    if (pin != null) {
                        // 11-byte packet: byte 0 is 1, bytes 3 and 4 hold the bottler id
                        // little-endian, and byte 7 holds the pin's low 8 bits. Example: bottler
                        // 300 (0x012C) gives bytes 0x2C, 0x01, and pin 5 gives 5; a pin of 300
                        // would also become 0x2C, because toByte keeps only the low byte.
                        val destinationData = byteArrayOf(
                            1, 0, 0, (bottlerId and 0xff).toByte(), (bottlerId shr 8 and 0xff).toByte(),
                            1, 0, pin!!.toByte(), 0, 7, 0
                        )
                        // Marked pending before the write is submitted, so the flag is already set
                        // when submitWrite runs.
                        internal.writePending = true

                        // The payload goes onto the characteristic before submitWrite. If
                        // requestCharacteristic is null, neither line does anything and no write
                        // happens.
                        internal.requestCharacteristic?.value = destinationData
                        internal.requestCharacteristic?.let {
                            internal.submitWrite(it, false, 0)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in building or sending the packet ends up here. The log shows
                    // whether a missing active request was the cause, and the request is then
                    // ended.
                    Timber.e(
                        "writeBottlerAndApplicationId FAIL.  activeRequest is null: %s",
                        internal.activeRequest == null
                    )
                    // Ends the request with postCompletion(true), as the other abandoned paths in
                    // this object do.
                    internal.postCompletion(true)
                }
            }
        } else if (internal.authState == AuthState.RequestAuthState) {
            // Runs once the bottler/pin write has finished.
            Timber.d("authorisationStateHandler: RequestAuth %s", internal.controllerId)
            // Enable diagnostic notification write has completed
            if (!internal.lastOpSucceeded) {
                // A failed write is reported, but postCompletion is not called on this path.
                val errText =
                    internal.contextRef.get()?.getString(R.string.scsc_auth_request_write_error)
                        ?: ""
                internal.reportError(SCSException(errText, 0))
                return
            }
            // Progress step 5 of the login sequence; later steps post 6, 7 and 8.
            internal.postCoolerProgress(
                SCSCoolerEventTypes.AUTH_REQUEST_SUCCESS,
                internal.contextRef.get()
                    ?.getString(R.string.scsc_write_auth_request_success) ?: "", 5, 0, 0
            )

            // Read the RequestAuth reply
            internal.authState = AuthState.RequestAuthResponseState
            // Read the Response characteristic
            internal.readCharacteristic(internal.responseCharacteristic, false, 500)
        } else if (internal.authState == AuthState.RequestAuthResponseState) {
            // Handles the read of the controller's reply to the auth request. Byte 1 of the reply
            // is the auth mode, and bytes 2 to 5 are a 4-byte challenge.
            Timber.d(
                "authorisationStateHandler: RequestAuthResponse %s",
                internal.controllerId
            )
            // RequestAuth write has completed
            if (!internal.lastOpSucceeded) {
                // The response read failed; the error is reported without ending the request.
                val errText = internal.contextRef.get()
                    ?.getString(R.string.scsc_read_auth_response_characteristic_error) ?: ""
                internal.reportError(SCSException(errText, 0))
                return
            }
            // Reads the bytes the completed read left on the response characteristic.
            val requestAuthReply = internal.responseCharacteristic?.value
            // A missing or empty reply cannot give a mode or challenge, so the request is reported
            // and ended here.
            if (requestAuthReply == null || requestAuthReply.isEmpty()) {
                val errText =
                    internal.contextRef.get()?.getString(R.string.scsc_authorisation_request_error)
                        ?: ""
                internal.reportError(SCSException(errText, 0))
                internal.postCompletion(true)
                return
            }

            // Read the auth mode to use
            internal.authMode = requestAuthReply[1]
            // AttemptAuth packet: byte 0 is 2, bytes 1 to 4 are the answer to the challenge
            // (filled in by the mode branch below), and bytes 5 to 8 are the fixed trailer. Bytes
            // a branch does not fill stay zero.
            val authoriseCmdData = ByteArray(9)
            authoriseCmdData[0] = 2
            // The mode read from reply byte 1 picks how the 4-byte answer is derived. Every mode
            // reads reply bytes 2 to 5, so the reply must hold at least 6 bytes.
            when (internal.authMode) {
                // Mode 0 sends the challenge back unchanged: reply[2..5] goes into packet[1..4].
                0.toByte() -> for (i in 2..5) {
                    // Copy the 32-bit code to a new buffer
                    authoriseCmdData[i - 1] = requestAuthReply[i]
                }

                // Mode 1 answers with the inverted checksum of the four challenge bytes. The
                // checksum object is reset first so earlier data does not leak into it.
                1.toByte() -> {
                    internal.crc.reset()
                    // Covers exactly reply[2] to reply[5] (offset 2, length 4).
                    internal.crc.update(requestAuthReply, 2, 4)
                    // The checksum value comes back as a Long.
                    val code = internal.crc.value
                    // Invert the result of the CRC and order bytes for writing as little-endian
                    val truncatedCode = code.inv().and(0xFFFFFFFFL)
                    // Least significant byte first; each shift moves the next byte down into the
                    // low 8 bits.
                    authoriseCmdData[1] = truncatedCode.and(0xFF).toByte()
                    authoriseCmdData[2] = (truncatedCode shr 8).and(0xFF).toByte()
                    authoriseCmdData[3] = (truncatedCode shr 16).and(0xFF).toByte()
                    authoriseCmdData[4] = (truncatedCode shr 24).and(0xFF).toByte()
                }

                // Mode 2 uses RC4 twice. First the loaded seed bytes are encrypted under
                // themselves to give the session key. That key then encrypts the four challenge
                // bytes, and the first four output bytes are the answer. If anything in this
                // branch throws, bytes 1 to 4 stay zero and the packet is still written below.
                2.toByte() -> try {
                    val rC4 = Cipher.getInstance("RC4")
                    // Requires the session to be a CoolerImpl; a different type throws
                    // ClassCastException, which is swallowed by this branch's catch.
                    val seed = (internal as CoolerImpl).decoder.loadItemA(internal.contextRef.get())
                    // Each loaded value becomes one character in a 32-character buffer. A seed
                    // longer than 32 items throws here.
                    val seedStr = CharArray(32)
                    for (i in seed.indices) seedStr[i] = seed[i].toChar()
                    val seedString = String(seedStr)
                    // The 32-character text is read as hex, so a fully filled buffer gives 16 key
                    // bytes.
                    val sdkv3Code = BinaryUtils.hexToBytes(seedString)
                    rC4.init(Cipher.ENCRYPT_MODE, SecretKeySpec(sdkv3Code, internal.keyAlgorithm))
                    // Kept on the session as sessionKey; it then keys the second cipher init just
                    // below.
                    internal.sessionKey = rC4.update(sdkv3Code)
                    rC4.init(
                        Cipher.ENCRYPT_MODE,
                        SecretKeySpec(internal.sessionKey, internal.keyAlgorithm)
                    )
                    // RC4 is a stream cipher, so 4 input bytes give 4 output bytes, and those are
                    // copied into packet[1..4].
                    val result = rC4.update(
                        byteArrayOf(
                            requestAuthReply[2],
                            requestAuthReply[3],
                            requestAuthReply[4],
                            requestAuthReply[5]
                        )
                    )
                    authoriseCmdData[1] = result[0]
                    authoriseCmdData[2] = result[1]
                    authoriseCmdData[3] = result[2]
                    authoriseCmdData[4] = result[3]
                } catch (e: Exception) { }

                // Mode 3 is only allowed on a secure channel; otherwise the request is reported
                // and ended.
                3.toByte() -> try {
                    if (!(internal as CoolerImpl).isSecureChannel) {
                        val errText =
                            internal.contextRef.get()?.getString(R.string.scsc_authorisation_request_error)
                                ?: ""
                        internal.reportError(SCSException(errText, 0))
                        internal.postCompletion(true)
                    } else {
                        // Copies the four challenge bytes reply[2..5].
                        val codeData = ByteArray(4)
                        for (i in 0..3)
                            codeData[i] = requestAuthReply[i + 2]

                        // The 16-byte IV repeats the 4-byte challenge four times: c0 c1 c2 c3 c0
                        // c1 c2 c3 and so on, using i % 4.
                        val expandedAuthCode = ByteArray(16)
                        for (i in expandedAuthCode.indices) {
                            expandedAuthCode[i] = codeData[i % codeData.size]
                        }

                        val authorisation = internal.activeRequest?.authorisation
                        // With no active authorisation, an empty char array is used, so the hex
                        // key is built from an empty string.
                        val secretKey = authorisation?.secretChars ?: CharArray(0)

                        // Sets CryptoHelper's shared AES key and IV; later CryptoHelper calls
                        // depend on this setup.
                        CryptoHelper.setKeyAndIv(
                            BinaryUtils.hexToBytes(String(secretKey)),
                            expandedAuthCode
                        )
                        // Only the first four bytes of the AES output are used. A null result
                        // leaves packet[1..4] at zero.
                        val encryptedResult = CryptoHelper.encryptAes(codeData)
                        if (encryptedResult != null) {
                            authoriseCmdData[1] = encryptedResult[0]
                            authoriseCmdData[2] = encryptedResult[1]
                            authoriseCmdData[3] = encryptedResult[2]
                            authoriseCmdData[4] = encryptedResult[3]
                        }
                    }
                } catch (e: Exception) { }

                else -> {
                    // Any mode other than 0 to 3 is reported as an authorisation error and the
                    // request is ended.
                    val errText =
                        internal.contextRef.get()?.getString(R.string.scsc_authorisation_request_error)
                            ?: ""
                    internal.reportError(SCSException(errText, 0))
                    internal.postCompletion(true)
                }
            }
            // Fixed trailer bytes 9, 0, 10, 0 complete the 9-byte packet.
            authoriseCmdData[5] = 9
            authoriseCmdData[6] = 0
            authoriseCmdData[7] = 10
            authoriseCmdData[8] = 0

            // Write the AttemptAuth command to RequestCharacteristic
            internal.authState = AuthState.AttemptAuthState
            // The AttemptAuth packet is written; its completion is handled in the AttemptAuthState
            // branch.
            internal.requestCharacteristic?.value = authoriseCmdData
            internal.requestCharacteristic?.let {
                internal.submitWrite(it, false, 0)
            }
        } else if (internal.authState == AuthState.AttemptAuthState) {
            // Runs when the AttemptAuth write has finished.
            Timber.d("authorisationStateHandler: AttemptAuth %s", internal.controllerId)
            // AttemptAuth Write has completed
            if (!internal.lastOpSucceeded) {
                // The error is reported but the request is not ended on this path.
                val errText =
                    internal.contextRef.get()?.getString(R.string.scsc_auth_write_error) ?: ""
                internal.reportError(SCSException(errText, 0))
                return
            }
            // Progress step 6.
            internal.postCoolerProgress(
                SCSCoolerEventTypes.LOGIN_SUCCESS,
                internal.contextRef.get()?.getString(R.string.scsc_write_login_success) ?: "", 6, 0, 0
            )

            // Read the response packet
            internal.authState = AuthState.AttemptAuthResponseState
            // Read the response characteristic
            internal.readCharacteristic(internal.responseCharacteristic, false, 500)
        } else if (internal.authState == AuthState.AttemptAuthResponseState) {
            // Handles the controller's reply to AttemptAuth, which also carries the product
            // details.
            Timber.d(
                "authorisationStateHandler: AttemptAuthResponse %s",
                internal.controllerId
            )
            // The state is reset to the first step before any check, so every early return below
            // leaves the session ready to start login again from the beginning.
            internal.authState = AuthState.EnableDiagnosticNotificationState
            if (internal.lastOpSucceeded) {
                Timber.d("handleAttemptAuthResponse")
                // Reads the reply bytes from the response characteristic.
                val reply = internal.responseCharacteristic?.value
                // The reply is accepted only if it has at least 11 bytes, byte 0 is 2 (the
                // AttemptAuth command byte), and the little-endian 16-bit value at bytes 3 and 4
                // is 0. For example, bytes 3 and 4 of 0x01, 0x00 read as 1 and fail.
                if (reply == null
                    || reply.size < 11
                    || reply[0] != 2.toByte()
                    || BinaryUtils.readUInt16LE(
                        reply, 3
                    ) != 0
                ) {
                    // The request is reported and ended; the state was already reset above.
                    val errText = internal.contextRef.get()
                        ?.getString(R.string.scsc_authorisation_attempt_error) ?: ""
                    internal.reportError(SCSException(errText, 0))
                    internal.postCompletion(true)
                    Timber.d("handleAttemptAuthResponse:Fail_A")
                    return
                }

                // Progress step 7: authorisation accepted.
                internal.postCoolerProgress(
                    SCSCoolerEventTypes.AUTHORISATION_SUCCESS, internal.contextRef.get()
                        ?.getString(R.string.scsc_authorisation_success) ?: "", 7, 0, 0
                )

                //
                // Parse the oemdata to get the productInfo
                //
                Timber.d("getproductDetails: " + BinaryUtils.bytesToAsciiString(reply) + " ")
                // The whole reply is passed to SCSProduct, which derives the id, revision,
                // protocol and software versions used below.
                internal.product = SCSProduct(
                    reply,
                    (internal as CoolerImpl).isRetryOnFailure,
                    internal.isLoggingEnabled,
                    internal.hasFirmwareUpdate
                )
                // Posts the parsed product details as a progress event with no step number.
                internal.postCoolerProgress(
                    SCSCoolerEventTypes.GOT_PRODUCT_DETAILS, String.format(
                        "Cooler: %s productID: %s, productRev: %s, protocolVersion; %s, controllerCodeRevision: %s",
                        internal.controllerId,
                        internal.product.getProductId(),
                        internal.product.getProductRevision(),
                        internal.product.getProtocolVersion(),
                        internal.product.getSoftwareVersion()
                    ), 0, 0, 0
                )
                // Checks that the protocol version is supported for each product. A product id not
                // listed here throws NoWhenBranchMatchedException out of this method.
                when (internal.product.getProductId()) {
                    // SCS and AT accept three cases: the recognised range, versions 64 and 65, and
                    // the single PROTOCOL_VERSION_80_LANCER_CLICK value.
                    ProductId.PRODUCT_ID_SCS, ProductId.PRODUCT_ID_AT -> {
                        val pv = internal.product.getProtocolVersion()
                        // For example, a version of 64 passes whatever the recognised range is. A
                        // version outside all three cases reaches the error below.
                        if (!(pv in ProtocolConstants.OLDEST_RECOGNISED_PROTOCOL_VERSION..ProtocolConstants.LATEST_RECOGNISED_SCS_PROTOCOL_VERSION) && !(pv in 64..65) && pv != ProtocolConstants.PROTOCOL_VERSION_80_LANCER_CLICK) {
                            // error: unsupported protocol version
                            val errText = internal.contextRef.get()
                                ?.getString(R.string.scsc_protocol_version) ?: ""
                            val protocolVersion = internal.product.getProtocolVersion()
                            val errRecognised =
                                internal.contextRef.get()
                                    ?.getString(R.string.scsc_is_not_recognised_please_update)
                                    ?: ""

                            // The message reads as the first resource string, the version number,
                            // then the "please update" string, separated by spaces.
                            val exceptionText =
                                String.format("%s %s %s", errText, protocolVersion, errRecognised)
                            internal.reportError(
                                SCSException(
                                    exceptionText, 0
                                )
                            )
                            // An unsupported version ends the request, so product setup stops
                            // here.
                            internal.postCompletion(true)
                            return
                        }
                    }

                    // These three products only accept versions inside the recognised range, with
                    // both ends included.
                    ProductId.PRODUCT_DIET_CHAMPION, ProductId.PRODUCT_ID_CHAMPION, ProductId.PRODUCT_ID_CLICK -> {
                        val pv = internal.product.getProtocolVersion()
                        // The same inclusive range check, written with in.
                        if (!(pv in ProtocolConstants.OLDEST_RECOGNISED_PROTOCOL_VERSION..ProtocolConstants.LATEST_RECOGNISED_SCS_PROTOCOL_VERSION)) {
                            // error: unsupported protocol version
                            val errText = internal.contextRef.get()
                                ?.getString(R.string.scsc_protocol_version) ?: ""
                            val protocolVersion = internal.product.getProtocolVersion()
                            val errRecognised =
                                internal.contextRef.get()
                                    ?.getString(R.string.scsc_is_not_recognised_please_update)
                                    ?: ""

                            val exceptionText =
                                String.format("%s %s %s", errText, protocolVersion, errRecognised)
                            internal.reportError(
                                SCSException(
                                    exceptionText, 0
                                )
                            )
                            internal.postCompletion(true)
                            return
                        }
                    }

                    // Classic SCS has only an upper limit: any version up to 65 passes, including
                    // 0.
                    ProductId.PRODUCT_ID_CLASSIC_SCS -> {
                        val pv = internal.product.getProtocolVersion()
                        if (pv > 65) {
                            // error: unsupported protocol version
                            val errText = internal.contextRef.get()
                                ?.getString(R.string.scsc_protocol_version) ?: ""
                            val protocolVersion = internal.product.getProtocolVersion()
                            val errRecognised =
                                internal.contextRef.get()
                                    ?.getString(R.string.scsc_is_not_recognised_please_update)
                                    ?: ""

                            val exceptionText =
                                String.format("%s %s %s", errText, protocolVersion, errRecognised)
                            internal.reportError(
                                SCSException(
                                    exceptionText, 0
                                )
                            )
                            internal.postCompletion(true)
                            return
                        }
                    }

                    // The Click Lancer sample revision is checked only against the Lancer Click
                    // upper limit. All other Click Lancer revisions must be inside the recognised
                    // SCS range.
                    ProductId.PRODUCT_ID_CLICK_LANCER -> if (internal.product.getProductRevision() == ProductRevision.PRODUCT_REVISION_CLICK_LANCER_SAMPLE) {
                        val pv = internal.product.getProtocolVersion()
                        // No lower limit applies to the sample revision.
                        if (pv > ProtocolConstants.LATEST_LANCER_CLICK_PROTOCOL_VERSION) {
                            val errText = internal.contextRef.get()
                                ?.getString(R.string.scsc_protocol_version) ?: ""
                            val protocolVersion = internal.product.getProtocolVersion()
                            val errRecognised =
                                internal.contextRef.get()
                                    ?.getString(R.string.scsc_is_not_recognised_please_update)
                                    ?: ""

                            // error: unsupported protocol version

                            val exceptionText =
                                String.format("%s %s %s", errText, protocolVersion, errRecognised)
                            internal.reportError(
                                SCSException(
                                    exceptionText, 0
                                )
                            )
                            internal.postCompletion(true)
                            return
                        }
                    } else {
                        // The same inclusive range check as above, written as two comparisons.
                        val pv = internal.product.getProtocolVersion()
                        if (pv < ProtocolConstants.OLDEST_RECOGNISED_PROTOCOL_VERSION || pv > ProtocolConstants.LATEST_RECOGNISED_SCS_PROTOCOL_VERSION) {
                            val errText = internal.contextRef.get()
                                ?.getString(R.string.scsc_protocol_version) ?: ""
                            val protocolVersion = internal.product.getProtocolVersion()
                            val errRecognised =
                                internal.contextRef.get()
                                    ?.getString(R.string.scsc_is_not_recognised_please_update)
                                    ?: ""

                            // error: unsupported protocol version

                            val exceptionText =
                                String.format("%s %s %s", errText, protocolVersion, errRecognised)
                            internal.reportError(
                                SCSException(
                                    exceptionText, 0
                                )
                            )
                            internal.postCompletion(true)
                            return
                        }
                    }

                    // Diet Classic SCS uses the recognised range, with both ends included.
                    ProductId.PRODUCT_ID_DIET_CLASSIC_SCS -> {
                        val pv = internal.product.getProtocolVersion()
                        if (pv < ProtocolConstants.OLDEST_RECOGNISED_PROTOCOL_VERSION || pv > ProtocolConstants.LATEST_RECOGNISED_SCS_PROTOCOL_VERSION) {
                            // error: unsupported protocol version
                            val errText = internal.contextRef.get()
                                ?.getString(R.string.scsc_protocol_version) ?: ""
                            val protocolVersion = internal.product.getProtocolVersion()
                            val errRecognised =
                                internal.contextRef.get()
                                    ?.getString(R.string.scsc_is_not_recognised_please_update)
                                    ?: ""

                            val exceptionText =
                                String.format("%s %s %s", errText, protocolVersion, errRecognised)
                            internal.reportError(
                                SCSException(
                                    exceptionText, 0
                                )
                            )
                            internal.postCompletion(true)
                            return
                        }
                    }

                    // Lancer uses the recognised range, with both ends included.
                    ProductId.PRODUCT_ID_LANCER -> {
                        val pv = internal.product.getProtocolVersion()
                        if (pv < ProtocolConstants.OLDEST_RECOGNISED_PROTOCOL_VERSION || pv > ProtocolConstants.LATEST_RECOGNISED_SCS_PROTOCOL_VERSION) {
                            // error: unsupported protocol version
                            val errText = internal.contextRef.get()
                                ?.getString(R.string.scsc_protocol_version) ?: ""
                            val protocolVersion = internal.product.getProtocolVersion()
                            val errRecognised =
                                internal.contextRef.get()
                                    ?.getString(R.string.scsc_is_not_recognised_please_update)
                                    ?: ""

                            val exceptionText =
                                String.format("%s %s %s", errText, protocolVersion, errRecognised)
                            internal.reportError(
                                SCSException(
                                    exceptionText, 0
                                )
                            )
                            internal.postCompletion(true)
                            return
                        }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }

                // Decides whether extended initialisation is needed. These five products never
                // need it. Diet Champion, Diet Classic SCS and Lancer need it from protocol
                // version 30, so 29 gives false and 30 gives true. Classic SCS needs it when the
                // protocol is not legacy and the software version is at least 4.
                internal.extendedInitRequired = when (internal.product.getProductId()) {
                    ProductId.PRODUCT_ID_SCS, ProductId.PRODUCT_ID_AT, ProductId.PRODUCT_ID_CHAMPION,
                    ProductId.PRODUCT_ID_CLICK, ProductId.PRODUCT_ID_CLICK_LANCER -> false

                    ProductId.PRODUCT_DIET_CHAMPION, ProductId.PRODUCT_ID_DIET_CLASSIC_SCS, ProductId.PRODUCT_ID_LANCER ->
                        internal.product.getProtocolVersion() >= 30

                    ProductId.PRODUCT_ID_CLASSIC_SCS ->
                        !internal.product.getLegacyProtocol() && internal.product.getSoftwareVersion() >= 4

                    else -> throw NoWhenBranchMatchedException()
                }

                // Get the channel to use to get controller capabilities
                if (internal.authMode == 3.toByte()) {
                    // Only mode 3 updates secureSession, from the little-endian 16-bit value at
                    // reply bytes 17 and 18 (1 means secure). This needs a reply of at least 19
                    // bytes. In other modes the session keeps its earlier value.
                    internal.secureSession =
                        BinaryUtils.readUInt16LE(reply, 17) == 1
                }
                // A secure session runs the key exchange before the controller id is requested.
                if (internal.secureSession) {

                    // Set before the write, so the write's completion is handled in the
                    // KeyExchangeWriteState branch.
                    internal.authState = AuthState.KeyExchangeWriteState

                    // We use the CryptoHelper scratchLongs initially to store the exchange values
                    CryptoHelper.scratchLongs = LongArray(4)

                    // Get ready to transmit a KEY_EXCHANGE packet
                    val keyExchangeData = ByteArray(16)

                    // For each of four parts, a random exponent from 0 to 65534 is stored in
                    // scratchLongs and kept until the reply arrives. The value generator^exponent
                    // mod primeModulus is sent as 4 little-endian bytes.
                    for (i in 0..3) {
                        // nextInt(65535) excludes 65535 itself. The stored exponents are read back
                        // in KeyExchangeReadState, so scratchLongs must not be replaced between
                        // these two steps.
                        CryptoHelper.scratchLongs?.set(i, SecureRandom().nextInt(65535).toLong())
                        val exponent = CryptoHelper.scratchLongs?.get(i) ?: 0L

                        val encPartAsBigInt = CryptoHelper.modPow(
                            CryptoHelper.generator,
                            exponent,
                            CryptoHelper.primeModulus
                        )
                        // toByteArray is big-endian and may carry a leading sign byte, so only its
                        // last 4 bytes are used.
                        val encPartBytes = encPartAsBigInt.toByteArray()

                        // Reverses the last four bytes into little-endian order and pads with
                        // zeros. Example: 0x01020304 is sent as 04 03 02 01, and 0x0304 (bytes 03
                        // 04) as 04 03 00 00.
                        for (j in 0..3) {
                            if (j < encPartBytes.size) {
                                // Copy them all backwards to create little-endian / LS word order,
                                // byte values get stored in big-endian order rather than little-endian order
                                // regardless though hence this approach
                                keyExchangeData[i * 4 + j] =
                                    encPartBytes[encPartBytes.size - j - 1]
                            } else {
                                // Values shorter than 4 bytes are padded with zero high-order
                                // bytes.
                                keyExchangeData[i * 4 + j] = 0
                            }
                        }
                    }

                    // Finally write over BLE
                    val keyExchangeCmdData = ByteArray(16 + 1)
                    // Command byte 4 followed by the 16 exchange bytes gives 17 bytes in all.
                    keyExchangeCmdData[0] = 4
                    for (i in 0..15) {
                        keyExchangeCmdData[i + 1] = keyExchangeData[i]
                    }
                    internal.requestCharacteristic?.value = keyExchangeCmdData
                    internal.requestCharacteristic?.let {
                        // If requestCharacteristic is null, the method returns with no write; the
                        // state is already KeyExchangeWriteState.
                        internal.submitWrite(it, false, 0)
                    } ?: return
                } else { // Non-secure channel, so we can skip the key exchange stage
                    // Without a secure session the key exchange is skipped and the id request is
                    // issued straight away by calling this method again.
                    internal.authState = AuthState.ControllerIdRequestState
                    handleAuthorisationState(internal)
                }
            } else {
                // The AttemptAuth response read failed. The error is reported, and the state was
                // reset to the first step above.
                val errText = internal.contextRef.get()
                    ?.getString(R.string.scsc_read_auth_response_characteristic_error) ?: ""
                internal.reportError(
                    SCSException(
                        errText, 0
                    )
                )
                Timber.d("handleAttemptAuthResponse:Fail_B")
            }
        } else if (internal.authState == AuthState.KeyExchangeWriteState) {

            // Runs when the key exchange write has finished; a failed write is reported and the
            // step stops here.
            if (!internal.lastOpSucceeded) {
                val errText =
                    internal.contextRef.get()?.getString(R.string.scsc_auth_write_2_error) ?: ""
                internal.reportError(SCSException(errText, 0))
                return
            }

            // Read the KeyExchange reply
            internal.authState = AuthState.KeyExchangeReadState

            // Read the Response characteristic
            if (!internal.readCharacteristic(
                    internal.responseCharacteristic,
                    false,
                    500
                )
            ) {
                val errText =
                    internal.contextRef.get()?.getString(R.string.scsc_auth_write_2_error) ?: ""
                internal.reportError(SCSException(errText, 0))
                return
            }
        } else if (internal.authState == AuthState.KeyExchangeReadState) {
            // KeyExchange Read should have completed
            if (internal.responseCharacteristic == null) {
                // Handles the key exchange reply. Without a response characteristic there is
                // nothing to read, so the step stops.
                val errText =
                    internal.contextRef.get()?.getString(R.string.scsc_auth_write_2_error) ?: ""
                internal.reportError(SCSException(errText, 0))
                return
            }

            // Reads the reply bytes left by the completed read.
            val keyExchangeReply = internal.responseCharacteristic?.value

            // Reply bytes 1 to 16 are the controller's four 4-byte parts, so the reply must hold
            // at least 17 bytes. A null reply leaves all 16 bytes zero.
            val hashedData = ByteArray(16)
            if (keyExchangeReply != null) {
                for (i in 0 until 16) {
                    hashedData[i] = keyExchangeReply[i + 1]
                }
            }

            // Each part is raised to the matching stored exponent mod primeModulus, and the result
            // fills 4 bytes of CryptoHelper.key. Part i goes to key[i*4] to key[i*4+3].
            for (i in 0..3) {
                // Need to unwind the little-endian order to create a big-endian BigInteger
                val encPartBytes = ByteArray(4)
                for (j in 0..3) {
                    // Bytes are reversed into big-endian order. Example: received bytes 04 03 02
                    // 01 become 01 02 03 04, which is 0x01020304.
                    encPartBytes[j] = hashedData[i * 4 + 3 - j]
                }

                // Signum 1 keeps the value positive even when the top bit of the first byte is
                // set.
                val encPartBigInt = BigInteger(1, encPartBytes)

                // Uses the exponent stored for the same part index when the exchange packet was
                // built.
                val decryptedAsBigInt = CryptoHelper.modPow(
                    encPartBigInt,
                    CryptoHelper.scratchLongs?.get(i) ?: 0L,
                    CryptoHelper.primeModulus
                )
                // As when sending, the big-endian result may have a sign byte or fewer than 4
                // bytes.
                val decPartBytes = decryptedAsBigInt.toByteArray()

                // Decrypted data needs to be little-endian, so will require a swap - also need to take the LSBytes only

                for (j in 0..3) {
                    if (j < decPartBytes.size) {
                        // Copy them all in reverse order to produce little-endian order (since encrypted data is in big-endian notation)
                        CryptoHelper.key?.set(i * 4 + j, decPartBytes[decPartBytes.size - j - 1])
                    } else {
                        // Missing high-order bytes are stored as zero.
                        CryptoHelper.key?.set(i * 4 + j, 0)
                    }
                }
            }

            // Can move on to reading the controller Id
            internal.authState = AuthState.ControllerIdRequestState
            // Issue the RequestID command
            handleAuthorisationState(internal)
        } else if (internal.authState == AuthState.ControllerIdRequestState) {
            // Sets the next state, then writes command 131 with no payload. The reply is checked
            // in ControllerIdReadState.
            internal.authState = AuthState.ControllerIdReadState
            // Request the controller identity

            internal.writeCommand(null, 131)
        } else if (internal.authState == AuthState.ControllerIdReadState) {
            // read characteristic has completed

            // Check the controller Id matches what was advertised
            val controllerId = internal.oemCharacteristic?.let {
                // The id is 19 bytes taken from index 1 of the OEM value, decoded as UTF-8. This
                // needs a value of at least 20 bytes.
                String(
                    it.value,
                    1,
                    19,
                    StandardCharsets.UTF_8
                )
            }
            // A null characteristic gives a null id, which also counts as a mismatch. The
            // formatted message includes the id that was received.
            if (controllerId != internal.controllerId) {
                var errText = internal.contextRef.get()
                    ?.getString(R.string.scsc_controller_id_mismatch_error) ?: ""
                errText = String.format(errText, controllerId)
                internal.reportError(SCSException(errText, 0))
                internal.postCompletion(true)
                return
            }

            // check if we have a default controllerId
            if (controllerId!!.startsWith("SCS_defaul")) {
                // Ids that start with "SCS_defaul" take the rename path instead of loading
                // capabilities.
                internal.postCoolerProgress(
                    SCSCoolerEventTypes.RENAMING_CONTROLLER,
                    internal.contextRef.get()?.getString(R.string.scsc_renaming) ?: "", 0, 0, 0
                )

                // lets rename controller. Wait briefly to establish the connection
                Thread.sleep(500)

                // generate new name using timestamp i.e. - FABEAABE43-3631313033333937
                internal.authState = AuthState.RenameWriteState
                // The new name is "F", then the current time in tenths of a second as uppercase
                // hex, then the id after its first 10 characters. Example: 1000000000000 ms / 100
                // = 10000000000 = 0x2540BE400, so "SCS_default123" becomes "F2540BE400t123".
                val hexStr = Date().time.div(100).toString(16).uppercase()
                // substring(10) drops exactly the 10-character "SCS_defaul" prefix checked above.
                val oldName = controllerId.substring(10)
                val newName = "F$hexStr$oldName"
                (internal as CoolerImpl).scsCoolerName = newName

                // The payload written with command 147 is the session's controllerId as UTF-8. The
                // generated name is kept only in scsCoolerName.
                val cmdData = internal.controllerId.toByteArray(StandardCharsets.UTF_8)
                internal.writeCommand(cmdData, 147)
            } else {
                // We have everything we need to get the supported controller capabilities
                internal.authState = AuthState.ReadCapabilitiesState
                handleAuthorisationState(internal)
            }
        } else if (internal.authState == AuthState.RenameWriteState) {
            // The write is treated as successful when the first OEM byte, read as unsigned, echoes
            // 147. Any other reply, or no value, ends the request.
            val replyDecrypted = internal.oemCharacteristic?.value
            if (replyDecrypted != null) {
                if ((replyDecrypted[0].toInt() and 0xFF) == 147) {
                    // successfully wrote new name let's verify it
                    internal.authState = AuthState.RenameReadState
                    // Reads 12 bytes from address 16384 to check the stored name.
                    readRxCharacteristic(
                        16384,
                        internal,
                        12
                    )
                } else {
                    internal.postCompletion(true)
                }
            } else {
                internal.postCompletion(true)
            }
        } else if (internal.authState == AuthState.RenameReadState) {
            // Posts the read-back name as a rename progress diagnostic on the main handler, then
            // ends the request whether or not rxCharacteristic was present.
            internal.rxCharacteristic?.let {
                val newName =
                    BinaryUtils.toHexStringRange(4, it.value, 15)
                internal.mainHandler.post(
                    DiagnosticPostTask(
                        internal,
                        DiagnosticsDataType.CONTROLLER_RENAME_PROGRESS, newName
                    )
                )
            }
            internal.postCompletion(true)
        } else if (internal.authState == AuthState.ReadCapabilitiesState) {
            // If the request state machine has already reached data collection, capabilities are
            // not loaded again; the state is dispatched once more instead.
            internal.requestState.let {
                if (it == RequestStateMachineStates.BEGIN_DATA_COLLECTION) {
                    // already finished reading capabilities
                    // set this as current state
                    internal.requestState = RequestStateMachineStates.BEGIN_DATA_COLLECTION

                    // call this again
                    internal.dispatchRequestState()
                    return
                }
            }
            val loadedDefinition = internal.controllerDefinition
            // A loaded definition with registers, together with existing capabilities, also skips
            // loading and moves on to data collection.
            if (loadedDefinition != null && internal.capabilities != null && loadedDefinition.registers.isNotEmpty()) {
                // already found capabilities. No need to create them again
                // set this as current state
                internal.requestState = RequestStateMachineStates.BEGIN_DATA_COLLECTION

                // call this again
                internal.dispatchRequestState()
                return
            }
            try {
                // read the disk file mapped to the controller
                if (loadedDefinition != null && internal.capabilities != null && loadedDefinition.registers.isNotEmpty()) {
                    // already found capabilities. No need to create them again
                    internal.postCoolerProgress(
                        SCSCoolerEventTypes.GOT_CAPABILITIES,
                        "Capabilities already loaded",
                        8, 0, 0
                    )
                    internal.mainHandler.post(internal.onCapabilitiesReady)
                    internal.postCompletion(false)
                } else if (internal.product.getProductId() == ProductId.PRODUCT_ID_NOT_SUPPORTED ||
                    internal.product.getProductRevision() == ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED
                ) {
                    // For an unsupported product id or revision, empty capabilities are built: no
                    // peripherals, parameters or commands.
                    internal.capabilities = CoolerCapabilitiesImpl(
                        internal.controllerId,
                        internal.product.getProtocolVersion(),
                        internal.product,
                        HashMap<String, SCSCoolerPeripheral>(),
                        HashMap<String, SCSCoolerParameter>(),
                        emptyList<Any>()
                    )
                    internal.mainHandler.post(internal.onCapabilitiesReady)
                    // A capabilities-only request finishes here; any other request goes on to data
                    // collection.
                    if (internal.activeRequest is SCSCoolerCapabilitiesRequest) {
                        internal.requestStatus =
                            SCSRequestStatus.FINISHED_GET_CAPABILITIES_REQUEST
                        internal.postCompletion(false)
                    } else {
                        internal.requestState = RequestStateMachineStates.BEGIN_DATA_COLLECTION
                        // call this again
                        internal.dispatchRequestState()
                    }
                } else {
                    // The definition JSON is loaded through CapabilitiesLoader on an executor, and
                    // this call uses its result directly as a JSONObject.
                    val definitionJSON: JSONObject =
                        BinaryUtils.runOnExecutor(CapabilitiesLoader(internal)) as JSONObject
                    // SCS controllers with software 1628 to 1638, or 4010 and up, need the install
                    // type register read first. For example, 1630 and 4010 qualify, while 1639 and
                    // 4009 do not.
                    val isSCS = internal.product.getProductId() == ProductId.PRODUCT_ID_SCS && (
                            ((internal.product.getSoftwareVersion() < 1639) &&
                                    (internal.product.getSoftwareVersion() >= 1628)) || (internal.product.getSoftwareVersion() >= 4010)
                            )
                    if (isSCS) {
                        // Read the install type register before loading the capabilities
                        internal.definitionJson = definitionJSON
                        // Scans the definition's registers for the one whose id is
                        // "scsinstalltype" (case is ignored).
                        val regsJSON = definitionJSON.getJSONArray("registers")
                        val regCnt = regsJSON.length()

                        var customerKeyAddress: Int? = null
                        for (i in 0 until regCnt) {
                            val nextJSONReg = regsJSON.getJSONObject(i)
                            val nextRegName = nextJSONReg.getString("id")
                            if (nextRegName.equals("scsinstalltype", ignoreCase = true)) {
                                val addressStr =
                                    nextJSONReg.optString("address")
                                if (addressStr != "") {
                                    // Integer.decode accepts decimal, 0x or # hex, and
                                    // leading-zero octal. For example, "0x4010" gives 16400. The
                                    // first match with a non-empty address wins; matches with an
                                    // empty address are skipped.
                                    customerKeyAddress = Integer.decode(addressStr)
                                    break
                                }
                            }
                        }
                        // Only when an address was found is a 2-item read started. Its result is
                        // handled in ReadCapabilitiesResultState, which uses the JSON stored in
                        // definitionJson.
                        if (customerKeyAddress != null) {
                            internal.authState = AuthState.ReadCapabilitiesResultState
                            readRxCharacteristic(customerKeyAddress, internal, 2)
                        }
                    } else {
                        // Other products build capabilities straight from the loaded JSON.
                        getCapabilities(internal, definitionJSON)
                    }
                }
            } catch (e: SCSException) {
                // An SCSException while loading is reported, and the request state machine is set
                // to DISCONNECTED.
                internal.reportError(e)
                internal.requestState = RequestStateMachineStates.DISCONNECTED
            }
        } else if (internal.authState == AuthState.ReadCapabilitiesResultState) {
            // Decrypts the install type read. The little-endian 16-bit value at bytes 4 and 5
            // becomes controllerCode, and stays unchanged if decryption gives null.
            val customerKeyDecrypted = internal.rxCharacteristic?.let { internal.getDecryptedValue(it) }
            if (customerKeyDecrypted != null) {
                // Extract the customer key
                internal.controllerCode = BinaryUtils.readUInt16LE(customerKeyDecrypted, 4)
            }
            val jsonObject = internal.definitionJson
            if (jsonObject != null) {
                // The stored JSON is cleared before use, so it is used at most once. Exceptions
                // from getCapabilities here are not caught in this branch.
                internal.definitionJson = null
                getCapabilities(internal, jsonObject)
            }
        }
    }

    /**
     * Builds the capabilities from the definition JSON and the bottler settings. Only peripherals
     * and parameters named by the bottler and present in the definition are included, and the
     * matching registers are marked active. The method then either finishes a capabilities request
     * or hands over to data collection. Loading failures are rethrown as SCSException or SCSError,
     * with codes depending on the exception type.
     */
    fun getCapabilities(internal: CoolerSession, definitionJSON: JSONObject) {
        Timber.d("getCapabilities called")
        try {
            val controllerDef = ControllerDefinition(
                definitionJSON, internal.product.getSoftwareVersion(),
                internal.hardwareId, internal.product.getVariant(), internal.hardwareFilterEnabled
            )
            // Stored on the session before the loops, because they look registers up through
            // internal.controllerDefinition.
            internal.controllerDefinition = controllerDef
            internal.postCoolerEvent(
                SCSCoolerEventTypes.BEGIN_GET_CAPABILITIES, "Capabilities progress: file processed", 0
            )
            val peripherals = HashMap<String, SCSCoolerPeripheral>()
            val parameters = HashMap<String, SCSCoolerParameter>()
            val bottlerDefinition = internal.bottler
            // Without bottler settings no capabilities can be built; the request is reported and
            // ended without throwing.
            if (bottlerDefinition == null) {
                Timber.w("getCapabilities: Cooler bottlerId not in bottler settings")
                internal.reportError(SCSException("Cooler bottlerId not in bottler settings", 0))
                internal.postCompletion(true)
                return
            }
            // Requires the bottler to be a BottlerImpl whose peripherals list is an ArrayList; any
            // other type throws, and the generic catch turns that into SCSError -1.
            val controllerPeripherals = (bottlerDefinition as BottlerImpl).peripherals as ArrayList<String>
            for (peripheralName in controllerPeripherals) {
                // Names that are missing from the definition are skipped silently.
                val peripheralRegister = internal.controllerDefinition?.registers?.get(peripheralName)
                if (peripheralRegister != null) {
                    Timber.e(peripheralRegister.toString())
                    peripheralRegister.active = true
                    // Units and precision come from the register's first map, so a register with
                    // no maps throws. The generic catch turns that into SCSError -1.
                    peripherals[peripheralName] = CoolerPeripheralImpl(
                        peripheralName,
                        peripheralRegister.title,
                        peripheralRegister.maps[0].units,
                        peripheralRegister.maps[0].precision
                    )
                }
            }

            internal.postCoolerEvent(
                SCSCoolerEventTypes.BEGIN_GET_CAPABILITIES,
                "Capabilities progress: bottler peripherals processed", 0
            )

            for (parameter in (bottlerDefinition as BottlerImpl).parameters as ArrayList<SCSBottlerParameter>) {
                // Each bottler parameter is matched by name to a definition register; names
                // without one are skipped.
                val parameterRegister = internal.controllerDefinition?.registers?.get(parameter.name)
                if (parameterRegister != null) {
                    // Registers with a non-empty fwAction are left out, are not marked active, and
                    // get no parameter entry.
                    if (parameterRegister.fwAction.isEmpty() // disregardRegisterWithFWAction
                    ) {
                        val isEnabled = parameter.isEnabled
                        parameterRegister.active = true
                        parameterRegister.enabled = isEnabled
                        // Controller-mode parameters expose the titles of the CONTROLLERMODE
                        // type's first map as choices, with min and max fixed at 0.
                        if (parameterRegister.typeDefinition?.getId() == "CONTROLLERMODE") {
                            val listValues = ArrayList<String>()

                            val controllerModeMaps = internal.controllerDefinition?.typeDefinitions
                                ?.get("CONTROLLERMODE")?.maps?.get(0)?.getListValues()
                            controllerModeMaps?.forEach { modeValue ->
                                listValues.add(modeValue.getTitle())
                            }

                            parameters[parameter.name] =
                                CoolerParameterImpl(
                                    parameter.name,
                                    parameterRegister.title,
                                    0F,
                                    0F,
                                    isEnabled,
                                    "", 0.0, listValues
                                )
                        } else if (parameterRegister.maps.isNotEmpty()) {
                            // The first map's named values, if there are any, become the
                            // parameter's list of value names.
                            val namedValues = ArrayList<String>()
                            if (parameterRegister.maps[0].namedValues.isNotEmpty()) {
                                namedValues.addAll(parameterRegister.maps[0].namedValues.values)
                            }

                            // The lower limit is the larger of the bottler value and the map
                            // minimum, with a null value counted as 0.0. Examples with a map
                            // minimum of 4: value 2.0 gives 4, and value 6.0 gives 6. With a null
                            // value and a map minimum of -5, the result is 0.
                            val min =
                                (
                                        if ((parameter.value ?: 0.0) < parameterRegister.maps[0].minValue
                                        ) {
                                            (parameterRegister.maps[0].minValue)
                                        } else {
                                            (parameter.value?.toFloat() ?: 0.0f)
                                        }
                                        )
                            // The upper limit is the smaller of the bottler limit and the map
                            // maximum, with a null limit counted as 0.0. For example, a limit of
                            // 50 with a map maximum of 40 gives 40.
                            val max =
                                (
                                        if ((parameter.limit ?: 0.0) > parameterRegister.maps[0].maxValue
                                        ) {
                                            (parameterRegister.maps[0].maxValue)
                                        } else {
                                            (parameter.limit?.toFloat() ?: 0.0f)
                                        }
                                        )

                            parameters[parameter.name] =
                                CoolerParameterImpl(
                                    parameter.name,
                                    parameterRegister.title,
                                    min.toFloat(),
                                    max.toFloat(),
                                    isEnabled,
                                    parameterRegister.maps[0].units,
                                    parameterRegister.maps[0].precision,
                                    namedValues
                                )
                        } else {
                            // Registers without maps get zero limits, no units, precision 1.0 and
                            // no named values.
                            parameters[parameter.name] =
                                CoolerParameterImpl(
                                    parameter.name,
                                    parameterRegister.title,
                                    0F,
                                    0F,
                                    isEnabled,
                                    "", 1.0, ArrayList()
                                )
                        }
                    }
                }
            }

            internal.postCoolerEvent(
                SCSCoolerEventTypes.BEGIN_GET_CAPABILITIES,
                "Capabilities progress: bottler parameters processed", 0
            )


            // Click products get no bottler commands. Other products add one entry per command,
            // with its text looked up as a string resource of the same name. Entries are appended
            // to the session's existing list, which is not cleared here.
            val bottlerCommands = (bottlerDefinition as BottlerImpl).commands as ArrayList<String>
            for (entry in bottlerCommands) {
                if (internal.product.getProductId() == ProductId.PRODUCT_ID_CLICK){
                    continue
                }
                internal.bottlerCommands.add(
                    BottlerCommand(entry, internal.getStringResourceByName(entry))
                )
            }

            internal.postCoolerEvent(
                SCSCoolerEventTypes.BEGIN_GET_CAPABILITIES,
                "Capabilities progress: bottler commands processed", 0
            )

            // Built from the collected maps and the session's command list.
            internal.capabilities = CoolerCapabilitiesImpl(
                internal.controllerId,
                internal.product.getProtocolVersion(),
                internal.product,
                peripherals,
                parameters,
                internal.bottlerCommands
            )
            // Progress step 8.
            internal.postCoolerEvent(
                SCSCoolerEventTypes.GOT_CAPABILITIES,
                internal.contextRef.get()?.getString(R.string.scsc_get_capabilities_request_success)
                    ?: "", 8
            )
            // onCapabilitiesReady is posted to the main handler whichever branch follows.
            internal.mainHandler.post(internal.onCapabilitiesReady)

            // A capabilities-only request finishes here; any other request goes on to data
            // collection.
            if (internal.activeRequest is SCSCoolerCapabilitiesRequest) {
                internal.requestStatus = SCSRequestStatus.FINISHED_GET_CAPABILITIES_REQUEST
                internal.postCompletion(false)
            } else {
                internal.requestState = RequestStateMachineStates.BEGIN_DATA_COLLECTION
                // call this again
                internal.dispatchRequestState()
            }
        } catch (e: IOException) {
            // IO, JSON and algorithm errors all become an SCSException with the "definition file
            // load error" text.
            Timber.e(e)
            var errText = internal.contextRef.get()
                ?.getString(R.string.scsc_controller_definition_file_load_error) ?: ""
            throw SCSException(errText)
        } catch (e: JSONException) {
            Timber.e(e)
            var errText = internal.contextRef.get()
                ?.getString(R.string.scsc_controller_definition_file_load_error) ?: ""
            throw SCSException(errText)
        } catch (e: NoSuchAlgorithmException) {
            Timber.e(e)
            var errText = internal.contextRef.get()
                ?.getString(R.string.scsc_controller_definition_file_load_error) ?: ""
            throw SCSException(errText)
        } catch (e: InvalidKeyException) {
            // An invalid key maps to SCSError code 4 with the certificate error text.
            var errText = internal.contextRef.get()
                ?.getString(R.string.scsc_invalid_certificate_error) ?: ""
            throw SCSError(4, errText)
        } catch (e: SignatureException) {
            // A signature failure also maps to code 4, but with the settings file error text.
            var errText =
                internal.contextRef.get()?.getString(R.string.scsc_invalid_controller_settings_file_error)
                    ?: ""
            throw SCSError(4, errText)
        } catch (e: CertificateException) {
            // A certificate failure maps to code 5.
            var errText = internal.contextRef.get()
                ?.getString(R.string.scsc_invalid_certificate_error)
                ?: ""
            throw SCSError(5, errText)
        } catch (e: Exception) {
            // Any other exception becomes SCSError -1. Its message gives the product id and
            // revision codes and the original message, or nothing if that message is null.
            val productIdCode = internal.product.getProductId()!!.code
            val productRevisionCode = internal.product.getProductRevision()!!.code
            val messageText = e.message ?: ""
            throw SCSError(
                -1, "Unknown error in getCapabilities. ProductId: " + productIdCode +
                        " ProductRev: " + productRevisionCode + ". " + messageText
            )
        }
    }

    /**
     * Chooses the definition asset for this controller: a root asset whose name contains
     * "bottlecooler" and whose parsed model is "d", major version is the product id code and minor
     * version is the revision code. It is opened as UTF-8.
     */
    @Throws(IOException::class)
    fun openControllerDefinitionReader(internal: CoolerSession): BufferedReader {
        val controllerProductId = internal.product.getProductId()!!.code
        val controllerProductREv = internal.product.getProductRevision()!!.code
        var definitionFileParser: DefinitionFileParser? = null
        var reader: BufferedReader? = null

        val assets = internal.contextRef.get()?.assets
        // With no context, the asset list is empty, so no file matches and IOException is thrown.
        val allFiles = assets?.list("") ?: arrayOf()
        for (fileName in allFiles) {
            if (fileName.contains("bottlecooler")) {
                val tempDef = DefinitionFileParser(fileName)
                // The loop keeps going after a match, so the last matching name in the listing is
                // the one used.
                if (tempDef.model == "d" && tempDef.majorVersion == controllerProductId && tempDef.minorVersion == controllerProductREv) {
                    definitionFileParser = tempDef
                }
            }

        }
        if (definitionFileParser != null) {
            val stream = assets?.open(definitionFileParser!!.fileName)
            if (stream != null) {
                // Reads as UTF-8 with an 8 KiB (8192-character) buffer.
                reader = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8), 8 * 1024)
            }
        }
        if (reader != null) {
            return reader
        } else {
            // No matching file, or a null stream, gives an IOException with no message.
            throw IOException()
        }
    }
}
