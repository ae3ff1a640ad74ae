package com.dravalix.scs.scscommunicationsdk.internal;

import com.dravalix.scs.scscommunicationsdk.ProtocolHelper;

public enum DayOfWeek {
  MONDAY,
  TUESDAY,
  WEDNESDAY,
  THURSDAY,
  FRIDAY,
  SATURDAY,
  SUNDAY;

  /**
   * Get 1-based day of week index (1=Monday, 7=Sunday).
   */
  public final int toDayOfWeekIndex() {
    // Depends on declaration order: MONDAY maps to 1 and SUNDAY to 7, so reordering constants
    // shifts every index.
    return this.ordinal() + 1;
  }

  /**
   * values() returns a fresh copy on each call, so it is cached once here.
   */
  private static final DayOfWeek[] daysOfWeekLookup = values();

  public static final ProtocolHelper Companion=new ProtocolHelper();

  // Accessor for the companion to read the lookup table
  public static final DayOfWeek[] access$getDaysOfWeekLookup$cp() {
    return daysOfWeekLookup;
  }

}
