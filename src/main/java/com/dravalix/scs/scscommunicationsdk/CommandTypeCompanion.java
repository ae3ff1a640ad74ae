/*
 * Empty type with no members; CommandType keeps one shared instance of it in its Companion field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandTypeCompanion {

}
