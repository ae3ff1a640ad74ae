package com.dravalix.scs.scscommunicationsdk

/**
 * Credentials a request carries to the cooler. The password holds the PIN parts separated by '.'
 * (the first is sent when authorisation starts) or, for the secure mode, the hex secret.
 */
class SCSAuthorisation(val username: CharArray, val password: CharArray) {

    val pinParts: List<String>
        get() = String(password).split('.').filter { it.isNotEmpty() }

    val secretChars: CharArray
        get() = password

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SCSAuthorisation) return false
        // Arrays are compared by content; comparing the arrays directly would go by identity.
        return username.contentEquals(other.username) && password.contentEquals(other.password)
    }

    override fun hashCode(): Int = 31 * username.contentHashCode() + password.contentHashCode()
}
