package com.dravalix.scs.scscommunicationsdk.logging;

/**
 * Fourteen feature constants, from deprecated to logging; the constant names are spelled exactly
 * as written.
 */
public enum LogFeature {
  deprecated,
  BLEDataSource,
  permissionManager,
  permissionFallback,
  locationAquiring,
  locationUploading,
  locationAlertFallback,
  lifeCycle,
  init,
  displayDataCounts,
  visit,
  diagnostics,
  events,
  logging,
}
