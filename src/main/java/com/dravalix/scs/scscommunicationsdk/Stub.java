package com.dravalix.scs.scscommunicationsdk;

/**
 * An empty final class with no fields or methods.
 */
public final class Stub {
}
