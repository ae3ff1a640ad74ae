package com.dravalix.scs.scscommunicationsdk

internal class StoreHoursComparator : Comparator<SCSStoreHours> {
    // Compare based on openingHour values, ascending
    override fun compare(storeHourLeft: SCSStoreHours, storeHourRight: SCSStoreHours): Int
        = (storeHourLeft.openingHour - storeHourRight.openingHour)
}
