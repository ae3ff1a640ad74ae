/*
 * Declares the AnimUtils class, which has no members.
 */
package com.melretia.vhlite.utils;

public class AnimUtils {
}
