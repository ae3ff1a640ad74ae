/*
 * Handles time-picker results for working hours, and the construction code chooses clock-in or
 * clock-out. The picked time first replaces the fragment's calendar. It is kept only if
 * DateUtils.LessDateTime reports clock-in before clock-out. Otherwise the calendar reverts to the
 * fragment's stored hour and minute, and a localized message is shown. Both branches compare in
 * the same order, clock-in first, so a single rule binds the pair.
 */
package ui.settings.listeners

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.melretia.vhlite.Common
import com.melretia.vhlite.ui.fragment.SettingFragment
import com.zendeto.androidlelibrary.date.DateUtils

internal class TimeSetListener(private val fragment: SettingFragment, private val code: Int) :
    TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Any code other than SET_WORKING_CLOCK_IN takes the clock-out branch.
        when (code) {
            SET_WORKING_CLOCK_IN -> {
                // The new calendar is assigned before the check so that the comparison sees it.
                fragment.workingClockIn = DateUtils.getCalendarTime(hourOfDay, minute)

                //Compare less ClockIn Time than ClockOut Time to allow change
                val avail: Boolean =
                    fragment.workingClockIn != null && (fragment.workingClockOut != null
                            ) && DateUtils.LessDateTime(
                        fragment.workingClockIn?.time, fragment.workingClockOut?.time
                    )
                if (avail) {
                    fragment.binding.txtStartHours.text = DateUtils.getSimpleDateFormat(
                        "hh:mm a",
                        fragment.workingClockIn?.time
                    )
                    fragment.workingClockIn?.timeInMillis
                } else {
                    // On rejection clock-in reverts to startHour:startMinute, and txtStartHours
                    // keeps its previous text.
                    fragment.workingClockIn =
                        DateUtils.getCalendarTime(fragment.startHour, fragment.startMinute)
                    Common.showMessageOnUi(
                        fragment.requireActivity(), fragment.language?.get("ClockInTimeInstruction", "Clock in time must require less than clock out time."), false
                    )
                }
            }
            else -> {
                // Same rule from the other side: clock-out must come after clock-in, or it reverts
                // to endHour:endMinute and txtEndHours stays unchanged.
                fragment.workingClockOut = DateUtils.getCalendarTime(hourOfDay, minute)

                //Compare greater ClockOut Time than ClockIn Time to allow change
                val avail: Boolean =
                    fragment.workingClockIn != null && (fragment.workingClockOut
                            != null) && DateUtils.LessDateTime(
                        fragment.workingClockIn?.time,
                        fragment.workingClockOut?.time
                    )
                // With clock-in at 09:00, picking 08:00 for clock-out fails the check.
                if (avail) {
                    fragment.binding.txtEndHours.text = DateUtils.getSimpleDateFormat(
                        "hh:mm a",
                        fragment.workingClockOut?.time
                    )
                    fragment.workingClockOut?.timeInMillis
                } else {
                    fragment.workingClockOut =
                        DateUtils.getCalendarTime(fragment.endHour, fragment.endMinute)
                    Common.showMessageOnUi(
                        fragment.requireActivity(), fragment.language?.get("ClockOutTimeInstruction", "Clock out time must require greater than clock in time."), false
                    )
                }
            }
        }
    }

    companion object {
        const val SET_WORKING_CLOCK_IN = 0
        const val SET_WORKING_CLOCK_OUT = 1
    }

}
