/*
 * Exposes a named parameter's enabled flag, value and limit; the latter two are boxed Doubles, so
 * either may be null.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSBottlerParameter {
    Double getLimit();

    String getName();

    Double getValue();

    boolean isEnabled();
}
