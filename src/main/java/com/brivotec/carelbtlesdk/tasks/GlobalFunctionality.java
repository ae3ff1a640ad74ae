/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.brivotec.carelbtlesdk.tasks;

public class GlobalFunctionality {
}
