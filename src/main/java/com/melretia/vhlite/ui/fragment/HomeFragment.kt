/*
 * Shows the home screen. onCreateView inflates fragment_home through data binding, and
 * onViewCreated starts two frame animations. It also fills the user, server and last-login fields
 * from DPreferences and sets the labels through Language, each with an English fallback. Status
 * text arrives through showMessage and updateStatus, which post it to the UI thread. binding holds
 * the view only between onCreateView and onDestroyView, so every access is null-safe.
 */
package com.melretia.vhlite.ui.fragment

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melretia.vhlite.Common
import com.melretia.vhlite.R
import com.melretia.vhlite.base.BaseFragment
import com.melretia.vhlite.databinding.FragmentHomeBinding
import com.zendeto.androidlelibrary.config.DPreferences
import com.zendeto.androidlelibrary.date.DateUtils
import com.zendeto.androidlelibrary.localization.Language

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {
    private var binding: FragmentHomeBinding? = null
    private var language: Language? = null


    override fun onViewCreated(view: View) {
        language = Language.getInstance()
        binding?.imgFrameAnimation?.setBackgroundResource(R.drawable.image_set)

        // The cast needs the background set just above to be an AnimationDrawable; if it is not,
        // it throws ClassCastException.
        val framAnimation = binding?.imgFrameAnimation?.background as AnimationDrawable
        framAnimation.start()

        binding?.scanLayout?.imgCooler?.setBackgroundResource(R.drawable.progress_set)

        val framAnimationPro = binding?.scanLayout?.imgCooler?.background as AnimationDrawable
        framAnimationPro.start()

        binding?.imgClient?.setOnLongClickListener(this)
        binding?.txtUserName?.text = DPreferences.getUserName(context)
        binding?.txtServerName?.text = DPreferences.getServerName(context)

        // The stored last-login value becomes a Calendar, which is then formatted with a 12-hour
        // clock ("hh") and an AM/PM marker ("a").
        binding?.txtLastLoginTime?.text = DateUtils.getSimpleDateFormat(
            "yyyy/MM/dd hh:mm:ss a",
            DateUtils.getCalendarDate(
                DPreferences.getLastLogin(
                    context
                )
            )
        )
        binding?.virtualHubStatus?.text = Common.getLastUpdateMessage()
        binding?.txtLastLoginTimeLabel?.text = language?.get("LastLogin", "Last Login")

        binding?.txtScanningInfo?.text = language?.get(
            "ScanningInformation",
            "Do you want to connect with your near by device. \\nPlease proceed with below “Scan Device”"
        )

        binding?.txtScanDeviceLabel?.text = language?.get("ScanDevice", "Scan Device")

        binding?.txtScanningNearByDeviceLabel?.text = language?.get("ScanningNearDevice", "Scanning near device")
        // The ellipsis is appended outside the lookup, so translations need not include it.
        binding?.txtPleaseWaitLabel?.text = "${language?.get("PleaseWait", "Please Wait")}..."
        binding?.btnStartScan?.text = language?.get("StartScan", "Start Scan")

        binding?.scanLayout?.txtDeviceLabel?.text = language?.get("Device", "Device")?.uppercase()
        binding?.scanLayout?.txtSerialNumberLabel?.text = language?.get("SerialNumber", "Serial Number")?.uppercase()
        binding?.scanLayout?.txtMACAddressLabel?.text = language?.get("MACAddress", "MAC Address")?.uppercase()

        // Going through updateStatus posts this write to the UI thread, the same way later
        // messages from showMessage are posted.
        updateStatus(Common.getLastUpdateMessage())


    }

    /**
     * Shows a status message (from the "VH_EVENT" channel) as the status line.
     */
    fun showMessage(message: String) {
        updateStatus(message)
    }

    /**
     * The method lock makes callers on this fragment run one at a time. The null-context check
     * skips updates once the fragment is detached, because requireActivity would throw then.
     */
    @Synchronized
    private fun updateStatus(status: String) {
        synchronized(status) {
            if (context != null) {

                // runOnUiThread lets callers on other threads update the view. binding?. turns the
                // write into a no-op if the view is destroyed before the runnable runs.
                requireActivity().runOnUiThread { binding?.virtualHubStatus?.text = status }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun onLongClick(view: View?): Boolean {
        when (view!!.id) {
            R.id.imgClient -> binding?.virtualHubStatus?.visibility = View.VISIBLE
        }
        // Returning true consumes the long press.
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view tree after it is destroyed, so later binding?.
        // calls do nothing.
        binding = null

    }
}
