package com.dravalix.scs.scscommunicationsdk.logging;

/**
 * An empty final class with no fields or methods.
 */
public final class StandardLog {
}
