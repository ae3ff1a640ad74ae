package com.melretia.vhlite;

import androidx.databinding.BindingBuildInfo;

/**
 * A class annotated with {@link BindingBuildInfo} to help compiler trigger its annotation processor. Without this class,
 * annotation processor for {@link BindingBuildInfo} may not run.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
