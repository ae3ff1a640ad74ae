/*
 * Declares a class with no fields or methods of its own.
 */
package com.melretia.vhlite.common;

public class VirtualHubMessage  {
}
