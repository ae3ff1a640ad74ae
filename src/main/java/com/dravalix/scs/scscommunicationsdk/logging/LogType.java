package com.dravalix.scs.scscommunicationsdk.logging;

/**
 * Three log level constants, debug, fault and info, in that ordinal order.
 */
public enum LogType {
  debug,
  fault,
  info,
}
