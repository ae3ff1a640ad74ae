package com.dravalix.scs.scscommunicationsdk.logging;

/**
 * Two application kinds, assetTrack and storekeeper, as enum constants.
 */
public enum AppType {
  assetTrack,
  storekeeper
}
