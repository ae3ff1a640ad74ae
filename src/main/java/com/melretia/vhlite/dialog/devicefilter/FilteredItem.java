/*
 * Plain mutable holder for one selectable item: flags for the selected, visible, enabled, default,
 * locked and hidden states, some text fields, and a start and end time pair.
 */
package com.melretia.vhlite.dialog.devicefilter;

public class FilteredItem {

    public boolean isSelected;
    public boolean isVisible;
    public boolean isEnabled;
    public boolean isDefault;
    public String identifier;
    public boolean isLocked;
    public String description;
    public boolean isHidden;
    public String label;
    public long startTime;
    public long endTime;
    public String name;
}
