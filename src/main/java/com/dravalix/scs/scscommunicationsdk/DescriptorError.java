/*
 * Enumerates three descriptor failures: read, write and null descriptor.
 */
package com.dravalix.scs.scscommunicationsdk;

public enum DescriptorError {
    ERROR_READ_DESCRIPTOR,
    ERROR_WRITE_DESCRIPTOR,
    ERROR_DESCRIPTOR_NULL
}
