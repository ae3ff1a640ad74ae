/*
 * A Runnable that, built with DEFAULT_SETTINGS, resets the settings screen to its defaults; any
 * other code ends the process. The reset sets switches and fields and rebuilds the scan-time and
 * stop-count option arrays that ChoiceClickListener reads by position. It also reloads working
 * hours from DPreferences into the fragment's calendars. refreshViews then runs over the updated
 * state, and a toast asks the user to relaunch.
 */
package ui.settings.listeners

import android.view.View
import android.widget.Toast
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.ui.fragment.SettingFragment
import com.zendeto.androidlelibrary.config.DPreferences
import com.zendeto.androidlelibrary.config.SPreferences
import com.zendeto.androidlelibrary.date.DateUtils
import java.util.Calendar
import kotlin.system.exitProcess

internal class DelayedAction(private val fragment: SettingFragment, private val code: Int) : Runnable {
    override fun run() {
        when (code) {
            DEFAULT_SETTINGS -> {
                val DEFAULT = 0

                // Optimize is the mode that pairs with the 20-second scan time set below.
                fragment.binding.rdOptimize.isChecked = true

                fragment.binding.advanceSettingLayout.txtRssiValue.setText("-95")
                fragment.binding.switchRunAsVHService.isChecked = true
                fragment.binding.advanceSettingLayout.switchAutoStart.isChecked = true

                fragment.binding.switchRunAsVHService.isChecked = true
                fragment.binding.advanceSettingLayout.scanLimitGroup.visibility = View.VISIBLE
                fragment.binding.advanceSettingLayout.switchScanLimit.isChecked = false
                try {
                    // Builds 96 options with value i + 5, so 5 to 100 seconds. The default of 20
                    // matches at i = 15, which becomes scanTimeIndex, so the default lines up with
                    // its position in the list.
                    fragment.scanTimeValues = Array(96) { DEFAULT }
                    fragment.scanTimeLabels = Array(96) { "" }
                    fragment.scanTimeSeconds = 20
                    fragment.binding.advanceSettingLayout.txtConfigureFrequency.setText("20 " + fragment.language?.get("Seconds", "Seconds"))
                    if (fragment.scanTimeValues != null) for (i in fragment.scanTimeValues!!.indices) {
                        if (fragment.scanTimeSeconds == i + 5) fragment.scanTimeIndex = i
                        fragment.scanTimeValues!![i] = i + 5
                        if (fragment.scanTimeLabels != null) fragment.scanTimeLabels!![i] =
                            "" + (i + 5) + " " + fragment.language?.get("Seconds", "Seconds")
                    }
                } catch (e: Exception) {
                    // A failure here is only logged; the stop-count and working-hour resets still
                    // run.
                    MyBugfender.Log.e(fragment.logTag, e)
                }
                try {
                    // Builds 9 options with value i + 2, so 2 to 10 scans. The default of 3
                    // matches at i = 1, which becomes stopCountIndex.
                    fragment.stopCountValues = Array(9) { DEFAULT }
                    fragment.stopCountLabels = Array(9) { "" }
                    fragment.vhStopCount = 3
                    fragment.binding.advanceSettingLayout.txtConfigureScanLimit.setText("3 " + fragment.language?.get("Scan", "Scan"))
                    if (fragment.stopCountValues != null) for (i in fragment.stopCountValues!!.indices) {
                        if (fragment.vhStopCount == i + 2) {
                            fragment.stopCountIndex = i
                        }
                        fragment.stopCountValues!![i] = i + 2
                        if (fragment.stopCountLabels != null) {
                            fragment.stopCountLabels!![i] =
                                "" + (i + 2) + " " + fragment.language?.get("Scan", "Scan")
                        }
                    }
                } catch (e: Exception) {
                    MyBugfender.Log.e(fragment.logTag, e)
                }

                fragment.binding.switchVibrateNotification.isChecked = true

                fragment.binding.switchSoundNotification.isChecked = true
                // Bugfender logging is turned off in the stored preference as well as on the
                // switch.
                SPreferences.setBugfenderLogStatus(fragment.context, false)

                fragment.binding.switchBugfender.isChecked = false
                fragment.binding.switchWorkingHours.isChecked = true

                //Working Hours
                fragment.updateWorkingHoursVisibility()
                fragment.binding.advanceSettingLayout.txtServiceFrequency.setText("" + DPreferences.getServiceFrequency(fragment.context))
                // Each stored clock time is loaded into a Calendar kept on the fragment, where
                // TimeSetListener compares the two. The time is shown in 12-hour form with AM/PM.
                val workingClockIn = Calendar.getInstance()
                workingClockIn.timeInMillis =
                    DPreferences.getServerWorkingClockInTime(fragment.context)
                fragment.workingClockIn = workingClockIn
                fragment.binding.txtStartHours.text = DateUtils.getSimpleDateFormat(
                    "hh:mm a",
                    fragment.workingClockIn?.time
                )
                val workingClockOut = Calendar.getInstance()
                workingClockOut.timeInMillis =
                    DPreferences.getServerWorkingClockOutTime(fragment.context)
                fragment.workingClockOut = workingClockOut
                fragment.binding.txtEndHours.text = DateUtils.getSimpleDateFormat(
                    "hh:mm a",
                    fragment.workingClockOut?.time
                )
                // Runs after every field and array above is set, so the refresh sees the full
                // default state.
                fragment.refreshViews()

                Toast.makeText(
                    fragment.context,
                    fragment.language?.get("RelaunchVHLite", "Please relaunch the VHLite app."),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // Ends the process with status 0 for any code other than DEFAULT_SETTINGS.
                exitProcess(0)
            }
        }
    }

    companion object {
        const val DEFAULT_SETTINGS = 0
    }

}
