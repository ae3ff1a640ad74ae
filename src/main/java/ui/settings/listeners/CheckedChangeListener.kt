/*
 * Reacts to the scan-mode radio group on the settings screen by writing the chosen scan interval
 * into the fragment. It also updates the frequency field and the mode instruction text. All state
 * lives in the fragment; this listener only writes to it, and text comes from the fragment's
 * language lookup.
 */
package ui.settings.listeners

import android.widget.RadioGroup
import com.melretia.vhlite.R
import com.melretia.vhlite.ui.fragment.SettingFragment

internal class CheckedChangeListener(private val fragment: SettingFragment) :
    RadioGroup.OnCheckedChangeListener {
    /**
     * Each mode sets scanTimeSeconds and its label together, as Apply stores them: Fast uses 15
     * seconds, Optimize 20 and Slow 25; unmatched ids change nothing.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.rdFast) {
            fragment.scanTimeSeconds = 15
            fragment.binding.advanceSettingLayout.txtConfigureFrequency.setText("15 " + fragment.language?.get("Seconds", "Seconds"))
            // Each mode has its own instruction key: Fast uses FastInstruction, Optimize uses
            // RecommendedInstruction and Slow uses SlowInstruction.
            fragment.binding.txtScanningModeInstruction.text = fragment.language?.get("FastInstruction", "FastInstruction")
        } else if (checkedId == R.id.rdOptimize) {
            fragment.scanTimeSeconds = 20
            fragment.binding.advanceSettingLayout.txtConfigureFrequency.setText("20 " + fragment.language?.get("Seconds", "Seconds"))
            fragment.binding.txtScanningModeInstruction.text = fragment.requireContext()
                .getString(R.string.asset_scan_mode_recommended_instruction)
            fragment.binding.txtScanningModeInstruction.text =
                fragment.language?.get("RecommendedInstruction", "RecommendedInstruction")
        } else if (checkedId == R.id.rdSlow) {
            fragment.scanTimeSeconds = 25
            fragment.binding.advanceSettingLayout.txtConfigureFrequency.setText("25 " + fragment.language?.get("Seconds", "Seconds"))
            fragment.binding.txtScanningModeInstruction.text = fragment.language?.get("SlowInstruction", "SlowInstruction")
        }
    }

}
