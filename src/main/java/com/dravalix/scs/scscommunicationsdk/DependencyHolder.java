/*
 * Mutable holder of four ControllerRegister references, each null until assigned directly through
 * its public field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class DependencyHolder {

    public DependencyHolder() {}

    public ControllerRegister firstDependency;
    public ControllerRegister secondDependency;
    public ControllerRegister thirdDependency;
    public ControllerRegister fourthDependency;
}
