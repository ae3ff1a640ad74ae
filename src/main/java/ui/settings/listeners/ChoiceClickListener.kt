package ui.settings.listeners

import android.content.DialogInterface
import com.melretia.vhlite.ui.fragment.SettingFragment

/**
 * Handles a pick from a single-choice dialog, and the code given at construction decides which
 * setting it changes. The picked position is stored as the index, mapped to a value through the
 * fragment's values array, and shown through the matching labels array.
 */
internal class ChoiceClickListener(private val fragment: SettingFragment, private val code: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any code other than SCAN_TIME_CLICK takes the stop-count branch.
        when (code) {
            SCAN_TIME_CLICK -> {
                dialog.dismiss()
                fragment.scanTimeIndex = which
                // If the values array is null, the stored setting becomes 0.
                fragment.scanTimeSeconds = fragment.scanTimeValues?.get(which) ?: 0
                fragment.binding.advanceSettingLayout.txtConfigureFrequency.setText(fragment.scanTimeLabels?.get(which))
            }
            else -> {
                dialog.dismiss()
                fragment.stopCountIndex = which
                fragment.vhStopCount = fragment.stopCountValues?.get(which) ?: 0
                fragment.binding.advanceSettingLayout.txtConfigureScanLimit.setText(fragment.stopCountLabels?.get(which))
            }
        }
    }

    companion object {
        const val SCAN_TIME_CLICK = 0
        const val STOP_COUNT_CLICK = 1
    }

}
