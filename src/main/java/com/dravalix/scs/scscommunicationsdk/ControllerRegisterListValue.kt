/*
 * Holds one named entry of a list-type register: its raw integer value and its display title.
 */
package com.dravalix.scs.scscommunicationsdk

data class ControllerRegisterListValue(val value: Int, private val title: String) {
    fun getTitle(): String = title

    override fun toString(): String = "ControllerRegisterTypesMapList(value=$value, title=$title)"
}
