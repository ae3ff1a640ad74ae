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
        binding?.q?.setBackgroundResource(R.drawable.image_set)

        // The cast throws if the background set just above is not an AnimationDrawable or binding
        // is null, so the drawable resource must stay an animation list.
        val framAnimation = binding?.q?.background as AnimationDrawable
        framAnimation.start()

        binding?.s?.n?.setBackgroundResource(R.drawable.progress_set)

        val framAnimationPro = binding?.s?.n?.background as AnimationDrawable
        framAnimationPro.start()

        binding?.p?.setOnLongClickListener(this)
        binding?.C?.text = DPreferences.getUserName(context)
        binding?.u?.text = DPreferences.getServerName(context)

        // Formats the stored last login time as a 12-hour clock with AM/PM marker.
        binding?.v?.text = DateUtils.getSimpleDateFormat(
            "yyyy/MM/dd hh:mm:ss a",
            DateUtils.getCalendarDate(
                DPreferences.getLastLogin(
                    context
                )
            )
        )
        binding?.t?.text = Common.getLastUpdateMessage()
        binding?.w?.text = language?.get("LastLogin", "Last Login")

        // The fallback keeps an escaped \n, so unless the translation supplies a real newline the
        // text shows a backslash and n.
        binding?.A?.text = language?.get(
            "ScanningInformation",
            "Do you want to connect with your near by device. \\nPlease proceed with below “Scan Device”"
        )

        binding?.y?.text = language?.get("ScanDevice", "Scan Device")

        binding?.B?.text = language?.get("ScanningNearDevice", "Scanning near device")
        binding?.x?.text = "${language?.get("PleaseWait", "Please Wait")}..."
        binding?.m?.text = language?.get("StartScan", "Start Scan")

        binding?.s?.q?.text = language?.get("Device", "Device")?.uppercase()
        binding?.s?.u?.text = language?.get("SerialNumber", "Serial Number")?.uppercase()
        binding?.s?.s?.text = language?.get("MACAddress", "MAC Address")?.uppercase()

        updateStatus(Common.getLastUpdateMessage())


    }

    @Synchronized
    private fun updateStatus(status: String) {
        // Locks on the passed string as well as on the fragment; the text update itself is posted
        // to the UI thread.
        synchronized(status) {
            // Skips the update once the fragment is detached, where requireActivity would throw.
            if (context != null) {

                requireActivity().runOnUiThread { binding?.t?.text = status }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun onLongClick(view: View?): Boolean {
        when (view!!.id) {
            // A long press on the client image reveals the last update status line.
            R.id.imgClient -> binding?.t?.visibility = View.VISIBLE
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.a(R.layout.fragment_home, inflater, container)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not retained while the fragment lives on;
        // later binding calls become no-ops.
        binding = null

    }
}
