package com.dravalix.scs.scscommunicationsdk

/**
 * The cooler controller's product, from the high byte of the product word in the authorisation
 * reply. [code] is that byte (SCS 9, SCS 800 23 and SCS freezer 39 as the SDK's status codes give
 * them; the other codes are chosen); it also names the product's controller definition asset.
 */
enum class ProductId(val code: Int) {
    PRODUCT_ID_NOT_SUPPORTED(-1),
    PRODUCT_ID_NOT_SET(0),
    PRODUCT_ID_SCS_NO_DISPLAY(8),
    PRODUCT_ID_SCS_BLACK(10),
    /**
     * Entries are not in code order (39 comes before 23 and 9), so look them up by code, never by
     * ordinal.
     */
    PRODUCT_ID_SCS_FREEZER(39),
    PRODUCT_ID_SCS_800(23),
    PRODUCT_ID_SCS(9),
    PRODUCT_ID_MONITOR(40),
    PRODUCT_ID_CLICK(41),
    PRODUCT_ID_AT(42),
    PRODUCT_ID_CHAMPION(43),
    PRODUCT_DIET_CHAMPION(44),
    PRODUCT_ID_CLASSIC_SCS(45),
    PRODUCT_ID_DIET_CLASSIC_SCS(46),
    PRODUCT_ID_LANCER(47),
    PRODUCT_ID_CLICK_LANCER(48);

    val id: Int
        get() = code

    /** The revision byte as this product knows it; a product that is not supported has none. */
    fun revisionFor(revision: Int): ProductRevision = when {
        this == PRODUCT_ID_NOT_SUPPORTED -> ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED
        // Only CLICK_LANCER with revision 1 gets the shared sample constant. Any other pair gets a
        // new ProductRevision, equal to that constant only by code.
        this == PRODUCT_ID_CLICK_LANCER && revision == ProductRevision.PRODUCT_REVISION_CLICK_LANCER_SAMPLE.code ->
            ProductRevision.PRODUCT_REVISION_CLICK_LANCER_SAMPLE
        else -> ProductRevision(revision)
    }

    companion object {
        /**
         * This leaves out -1 and 0, so a lookup of 0 or -1 finds no entry.
         */
        private val byCode = entries.filter { it.code > 0 }.associateBy { it.code }

        @JvmStatic
        fun valueMap(): Map<Int, ProductId> = byCode
    }
}
