/*
 * Loads the controller definition JSON for the session's product, checks that a checksum computed
 * over the file agrees with the checksum stored inside it, and returns its "controllerDefinition"
 * object. Progress events go to the session when loading starts, after the file is loaded and
 * after it is verified. Each of the three ControllerDefinitionJson calls gets its own reader from
 * CoolerAuthorisationHandler.openControllerDefinitionReader. Caught exceptions are turned into
 * SCSException or SCSError values whose message and code depend on the exception type.
 */
package com.dravalix.scs.scscommunicationsdk

import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.security.cert.CertificateException

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

internal class CapabilitiesLoader(private val session: CoolerSession) : () -> JSONObject {

    override fun invoke(): JSONObject {
        Timber.d("loadBottleCoolerJson called")
        // The start event is posted before any file access, so listeners see it even when loading
        // fails; the message is empty when contextRef yields no context.
        session.postCoolerProgress(
                SCSCoolerEventTypes.BEGIN_GET_CAPABILITIES,
            String.format(
                session.contextRef.get()?.getString(
                    R.string.scsc_get_capabilities_request_started
                ) ?: ""
            ), 0, 0, 0
        )
        try {
            Timber.d("about to load bottleCooler file for prodId: %s", session.product.getProductId())
            val productId = session.product.getProductId()
            // An unset product id is only logged; loading still goes on with it.
            if (productId == ProductId.PRODUCT_ID_NOT_SET) //if productID was not initiated
                Timber.e("PRODUCT ID IS ZERO")

            // The checksum is computed over the file contents and compared below with the checksum
            // the file itself carries.
            val fileChecksum: String? =
                ControllerDefinitionJson.computeChecksum(CoolerAuthorisationHandler.openControllerDefinitionReader(
                    session
                ))
            session.postCoolerProgress(
                SCSCoolerEventTypes.BEGIN_GET_CAPABILITIES,
                "Capabilities progress: file loaded", 0, 0, 0
            )
            val coolerObject: JSONObject = ControllerDefinitionJson.loadControllerDefinition(CoolerAuthorisationHandler.openControllerDefinitionReader(session))
            val jsonFileChecksum: String? = ControllerDefinitionJson.readChecksum(CoolerAuthorisationHandler.openControllerDefinitionReader(session))
            // Verification fails if either checksum is null or if securityUtilsLocal.verify
            // rejects the pair, and it is then thrown as SCSError code 1.
            if (jsonFileChecksum == null ||
                fileChecksum == null ||
                !session.securityUtilsLocal.verify(
                    jsonFileChecksum,
                    fileChecksum
                )
            ) {
                val string: String? = session.contextRef.
                get()?.getString(R.string.scsc_invalid_controller_settings_file_error)
                throw SCSError(
                    1, string ?: ""
                )
            }
            session.postCoolerProgress(
                SCSCoolerEventTypes.BEGIN_GET_CAPABILITIES,
                "Capabilities progress: file verified", 0, 0, 0
            )


            // org.json's getJSONObject throws JSONException when the key is missing or is not an
            // object, and the handler below maps that to the load error.
            return coolerObject.getJSONObject("controllerDefinition")
        } catch (we: IOException) {
            Timber.e(we)
            var string = ""
            session.contextRef.get()?.getString(R.string.scsc_controller_definition_file_load_error)
                ?.let { string = it }
            throw SCSException(string, 0)
        } catch (je: JSONException) {
            Timber.e(je)
            var string = ""
            session.contextRef.get()?.getString(R.string.scsc_controller_definition_file_load_error)
                ?.let { string = it }
            throw SCSException(string, 0)

        } catch (re: NoSuchAlgorithmException) {
            Timber.e(re)
            var string = ""
            session.contextRef.get()?.getString(R.string.scsc_controller_definition_file_load_error)
                ?.let { string = it }
            throw SCSException(string, 0)
        } catch (ike: InvalidKeyException) {
            var string = ""

            session.contextRef.get()?.getString(R.string.scsc_invalid_certificate_error)
                ?.let { string = it }
            throw SCSError(
                4, string
            )
        } catch (se: SignatureException) {
            var string = ""

            session.contextRef.get()?.getString(R.string.scsc_invalid_controller_settings_file_error)
                ?.let { string = it }
            throw SCSError(
                4, string
            )
        } catch (ce: CertificateException) {
            var string = ""

            session.contextRef.get()?.getString(R.string.scsc_invalid_certificate_error)
                ?.let { string = it }
            throw SCSError(
                5, string
            )
        } catch (e: Exception) {
            val prodId = session.product.getProductId()!!.id
            val prodRev = session.product.getProductRevision()!!.id
            var errMsg = e.message ?: ""

            val errStr = "Unknown error in getCapabilities. ProductId: $prodId ProductRev: $prodRev. $errMsg"
            throw SCSError(-1, errStr)
        }
    }
}
