package com.melretia.vhlite;

public final class BuildConfig {
}
