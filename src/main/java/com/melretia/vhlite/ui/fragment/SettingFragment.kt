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

@SuppressLint("SetTextI18n")
class SettingFragment : BaseFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private val logTag = "SettingFragment"
	private var scanTimeSeconds = 0
	private var vhStopCount = 0
	private var language: Language? = null
	private var handler: Handler? = null
	private var scanTimeValues: Array<Int?>? = null
	private var scanTimeLabels: Array<String?>? = null
	private var stopCountValues: Array<Int?>? = null
	private var stopCountLabels: Array<String?>? = null

	private lateinit var binding: FragmentSettingsBinding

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
		handler = Handler(Looper.getMainLooper())
	}

	override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
		// Pads the root by the system bar insets and consumes them so child views do not apply
		// them again.
		ViewCompat.setOnApplyWindowInsetsListener(binding.root){ v, insets ->
			val bars = insets.getInsets( WindowInsetsCompat.Type.systemBars())
			v.updatePadding(
				left = bars.left,
				top = bars.top,
				right = bars.right,
				bottom = bars.bottom,)
			WindowInsetsCompat.CONSUMED
		}

		language = Language.getInstance()

		binding.textView8.setOnClickListener(this)
		binding.button1.setOnClickListener(this)
		binding.button2.setOnClickListener(this)
		binding.advanceSettingLayout.setButton.setOnClickListener(this)
		binding.textView1.setOnClickListener(this)

		binding.advanceSettingLayout.switchAutoStart.setOnCheckedChangeListener(this)
		binding.advanceSettingLayout.switchScanLimit.setOnCheckedChangeListener(this)
		binding.switch4.setOnCheckedChangeListener(this)
		binding.switch3.setOnCheckedChangeListener(this)
		binding.radioButton1.setOnCheckedChangeListener(this)
		binding.radioButton5.setOnCheckedChangeListener(this)
		binding.radioButton4.setOnCheckedChangeListener(this)
		binding.advanceSettingLayout.scanLimitValueText.setOnClickListener(this)
		binding.advanceSettingLayout.scanTimeValueText.setOnClickListener(this)

		binding.switch5.setOnClickListener(this)
		binding.textView17.setOnClickListener(this)
		binding.textView4.setOnClickListener(this)
		populateViews()
		return
	}

	override fun onResume() {
		super.onResume()
		val uLocation = GetLocationUtils.getLocationAccuracyMode(
			activity
		)
		val locationMode = SPreferences.getLocationAccuracyMode(activity, uLocation)
		// Mode 3 from the accuracy preference selects the GPS button; every other value shows the
		// network button.
		if (locationMode == 3) {
			binding.radioButton2.isChecked = true
		} else {
			binding.radioButton3.isChecked = true
		}
		populateViews()
	}

	private fun applySettings() {
		val isBleON = BluetoothUtils.isBluetoothOn(activity)
		val isBleSupported = BluetoothUtils.isBluetoothLeSupported(activity)
		BluetoothUtils.askUserToEnableBluetoothIfNeeded(activity)

		// Bails out before anything is stored when Bluetooth is off or LE is unsupported, so every
		// change on the screen is dropped in that case; the enable prompt above is still shown
		// first.
		if (!isBleON || !isBleSupported) {
			return
		}
		val activity = activity
		// Exactly one scan mode button is expected to be checked; it fixes the scan time,
		// overriding any value picked in the scan time dialog, and stores mode 2, 1 or 0, the same
		// codes populateViews maps back to the buttons.
		if (binding.radioButton1.isChecked) {
			scanTimeSeconds = 15 //15
			binding.advanceSettingLayout.scanTimeValueText.text = "$scanTimeSeconds ${language?.get("Seconds", "Seconds")}"
			DPreferences.setScanModes(activity, 2)
			binding.textView13.text = language?.get("FastInstruction", "FastInstruction")
		} else if (binding.radioButton4.isChecked) {
			scanTimeSeconds = 20 //20
			binding.advanceSettingLayout.scanTimeValueText.text = "$scanTimeSeconds ${language?.get("Seconds", "Seconds")}"
			DPreferences.setScanModes(activity, 1)
			binding.textView13.text = language?.get("RecommendedInstruction", "RecommendedInstruction")
		} else if (binding.radioButton5.isChecked) {
			//25
			scanTimeSeconds = 25
			binding.advanceSettingLayout.scanTimeValueText.text = "$scanTimeSeconds ${language?.get("Seconds", "Seconds")}"
			DPreferences.setScanModes(activity, 0)
			binding.textView13.text = language?.get("SlowInstruction", "SlowInstruction")
		}

		val autoStart = binding.advanceSettingLayout.switchAutoStart.isChecked
		val vhConstantReading = binding.advanceSettingLayout.switchScanLimit.isChecked

		DPreferences.setAutoStart(activity, autoStart)
		DPreferences.setVHStopCounter(activity, vhConstantReading)
		DPreferences.setScanTime(activity, scanTimeSeconds)
		DPreferences.setVHStopCount(activity, vhStopCount)

		val defaultTime = DPreferences.getServiceFrequency(activity)
		// An empty frequency field falls back to the stored value. A non-numeric entry makes
		// parseInt throw, which is not caught here.
		val serviceFrequencyText =
			if (TextUtils.isEmpty(binding.advanceSettingLayout.serviceFrequencyInput.text)) {
				"${defaultTime}"
			} else
				binding.advanceSettingLayout.serviceFrequencyInput.text?.toString().toString()
		var serviceFrequency = Integer.parseInt(serviceFrequencyText)
		// Zero or negative input is replaced by the stored frequency, so the saved interval stays
		// positive if it was before.
		if (serviceFrequency <= 0) {
			serviceFrequency = defaultTime
		}
		DPreferences.setServiceFrequency(activity, serviceFrequency)


		val runAsService = binding.switch2.isChecked
		DPreferences.setRunAsService(activity, runAsService)
		val runInWorkingHours = binding.switch5.isChecked
		if (runInWorkingHours) {
			DPreferences.setRunOnlyInWorkingHours(activity, true)
			// The clock times are written only while working hours are enabled; turning the switch
			// off keeps the last stored times.
			if (this.workingClockIn != null) {
				DPreferences.setWorkingClockInTime(activity, workingClockIn!!.timeInMillis)
			}
			if (this.workingClockOut != null) {
				DPreferences.setWorkingClockOutTime(activity, workingClockOut!!.timeInMillis)
			}
		} else {
			DPreferences.setRunOnlyInWorkingHours(activity, false)
		}
		DPreferences.setUseNotificationVibration(activity, binding.switch4.isChecked)
		DPreferences.setUseNotificationSound(activity, binding.switch3.isChecked)

		// The log setting is applied only on relaunch, so a change shows a toast and closes the
		// activity 2 seconds later; onDestroyView removes that pending callback if the view goes
		// first.
		if (binding.switch1.isChecked != SPreferences.getBugfenderLogStatus(activity)) {
			SPreferences.setBugfenderLogStatus(activity, binding.switch1.isChecked)
			Toast.makeText(
				activity,
				language?.get("RelaunchVHLite", "Please relaunch the VHLite app."),
				Toast.LENGTH_LONG
			).show()
			handler?.postDelayed({
				activity?.finish()
			}, 2000L)
		}

		// Tells listeners to restart or stop the service to match the switch, then sends the
		// general apply broadcast.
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

	private fun updateWorkingHoursVisibility() {
		if (binding.switch5.isChecked) {
			binding.group2.visibility = View.VISIBLE
		} else {
			binding.group2.visibility = View.GONE
		}
	}

	private var scanTimeIndex = -1
	private var stopCountIndex = -1

	private fun populateViews() {
		val logTag = logTag
		var counter = 0
		binding.textView14.text =  language?.get("Settings", "Settings")
		binding.textView8.text =  language?.get("Reset", "Reset")
		binding.textView9.text = language?.get("RunAsService", "Scan/Download Process")
		binding.textView10.text =  language?.get("RunAsVHServiceInstruction", "Run asset scan and data download process.")
		binding.textView11.text = language?.get("AssetScanMode", "Asset Scan Mode")
		binding.radioButton4.text = language?.get("Recommended", "Recommended")
		binding.radioButton1.text = language?.get("Fast", "Fast")
		binding.radioButton5.text = language?.get("Slow", "Slow")
		binding.textView12.text = language?.get("AssetScanModeInstruction", "Settings to manage asset scanning")

		binding.textView21.text = language?.get("RunOnlyInWorkingHours", "Run Only In Working Hours")
		binding.textView22.text = language?.get("RunOnlyInWorkingHoursInstruction", "Allow Data download for specific time periods.")
		binding.textView18.text = language?.get("StartTime", "Start Time")
		binding.textView5.text = language?.get("EndTime", "End Time")

		binding.textView20.text = language?.get("UseNotificationVibration", "Use Notification Vibration")
		binding.textView19.text = language?.get("NotificationVibrationInstructions", "Vibrate for Data download process’ end.")
		binding.textView16.text = language?.get("UseNotificationSound", "Use Notification Sound")
		binding.textView15.text = language?.get("NotificationSoundInstruction", "Play Sound for Data download process’ end.")

		binding.textView2.text = language?.get("BugfenderLogStatus", "Bugfender Log Status")
		binding.textView3.text = language?.get(
			"BugfenderInstruction",
			"bugfender_instruction\">Bugfender should only be activated when debugging logs is necessary. By default, it remains deactivated to prevent unnecessary data consumption.\\n\\nThe application needs to be forcibly stopped and restarted in order to apply the settings."
		)

		binding.textView6.text = language?.get("LocationAccuracy", "Location Accuracy")
		binding.textView7.text =
			language?.get("LocationAccuracyInstruction", "Go to mobile’s location settings to change modes")
		binding.radioButton3.text = language?.get(
			"NetworkBaseLocation",
			"Network Base Location - Low Accuracy"
		)
		binding.radioButton2.text = language?.get(
			"GPSBaseLocation",
			"GPS Base Location - High Accuracy"
		)

		binding.textView1.text = language?.get("AdvanceSetting", "Advance Setting")
		binding.button1.text = language?.get("VHApply", "Apply")
		binding.button2.text = language?.get("VHCancel", "Cancel")

		binding.advanceSettingLayout.scanIntervalTitle.text = language?.get("ScanDownloadProcessInterval", "Scan/Download Process Interval")
		binding.advanceSettingLayout.scanIntervalInstruction.text = language?.get("ScanDownloadProcessIntervalInstruction", "The time interval between Scan/Download process.")
		binding.advanceSettingLayout.minText.text = language?.get("Min", "Min")

		binding.advanceSettingLayout.assetScanTimeTitle.text = language?.get("ScanFrequency", "Asset Scan Time")
		binding.advanceSettingLayout.assetScanTimeInstruction.text = language?.get("AssetScanTimeInstruction", "The time duration for scanning assets in a cycle")
		binding.advanceSettingLayout.configureScanTimeButton.text = language?.get("Configure", "Configure")

		binding.advanceSettingLayout.autoStartTitle.text = language?.get("AutoStart", "Auto Start")
		binding.advanceSettingLayout.autoStartInstruction.text = language?.get("AutoStartInstruction", "Automatically turns on Bluetooth (if turned off) and data download process on starting application.")

		binding.advanceSettingLayout.scanLimitTitle.text = language?.get("DeviceScanLimit", "Data Download Cycle Limit")
		binding.advanceSettingLayout.scanLimitInstruction.text = language?.get("DataDownloadProcessLimitInstruction", "Restrict the data download process, in case no device(s) are found within the limit. Note: Relaunch the app to start the data download process.")
		binding.advanceSettingLayout.configureLimitButton.text = language?.get("ConfigureLimit", "Configure Limit")

		binding.advanceSettingLayout.rssiTitle.text = language?.get("RssiConfiguration", "RSSI Configuration")
		binding.advanceSettingLayout.rssiInstruction.text = language?.get("RssiConfigurationInstruction", "Restrict data download from the devices which are greater than the mentioned RSSI value.")
		binding.advanceSettingLayout.cautionMessage.text = language?.get("CautionMessage", "  We can provide a caution message here")
		binding.advanceSettingLayout.setButton.text = language?.get("Set", "Set")


		when (DPreferences.getScanModes(activity)) {
			2 -> {
				binding.radioButton1.isChecked = true
			}

			1 -> {
				binding.radioButton4.isChecked = true
			}

			0 -> {
				binding.radioButton5.isChecked = true
			}

		}
		binding.advanceSettingLayout.rssiInput.setText("${DPreferences.getRSSISignalRange(activity)}")
		binding.switch2.isChecked = DPreferences.getRunAsService(context)
		binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
			run {
			}
		}
		binding.advanceSettingLayout.switchAutoStart.isChecked = DPreferences.getAutoStart(activity)
		// Auto start forces the service switch on, the same rule onCheckedChanged enforces when
		// the switch is toggled.
		if (DPreferences.getAutoStart(activity)) {
			binding.switch2.isChecked = true
			binding.advanceSettingLayout.autoStartOptions.visibility = View.VISIBLE
		} else binding.advanceSettingLayout.autoStartOptions.visibility = View.GONE

		binding.advanceSettingLayout.switchScanLimit.isChecked =
			DPreferences.getVHStopCounter(activity)

		try {
			// The 96 slots are first filled with counter (0) and blank labels, then rewritten
			// below with the real values and labels.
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
			binding.advanceSettingLayout.scanTimeValueText.text =
				scanTime + " ${language?.get("Seconds", "Seconds")}"

			scanTimeValues?.let {
				for (i in it.indices) {
					// The stored scan time is matched only if it lies in 5..100; any other value
					// leaves scanTimeIndex at -1, so the picker opens with nothing preselected.
					if (scanTimeSeconds == i + 5) {
						scanTimeIndex = i
					}
					// Overwrites the placeholder fill: entry i holds i + 5 seconds, so index 0 is
					// 5 seconds and index 95 is 100 seconds.
					it[i] = i + 5
					val ii = i + 5
					scanTimeLabels?.let { it1 -> it1[i] = "$ii ${language?.get("Seconds", "Seconds")}" }
				}
			}
		} catch (e: Exception) {
			MyBugfender.Log.e(logTag, e)
		}

		try {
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
			binding.advanceSettingLayout.scanLimitValueText.text =
				titleCount + " ${language?.get("Scan", "Scan")}"

			vhStopCounterValues?.let {
				for (i in vhStopCounterValues.indices) {
					// Same scheme as the scan time list, offset 2: entries run from 2 to 10 scans,
					// and a stored count outside that range leaves stopCountIndex at -1.
					if (vhStopCount == i + 2) {
						stopCountIndex = i
					}
					// Entry i becomes i + 2, so choosing index 3 in the dialog sets vhStopCount to
					// 5.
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

		binding.switch4.isChecked = DPreferences.getUseNotificationVibration(context)
		binding.switch3.isChecked = DPreferences.getUseNotificationSound(context)
		binding.switch1.isChecked = SPreferences.getBugfenderLogStatus(context)

		binding.switch5.isChecked = DPreferences.getRunOnlyInWorkingHours(context)
		updateWorkingHoursVisibility()

		binding.advanceSettingLayout.serviceFrequencyInput.setText("${DPreferences.getServiceFrequency(context)}")

		// Only hour and minute of these calendars are used for display and the pickers; the date
		// part is whatever the stored millis hold.
		val calendarIn = Calendar.getInstance()
		calendarIn.timeInMillis = DPreferences.getWorkingClockInTime(activity)
		workingClockIn = calendarIn
		binding.textView17.text = DateUtils.getSimpleDateFormat("hh:mm a", calendarIn.time)

		val calendarOut = Calendar.getInstance()
		calendarOut.timeInMillis = DPreferences.getWorkingClockOutTime(activity)
		workingClockOut = calendarOut
		binding.textView4.text = DateUtils.getSimpleDateFormat("hh:mm a", calendarOut.time)
	}

	override fun onCheckedChanged(btnView: CompoundButton, isChecked: Boolean) {
		// Changing auto start also recomputes the scan limit panel from its own switch, so that
		// panel keeps its state when auto start is toggled.
		if (btnView.id == R.id.switchAutoStart) {
			if (isChecked) {
				binding.switch2.isChecked = true
				binding.advanceSettingLayout.autoStartOptions.visibility = View.VISIBLE
				binding.advanceSettingLayout.scanLimitOptions.visibility = if (binding.advanceSettingLayout.switchScanLimit.isChecked) View.VISIBLE else View.GONE
				return
			} else {
				binding.advanceSettingLayout.autoStartOptions.visibility = View.GONE
				binding.advanceSettingLayout.scanLimitOptions.visibility = if (binding.advanceSettingLayout.switchScanLimit.isChecked) View.VISIBLE else View.GONE
				return
			}
		}
		if (btnView.id == R.id.switchScanLimit) {
			if (isChecked) {
				binding.advanceSettingLayout.scanLimitOptions.visibility = View.VISIBLE
				binding.advanceSettingLayout.scanLimitOptions.visibility = View.VISIBLE
				return
			} else {
				binding.advanceSettingLayout.scanLimitOptions.visibility = View.GONE
				binding.advanceSettingLayout.scanLimitOptions.visibility = View.GONE
				return
			}
		}
		if (btnView.id == R.id.switchVibrateNotification) {
			if (isChecked) {
				// Plays a sample vibration or sound when the option is turned on so the user can
				// feel or hear it; turning it off does nothing here.
				Common.vibrateAndRing(activity, true, false)
				return
			}
			return
		}
		if ((btnView.id == R.id.switchSoundNotification) && isChecked) {
			Common.vibrateAndRing(activity, false, true)
			return
		}
	}



	private var startHour: Int = 0
	private var startMinute: Int = 0
	private var workingClockIn: Calendar? = null

	private var endHour: Int = 0
	private var endMinute: Int = 0
	private var workingClockOut: Calendar? = null
	override fun onClick(rootView: View?) {
		Utils.hideSoftKeyboard(activity)
		val int = rootView!!.id
		val logTag = logTag
		if (int == R.id.switchWorkingHours) {
			updateWorkingHoursVisibility()
			return
		} else if (int == R.id.txtConfigureFrequency) {
			try {
				val builder = AlertDialog.Builder(activity)
				builder.setTitle(
					resources.getString(
						R.string.scan_time
					)
				)
				builder.setSingleChoiceItems(scanTimeLabels,
					scanTimeIndex,
					DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
						scanTimeSeconds = scanTimeValues?.get(which) ?: 0
					})
				builder.show()
			} catch (e: Exception) {
				MyBugfender.Log.e(logTag, e)
			}
			return
		} else if (int == R.id.txtConfigureScanLimit) {
			try {
				val builder = AlertDialog.Builder(activity)
				builder.setTitle(
					resources.getString(
						R.string.vhStopCounter
					)
				)
				builder.setSingleChoiceItems(stopCountLabels,
					stopCountIndex,
					DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
						vhStopCount = stopCountValues?.get(which) ?: 0
					})
				builder.show()
			} catch (e: Exception) {
				MyBugfender.Log.e(logTag, e)
			}
			return
		} else if (int == R.id.txtResetLabel) {
			requireActivity().runOnUiThread {
			}
			return
		} else if (int == R.id.btnApply) {
			applySettings()
			return
		} else if (int == R.id.btnCancel) {
			LocalBroadcastManager.getInstance(
				requireActivity().applicationContext
			).sendBroadcast(Intent("action_cancel"))
			return
		} else if (int == R.id.btnChangeRssiValue) {
			Utils.hideSoftKeyboard(activity)
			val input = binding.advanceSettingLayout.rssiInput.text.toString()
			if (input.isEmpty()) {
				binding.advanceSettingLayout.cautionMessage.visibility = View.VISIBLE
				binding.advanceSettingLayout.cautionMessage.text = language?.get("RSSIInfo", "Please add valid RSSI value")
				return
			} else {
				// The empty case returned above, so the "-90" fallback is never used; a
				// non-numeric entry such as "-" makes parseInt throw.
				val signalRangeFromField = Integer.parseInt(
					if (input.isEmpty()) "-90" else input
				)
				// Accepted range is -120 to -70 inclusive; e.g. -85 is saved, while -60 or -130
				// shows the caution message and puts the stored value back in the field.
				if ((signalRangeFromField <= -70) && (signalRangeFromField >= -120)) {
					binding.advanceSettingLayout.cautionMessage.visibility = View.GONE
					binding.advanceSettingLayout.rssiInput.clearFocus()
					DPreferences.setRSSISignalRange(context, signalRangeFromField)
					return
				} else {
					val msg = "${language!!.get("RSSIRangeBetween", "RSSI range should be between")} -120 ${language!!.get("VHAnd", "and")} -70"
					binding.advanceSettingLayout.cautionMessage.visibility = View.VISIBLE
					binding.advanceSettingLayout.cautionMessage.text = msg
					Toast.makeText(
						requireActivity().applicationContext,
						msg,
						Toast.LENGTH_SHORT
					).show()
					binding.advanceSettingLayout.rssiInput.setText("${DPreferences.getRSSISignalRange(context)}")

					return
				}
			}
		} else if (int == R.id.txtAdvanceSettingLabel) {
			if (binding.group1.visibility == View.VISIBLE) {
				binding.group1.visibility = View.GONE
				binding.textView1.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					R.drawable.ic_down_arrow,
					0
				)
				return
			} else {
				binding.group1.visibility = View.VISIBLE
				binding.textView1.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					R.drawable.ic_up_arrow,
					0
				)
				return
			}
		} else if (rootView.id == R.id.txtStartHours) {
			startHour = workingClockIn?.get(Calendar.HOUR_OF_DAY) ?: 0
			startMinute = workingClockIn?.get(Calendar.MINUTE) ?: 0
			// Passing false selects the 12-hour picker, matching the "hh:mm a" display.
			TimePickerDialog(activity, TimePickerDialog.OnTimeSetListener { _, hour, minute ->
				var cal  = workingClockIn
				if(cal == null){
					cal = Calendar.getInstance()
				}
				// Sets only hour and minute on the existing calendar, keeping its date, and falls
				// back to now if none was loaded.
				cal!![Calendar.HOUR_OF_DAY] = hour
				cal[Calendar.MINUTE] = minute
				workingClockIn = cal
				binding.textView17.text = DateUtils.getSimpleDateFormat("hh:mm a", workingClockIn?.time ?: Date())
			}, startHour, startMinute, false).show()

		} else if (rootView.id == R.id.txtEndHours) {
			endHour = workingClockOut?.get(Calendar.HOUR_OF_DAY) ?: 0
			endMinute = workingClockOut?.get(Calendar.MINUTE) ?: 0
			TimePickerDialog(activity, TimePickerDialog.OnTimeSetListener { _, hour, minute ->
				var cal  = workingClockOut
				if(cal == null){
					cal = Calendar.getInstance()
				}
				cal!![Calendar.HOUR_OF_DAY] = hour
				cal[Calendar.MINUTE] = minute
				workingClockOut = cal
				binding.textView4.text = DateUtils.getSimpleDateFormat("hh:mm a", workingClockOut?.time ?: Date())
			}, endHour, endMinute, false).show()

		}
	}


	override fun onDestroyView() {
		super.onDestroyView()
		// Drops the delayed finish posted by applySettings so it cannot run against a destroyed
		// view.
		handler?.removeCallbacksAndMessages(null)
	}
}
