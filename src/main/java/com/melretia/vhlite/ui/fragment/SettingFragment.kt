/*
 * Shows and edits the app's scan, download, notification, logging and location settings, loading
 * stored values into the views and writing most of them back only when Apply is pressed.
 * populateViews reads DPreferences and SPreferences into the switches, radios and text fields, and
 * builds the lists for the scan-time and scan-limit dialogs; it runs when the view is created and
 * again on every resume. The fragment is itself the click and checked-change listener for most
 * views and acts on the view id. The radio group, choice dialogs, time pickers and reset go
 * through helper listener classes that are handed this fragment. applySettings saves the views and
 * notifies other components through local broadcasts, while the RSSI value is saved as soon as its
 * Set button passes the range check.
 */
package com.melretia.vhlite.ui.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.Common
import com.melretia.vhlite.R
import com.melretia.vhlite.base.BaseFragment
import com.melretia.vhlite.databinding.FragmentSettingsBinding
import com.torneren.location.GetLocationUtils
import com.zendeto.androidlelibrary.ble.BluetoothUtils
import com.zendeto.androidlelibrary.config.DPreferences
import com.zendeto.androidlelibrary.config.SPreferences
import com.zendeto.androidlelibrary.config.Utils
import com.zendeto.androidlelibrary.date.DateUtils
import com.zendeto.androidlelibrary.localization.Language

import java.util.Arrays
import java.util.Calendar
import java.util.Date

import ui.settings.listeners.CheckedChangeListener
import ui.settings.listeners.ChoiceClickListener
import ui.settings.listeners.DelayedAction
import ui.settings.listeners.TimeSetListener

/**
 * SetTextI18n is suppressed because many labels are built by joining a number with a translated
 * unit, such as "20 Seconds".
 */
@SuppressLint("SetTextI18n")
class SettingFragment : BaseFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	internal val logTag = "SettingFragment"
	/**
	 * Loaded from storage in populateViews, but applySettings replaces it with 15, 20 or 25 to
	 * match whichever scan-mode radio is checked before saving it.
	 */
	internal var scanTimeSeconds = 0
	/**
	 * Scan-limit count, loaded from storage in populateViews and saved unchanged by applySettings.
	 */
	internal var vhStopCount = 0
	/**
	 * Set in onViewCreated before the first populateViews. While it is null, every language?.get
	 * call yields null, so the labels get null text.
	 */
	internal var language: Language? = null
	/**
	 * Created on the main looper in onCreate, so it outlives view recreation. It only carries the
	 * delayed finish from applySettings, and onDestroyView clears it.
	 */
	private var handler: Handler? = null
	/**
	 * Parallel to scanTimeLabels: index i holds the value i + 5 seconds, and the label at i is
	 * shown in the dialog.
	 */
	internal var scanTimeValues: Array<Int?>? = null
	internal var scanTimeLabels: Array<String?>? = null
	/**
	 * Parallel to stopCountLabels: index i holds the value i + 2 scans.
	 */
	internal var stopCountValues: Array<Int?>? = null
	internal var stopCountLabels: Array<String?>? = null

	internal lateinit var binding: FragmentSettingsBinding

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		// Inflate the layout for this fragment
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)
		return binding.root
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val build = activity
		build?.let { LocalBroadcastManager.getInstance(it) }!!
		// The main looper is used so the delayed finish() runs on the UI thread.
		handler = Handler(Looper.getMainLooper())
	}

	override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
		// Pads the root by the system-bar insets and returns CONSUMED, so child views do not apply
		// the same insets a second time.
		ViewCompat.setOnApplyWindowInsetsListener(binding.root){ v, insets ->
			val bars = insets.getInsets( WindowInsetsCompat.Type.systemBars())
			v.updatePadding(
				left = bars.left,
				top = bars.top,
				right = bars.right,
				bottom = bars.bottom,)
			WindowInsetsCompat.CONSUMED
		}

		// Must be set before populateViews, because every label text comes from it.
		language = Language.getInstance()

		binding.txtResetLabel.setOnClickListener(this)
		binding.btnApply.setOnClickListener(this)
		binding.btnCancel.setOnClickListener(this)
		binding.advanceSettingLayout.btnChangeRssiValue.setOnClickListener(this)
		binding.txtAdvanceSettingLabel.setOnClickListener(this)

		// These listeners are registered before populateViews sets the stored states. Any switch
		// whose state changes during loading therefore also runs onCheckedChanged.
		binding.advanceSettingLayout.switchAutoStart.setOnCheckedChangeListener(this)
		binding.advanceSettingLayout.switchScanLimit.setOnCheckedChangeListener(this)
		binding.switchVibrateNotification.setOnCheckedChangeListener(this)
		binding.switchSoundNotification.setOnCheckedChangeListener(this)
		binding.rdFast.setOnCheckedChangeListener(this)
		binding.rdSlow.setOnCheckedChangeListener(this)
		binding.rdOptimize.setOnCheckedChangeListener(this)
		binding.advanceSettingLayout.txtConfigureScanLimit.setOnClickListener(this)
		binding.advanceSettingLayout.txtConfigureFrequency.setOnClickListener(this)

		// The working-hours switch is handled as a click rather than a checked change, so the
		// working-hours group is updated in onClick.
		binding.switchWorkingHours.setOnClickListener(this)
		binding.txtStartHours.setOnClickListener(this)
		binding.txtEndHours.setOnClickListener(this)
		// populateViews runs here and again in onResume, so on first display the views are filled
		// twice.
		populateViews()
		return
	}

	override fun onResume() {
		super.onResume()
		// The mode read from the device is passed as the second argument to
		// SPreferences.getLocationAccuracyMode. Only the result 3 selects the GPS radio; any other
		// value selects the network radio.
		val uLocation = GetLocationUtils.getLocationAccuracyMode(
			activity
		)
		val locationMode = SPreferences.getLocationAccuracyMode(activity, uLocation)
		if (locationMode == 3) {
			binding.rdGPS.isChecked = true
		} else {
			binding.rdNetwork.isChecked = true
		}
		// Reloading here puts back the stored values, so edits not yet applied are lost whenever
		// the fragment resumes, for example after the user returns from another screen.
		populateViews()
	}

	private fun applySettings() {
		// Both checks are read before the enable prompt. If Bluetooth was off, this Apply saves
		// nothing even if the user turns it on from the prompt, and Apply has to be pressed again.
		val isBleON = BluetoothUtils.isBluetoothOn(activity)
		val isBleSupported = BluetoothUtils.isBluetoothLeSupported(activity)
		BluetoothUtils.askUserToEnableBluetoothIfNeeded(activity)

		if (!isBleON || !isBleSupported) {
			return
		}
		// Shadows the property with a nullable local. Every DPreferences call below receives this
		// value.
		val activity = activity
		// Each radio maps to a fixed scan time and a stored mode code. Fast gives 15 seconds and
		// mode 2, Recommended gives 20 and mode 1, and Slow gives 25 and mode 0. If no radio is
		// checked, scanTimeSeconds keeps its loaded value.
		if (binding.rdFast.isChecked) {
			scanTimeSeconds = 15 //15
			binding.advanceSettingLayout.txtConfigureFrequency.text = "$scanTimeSeconds ${language?.get("Seconds", "Seconds")}"
			DPreferences.setScanModes(activity, 2)
			binding.txtScanningModeInstruction.text = language?.get("FastInstruction", "FastInstruction")
		} else if (binding.rdOptimize.isChecked) {
			scanTimeSeconds = 20 //20
			binding.advanceSettingLayout.txtConfigureFrequency.text = "$scanTimeSeconds ${language?.get("Seconds", "Seconds")}"
			DPreferences.setScanModes(activity, 1)
			binding.txtScanningModeInstruction.text = language?.get("RecommendedInstruction", "RecommendedInstruction")
		} else if (binding.rdSlow.isChecked) {
			//25
			scanTimeSeconds = 25
			binding.advanceSettingLayout.txtConfigureFrequency.text = "$scanTimeSeconds ${language?.get("Seconds", "Seconds")}"
			DPreferences.setScanModes(activity, 0)
			binding.txtScanningModeInstruction.text = language?.get("SlowInstruction", "SlowInstruction")
		}

		val autoStart = binding.advanceSettingLayout.switchAutoStart.isChecked
		val vhConstantReading = binding.advanceSettingLayout.switchScanLimit.isChecked

		// Auto start and the scan-limit switch are saved as they stand, even when their groups are
		// hidden.
		DPreferences.setAutoStart(activity, autoStart)
		DPreferences.setVHStopCounter(activity, vhConstantReading)
		DPreferences.setScanTime(activity, scanTimeSeconds)
		DPreferences.setVHStopCount(activity, vhStopCount)

		val defaultTime = DPreferences.getServiceFrequency(activity)
		// An empty frequency field falls back to the stored value. A non-numeric entry also
		// falls back to the stored value.
		val serviceFrequencyText =
			if (TextUtils.isEmpty(binding.advanceSettingLayout.txtServiceFrequency.text)) {
				"${defaultTime}"
			} else
				binding.advanceSettingLayout.txtServiceFrequency.text?.toString().toString()
		// Examples: "30" saves 30, "abc" gives null and falls back to the stored value, and "0" or
		// "-5" parse but are replaced by the stored value on the next check.
		var serviceFrequency = serviceFrequencyText.toIntOrNull() ?: defaultTime
		if (serviceFrequency <= 0) {
			serviceFrequency = defaultTime
		}
		DPreferences.setServiceFrequency(activity, serviceFrequency)


		val runAsService = binding.switchRunAsVHService.isChecked
		DPreferences.setRunAsService(activity, runAsService)
		val runInWorkingHours = binding.switchWorkingHours.isChecked
		// With working hours off, only the flag is cleared and the stored clock-in and clock-out
		// times stay as they were. With it on, a time that is still null leaves the stored one
		// untouched.
		if (runInWorkingHours) {
			DPreferences.setRunOnlyInWorkingHours(activity, true)
			if (this.workingClockIn != null) {
				DPreferences.setWorkingClockInTime(activity, workingClockIn!!.timeInMillis)
			}
			if (this.workingClockOut != null) {
				DPreferences.setWorkingClockOutTime(activity, workingClockOut!!.timeInMillis)
			}
		} else {
			DPreferences.setRunOnlyInWorkingHours(activity, false)
		}
		DPreferences.setUseNotificationVibration(activity, binding.switchVibrateNotification.isChecked)
		DPreferences.setUseNotificationSound(activity, binding.switchSoundNotification.isChecked)

		// Acts only when the switch differs from the stored status. It then saves the new status,
		// asks for a relaunch and finishes the activity 2000 ms later. If the view is destroyed
		// first, onDestroyView removes the pending finish.
		if (binding.switchBugfender.isChecked != SPreferences.getBugfenderLogStatus(activity)) {
			SPreferences.setBugfenderLogStatus(activity, binding.switchBugfender.isChecked)
			Toast.makeText(
				activity,
				language?.get("RelaunchVHLite", "Please relaunch the VHLite app."),
				Toast.LENGTH_LONG
			).show()
			handler?.postDelayed({
				activity?.finish()
			}, 2000L)
		}

		// The start or stop action is sent before the generic apply action, and both go through
		// the application context's LocalBroadcastManager. requireActivity throws if the fragment
		// is no longer attached.
		if (runAsService) {
			LocalBroadcastManager.getInstance(
				requireActivity().applicationContext
			).sendBroadcast(
				Intent("vhlite.VH.Stop.Start.Action")
			)
		} else {
			LocalBroadcastManager.getInstance(
				requireActivity().applicationContext
			).sendBroadcast(
				Intent("vhlite.VH.Stop.Action")
			)
		}
		LocalBroadcastManager.getInstance(requireActivity().applicationContext).sendBroadcast(Intent("action_apply"))
		return
	}

	/**
	 * Shows the options that depend on the switches as they now stand.
	 */
	internal fun refreshViews() {
		// Each visibility follows only its own switch: the scan-limit group follows auto start,
		// and the configure-limit text follows the scan-limit switch.
		updateWorkingHoursVisibility()
		binding.advanceSettingLayout.scanLimitGroup.visibility = if (binding.advanceSettingLayout.switchAutoStart.isChecked) View.VISIBLE else View.GONE
		binding.advanceSettingLayout.txtConfigureScanLimit.visibility = if (binding.advanceSettingLayout.switchScanLimit.isChecked) View.VISIBLE else View.GONE
	}

	internal fun updateWorkingHoursVisibility() {
		if (binding.switchWorkingHours.isChecked) {
			binding.runInOnlyWorkingHoursGroup.visibility = View.VISIBLE
		} else {
			binding.runInOnlyWorkingHoursGroup.visibility = View.GONE
		}
	}

	/**
	 * -1 tells the single-choice dialog to preselect nothing. populateViews sets these only when a
	 * stored value matches a list entry and never resets them to -1.
	 */
	internal var scanTimeIndex = -1
	internal var stopCountIndex = -1

	private fun populateViews() {
		var counter = 0
		// Every text falls back to the given English default when the key is missing from
		// language.
		binding.txtSettings.text =  language?.get("Settings", "Settings")
		binding.txtResetLabel.text =  language?.get("Reset", "Reset")
		binding.txtRunAsVHService.text = language?.get("RunAsService", "Scan/Download Process")
		binding.txtRunAsVHServiceInstruction.text =  language?.get("RunAsVHServiceInstruction", "Run asset scan and data download process.")
		binding.txtScanningMode.text = language?.get("AssetScanMode", "Asset Scan Mode")
		binding.rdOptimize.text = language?.get("Recommended", "Recommended")
		binding.rdFast.text = language?.get("Fast", "Fast")
		binding.rdSlow.text = language?.get("Slow", "Slow")
		binding.txtScanningModeInfo.text = language?.get("AssetScanModeInstruction", "Settings to manage asset scanning")

		binding.txtWorkingHours.text = language?.get("RunOnlyInWorkingHours", "Run Only In Working Hours")
		binding.txtWorkingHoursInstruction.text = language?.get("RunOnlyInWorkingHoursInstruction", "Allow Data download for specific time periods.")
		binding.txtStartHoursLabel.text = language?.get("StartTime", "Start Time")
		binding.txtEndHoursLabel.text = language?.get("EndTime", "End Time")

		binding.txtVibrateNotification.text = language?.get("UseNotificationVibration", "Use Notification Vibration")
		binding.txtVibrateInstruction.text = language?.get("NotificationVibrationInstructions", "Vibrate for Data download process’ end.")
		binding.txtSoundNotification.text = language?.get("UseNotificationSound", "Use Notification Sound")
		binding.txtSoundInstruction.text = language?.get("NotificationSoundInstruction", "Play Sound for Data download process’ end.")

		binding.txtBugfender.text = language?.get("BugfenderLogStatus", "Bugfender Log Status")
		binding.txtBugfenderInstruction.text = language?.get(
			"BugfenderInstruction",
			"Bugfender should only be activated when debugging logs is necessary. By default, it remains deactivated to prevent unnecessary data consumption.\\n\\nThe application needs to be forcibly stopped and restarted in order to apply the settings."
		)

		binding.txtLocationAccuracy.text = language?.get("LocationAccuracy", "Location Accuracy")
		binding.txtLocationAccuracyInfo.text =
			language?.get("LocationAccuracyInstruction", "Go to mobile’s location settings to change modes")
		binding.rdNetwork.text = language?.get(
			"NetworkBaseLocation",
			"Network Base Location - Low Accuracy"
		)
		binding.rdGPS.text = language?.get(
			"GPSBaseLocation",
			"GPS Base Location - High Accuracy"
		)

		binding.txtAdvanceSettingLabel.text = language?.get("AdvanceSetting", "Advance Setting")
		binding.btnApply.text = language?.get("VHApply", "Apply")
		binding.btnCancel.text = language?.get("VHCancel", "Cancel")

		binding.advanceSettingLayout.txtServiceFrequencyLabel.text = language?.get("ScanDownloadProcessInterval", "Scan/Download Process Interval")
		binding.advanceSettingLayout.txtServiceFrequencyInstruction.text = language?.get("ScanDownloadProcessIntervalInstruction", "The time interval between Scan/Download process.")
		binding.advanceSettingLayout.txtServiceFrequencyUnit.text = language?.get("Min", "Min")

		binding.advanceSettingLayout.txtScanningFrequency.text = language?.get("ScanFrequency", "Asset Scan Time")
		binding.advanceSettingLayout.txtScanningFrequencyInstruction.text = language?.get("AssetScanTimeInstruction", "The time duration for scanning assets in a cycle")
		binding.advanceSettingLayout.txtConfigureFrequencyLabel.text = language?.get("Configure", "Configure")

		binding.advanceSettingLayout.txtAutoStartLabel.text = language?.get("AutoStart", "Auto Start")
		binding.advanceSettingLayout.txtAutoStartInstruction.text = language?.get("AutoStartInstruction", "Automatically turns on Bluetooth (if turned off) and data download process on starting application.")

		binding.advanceSettingLayout.txtScanLimitLabel.text = language?.get("DeviceScanLimit", "Data Download Cycle Limit")
		binding.advanceSettingLayout.txtScanLimitInstruction.text = language?.get("DataDownloadProcessLimitInstruction", "Restrict the data download process, in case no device(s) are found within the limit. Note: Relaunch the app to start the data download process.")
		binding.advanceSettingLayout.txtConfigureScanLimitLabel.text = language?.get("ConfigureLimit", "Configure Limit")

		binding.advanceSettingLayout.txtRSSIConfigurationLabel.text = language?.get("RssiConfiguration", "RSSI Configuration")
		binding.advanceSettingLayout.txtRSSIInstruction.text = language?.get("RssiConfigurationInstruction", "Restrict data download from the devices which are greater than the mentioned RSSI value.")
		binding.advanceSettingLayout.txtRssiInfo.text = language?.get("CautionMessage", "  We can provide a caution message here")
		binding.advanceSettingLayout.btnChangeRssiValue.text = language?.get("Set", "Set")


		// Stored codes 2, 1 and 0 check Fast, Recommended and Slow. Any other code leaves the
		// radios as they were.
		when (DPreferences.getScanModes(activity)) {
			2 -> {
				binding.rdFast.isChecked = true
			}

			1 -> {
				binding.rdOptimize.isChecked = true
			}

			0 -> {
				binding.rdSlow.isChecked = true
			}

		}
		binding.advanceSettingLayout.txtRssiValue.setText("${DPreferences.getRSSISignalRange(activity)}")
		binding.switchRunAsVHService.isChecked = DPreferences.getRunAsService(context)
		// On the first call the radio group's listener is attached only after the radios above are
		// checked, so that first check does not reach CheckedChangeListener. On later calls, such
		// as from onResume, the listener is already attached.
		binding.radioGroup.setOnCheckedChangeListener(CheckedChangeListener(this))
		binding.advanceSettingLayout.switchAutoStart.isChecked = DPreferences.getAutoStart(activity)
		// Auto start forces the run-as-service switch on, whatever run-as-service value is stored.
		if (DPreferences.getAutoStart(activity)) {
			binding.switchRunAsVHService.isChecked = true
			binding.advanceSettingLayout.scanLimitGroup.visibility = View.VISIBLE
		} else binding.advanceSettingLayout.scanLimitGroup.visibility = View.GONE

		binding.advanceSettingLayout.switchScanLimit.isChecked =
			DPreferences.getVHStopCounter(activity)

		try {
			// 96 entries, filled with counter (0) and then overwritten in the loop below with i +
			// 5, so the choices run from 5 to 100 seconds.
			val values = arrayOfNulls<Int>(96)
			for (i in values.indices) {
				values[i] = counter
			}
			scanTimeValues = values

			val labels = arrayOfNulls<String>(values.size)
			for (i in labels.indices) {
				labels[i] = ""
			}
			scanTimeLabels = labels

			scanTimeSeconds =
				DPreferences.getScanTime(activity)
			val scanTime = "$scanTimeSeconds"
			binding.advanceSettingLayout.txtConfigureFrequency.text =
				scanTime + " ${language?.get("Seconds", "Seconds")}"

			scanTimeValues?.let {
				for (i in it.indices) {
					// Maps the stored seconds to a dialog index. For example, 15 seconds matches
					// at i = 10, so scanTimeIndex becomes 10. A stored value outside 5–100 matches
					// nothing.
					if (scanTimeSeconds == i + 5) {
						scanTimeIndex = i
					}
					it[i] = i + 5
					val ii = i + 5
					scanTimeLabels?.let { it1 -> it1[i] = "$ii ${language?.get("Seconds", "Seconds")}" }
				}
			}
		} catch (e: Exception) {
			MyBugfender.Log.e(logTag, e)
		}

		try {
			// 9 entries, overwritten in the loop below with i + 2, so the scan-limit choices run
			// from 2 to 10.
			val vhStopCounterValues = arrayOfNulls<Int>(
				9
			)
			Arrays.fill(vhStopCounterValues, counter)
			stopCountValues = vhStopCounterValues

			val vhStopCounterLabels = arrayOfNulls<String>(
				vhStopCounterValues.size
			)
			Arrays.fill(vhStopCounterLabels, "")
			stopCountLabels = vhStopCounterLabels

			vhStopCount =
				DPreferences.getVHStopCount(activity)
			val titleCount = "$vhStopCount"
			binding.advanceSettingLayout.txtConfigureScanLimit.text =
				titleCount + " ${language?.get("Scan", "Scan")}"

			vhStopCounterValues?.let {
				for (i in vhStopCounterValues.indices) {
					// For example, a stored count of 4 matches at i = 2. A count outside 2–10
					// leaves stopCountIndex as it was.
					if (vhStopCount == i + 2) {
						stopCountIndex = i
					}
					vhStopCounterValues[i] = i + 2
					val n = i + 2
					vhStopCounterLabels?.let { it1 ->
						it1[i] = "$n ${language?.get("Scan", "Scan")}"
					}
				}
			}
		} catch (e: Exception) {
			MyBugfender.Log.e(logTag, e)
		}

		binding.switchVibrateNotification.isChecked = DPreferences.getUseNotificationVibration(context)
		binding.switchSoundNotification.isChecked = DPreferences.getUseNotificationSound(context)
		binding.switchBugfender.isChecked = SPreferences.getBugfenderLogStatus(context)

		binding.switchWorkingHours.isChecked = DPreferences.getRunOnlyInWorkingHours(context)
		updateWorkingHoursVisibility()

		binding.advanceSettingLayout.txtServiceFrequency.setText("${DPreferences.getServiceFrequency(context)}")

		// Only hour and minute of the stored millis are kept, on today's date, the date that a
		// picked time gets, so the two compare by time of day.
		val calendarIn = Calendar.getInstance()
		calendarIn.timeInMillis = DPreferences.getWorkingClockInTime(activity)
		workingClockIn = DateUtils.getCalendarTime(calendarIn.get(Calendar.HOUR_OF_DAY), calendarIn.get(Calendar.MINUTE))
		// The label is formatted from the stored millis as a 12-hour time with an AM/PM marker,
		// while workingClockIn keeps only hour and minute.
		binding.txtStartHours.text = DateUtils.getSimpleDateFormat("hh:mm a", calendarIn.time)

		val calendarOut = Calendar.getInstance()
		calendarOut.timeInMillis = DPreferences.getWorkingClockOutTime(activity)
		workingClockOut = DateUtils.getCalendarTime(calendarOut.get(Calendar.HOUR_OF_DAY), calendarOut.get(Calendar.MINUTE))
		binding.txtEndHours.text = DateUtils.getSimpleDateFormat("hh:mm a", calendarOut.time)
	}

	/**
	 * Called for the advanced switches, the notification switches and the three mode radios. The
	 * radios match no branch here and have no effect.
	 */
	override fun onCheckedChanged(btnView: CompoundButton, isChecked: Boolean) {
		if (btnView.id == R.id.switchAutoStart) {
			if (isChecked) {
				// Turning auto start on also turns on run-as-service and shows the scan-limit
				// group. Turning it off leaves run-as-service as it is.
				binding.switchRunAsVHService.isChecked = true
				binding.advanceSettingLayout.scanLimitGroup.visibility = View.VISIBLE
				binding.advanceSettingLayout.txtConfigureScanLimit.visibility = if (binding.advanceSettingLayout.switchScanLimit.isChecked) View.VISIBLE else View.GONE
				return
			} else {
				binding.advanceSettingLayout.scanLimitGroup.visibility = View.GONE
				binding.advanceSettingLayout.txtConfigureScanLimit.visibility = if (binding.advanceSettingLayout.switchScanLimit.isChecked) View.VISIBLE else View.GONE
				return
			}
		}
		if (btnView.id == R.id.switchScanLimit) {
			if (isChecked) {
				binding.advanceSettingLayout.txtConfigureScanLimit.visibility = View.VISIBLE
				binding.advanceSettingLayout.txtConfigureScanLimit.visibility = View.VISIBLE
				return
			} else {
				binding.advanceSettingLayout.txtConfigureScanLimit.visibility = View.GONE
				binding.advanceSettingLayout.txtConfigureScanLimit.visibility = View.GONE
				return
			}
		}
		if (btnView.id == R.id.switchVibrateNotification) {
			// Turning vibration on plays a vibration preview through Common.vibrateAndRing, and
			// turning it off does nothing. This also runs when populateViews changes the switch
			// from off to on.
			if (isChecked) {
				Common.vibrateAndRing(activity, true, false)
				return
			}
			return
		}
		// Only turning sound on plays a sound preview. Turning it off falls through with no
		// effect.
		if ((btnView.id == R.id.switchSoundNotification) && isChecked) {
			Common.vibrateAndRing(activity, false, true)
			return
		}
	}



	/**
	 * Hour and minute handed to the clock-in time picker as its starting value. They are taken
	 * from workingClockIn, or 0:00 when it is null.
	 */
	internal var startHour: Int = 0
	internal var startMinute: Int = 0
	/**
	 * Set by populateViews from the stored time. applySettings saves its millis only while working
	 * hours are on.
	 */
	internal var workingClockIn: Calendar? = null

	internal var endHour: Int = 0
	internal var endMinute: Int = 0
	internal var workingClockOut: Calendar? = null
	override fun onClick(view: View?) {
		// Runs before every click branch, so any open keyboard closes first. The view!! below
		// throws if a null view is passed.
		Utils.hideSoftKeyboard(activity)
		val viewId = view!!.id
		if (viewId == R.id.switchWorkingHours) {
			updateWorkingHoursVisibility()
			return
		} else if (viewId == R.id.txtConfigureFrequency) {
			try {
				val builder = AlertDialog.Builder(activity)
				builder.setTitle(
					resources.getString(
						R.string.scan_time
					)
				)
				// Opens on the entry at scanTimeIndex, or with nothing selected when it is -1. Any
				// exception while building or showing the dialog is logged, not thrown.
				builder.setSingleChoiceItems(scanTimeLabels, scanTimeIndex, ChoiceClickListener(this, ChoiceClickListener.SCAN_TIME_CLICK))
				builder.show()
			} catch (e: Exception) {
				MyBugfender.Log.e(logTag, e)
			}
			return
		} else if (viewId == R.id.txtConfigureScanLimit) {
			try {
				val builder = AlertDialog.Builder(activity)
				builder.setTitle(
					resources.getString(
						R.string.vhStopCounter
					)
				)
				builder.setSingleChoiceItems(stopCountLabels, stopCountIndex, ChoiceClickListener(this, ChoiceClickListener.STOP_COUNT_CLICK))
				builder.show()
			} catch (e: Exception) {
				MyBugfender.Log.e(logTag, e)
			}
			return
		} else if (viewId == R.id.txtResetLabel) {
			// onClick already runs on the UI thread, so runOnUiThread runs the reset action right
			// away, not later.
			requireActivity().runOnUiThread(DelayedAction(this, DelayedAction.DEFAULT_SETTINGS))
			return
		} else if (viewId == R.id.btnApply) {
			applySettings()
			return
		} else if (viewId == R.id.btnCancel) {
			// Cancel saves nothing. It only sends "action_cancel" for whoever listens.
			LocalBroadcastManager.getInstance(
				requireActivity().applicationContext
			).sendBroadcast(Intent("action_cancel"))
			return
		} else if (viewId == R.id.btnChangeRssiValue) {
			Utils.hideSoftKeyboard(activity)
			val input = binding.advanceSettingLayout.txtRssiValue.text.toString()
			// An empty field shows a hint and keeps the stored RSSI.
			if (input.isEmpty()) {
				binding.advanceSettingLayout.txtRssiInfo.visibility = View.VISIBLE
				binding.advanceSettingLayout.txtRssiInfo.text = language?.get("RSSIInfo", "Please add valid RSSI value")
				return
			} else {
				// The empty case returned above, so the "-90" fallback is never used; a
				// non-numeric entry such as "-" is treated as out of range.
				val signalRangeFromField = (
					if (input.isEmpty()) "-90" else input
				).toIntOrNull() ?: Int.MIN_VALUE
				// The accepted range is -120 to -70 inclusive. For example, -85 is saved at once
				// without pressing Apply, while -60 or "-" is rejected: a message is shown and the
				// field is reset to the stored value. The !! on language throws if it is null.
				if ((signalRangeFromField <= -70) && (signalRangeFromField >= -120)) {
					binding.advanceSettingLayout.txtRssiInfo.visibility = View.GONE
					binding.advanceSettingLayout.txtRssiValue.clearFocus()
					DPreferences.setRSSISignalRange(context, signalRangeFromField)
					return
				} else {
					val msg = "${language!!.get("RSSIRangeBetween", "RSSI range should be between")} -120 ${language!!.get("VHAnd", "and")} -70"
					binding.advanceSettingLayout.txtRssiInfo.visibility = View.VISIBLE
					binding.advanceSettingLayout.txtRssiInfo.text = msg
					Toast.makeText(
						requireActivity().applicationContext,
						msg,
						Toast.LENGTH_SHORT
					).show()
					binding.advanceSettingLayout.txtRssiValue.setText("${DPreferences.getRSSISignalRange(context)}")

					return
				}
			}
		} else if (viewId == R.id.txtAdvanceSettingLabel) {
			// Toggles the advanced group. The label shows a down arrow while the group is
			// collapsed and an up arrow while it is expanded.
			if (binding.advanceSettingLayoutGroup.visibility == View.VISIBLE) {
				binding.advanceSettingLayoutGroup.visibility = View.GONE
				binding.txtAdvanceSettingLabel.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					R.drawable.ic_down_arrow,
					0
				)
				return
			} else {
				binding.advanceSettingLayoutGroup.visibility = View.VISIBLE
				binding.txtAdvanceSettingLabel.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					R.drawable.ic_up_arrow,
					0
				)
				return
			}
		} else if (view.id == R.id.txtStartHours) {
			startHour = workingClockIn?.get(Calendar.HOUR_OF_DAY) ?: 0
			startMinute = workingClockIn?.get(Calendar.MINUTE) ?: 0
			// Opens a 12-hour picker seeded with the current clock-in time. The picked time is
			// handled by TimeSetListener, not here.
			TimePickerDialog(activity, TimeSetListener(this, TimeSetListener.SET_WORKING_CLOCK_IN), startHour, startMinute, false).show()

		} else if (view.id == R.id.txtEndHours) {
			// Same as the clock-in branch, for the clock-out time.
			endHour = workingClockOut?.get(Calendar.HOUR_OF_DAY) ?: 0
			endMinute = workingClockOut?.get(Calendar.MINUTE) ?: 0
			TimePickerDialog(activity, TimeSetListener(this, TimeSetListener.SET_WORKING_CLOCK_OUT), endHour, endMinute, false).show()

		}
	}


	override fun onDestroyView() {
		super.onDestroyView()
		// Passing null removes every pending callback, including the delayed finish queued by
		// applySettings.
		handler?.removeCallbacksAndMessages(null)
	}
}
