/*
 * Shows and edits the app's scan, service, notification and working-hours settings. onCreate loads
 * stored values into the views and into fields such as scanTime, vhStopCount and the clock-in and
 * clock-out Calendars. The single-choice dialogs and time pickers update only those fields and
 * their labels. onApply writes the settings back only when Bluetooth is on and BLE is supported,
 * then sends a local broadcast and finishes. The location-accuracy radio buttons are refreshed
 * from shared preferences on every resume, and onCancel closes the screen without saving.
 */
package com.melretia.vhlite.ui

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.bluetooth.le.ScanSettings
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.Common
import com.melretia.vhlite.R
import com.melretia.vhlite.base.BaseActivity
import com.melretia.vhlite.databinding.ActivitySettingsBinding
import com.torneren.location.GetLocationUtils
import com.zendeto.androidlelibrary.ble.BluetoothUtils
import com.zendeto.androidlelibrary.config.DPreferences
import com.zendeto.androidlelibrary.config.SPreferences
import com.zendeto.androidlelibrary.config.Utils
import com.zendeto.androidlelibrary.date.DateUtils
import java.util.Calendar

/**
 * Handles clicks on the scan-time, stop-count, working-hours and clock buttons, and checked
 * changes of the auto-start box.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var binding: ActivitySettingsBinding
    /**
     * The hour and minute captured when a time picker opens; an invalid pick rolls the Calendar
     * back to these values.
     */
    private var ClockInHour = 0
    private var ClockInMinutes = 0
    private var ClockOutHour = 0
    private var ClockOutMinutes = 0
    /**
     * Built from hour and minute only, through DateUtils.getCalendarTime. A null value is skipped
     * when saving.
     */
    private var clockInCalendarTime: Calendar? = null
    private var clockOutCalendarTime: Calendar? = null

    /**
     * Used by both time-picker callbacks. Returns false if either time is null; otherwise returns
     * DateUtils.LessDateTime(clock-in, clock-out).
     */
    private fun isWorkingHoursValid(): Boolean {
        return if (clockInCalendarTime != null && clockOutCalendarTime != null) DateUtils.LessDateTime(
            clockInCalendarTime!!.time,
            clockOutCalendarTime!!.time
        ) else false
    }

    /**
     * The scan time in seconds chosen in the dialog, saved by onApply. It becomes 0 if the chosen
     * array entry is null.
     */
    private var scanTime = 0
    /**
     * Parallel arrays: index i holds the value i+5 and its "N Seconds" label.
     */
    private var scanTimeArray: Array<Int?>? = null
    private var scanTimeSecondsArray: Array<String?>? = null
    /**
     * The stop count chosen in the dialog, saved by onApply. The arrays below map index i to the
     * value i+2 and its "N Scan" label.
     */
    private var vhStopCount = 0

    private var vhStopCountArray: Array<Int?>?=null
    private var vhStopCountScanArray: Array<String?>?=null

    private val m_chosenDir = ""
    private var log_path = ""
    private val m_newFolderEnabled = true
    /**
     * -1 passed to setSingleChoiceItems pre-selects no row; it stays -1 when the stored value is
     * outside the array's range.
     */
    private var checkedScanTimeItem = -1
    private var checkedVHStopCountItem = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

        //set scan mode
        val scanMode = DPreferences.getScanModes(this)
        // A stored mode that matches none of the three constants leaves every radio button
        // unchecked.
        if (scanMode == ScanSettings.SCAN_MODE_LOW_LATENCY) {
            binding!!.fastRadioButton.isChecked = true
        } else if (scanMode == ScanSettings.SCAN_MODE_BALANCED) {
            binding!!.mediumRadioButton.isChecked = true
        } else if (scanMode == ScanSettings.SCAN_MODE_LOW_POWER) {
            binding!!.slowRadioButton.isChecked = true
        }

        binding!!.runAsService.isChecked = DPreferences.getRunAsService(applicationContext)
        // The listener is attached before the stored value is applied, so checking the box here
        // runs onCheckedChanged. The if-block below applies the same state directly, which covers
        // the case where no change event fires.
        binding!!.chkAutoStart.setOnCheckedChangeListener(this)
        binding!!.chkAutoStart.isChecked = DPreferences.getAutoStart(this)
        val isAutoStart = DPreferences.getAutoStart(this)
        if (isAutoStart) {
            binding!!.runAsService.isChecked = true
            binding!!.llayVHStopCounter.visibility = View.VISIBLE
        } else {
            binding!!.llayVHStopCounter.visibility = View.GONE
        }
        binding!!.chkVHStopCounter.isChecked = DPreferences.getVHStopCounter(this)
        createScanTimeArray()
        binding!!.txtScanTime.setOnClickListener(this)

        createVHStopCountArray()
        binding!!.txtVHStopCounter.setOnClickListener(this)

        binding!!.runForegroundMode.isChecked = DPreferences.getScanWakeWhileVHSession(applicationContext)
        binding!!.byPassDozeMode.isChecked = DPreferences.getBypassDozeMode(applicationContext)
        //Force to Enable bypass Doze Mode for Marshmallow and onward.
        if (Utils.isMarshmallowAndOnwardOS()) {
            DPreferences.setBypassDozeMode(applicationContext, true)
        }
        binding!!.wellingtonConnectionRetryEnable.isChecked = DPreferences.getWellingtonConnectionRetryEnable(applicationContext)

        //Enable or disable notification
        binding!!.enableNotification.isChecked = DPreferences.getEnableNotification(applicationContext)
        binding!!.useNotificationVibration.isChecked = DPreferences.getUseNotificationVibration(applicationContext)
        binding!!.useNotificationSound.isChecked = DPreferences.getUseNotificationSound(applicationContext)

        //Run only in working hours
        binding!!.runOnlyInWorkingHours.isChecked = DPreferences.getRunOnlyInWorkingHours(applicationContext)
        binding!!.runOnlyInWorkingHours.setOnClickListener(this)
        showHideRunOnlyWorkingHours()
        binding!!.btnClockInTime.setOnClickListener(this)
        binding!!.btnClockOutTime.setOnClickListener(this)

        log_path = DPreferences.getStoragePath(this)

        binding!!.logpathSaveButton.setText(log_path)
        binding!!.serviceFrequency.setText("" + DPreferences.getServiceFrequency(applicationContext))
        // Puts the cursor at the end of the prefilled number.
        binding!!.serviceFrequency.setSelection(binding!!.serviceFrequency.text?.length ?: 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        }
        // Keeps only the hour and minute of the stored millis and rebuilds the time with
        // getCalendarTime, so it is compared on the same basis as picker results; a stored 08:30
        // becomes hour 8, minute 30.
        clockInCalendarTime = Calendar.getInstance()
        clockInCalendarTime!!.setTimeInMillis(DPreferences.getWorkingClockInTime(this))
        clockInCalendarTime = DateUtils.getCalendarTime(clockInCalendarTime!!.get(Calendar.HOUR_OF_DAY), clockInCalendarTime!!.get(Calendar.MINUTE))
        // The label uses the 12-hour pattern "hh:mm a", the same one the picker callbacks use.
        binding!!.btnClockInTime.setText(DateUtils.getSimpleDateFormat("hh:mm a", clockInCalendarTime!!.getTime()))
        clockOutCalendarTime = Calendar.getInstance()
        clockOutCalendarTime!!.setTimeInMillis(DPreferences.getWorkingClockOutTime(this))
        clockOutCalendarTime = DateUtils.getCalendarTime(clockOutCalendarTime!!.get(Calendar.HOUR_OF_DAY), clockOutCalendarTime!!.get(Calendar.MINUTE))
        binding!!.btnClockOutTime.setText(DateUtils.getSimpleDateFormat("hh:mm a", clockOutCalendarTime!!.getTime()))
    }

    /**
     * Fills 96 entries with the values 5 to 100 seconds: i=0 gives 5 and i=95 gives 100. A stored
     * value of 30 marks index 25 as checked. The label shows the stored value even when it is
     * outside this range.
     */
    private fun createScanTimeArray() {
        try {
            scanTimeArray = arrayOfNulls<Int>(96)
            scanTimeSecondsArray = arrayOfNulls<String>(96)
            scanTime = DPreferences.getScanTime(this)
            binding!!.txtScanTime.setText("$scanTime Seconds")
            if (scanTimeArray != null) {
                for (i in scanTimeArray!!.indices) {
                    // This local shadows the field; this.scanTime is the stored value read above.
                    val scanTime = i + 5
                    if (this.scanTime == scanTime) {
                        checkedScanTimeItem = i
                    }
                    scanTimeArray!![i] = scanTime
                    if (scanTimeSecondsArray != null) scanTimeSecondsArray!![i] = "$scanTime Seconds"
                }
            }
        } catch (ex: Exception) {
            MyBugfender.Log.e(TAG, ex)
        }
    }

    /**
     * Choosing a row dismisses the dialog and updates the index, the field and the label. Nothing
     * is saved until onApply. Exceptions are only logged.
     */
    private fun setScanTime() {
        try {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(resources.getString(R.string.scan_time))
            alertDialogBuilder.setSingleChoiceItems(scanTimeSecondsArray, checkedScanTimeItem,
                    DialogInterface.OnClickListener { di, selectedIndex ->
                        di.dismiss()
                        checkedScanTimeItem = selectedIndex
                        scanTime = scanTimeArray?.get(selectedIndex) ?: 0
                        binding!!.txtScanTime.setText(scanTimeSecondsArray?.get(selectedIndex))
                    })
            alertDialogBuilder.show()
        } catch (ex: Exception) {
            MyBugfender.Log.e(TAG, ex)
        }
    }

    /**
     * Fills 9 entries with the values 2 to 10. A stored count of 4 marks index 2 as checked.
     */
    private fun createVHStopCountArray() {
        try {
            vhStopCountArray = arrayOfNulls<Int>(9)
            vhStopCountScanArray = arrayOfNulls<String>(9)
            vhStopCount = DPreferences.getVHStopCount(this)
            binding!!.txtVHStopCounter.setText("$vhStopCount Scan")
            if(vhStopCountArray!=null) {
                for (i in vhStopCountArray!!.indices) {
                    val stopCount = i + 2
                    if (vhStopCount == stopCount) {
                        checkedVHStopCountItem = i
                    }
                    vhStopCountArray!![i] = stopCount

                    if (vhStopCountScanArray != null) vhStopCountScanArray!![i] = "$stopCount Scan"
                }
            }
        }
        catch(ex:Exception){
            MyBugfender.Log.e(TAG, ex)
        }
    }

    /**
     * Works like setScanTime, but for the stop-count fields and label.
     */
    private fun setVHStopCounter(){
        try {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(resources.getString(R.string.vhStopCounter))
            alertDialogBuilder.setSingleChoiceItems(vhStopCountScanArray, checkedVHStopCountItem,
                DialogInterface.OnClickListener { di, selectedIndex ->
                    di.dismiss()
                    checkedVHStopCountItem = selectedIndex
                    vhStopCount = vhStopCountArray?.get(selectedIndex) ?: 0
                    binding!!.txtVHStopCounter.setText(vhStopCountScanArray?.get(selectedIndex))
                })
            alertDialogBuilder.show()
        } catch (ex: Exception) {
            MyBugfender.Log.e(TAG, ex)
        }
    }

    override fun onResume() {
        super.onResume()
        showLocationAccuracy()
    }

    /**
     * Items with a submenu go straight to the superclass. The home (up) arrow acts as back and
     * consumes the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.subMenu != null) {
            return super.onOptionsItemSelected(item)
        }
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both checks are read before the enable prompt is shown, so turning Bluetooth on from that
     * prompt doesn't make this call return true; the user has to apply again.
     */
    private fun checkBluetooth(ask: Boolean): Boolean {
        val isBluetoothOn = BluetoothUtils.isBluetoothOn(applicationContext)
        val isBleSupported =
            BluetoothUtils.isBluetoothLeSupported(applicationContext)
        if (ask) {
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(this)
        }
        return isBluetoothOn && isBleSupported
    }

    /**
     * When Bluetooth is off or BLE is unsupported, nothing is saved and the screen stays open.
     */
    fun onApply(view: View) {
        if (checkBluetooth(true)) {
            //store only happen when bluetooth is enable
            if (binding!!.fastRadioButton.isChecked) {
                DPreferences.setScanModes(this, ScanSettings.SCAN_MODE_LOW_LATENCY)
            } else if (binding!!.mediumRadioButton.isChecked) {
                DPreferences.setScanModes(this, ScanSettings.SCAN_MODE_BALANCED)
            } else if (binding!!.slowRadioButton.isChecked) {
                DPreferences.setScanModes(this, ScanSettings.SCAN_MODE_LOW_POWER)
            }
            DPreferences.setAutoStart(this, binding!!.chkAutoStart.isChecked)
            DPreferences.setVHStopCounter(this, binding!!.chkVHStopCounter.isChecked)
            DPreferences.setScanTime(applicationContext, scanTime)
            DPreferences.setVHStopCount(applicationContext, vhStopCount)
            // An empty field saves 1, and so do "0" and "-3"; "15" saves 15.
            val sfStr = if (TextUtils.isEmpty(binding!!.serviceFrequency.text)) "1" else binding!!.serviceFrequency.text.toString()
            // Text that is not a whole number in int range is stored as 1, like an empty field.
            var sf = sfStr.toIntOrNull() ?: 1
            if (sf <= 0) {
                sf = 1
            }
            DPreferences.setServiceFrequency(applicationContext, sf)
            val isRunAsService = binding!!.runAsService.isChecked
            DPreferences.setRunAsService(applicationContext, isRunAsService)
            DPreferences.setScanWakeWhileVHSession(applicationContext, binding!!.runForegroundMode.isChecked)
            DPreferences.setWellingtonConnectionRetryEnable(applicationContext, binding!!.wellingtonConnectionRetryEnable.isChecked)

            //Run only in working hours
            if (binding!!.runOnlyInWorkingHours.isChecked) { //set true with clock in and clock out time
                DPreferences.setRunOnlyInWorkingHours(applicationContext, true)
                if (clockInCalendarTime != null) DPreferences.setWorkingClockInTime(applicationContext, clockInCalendarTime!!.timeInMillis)
                if (clockOutCalendarTime != null) DPreferences.setWorkingClockOutTime(applicationContext, clockOutCalendarTime!!.timeInMillis)
            } else { //set false
                DPreferences.setRunOnlyInWorkingHours(applicationContext, false)
            }

            //Enable or disable notification
            DPreferences.setEnableNotification(applicationContext, binding!!.enableNotification.isChecked)
            DPreferences.setUseNotificationVibration(applicationContext, binding!!.useNotificationVibration.isChecked)
            DPreferences.setUseNotificationSound(applicationContext, binding!!.useNotificationSound.isChecked)
            val localIntent: Intent
            // The action depends on the run-as-service box and is sent only after every preference
            // above has been written.
            if (isRunAsService) {
                localIntent = Intent("vhlite.VH.Stop.Start.Action")
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
            } else {
                localIntent = Intent("vhlite.VH.Stop.Action")
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
            }
            finish()
        }
    }

    /**
     * Closes without saving, so scanTime, vhStopCount, the clock times and all view states are
     * dropped.
     */
    fun onCancel(view: View) {
        finish()
    }

    /**
     * Hides the keyboard first. Any other clicked id goes to showTimePicker, which acts only on
     * the two clock buttons.
     */
    override fun onClick(v: View) {
        Utils.hideSoftKeyboard(this)
        when (v.id) {
            R.id.runOnlyInWorkingHours -> showHideRunOnlyWorkingHours()
            R.id.txtScanTime -> setScanTime()
            R.id.txtVHStopCounter -> setVHStopCounter()
            else -> showTimePicker(v.id)
        }
    }

    /**
     * Opens a 12-hour picker at the current time. On set, the new time replaces the Calendar field
     * and is checked against the other one. If it fails, the field is restored and an alert is
     * shown. For example, with clock-out at 17:00, picking 18:00 for clock-in is rejected and the
     * earlier clock-in comes back.
     */
    private fun showTimePicker(id: Int) {
        if (id == R.id.btnClockInTime) {
            ClockInHour = clockInCalendarTime?.get(Calendar.HOUR_OF_DAY) ?: 0
            ClockInMinutes = clockInCalendarTime?.get(Calendar.MINUTE) ?: 0
            val mTimePicker: TimePickerDialog
            mTimePicker = TimePickerDialog(this, OnTimeSetListener { timePicker, hourOfDay, minute ->
                clockInCalendarTime = DateUtils.getCalendarTime(hourOfDay, minute)
                val valid = isWorkingHoursValid()
                if (valid) {
                    binding!!.btnClockInTime.text = DateUtils.getSimpleDateFormat("hh:mm a", clockInCalendarTime!!.time)
                    Log.d(TAG, "TimeStamp Clock In : " + clockInCalendarTime!!.timeInMillis)
                    Log.d(TAG, "TimeStamp Clock In hourOfDay : $hourOfDay minute : $minute")
                } else {
                    // Restores the value captured when the picker opened, not the stored
                    // preference.
                    clockInCalendarTime = DateUtils.getCalendarTime(ClockInHour, ClockInMinutes)
                    Common.showAlertDialog(this@SettingsActivity, "Clock in time must require less than clock out time.", null, false)
                }
            }, ClockInHour, ClockInMinutes, false)
            mTimePicker.show()
        } else if (id == R.id.btnClockOutTime) {
            ClockOutHour = clockOutCalendarTime?.get(Calendar.HOUR_OF_DAY) ?: 0
            ClockOutMinutes = clockOutCalendarTime?.get(Calendar.MINUTE) ?: 0
            val mTimePicker: TimePickerDialog
            mTimePicker = TimePickerDialog(this, OnTimeSetListener { timePicker, hourOfDay, minute ->
                clockOutCalendarTime = DateUtils.getCalendarTime(hourOfDay, minute)
                val valid = isWorkingHoursValid()
                if (valid) {
                    binding!!.btnClockOutTime.text = DateUtils.getSimpleDateFormat("hh:mm a", clockOutCalendarTime!!.time)
                    Log.d(TAG, "TimeStamp Clock Out : " + clockOutCalendarTime!!.timeInMillis)
                    Log.d(TAG, "TimeStamp Clock Out hourOfDay : $hourOfDay minute : $minute")
                } else {
                    // Restores the clock-out value captured when this picker opened, after
                    // LessDateTime rejects the pair.
                    clockOutCalendarTime = DateUtils.getCalendarTime(ClockOutHour, ClockOutMinutes)
                    Common.showAlertDialog(this@SettingsActivity, "Clock out time must require greater than clock in time.", null, false)
                }
            }, ClockOutHour, ClockOutMinutes, false)
            mTimePicker.show()
        }
    }

    /**
     * Shows the clock-in and clock-out block only while the box is checked. It runs from onCreate
     * and on each click of the box.
     */
    private fun showHideRunOnlyWorkingHours() {
        if (binding!!.runOnlyInWorkingHours != null) {
            if (binding!!.llayRunOnlyInWorkingHours != null) {
                if (binding!!.runOnlyInWorkingHours.isChecked) {
                    binding!!.llayRunOnlyInWorkingHours.visibility = View.VISIBLE
                } else {
                    binding!!.llayRunOnlyInWorkingHours.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A stored mode equal to 3 checks the GPS radio button; any other value checks the network
     * one. GetLocationUtils supplies the default that is passed to the lookup.
     */
    private fun showLocationAccuracy() {
        val isOn = SPreferences.getLocationAccuracyMode(this, GetLocationUtils.getLocationAccuracyMode(this)) == 3
        if (isOn) {
            binding?.gpsBaseLocation?.isChecked = true
        } else {
            binding?.networkBaseLocation?.isChecked = true
        }
    }

    /**
     * Hides the soft keyboard when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Utils.hideSoftKeyboard(this)
    }

    /**
     * Reacts only to the auto-start box. Checking it forces run-as-service on and shows the
     * stop-counter block. Unchecking it only hides the block and leaves run-as-service as it is.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == R.id.chkAutoStart) {
            if (isChecked) {
                binding!!.runAsService.isChecked = true
                binding!!.llayVHStopCounter.visibility = View.VISIBLE
            } else {
                binding!!.llayVHStopCounter.visibility = View.GONE
            }

        }
    }

    companion object {
        /**
         * The log tag for the error and debug output above.
         */
        private val TAG = SettingsActivity::class.java.name
    }
}
