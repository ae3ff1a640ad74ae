/*
 * A main screen that asks for runtime permissions on create. Only once they are granted does it
 * build the Home and Settings tabs, start location tracking and trigger login or auto-sync. Screen
 * work from broadcasts, logout and the sync start is posted to a main-thread handler as
 * HomeActionRunnable objects with a numeric action code. Local broadcasts drive the background
 * process (start, stop, upload stop, login), and LiveDataBus VH_EVENT messages go to HomeFragment
 * while the activity is resumed. Logout calls a server endpoint on a thread pool, then clears
 * preferences, releases components and posts the logout action.
 */
package com.melretia.vhlite.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bugfender.sdk.MyBugfender
import com.bugfender.sdk.UserFeedback
import com.melretia.vhlite.Common
import com.melretia.vhlite.R
import com.melretia.vhlite.adapter.ViewPagerAdapter
import com.melretia.vhlite.base.BaseActivity
import com.melretia.vhlite.common.AppInfoUtils
import com.melretia.vhlite.databinding.ActivityHomeBinding
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl
import com.melretia.vhlite.ui.fragment.HomeFragment
import com.melretia.vhlite.ui.fragment.SettingFragment
import com.melretia.vhlite.utils.LiveDataBus
import com.melretia.vhlite.utils.MaterialProgressDialog
import com.melretia.vhlite.utils.MessageEvent
import com.google.android.material.tabs.TabLayout
import com.torneren.location.GetLocationUtils
import com.torneren.permissionutil.CPCallback
import com.torneren.permissionutil.CheckPermission
import com.torneren.permissionutil.model.PermissionModel
import com.zendeto.androidlelibrary.ble.BluetoothUtils
import com.zendeto.androidlelibrary.config.Config
import com.zendeto.androidlelibrary.config.DPreferences
import com.zendeto.androidlelibrary.config.Utils
import com.zendeto.androidlelibrary.localization.Language
import com.zendeto.androidlelibrary.model.HttpModel
import java.net.HttpURLConnection
import java.util.HashMap

/**
 * Implements CPCallback so that CheckPermission can call isGranted() once the permissions from
 * getPermissionModelList() are granted. The click, long-click and tab listener methods do nothing.
 */
@SuppressLint("SetTextI18n")
class HomeActivity : BaseActivity(), View.OnClickListener, View.OnLongClickListener, CPCallback,
    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    lateinit var binding: ActivityHomeBinding
    @JvmField
    var locationUtils: GetLocationUtils? = null
    var permissionChecker: CheckPermission? = null
    @JvmField
    var language: Language? = null
    @JvmField
    var pagerAdapter: ViewPagerAdapter? = null
    @JvmField
    var progressDialog: MaterialProgressDialog? = null

    /**
     * Created on the main looper in onCreate, and onDestroy removes all its pending runnables.
     * Until it is set, each handler?.post call posts nothing.
     */
    private var handler: Handler? = null
    private var localBroadcastManager: LocalBroadcastManager? = null

    /**
     * Set true in onResume and false in onPause. VH_EVENT messages that arrive while it is false
     * are dropped, and onResume shows Common.lastMessage instead.
     */
    private var isResumed = false


    /**
     * Builds the permission set by API level: storage only up to 28, fine and coarse location
     * always, background location from 29, Bluetooth scan and connect from 31, notifications from
     * 33 and location foreground service from 34. For example, API 33 yields six entries: fine,
     * coarse, background, scan, connect and notifications.
     */
    override fun getPermissionModelList(): Map<String, PermissionModel> {
        val list: MutableMap<String, PermissionModel> = HashMap()
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt <= 28) {
            list[Manifest.permission.WRITE_EXTERNAL_STORAGE] =
                PermissionModel("Storage", 0)
            list[Manifest.permission.READ_EXTERNAL_STORAGE] = PermissionModel("", 0)
        }
        list[Manifest.permission.ACCESS_FINE_LOCATION] =
            PermissionModel("Location", 0)
        list[Manifest.permission.ACCESS_COARSE_LOCATION] = PermissionModel("", 0)
        if (sdkInt >= 29) {
            list[Manifest.permission.ACCESS_BACKGROUND_LOCATION] =
                PermissionModel("", 0)
        }
        if (sdkInt >= 34) {
            list["android.permission.FOREGROUND_SERVICE_LOCATION"] =
                PermissionModel("", 0)
        }
        if (sdkInt >= 31) {
            list[Manifest.permission.BLUETOOTH_SCAN] =
                PermissionModel("Bluetooth Scan", 0)
            list[Manifest.permission.BLUETOOTH_CONNECT] =
                PermissionModel("Bluetooth Connect", 0)
        }
        if (sdkInt >= 33) {
            list["android.permission.POST_NOTIFICATIONS"] =
                PermissionModel("Notification", 0)
        }
        return list
    }

    /**
     * Called from both logout() and onDestroy(). locationUtils is nulled after its onDestroy, so a
     * second call skips it, but permissionChecker is not nulled. Any exception is only printed.
     */
    @Synchronized
    fun releaseComponents() {
        try {
            if (locationUtils != null) {
                locationUtils!!.onDestroy()
                locationUtils = null
            }
            if (permissionChecker != null) permissionChecker!!.onDestroy()
            // Clears the companion reference, so code reading HomeActivity.instance sees null
            // after logout or destroy.
            instance = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The CPCallback hook that runs once permissions are granted. pagerAdapter stays null until
     * then, so onResume and the VH_EVENT observer skip their fragment updates.
     */
    override fun isGranted() {
        locationUtils = GetLocationUtils(this, null, true, false, true)
        locationUtils!!.onCreate()
        pagerAdapter = ViewPagerAdapter(supportFragmentManager)
        pagerAdapter!!.addFragment(HomeFragment(), language?.get("Home", "Home"))
        pagerAdapter!!.addFragment(SettingFragment(), language?.get("Settings", "Settings"))
        // With two pages, a limit of 2 keeps both fragments attached whichever tab is shown.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.adapter = pagerAdapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Removing the listener before adding it keeps a single registration if isGranted() runs
        // more than once.
        binding.tabLayout.removeOnTabSelectedListener(this)
        binding.tabLayout.addOnTabSelectedListener(this)
        // Tab titles are reapplied from language after setupWithViewPager has created the tabs.
        if (binding.tabLayout.getTabAt(0) != null) {
            binding.tabLayout.getTabAt(0)
                ?.setText(language?.get("Home", "Home"))
        }
        if (binding.tabLayout.getTabAt(1) != null) {
            binding.tabLayout.getTabAt(1)
                ?.setText(language?.get("Settings", "Settings"))
        }
        val appVersion: Int = AppInfoUtils.getAppVersionCode(this)
        // A version code above the stored one requests a full re-login through
        // appVersionChangeAction, using the saved user name, password and prefix index. Otherwise
        // auto login is sent only when an unauthorized login is flagged. For example, stored 41
        // and installed 42 takes the first branch.
        if (appVersion > DPreferences.getAppVersion(this)) {
            MyBugfender.Log.d("HomeActivity", "New App Installed Version : $appVersion")
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent("com.melretia.vhlite.manager.appVersionChangeAction")
                    .putExtra(
                        "extra_ShowProgressDialog_Enable",
                        false
                    )
                    .putExtra("extra_ReleaseData_Enable", false)
                    .putExtra(
                        "extra_Login_Enable",
                        true
                    )
                    .putExtra("extra_WhiteList_Enable", true)
                    .putExtra("extra_Location_Radius", 1)
                    .putExtra("extra_Localization_Enable", false)
                    .putExtra("extra_UserName", DPreferences.getUserName(this))
                    .putExtra("extra_Password", DPreferences.getPassword(this))
                    .putExtra("extra_Prefix_Index", DPreferences.getPrefix_Index(this))
            )
        } else if (DPreferences.getIsUnauthorizedLoginRequired(this)) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("vhlite.auto.Login.Action"))
        }
        // Auto-sync starts as HomeActionRunnable action 0, half a second later on the main
        // handler.
        if (DPreferences.getVHLiteAutoSync(this)) {
            MyBugfender.Log.i("HomeActivity", "VHLiteAutoSync start")
            handler?.postDelayed(HomeActionRunnable(this, 0), 500)
        }
    }

    /**
     * Marks the session as logged out and stopped in preferences, then broadcasts stop for login,
     * the VH process and data upload. It then releases the location and permission helpers and
     * posts action 1. AsyncDoLogout reaches this only on HTTP 200 or 401.
     */
    fun logout() {
        MyBugfender.Log.d("HomeActivity", "User Logout")
        DPreferences.setIsUnauthorizedLoginRequired(this@HomeActivity, true)
        DPreferences.setIsLogout(this@HomeActivity, true)
        DPreferences.setIsStop(this@HomeActivity, true)
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.melretia.vhlite.manager.StopLoginAction"))
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("vhlite.VH.Stop.Action"))
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("vhlite.VH.DataUpload.Stop.Action"))
        releaseComponents()
        // Posted with zero delay rather than run inline, so it executes after the current callback
        // returns.
        handler?.postDelayed(
            HomeActionRunnable(this@HomeActivity, 1),
            0
        )
    }

    /**
     * Forwards every result to the location and permission helpers first. Request code 2222 is
     * handled as the feedback result and shows a sent or cancelled toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (locationUtils != null) locationUtils!!.onActivityResult(requestCode, resultCode, data)
        if (permissionChecker != null) permissionChecker!!.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        if (requestCode == 2222) {
            // user feedback
            val message: String? = if (resultCode == RESULT_OK) {
                // feedback sent
                language?.get("FeedbackSent", "Feedback Sent")
            } else {
                // feedback cancelled
                language?.get("FeedbackCancelled", "Feedback Cancelled")
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * The window feature is requested before the content view is set. The handler and instance are
     * assigned before the permission check, because its callback isGranted() posts on the handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        setLogoInActionBar(binding.toolbar.toolbar)
        binding.toolbar.title.text = getString(R.string.application_title)
        binding.toolbar.subTitle.text =
            "v" + packageManager.getPackageInfo(packageName, 0).versionName
        handleWindowInsets(binding.root)
        // The receiver is local-only and is unregistered in onDestroy. Location enable is received
        // but ignored.
        val filter = IntentFilter()
        filter.addAction("action_apply")
        filter.addAction("action_cancel")
        filter.addAction("location.Enable.Action")
        filter.addAction("location.Disable.Action")
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager?.registerReceiver(myBroadcastReceiver, filter)
        val eventMap = LiveDataBus.instance.channels
        // computeIfAbsent creates the channel only once, so the cast below reads a non-null entry
        // shared with whatever posts VH_EVENT.
        eventMap.computeIfAbsent("VH_EVENT") { MutableLiveData() }

        @Suppress("UNCHECKED_CAST") val liveData = eventMap["VH_EVENT"] as LiveData<MessageEvent?>
        // observe(this) delivers only while the activity is at least started and detaches on
        // destroy. isResumed narrows this to the resumed state.
        liveData.observe(this) { event ->
            if (event != null) {
                if (isResumed) {
                    // A null message is shown as an empty string.
                    val msg: String = event.message ?: ""
                    // pagerAdapter is only set in isGranted(); an event before permission is
                    // granted is not shown.
                    val fragment = pagerAdapter?.getFragment(0)
                    if (fragment is HomeFragment) {
                        fragment.showMessage(msg)
                    }
                }
            }
        }
        handler = Handler(mainLooper)

        instance = this
        language = Language.getInstance()
        // Auto login is requested here and possibly again in isGranted(), so one launch can send
        // vhlite.auto.Login.Action twice.
        if (DPreferences.getIsUnauthorizedLoginRequired(this)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("vhlite.auto.Login.Action"))
        }
        permissionChecker = CheckPermission(this, null, this)
        // Starts the permission flow. CheckPermission reports back through isGranted() on this
        // CPCallback.
        permissionChecker!!.IsPermissionsGranted()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    /**
     * Unregisters the receiver and drops every pending HomeActionRunnable before releasing
     * components.
     */
    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager?.unregisterReceiver(myBroadcastReceiver)
        handler?.removeCallbacksAndMessages(null)
        releaseComponents()
    }

    override fun onLongClick(v: View?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            R.id.action_history -> {
                val history = Intent(this, HistoryActivity::class.java)
                startActivity(history)
            }

            // The test item does nothing and is hidden in onPrepareOptionsMenu.
            R.id.action_test -> {}
            R.id.action_user_feedback -> UserFeedback.sendFeedback(this)
            R.id.action_logout -> {
                // Logout starts only when a network is available. AsyncDoLogout runs the server
                // call off the main thread. Without a network, a localized message is shown and
                // the session is left unchanged.
                @Suppress("DEPRECATION") synchronized(this) {
                    if (Utils.isNetworkAvailable(this)) {
                        AsyncDoLogout().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    } else {
                        Common.showMessageOnUi(
                            this, language?.get("CheckInternet", "No internet connection. Check your network and try again."),
                            false
                        )
                    }
                }
            }
        }
        // Every item falls through to super, including the items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    /**
     * Titles are refreshed from language each time the menu is prepared, and action_test is always
     * hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        var item: MenuItem? = menu.findItem(R.id.action_test)
        item?.isVisible = false
        item = menu.findItem(R.id.action_history)
        item?.title = language?.get("ActionHistory", "History")
        item = menu.findItem(R.id.action_test)
        item?.title = language?.get("ActionTest", "Test")
        item = menu.findItem(R.id.action_user_feedback)
        item?.title = language?.get("ActionUserFeedback", "User Feedback")
        item = menu.findItem(R.id.action_logout)
        item?.title = language?.get("ActionLogout", "Logout")
        return true
    }

    /**
     * Permission results go to locationUtils, which exists only after isGranted(), and to
     * permissionChecker.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        MyBugfender.Log.d(
            "HomeActivity",
            "HomeActivity onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults
        )
        if (locationUtils != null) locationUtils!!.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        if (permissionChecker != null) permissionChecker!!.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * With Bluetooth on and LE supported, auto-start forces run-as-service and broadcasts start.
     * Without auto-start, a stop is sent unless run-as-service is already set; for example,
     * autoStart false and runAsService false sends vhlite.VH.Stop.Action. Otherwise the user is
     * asked to enable Bluetooth.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        Utils.hideSoftKeyboard(this@HomeActivity)
        val isBT = BluetoothUtils.isBluetoothOn(applicationContext)
        val isSupport = BluetoothUtils.isBluetoothLeSupported(applicationContext)
        if (isBT && isSupport) {
            if (DPreferences.getAutoStart(this)) {
                DPreferences.setRunAsService(this, true)
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("vhlite.VH.Start.Action"))
            } else if (!DPreferences.getRunAsService(this)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("vhlite.VH.Stop.Action"))
            }
        } else {
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(this)
        }
        Common.requestIgnoreBatteryOptimizations(this)
        // Shows the last stored message, since VH_EVENT messages were ignored while the activity
        // was paused.
        if (pagerAdapter != null) {
            val messages = Common.lastMessage
            val fragment = pagerAdapter!!.getFragment(0)
            if (fragment is HomeFragment) {
                fragment.showMessage(messages)
            }
        }
    }

    private val myBroadcastReceiver: BroadcastReceiver = MyBroadcastReceiver()

    /**
     * Maps local broadcasts to handler actions: location disable to 6, cancel to 4 and apply to 5.
     * Posting them makes the UI work run after onReceive returns.
     */
    private inner class MyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "location.Disable.Action" -> {
                    handler?.post(
                        HomeActionRunnable(
                            this@HomeActivity,
                            6
                        )
                    )
                }

                "location.Enable.Action" -> {}
                "action_cancel" -> {
                    handler?.post(
                        HomeActionRunnable(
                            this@HomeActivity,
                            4
                        )
                    )
                }

                "action_apply" -> handler?.post(
                    HomeActionRunnable(
                        this@HomeActivity,
                        5
                    )
                )
            }
        }
    }

    /**
     * Around the logout request, onPreExecute runs action 2 and onPostExecute runs action 3. Both
     * already run on the main thread, so runOnUiThread executes them immediately. The status code
     * then decides the outcome.
     */
    private inner class AsyncDoLogout : AsyncTask<Any?, Any?, HttpModel?>() {
        protected override fun onPreExecute() {
            super.onPreExecute()
            runOnUiThread(
                HomeActionRunnable(
                    this@HomeActivity,
                    2
                )
            )
        }

        /**
         * Posts bdToken and userName to the logout endpoint under the base URL for the saved
         * prefix index. A null result is ignored by onPostExecute apart from action 3.
         */
        override fun doInBackground(vararg parameters: Any?): HttpModel? {
            val url: String = Config.getBaseURL(
                applicationContext,
                DPreferences.getPrefix_Index(applicationContext)
            ) + "controllers/mobileV2/bd/logout"
            val updateApi =
                VHApiCallbackImpl(
                    Config.getBaseURL(
                        applicationContext,
                        DPreferences.getPrefix_Index(applicationContext)
                    )
                )
            val map: MutableMap<String, Any?> = HashMap()
            map["bdToken"] = DPreferences.getBdToken(applicationContext)
            map["userName"] = DPreferences.getUserName(applicationContext)
            return updateApi.post(url, map)
        }

        override fun onPostExecute(result: HttpModel?) {
            super.onPostExecute(result)
            try {
                runOnUiThread(
                    HomeActionRunnable(
                        this@HomeActivity,
                        3
                    )
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                if (result != null) {
                    // HTTP 401 also goes through logout(), so a token the server rejects still
                    // ends in a local logout. Any other status keeps the session and shows a
                    // connection message.
                    when (result.statusCode) {
                        HttpURLConnection.HTTP_OK -> {
                            logout()
                        }

                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            logout()
                        }

                        else -> {
                            Common.showMessageOnUi(
                                this@HomeActivity,
                                language?.get("ServerConnectivityIssue", "Cannot connect to server, please try again."),
                                false
                            )
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    }


    /**
     * Required by BaseOnTabSelectedListener, but none of the tab callbacks do anything.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {}
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * instance is set in onCreate and cleared in releaseComponents. It is a static strong
     * reference to the activity.
     */
    companion object {
        @JvmField
        var instance: HomeActivity? = null
    }
}
