package com.dravalix.scs.scscommunicationsdk

/**
 * The maps and the command list are untyped, so callers must cast their contents.
 */
internal data class CoolerCapabilitiesImpl(
    val scsCoolerName: String,
    val protocolVersion: Int,
    val product: SCSProduct,
    val peripheralsMap: HashMap<*, *>,
    val parameters: HashMap<*, *>,
    val commands : List<*>
) : SCSCoolerCapabilities
