package com.dravalix.scs.scscommunicationsdk.logging;

/**
 * Eight category constants; the trailing comma after the last one is legal Java.
 */
public enum LogCategory {
  location,
  bluetooth,
  tracking,
  permission,
  app,
  configs,
  database,
  deprecated,
}
