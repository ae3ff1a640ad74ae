/*
 * Wraps a callback so that each scanned value is first stored in valueState and then forwarded.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import androidx.compose.runtime.MutableState

class ScannedValueCallback(private val kind: Int, private val callback: (String) -> Unit, private val valueState: MutableState<String?>) : (String) -> Unit {

      /**
       * Both kinds behave the same way, and the state is updated before the callback runs.
       */
      override fun invoke(value: String) = when (kind) {

          0 -> {
              valueState.value = value
              callback(value)
          }

          else -> {
              valueState.value = value
              callback(value)
          }
      }

}
