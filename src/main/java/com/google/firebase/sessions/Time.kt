/*
 * Wraps a millisecond timestamp for serialization, storing derived microsecond and whole-second
 * fields beside it; equality and hashing use only the milliseconds.
 */
package com.google.firebase.sessions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Time(@SerialName(value = "ms") val milliseconds: Long) {
  /**
   * Computed once at construction, e.g. 1500 ms gives 1500000 us and, below, 1 second.
   */
  @SerialName(value = "us") val microseconds: Long = milliseconds * 1000

  // We round down when converting to seconds.
  @SerialName(value = "seconds") val seconds: Long = milliseconds / 1000

  override fun toString(): String = "Time(ms=$milliseconds)"

  override fun hashCode(): Int {
    return milliseconds.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is Time) {
      return false
    }
    return milliseconds == other.milliseconds
  }
}
