package com.dravalix.scs.scscommunicationsdk

/**
 * The cooler controller's product revision, the low byte of the product word; equal by [code].
 */
class ProductRevision(val code: Int) {
    val value: Int
        get() = code
    val id: Int
        get() = code

    /**
     * Equality and hashCode go by code alone, so ProductRevision(1) equals
     * PRODUCT_REVISION_CLICK_LANCER_SAMPLE.
     */
    override fun equals(other: Any?): Boolean = other is ProductRevision && other.code == code

    override fun hashCode(): Int = code

    override fun toString(): String = code.toString()

    companion object {
        @JvmField
        val PRODUCT_REVISION_NOT_SUPPORTED = ProductRevision(-1)

        @JvmField
        val PRODUCT_REVISION_CLICK_LANCER_SAMPLE = ProductRevision(1)
    }
}
