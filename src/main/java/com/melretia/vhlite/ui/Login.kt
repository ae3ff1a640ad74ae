/*
 * Runs the login screen: it waits for runtime permissions, reads an optional signed deep link, and
 * then either opens the home screen from a stored session or builds the login form. The login
 * button stays locked until the first location fix arrives, and a deep link presses it once by
 * itself. An online login is handed off as a local broadcast carrying the credentials, server
 * index, radius and coordinates. An offline login is only accepted for the same saved credentials
 * on the same calendar day as the last login. Server, radius and language pickers, logout of a
 * stale session, pending-data upload and the update prompt all change shared fields and
 * preferences that the later steps read.
 */
package com.melretia.vhlite.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.Common
import com.melretia.vhlite.R
import com.melretia.vhlite.base.BaseActivity
import com.melretia.vhlite.common.AppInfoUtils
import com.melretia.vhlite.common.CommonUtils
import com.melretia.vhlite.databinding.ActivityLoginBinding
import com.melretia.vhlite.model.DeepLinkLoginRequest
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl
import com.melretia.vhlite.services.UploadDataService
import com.melretia.vhlite.services.VHDataUploadService
import com.melretia.vhlite.utils.MaterialProgressDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torneren.location.GetLocationUtils
import com.torneren.permissionutil.CPCallback
import com.torneren.permissionutil.CheckPermission
import com.torneren.permissionutil.model.PermissionModel
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecDevicePingModel
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaDevicePingModel
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaModel
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonDevicePingModel
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonModel
import com.zendeto.androidlelibrary.config.Config
import com.zendeto.androidlelibrary.config.DPreferences
import com.zendeto.androidlelibrary.config.HarborCredentials
import com.zendeto.androidlelibrary.config.SPreferences
import com.zendeto.androidlelibrary.config.ServerConfig
import com.zendeto.androidlelibrary.config.Utils
import com.zendeto.androidlelibrary.localization.Language
import com.zendeto.androidlelibrary.model.HttpModel
import com.zendeto.androidlelibrary.model.ServerInfoModel
import com.zendeto.androidlelibrary.sqlite.SqLiteCommissionLog
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.HashMap

/**
 * Acts as its own click listener, permission callback and location listener, so several entry
 * points change the same fields: prefixIndex, Location_Radius, the saved credentials and the
 * deep-link request.
 */
@SuppressLint("SetTextI18n", "NewApi")
class Login : BaseActivity(), View.OnClickListener, CPCallback, GetLocationUtils.LocationListenerUtils {
    /**
     * Null until setUI inflates the layout; every view access uses safe calls so that code running
     * earlier, such as moveToNextPage from checkLoginCall, does nothing to the views.
     */
    private var binding: ActivityLoginBinding? = null
    /**
     * Kept so that onDestroy can unregister listener from the same manager it was registered with.
     */
    private var broadcastManager: LocalBroadcastManager? = null
    /**
     * Recreated on every intentActionCheck; activity and permission results are forwarded to it.
     */
    private var checkPermission: CheckPermission? = null
    /**
     * The intent being handled; parsingDeepLinkData reads its data URI.
     */
    private var deepIntent: Intent? = null
    /**
     * Set only when a deep link's checksum matches; its presence switches isGranted, the fields
     * filled into the form and the automatic login click in onLocationChanged.
     */
    private var deepLinkLoginRequest: DeepLinkLoginRequest? = null
    /**
     * Created in isGranted; location updates only begin when its onCreate is called, either in
     * isGranted or in logout.
     */
    private var getLocationUtils: GetLocationUtils? = null
    private var language: Language? = null
    /**
     * Stays 0.0 until the first location fix and is sent with the online login broadcast.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Server id of the selected server; 0 or less means no server is chosen, and both loginClick
     * and onForgotPasswordClick refuse to continue in that case.
     */
    private var prefixIndex = 0
    private var progressDialog: MaterialProgressDialog? = null
    /**
     * Filled from preferences, then replaced by the deep-link values when there are any; the
     * offline login and moveToNextPage compare against or use these values.
     */
    private var savedPassword: String? = ""
    private var savedUserName: String? = ""
    /**
     * Written together with ServerURL and prefixIndex by setServerDetails; the offline login
     * copies them into preferences.
     */
    private var ServerName: String = ""
    private var ServerURL: String = ""

    /**
     * Position of the selected server in the picker list; -1 means it has not been worked out yet,
     * so changeServer searches for it once.
     */
    private var ServerCheckedItem = -1
    /**
     * Radius value; -1 means it has not been loaded yet, so changeRadius reads it from preferences
     * first.
     */
    private var Location_Radius = -1
    /**
     * Checked position in the radius picker; it starts out equal to Location_Radius.
     */
    private var LocationCheckedItem = -1
    /**
     * Makes sure the deep-link login is triggered at most once per intent; intentActionCheck
     * resets it.
     */
    private var deepLinkLoginClicked = false
    /**
     * A single receiver instance, so that unRegisterLocalBroadCastReceiver removes the same object
     * that was registered.
     */
    private val listener = MyBroadcastReceiver()
    /**
     * 	Change language
     */
    private fun changeLanguage() {
        // Exceptions are only printed, so a failure while building the dialog leaves the screen
        // without a picker.
        try {
            if (language != null) {
                // Stays -1 when the current language is not in the list, and then no entry is
                // preselected.
                var languageIndex = -1
                val languageNameList: Array<String> = language!!.languageNameList
                for (i in languageNameList.indices) {
                    if (!TextUtils.isEmpty(languageNameList[i])) {
                        // Empty names are skipped; the first entry equal to the current name wins.
                        // For example, with names [English, "", Deutsch] and current Deutsch,
                        // index 2 is checked.
                        if (languageNameList[i] == language?.currentLanguageName) {
                            languageIndex = i
                            break
                        }
                    }
                }
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Change Language!")
                // The list and the mode value 1 go to LoginChoiceClickListener, which handles the
                // tap.
                builder.setSingleChoiceItems(languageNameList, languageIndex, LoginChoiceClickListener(this, languageNameList, 1))
                builder.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun changeRadius() {
        try {
            // Labels of the radius picker; the chosen position is used directly as the radius
            // value.
            val Location_Radius_List = Common.getRadiusLabels()
            // Loads the stored radius only on the first opening, so a value picked earlier in this
            // screen's life is kept.
            if (Location_Radius <= -1) {
                Location_Radius = DPreferences.getLocation_Radius(this@Login)
            }
            if (LocationCheckedItem == -1) {
                // The radius value is reused as the list position to check. For example, a stored
                // radius of 2 preselects the third label.
                LocationCheckedItem = Location_Radius
            }
            val builder = AlertDialog.Builder(this@Login)
            builder.setTitle("Select Location Radius!")
            // A tap closes the dialog and stores the tapped position both as the checked item and,
            // through setLocationRadiusDetails, as Location_Radius; picking the fourth label sets
            // the radius to 3 and shows "Radius 3 KM".
            builder.setSingleChoiceItems(
                Location_Radius_List, LocationCheckedItem
            ) { dialog1, item1 ->
                dialog1.dismiss()
                LocationCheckedItem = item1
                setLocationRadiusDetails(item1)
            }
            builder.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 	Change server
     */
    private fun changeServer() {
        try {
            // The locally available server list; the same list backs both the names shown and the
            // models handed to the click listener.
            val ServerList = ServerConfig.getOfflineList(this)
            val ServerNameList = ServerConfig.getServerNameList(ServerList)
            // Falls back to the stored server index only when nothing has been chosen in this
            // screen yet.
            if (prefixIndex <= 0) {
                prefixIndex = DPreferences.getPrefix_Index(this)
            }
            // The position is looked up only once. For example, with ids [3, 5, 7] and prefixIndex
            // 5 the checked item becomes 1; if no id matches it stays -1 and nothing is
            // preselected.
            if (ServerCheckedItem == -1) {
                for (i in ServerList.indices) {
                    if (ServerList[i].id != null) {
                        if (ServerList[i].id == prefixIndex) {
                            ServerCheckedItem = i
                            break
                        }
                    }
                }
            }
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Select Server")
            // Mode 0 hands the server models to LoginChoiceClickListener, so the tapped position
            // can be turned into a ServerInfoModel.
            builder.setSingleChoiceItems(ServerNameList, ServerCheckedItem, LoginChoiceClickListener(this, ServerList, 0))
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false only when it has moved on to the home screen or the identifier step; true
     * tells the caller to stay on and build the login form.
     */
    private fun checkLoginCall(isStartDataUploading: Boolean): Boolean {
        // With no stored server name, the stored session is reset to defaults: logged out and
        // expired, server index 0, radius 5 and blank credentials.
        if (TextUtils.isEmpty(DPreferences.getServerName(this))) {
            DPreferences.setIsLogout(this, true)
            DPreferences.setIsSessionExpired(this, true)
            DPreferences.setPrefix_Index(this, 0)
            DPreferences.setLocation_Radius(this, 5)
            DPreferences.setUserName(this, "")
            DPreferences.setPassword(this, "")
            return true
        } else if (!TextUtils.isEmpty(DPreferences.getUserName(this)) && !TextUtils.isEmpty(DPreferences.getPassword(this)) && !DPreferences.getIsLogout(this)) {
            // This branch needs stored credentials and a session not marked as logged out; a
            // finishing activity skips straight to returning true.
            if (!isFinishing) {
                // A required update takes priority over the unauthorized check and over
                // navigation; the alert decides later whether to continue.
                if (checkUpdateApp()) {
                    showMustUpdateAlert(true)
                    return true
                } else if (DPreferences.getIsUnauthorizedLoginRequired(this)) {
                    // Marks the session as logged out and stopped, then tells the login, main and
                    // upload components to stop through their local broadcast actions.
                    MyBugfender.Log.d(TAG, "User Logout")
                    DPreferences.setIsLogout(this, true)
                    DPreferences.setIsStop(this, true)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                        Intent("com.melretia.vhlite.manager.StopLoginAction")
                    )
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                        Intent("vhlite.VH.Stop.Action")
                    )
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                        Intent("vhlite.VH.DataUpload.Stop.Action")
                    )
                    return true
                } else {
                    // The flag decides whether moveToNextPage sends the identifier broadcast
                    // instead of opening the home screen.
                    moveToNextPage(isStartDataUploading)
                    return false
                }
            }
            // Reached when credentials exist but the activity is finishing.
            return true
        } else {
            // Missing credentials, or a session already logged out, keep the user on the form.
            return true
        }
    }

    /**
     * dismiss progress
     */
    private fun dismissProgress() {
        try {
            // Done on the UI thread because the logout task and other callers may arrive from
            // elsewhere; clearing the field lets showProgress build a fresh dialog next time.
            runOnUiThread {
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun doLogout() {
        // Unlike logout, this neither sets the unauthorized or stop flags nor restarts location,
        // so it can run while the update dialog is still on screen.
        DPreferences.setIsLogout(applicationContext, true)
        DPreferences.setIsSessionExpired(applicationContext, true)
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("com.melretia.vhlite.manager.StopLoginAction")
        )
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("vhlite.VH.Stop.Action")
        )
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("vhlite.VH.DataUpload.Stop.Action")
        )
    }

    /**
     * 	Get server info from local and call method for set data
     */
    private fun getServerInfo(prefixIndex: Int) {
        // Asks ServerConfig for the server list and passes the index on to LoginServerCallback;
        // this method does not handle the result itself.
        ServerConfig.fetchServerList(this, LoginServerCallback(prefixIndex, this))
    }

    private fun intentActionCheck(intent: Intent?) {
        // Shared by onCreate and onNewIntent, so a new deep link arriving at a running screen goes
        // through the same permission-first flow.
        deepIntent = intent
        // Re-arms the automatic login click for the new intent.
        deepLinkLoginClicked = false
        Common.isLocationServiceEnabled(this)
        registerLocalBroadCastReceiver()
        // Created with this activity as the callback; the rest of the screen setup lives in
        // isGranted, the CPCallback override, rather than here.
        checkPermission = CheckPermission(this, null, this)
        checkPermission!!.IsPermissionsGranted()
    }

    /**
     * The lock only covers posting the work; the body runs later on the UI thread.
     */
    @Synchronized
    override fun isGranted() {
        runOnUiThread {
            language = Language.getInstance()
            // Publishes this instance through the companion's static reference, which onDestroy
            // clears again.
            loginActivity = this
            savedUserName = DPreferences.getUserName(this)
            savedPassword = DPreferences.getPassword(this)
            // Three outcomes: null when there is no link, false for a link that fails the check,
            // and true for an accepted link.
            val deepLinkCorrect = parsingDeepLinkData()
            if (deepLinkCorrect == null) {
                // Without a deep link a valid stored session leaves the screen here; otherwise the
                // form is built below.
                if (!checkLoginCall(CommonUtils.startUploadServiceIfNeeded(applicationContext))) {
                    return@runOnUiThread
                }
            } else if (!deepLinkCorrect) {
                // A rejected link shows the message with its close flag set to true and builds no
                // form.
                Common.showMessageOnUi(
                    this@Login, language?.get("InvalidLink", "Invalid link. Please contact the support team."), true
                )
                return@runOnUiThread
            }


            // Must come before any binding access below, since binding stays null until the layout
            // is inflated here.
            setUI()


            // The server id from the link has to exist in the local server list; when it matches,
            // isValidServerId also applies that server to the form.
            if (deepLinkLoginRequest != null) {
                if (!isValidServerId(deepLinkLoginRequest!!.serverId)) {
                    Common.showMessageOnUi(
                        this@Login,
                        language?.get("InvalidServerLink", "Invalid Server Link. Please contact the support team."),
                        true
                    )
                    return@runOnUiThread
                }
                getServerInfo(deepLinkLoginRequest!!.serverId)

                // A link carrying exactly the stored user, password and server id is treated as an
                // existing session and may skip the form, just as in the no-link path.
                if (deepLinkLoginRequest?.userName == savedUserName && deepLinkLoginRequest?.password == savedPassword && deepLinkLoginRequest != null && deepLinkLoginRequest!!.serverId == DPreferences.getPrefix_Index(
                        applicationContext
                    )
                ) {
                    MyBugfender.Log.i(TAG, "Deep Link Matching User Details")
                    if (!checkLoginCall(CommonUtils.startUploadServiceIfNeeded(applicationContext))) {
                        return@runOnUiThread
                    }
                }
            } else {
                // Applies the stored server to the form when the local list contains it; the
                // boolean result is not needed on this path.
                isValidServerId(DPreferences.getPrefix_Index(applicationContext))
                getServerInfo(DPreferences.getPrefix_Index(applicationContext))
            }


            // Read again because checkLoginCall may have cleared the stored credentials in the
            // meantime.
            savedUserName = DPreferences.getUserName(this)
            savedPassword = DPreferences.getPassword(this)
            binding?.txtServerSelect?.setOnClickListener(this@Login)
            binding?.txtLocationRadius?.setOnClickListener(this@Login)
            binding?.txtChangeLanguage?.setOnClickListener(this@Login)

            if (!TextUtils.isEmpty(language?.currentLanguageName)) {
                binding?.txtChangeLanguageLabel?.text = language?.currentLanguageName

            } else binding?.txtChangeLanguageLabel?.text = ""


            try {
                // updateText, which is called further down, replaces this with the localized
                // "Version : " text.
                binding?.txtVersion?.text = "v " + packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                MyBugfender.Log.e(TAG, "Version name not found", e)
            }

            // Deep-link values override the stored ones for the form and for the server index that
            // loginClick sends.
            if (deepLinkLoginRequest != null) {
                savedUserName = deepLinkLoginRequest!!.userName
                savedPassword = deepLinkLoginRequest?.password
                prefixIndex = deepLinkLoginRequest!!.serverId
            }

            if (savedUserName != null && savedUserName!!.isNotEmpty()) {
                binding?.txtUserName?.setText(savedUserName)
            }
            if (savedPassword != null && savedPassword!!.isNotEmpty()) {
                binding?.txtPassword?.setText(savedPassword)
            }

            // Shows the device identifiers under the form; trim removes the trailing space when
            // the text ends there.
            val hub_mac_address = Utils.getWIFIMacAddress(applicationContext)
            binding?.txtHubMacAddress?.visibility = View.VISIBLE
            binding?.txtHubMacAddress?.text = ("${language?.get("HubMAC", "Hub MAC")} : $hub_mac_address " + System.lineSeparator() + "Android Id : " + MyBugfender.getAndroidId(
                applicationContext
            )).trim()

            // Add long click listener for version history
            binding?.txtVersion?.setOnLongClickListener {
                // A long press on the version label shows the bundled release history.
                showVersionHistory(R.raw.release_history)
                true
            }

            // Mode 1 of ButtonClickListener is attached to the reset-password text and mode 0 to
            // the login button.
            binding?.txtResetPassword?.setOnClickListener(ButtonClickListener(this, 1))

            // Pressing Next or Done on the keyboard in the password field logs in, just as the
            // button does.
            binding?.txtPassword?.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    loginClick()
                    true
                } else {
                    false
                }
            }
            binding?.btnLogin?.setOnClickListener(ButtonClickListener(this, 0))
            updateText()

            // Location tracking is set up here but only started further down, or later in logout.
            getLocationUtils = GetLocationUtils(this, null, true, false, true)
            getLocationUtils!!.setLocationListenerUtils(this)

            // A session not marked as logged out is first logged out on the server; only when
            // there is no network is the message shown instead.
            if (!DPreferences.getIsLogout(applicationContext)) {
                val isNetworkAvailable = Utils.isNetworkAvailable(this)
                if (isNetworkAvailable) {
                    // Run on the thread pool so the network call stays off the UI thread.
                    val asyncDoLogout = AsyncDoLogout()
                    asyncDoLogout.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR
                    )
                } else {
                    Common.showMessageOnUi(
                        this, language?.get("CheckInternet", "No internet connection. Check your network and try again."), true
                    )
                }
            } else {
                // Starts location updates; the first fix enables the login button in
                // onLocationChanged.
                if (getLocationUtils != null) {
                    getLocationUtils?.onCreate()
                }
            }
        }
    }

    private val isNotificationPermissionGranted: Boolean
        get() {
            val mNotificationManager = getSystemService(NotificationManager::class.java)
            // Any importance other than IMPORTANCE_NONE counts as allowed; a missing
            // NotificationManager counts as not allowed.
            return mNotificationManager != null && mNotificationManager.importance != NotificationManager.IMPORTANCE_NONE
        }

    /**
     * Besides checking, a match also applies that server through setServerDetails, so prefixIndex,
     * the name, the URL and the label all change.
     */
    private fun isValidServerId(prefixIndex: Int): Boolean {
        val ServerList = ServerConfig.getOfflineList(this)
        if (ServerList != null) {
            for (server in ServerList) {
                if (server != null) {
                    if (server.id != null) {
                        if (server.id == prefixIndex) {
                            setServerDetails(server)
                            return true
                        }
                    }
                }
            }
        }
        // Also returned when the list is null or no id matches; in that case the selected server
        // stays as it was.
        return false
    }

    /**
     * Checks are made in a fixed order, and each failed check returns without logging in: location
     * service, notification permission, a chosen server, non-empty credentials.
     */
    internal fun loginClick() {
        Utils.hideSoftKeyboard(this)
        try {
            val isLocationServiceEnabled: Boolean = Common.isLocationServiceEnabled(this)
            if (!isLocationServiceEnabled) {
                return
            }

            // Sends the user to the app's notification settings instead of logging in; the user
            // has to tap again afterwards.
            if (!isNotificationPermissionGranted) {
                requestNotificationPermission()
                return
            }

            val strUserName = binding?.txtUserName?.text?.toString()
            val strPassword = binding?.txtPassword?.text?.toString()
            // A server index of 0 or less means no server is chosen yet.
            if (prefixIndex > 0) {
                if (!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword)) {
                    val isNetworkAvailable = Utils.isNetworkAvailable(applicationContext)
                    if (isNetworkAvailable) {
                        // The login itself runs wherever this action is received; the extras carry
                        // the form values, the selected server, the radius and the last known
                        // coordinates.
                        val intent = Intent("com.melretia.vhlite.manager.LoginAction")
                        intent.putExtra("extra_ShowProgressDialog_Enable", true)
                        intent.putExtra("extra_ReleaseData_Enable", true)
                        intent.putExtra("extra_Login_Enable", true)
                        intent.putExtra("extra_Localization_Enable", false)
                        intent.putExtra("extra_UserName", strUserName)
                        intent.putExtra("extra_Password", strPassword)
                        intent.putExtra("extra_Prefix_Index", prefixIndex)
                        intent.putExtra("extra_WhiteList_Enable", true)
                        intent.putExtra("extra_Location_Radius", Location_Radius)
                        intent.putExtra("extra_Location_Latitude", latitude)
                        intent.putExtra("extra_Location_Longitude", longitude)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    } else {
                        // Offline login needs the saved user name (case ignored), the exact saved
                        // password, and the same server index and radius as stored.
                        if (savedUserName.equals(strUserName, ignoreCase = true) && savedPassword == strPassword && prefixIndex == DPreferences.getPrefix_Index(this) && Location_Radius == DPreferences.getLocation_Radius(
                                this
                            )
                        ) {
                            // The server details are copied into preferences only when a server
                            // name is already stored.
                            if (!TextUtils.isEmpty(DPreferences.getServerName(applicationContext))) {
                                DPreferences.setPrefix_Index(applicationContext, prefixIndex)
                                DPreferences.setServerName(applicationContext, ServerName)
                                DPreferences.setServerURL(applicationContext, ServerURL)
                                DPreferences.setLocation_Radius(applicationContext, Location_Radius)
                            }
                            val lastLogin: Long =
                                DPreferences.getLastLogin(applicationContext)
                            // Create a calendar object that will convert the date and time value in milliseconds to date.
                            val calendar: Calendar = Calendar.getInstance()
                            // The check compares day of year and year. For example, a last login
                            // on day 45 matches today only if today is also day 45 of the same
                            // year, so a login shortly before midnight no longer matches after
                            // midnight.
                            calendar.timeInMillis = lastLogin
                            val currentDate: Int = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                            val lastLoginDate: Int = calendar.get(Calendar.DAY_OF_YEAR)
                            // On the same day, a required update shows the alert, and its Cancel
                            // button, when it exists, moves on without the identifier step.
                            if (currentDate == lastLoginDate && Calendar.getInstance().get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                                if (checkUpdateApp()) {
                                    showMustUpdateAlert(false)
                                } else {
                                    moveToNextPage(false)
                                }
                            } else {
                                // The message is shown with its close flag set to false, so the
                                // screen stays open, and the session is marked as logged out and
                                // expired.
                                Common.showMessageOnUi(
                                    this,
                                    language?.get("SessionExpired", "Session expired, please check your internet connection and login again"),
                                    false
                                )
                                DPreferences.setIsLogout(applicationContext, true)
                                DPreferences.setIsSessionExpired(applicationContext, true)
                            }
                        } else {
                            // Offline with credentials that differ from the saved ones: only the
                            // no-internet message is shown.
                            Common.showMessageOnUi(
                                this,
                                language?.get("CheckInternet", "No internet connection. Check your network and try again."),
                                false
                            )
                        }
                    }
                } else {
                    Common.showMessageOnUi(
                        this,
                        language?.get("CorrectUserNamePassword", "Username and password does not exist"),
                        false
                    )
                }
            } else {
                Common.showMessageOnUi(this, language?.get("SelectServer", "Please select server first."), false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The link needs a payload and a checksum query parameter; the decrypted JSON is only kept
     * when its HMAC matches.
     */
    private fun parsingDeepLinkData(): Boolean? {

        // No data URI means no deep link, so the method returns null at the end.
        val intentData = deepIntent?.data
        if (intentData != null) {
            try {
                // The query parameter values are read from the link URI.
                val payload = intentData.getQueryParameter("payload")
                val checksum = intentData.getQueryParameter("checksum")
                MyBugfender.Log.e("DeepLink", "checksum: $checksum")
                URLDecoder.decode(payload, StandardCharsets.UTF_8.toString())
                val checksumDecoded = URLDecoder.decode(checksum, StandardCharsets.UTF_8.toString())
                MyBugfender.Log.e("DeepLink", "checksumDecoded: $checksumDecoded")
                // The request is decrypted and parsed before the checksum is checked, but it is
                // only stored after the checksum has matched.
                val deepLinkJson = Common.decrypt(payload)
                val gsonBuilder = Gson()
                val parsedRequest: DeepLinkLoginRequest? = gsonBuilder.fromJson(
                    deepLinkJson,
                    object : TypeToken<DeepLinkLoginRequest?>() {})
                // The HMAC is computed over the payload string as read from the URI and compared
                // with the URL-decoded checksum; the comparison is an exact, case-sensitive string
                // match.
                if (checksumDecoded != null) {
                    val generatedChecksumValue = Common.hmacSha256Hex(payload)
                    MyBugfender.Log.e("DeepLink", "Generated checksum : $generatedChecksumValue")
                    val isChecksumMatching = checksumDecoded == generatedChecksumValue
                    if (isChecksumMatching) {
                        // On a mismatch the field keeps whatever it held before.
                        deepLinkLoginRequest = parsedRequest
                    }
                    return isChecksumMatching
                }
            } catch (e: Exception) {
                MyBugfender.Log.e(TAG, e)
                // Any failure while decoding, decrypting or parsing marks the link as invalid
                // rather than absent.
                return false
            }
        }
        return null
    }

    /**
     * Listens for the location enable and disable actions; the receiver's reaction is in
     * MyBroadcastReceiver.
     */
    private fun registerLocalBroadCastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("location.Enable.Action")
        intentFilter.addAction("location.Disable.Action")
        broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager?.registerReceiver(listener, intentFilter)
    }

    private fun requestNotificationPermission() {
        // The app's notification settings page is opened, targeted at this package through the
        // package extra.
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        startActivity(intent)
    }

    /**
     * The parameter shadows the field, so the field is assigned explicitly with this; the label
     * shows the number itself, for example "Radius 5 KM".
     */
    private fun setLocationRadiusDetails(Location_Radius: Int) {
        this.Location_Radius = Location_Radius
        binding?.txtLocationRadius?.setText(
            String.format("%s %s %s", "Radius", Location_Radius, "KM")
        )
    }

    /**
     * Set server details
     */
    @SuppressLint("SetTextI18n")
    private fun setServerDetails(serverInfoModelLocal: ServerInfoModel?) {
        // A null model leaves the previous selection untouched.
        if (serverInfoModelLocal != null) {
            prefixIndex = serverInfoModelLocal.id
            ServerName = serverInfoModelLocal.name
            ServerURL = serverInfoModelLocal.url
            binding?.txtServerSelect?.text = ServerName
        }
    }

    /**
     * 	Set the layout and the action bar logo
     */
    private fun setUI() {
        // Inflates the layout and assigns binding; calling this again replaces the view tree along
        // with any listeners set on the old one.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        handleWindowInsets(binding?.root)
        // Applies the window insets to the new root, then sets the logo.
        setLogoInActionBar()
    }

    /**
     * The flag is passed on to moveToNextPage when the user cancels.
     */
    fun showMustUpdateAlert(isStartDataUploading: Boolean) {
        try {
            // With a stored API version response of 2 the session is logged out before the dialog
            // appears; only with 1 does the dialog get a Cancel button, so any other value offers
            // Update alone.
            if (SPreferences.getAPIVersionResponse(this) == 2) {
                doLogout()
            }
            // Not cancelable, so the user has to choose one of the buttons.
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setCancelable(false)
            alertDialog.setTitle(language?.get("ApplicationUpdate", "Update"))
            // The stored update text is used when it is present; otherwise the localized default
            // is shown.
            val strUpdate = if (TextUtils.isEmpty(SPreferences.getAppUpdateText(this))) language?.get("ApplicationUpdateMessage", "Please update the new app") else SPreferences.getAppUpdateText(
                this
            )
            alertDialog.setMessage(strUpdate)
            // Update opens the stored download link, then logs out and closes the screen whether
            // or not a store app opened.
            alertDialog.setPositiveButton(language?.get("UPDATE", "Update")) { dialog: DialogInterface?, which: Int ->
                try {
                    dialog?.dismiss()
                    try {
                        startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(SPreferences.getAppDownloadLink(this)))
                        )
                    } catch (e: ActivityNotFoundException) {
                        // Used when no activity can handle the stored link; the fallback is a
                        // fixed store listing for this package.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.melretia.vhlite"
                                )
                            )
                        )
                    }
                    doLogout()
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                    finish()
                }
            }
            if (SPreferences.getAPIVersionResponse(this) == 1) {
                alertDialog.setNegativeButton(language?.get("CANCEL", "Cancel")) { dialog: DialogInterface?, which: Int ->
                    try {
                        dialog?.dismiss()
                        // Cancel continues as if no update had been required.
                        moveToNextPage(isStartDataUploading)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        finish()
                    }
                }
            }
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 	Show progress dialog
     */
    private fun showProgress(message: String?) {
        // Safe to call from any thread; every dialog change happens on the UI thread.
        runOnUiThread {
            try {
                // A dialog that is already visible only gets its message updated, so repeated
                // calls never stack dialogs.
                if (progressDialog != null && progressDialog!!.isShowing) {
                    run {
                        if (TextUtils.isEmpty(message)) {
                            progressDialog?.setMessage(
                                language?.get("PleaseWait", "Please Wait")
                            )
                        } else {
                            progressDialog?.setMessage(message)
                        }
                        return@runOnUiThread
                    }
                }
                // An empty or null message falls back to the localized "Please Wait".
                var msg = message
                if (msg == null || msg.isEmpty()) {
                    msg = language?.get("PleaseWait", "Please Wait")
                }
                progressDialog = Common.createProgressDialog(this@Login, msg, null)
                if (TextUtils.isEmpty(message)) {
                    progressDialog?.setMessage(language?.get("PleaseWait", "Please Wait"))
                } else {
                    progressDialog?.setMessage(message)
                }
                // The dialog can't be cancelled by the user; it stays until dismissProgress runs.
                progressDialog?.setCancelable(false)
                progressDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Show Version History Alert
     */
    private fun showVersionHistory(resourceId: Int) {
        // Opens the raw text resource and shows its contents in a dialog.
        val alertDialogBuilder = AlertDialog.Builder(this)
        var version: String? = null
        try {
            // If reading fails, the error is logged, the message stays null and the dialog still
            // opens.
            val inStream: InputStream = this.getResources().openRawResource(resourceId)
            version = Utils.readStringFromStream(inStream)
            inStream.close()
        } catch (e: IOException) {
            MyBugfender.Log.e(TAG, e)
        }
        alertDialogBuilder.setMessage(version).setCancelable(true)
        alertDialogBuilder.setPositiveButton(language?.get("OK", "Ok"), LoginSimpleClickListener()).show()
    }

    /**
     * Start uploading pending device data, ping data and commission logs
     */
    private fun startPendingDataUploading() {
        // Uploads the pending records that block a server change; it is started from the Upload
        // choice of the pending-data dialog.
        val isNetworkAvailable: Boolean =
            Utils.isNetworkAvailable(applicationContext)
        if (isNetworkAvailable) {
            // An explicit service intent with ACTION_SYNC that carries the stored credentials and
            // server index, not the values typed in the form.
            val intent = Intent(
                android.content.Intent.ACTION_SYNC, null, applicationContext, VHDataUploadService::class.java
            )
            intent.putExtra("extra_ShowProgressDialog_Enable", true)
            intent.putExtra("extra_Login_Enable", true)
            intent.putExtra(
                "extra_UserName",
                DPreferences.getUserName(this)
            )
            intent.putExtra(
                "extra_Password",
                DPreferences.getPassword(this)
            )
            intent.putExtra(
                "extra_Prefix_Index",
                DPreferences.getPrefix_Index(this)
            )
            // Every upload kind is switched on, covering both the device records and the ping
            // records of each device type as well as the commission logs.
            intent.putExtra("extra_UploadWellingtonData_Enable", true)
            intent.putExtra("extra_UploadSellaviaData_Enable", true)
            intent.putExtra("extra_UploadNexoData_Enable", true)
            intent.putExtra("extra_UploadBrivotecData_Enable", true)
            intent.putExtra("extra_UploadCommissionLog_Enable", true)
            intent.putExtra("extra_UploadWellingtonPingData_Enable", true)
            intent.putExtra("extra_UploadSellaviaPingData_Enable", true)
            intent.putExtra("extra_UploadNexoPingData_Enable", true)
            intent.putExtra("extra_UploadBrivotecPingData_Enable", true)
            // Started on the application context, so the upload does not depend on this activity
            // staying alive.
            applicationContext.startService(intent)
        } else {
            Common.showMessageOnUi(
                this, language?.get("CheckInternet", "No internet connection. Check your network and try again."), false
            )
        }
    }

    /**
     * Removes the receiver only when registration has set up the manager.
     */
    private fun unRegisterLocalBroadCastReceiver() {
        if (broadcastManager != null) {
            broadcastManager!!.unregisterReceiver(listener)
        }
    }

    /**
     * 	Update text from selected language
     */
    @SuppressLint("WrongConstant")
    private fun updateText() {
        // Refreshes every localized label; the language picker calls this after the language
        // changes.
        binding?.txtInputUserName?.hint = language?.get("UserNameHint", "Username")
        binding?.txtInputPassword?.hint = language?.get("PasswordHint", "Password")
        binding?.txtLocationRadius?.hint = language?.get("LocationRadiusHint", "Select Location Radius")
        // A stored radius below 0 leaves the radius field showing only its hint.
        if (DPreferences.getLocation_Radius(applicationContext) >= 0) {
            setLocationRadiusDetails(DPreferences.getLocation_Radius(applicationContext))
        }

        binding?.btnLogin?.text = language?.get("Login", "Login")
        binding?.txtLoginButtonHint?.text = language?.get("LoginHint", "Please wait while we fetch your location to enable login.")
        try {
            // Replaces the short version text set earlier in isGranted.
            binding?.txtVersion?.text = language?.get("Version", "Version") + " : " + packageManager.getPackageInfo(
                packageName, 0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            MyBugfender.Log.e(TAG, "Version name not found", e)
        }
        // The link text is wrapped in an underline tag so it looks clickable.
        binding?.txtResetPassword?.text = Html.fromHtml("<u>" + language?.get("ForgotPassword", "Forgot Password") + "</u>")
    }

    /**
     * An update is required when the stored API version response is non-zero and a download link
     * is stored.
     */
    fun checkUpdateApp(): Boolean {
        return SPreferences.getAPIVersionResponse(this) != 0 && !TextUtils.isEmpty(SPreferences.getAppDownloadLink(this))
    }

    /**
     * The permissions asked for depend on the OS level. For example, on API 33 the map holds fine,
     * coarse and background location, Bluetooth scan and connect, and notifications: six entries,
     * with no storage (only up to 28) and no foreground-service location (34 and up).
     */
    override fun getPermissionModelList(): Map<String, PermissionModel> {
        val permissionModelMap: MutableMap<String, PermissionModel> = HashMap()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissionModelMap[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PermissionModel("Storage", 0)
            permissionModelMap[Manifest.permission.READ_EXTERNAL_STORAGE] = PermissionModel("", 0)
        }
        permissionModelMap[Manifest.permission.ACCESS_FINE_LOCATION] = PermissionModel("Location", 0)
        permissionModelMap[Manifest.permission.ACCESS_COARSE_LOCATION] = PermissionModel("", 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionModelMap[Manifest.permission.ACCESS_BACKGROUND_LOCATION] = PermissionModel("", 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissionModelMap[Manifest.permission.FOREGROUND_SERVICE_LOCATION] = PermissionModel("", 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionModelMap[Manifest.permission.BLUETOOTH_SCAN] = PermissionModel("Bluetooth Scan", 0)
            permissionModelMap[Manifest.permission.BLUETOOTH_CONNECT] = PermissionModel("Bluetooth Connect", 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionModelMap[Manifest.permission.POST_NOTIFICATIONS] = PermissionModel("Notification", 0)
        }
        return permissionModelMap
    }

    fun isFirstInstall(context: Context): Boolean {
        return try {
            val firstInstallTime =
                context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            val lastUpdateTime = context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
            // The install and update times are equal when the app has never been updated since it
            // was installed.
            firstInstallTime == lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // When the package info can't be read, it is reported as a first install.
            true
        }
    }

    fun isInstallFromUpdate(context: Context): Boolean {
        return try {
            val firstInstallTime =
                context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            val lastUpdateTime = context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
            firstInstallTime != lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // The inverse of isFirstInstall, which also means that a failed lookup returns false
            // here.
            false
        }
    }

    /**
     * Sets the unauthorized and stop flags as well as the logout flag, broadcasts the same three
     * stop actions as doLogout, and closes any progress dialog.
     */
    fun logout() {
        MyBugfender.Log.d(TAG, "User Logout")
        DPreferences.setIsUnauthorizedLoginRequired(this, true)
        DPreferences.setIsLogout(this, true)
        DPreferences.setIsStop(this, true)
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("com.melretia.vhlite.manager.StopLoginAction")
        )
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("vhlite.VH.Stop.Action")
        )
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("vhlite.VH.DataUpload.Stop.Action")
        )
        dismissProgress()
        // Outside isGranted's logged-out branch, this is the only place that starts location
        // updates, and with them the enabling of the login button.
        if (getLocationUtils != null) {
            getLocationUtils?.onCreate()
        }
    }

    /**
     * Open the home screen, or ask for the Wellington identifiers first while the upload service is running.
     */

    @Synchronized
    fun moveToNextPage(isStartDataUploading: Boolean) {
        MyBugfender.Log.d(TAG, "Method => moveToNextPage : $isStartDataUploading", 4)
        // The identifier step replaces navigation only when all three hold: uploading was
        // requested, UploadDataService is running, and a network is available.
        if (isStartDataUploading && Utils.isServiceRunning(applicationContext, UploadDataService::class.java.name) && Utils.isNetworkAvailable(
                applicationContext
            )
        ) {
            // Hands over to whatever handles the identifier action and stays on this screen.
            val intent = Intent("com.melretia.vhlite.manager.WellingtonIdentifierAction")
            intent.putExtra("extra_ShowProgressDialog_Enable", true)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } else {
            // Marks the session as active before leaving, which makes a later isGranted skip the
            // logout call to the server.
            DPreferences.setIsLogout(this, false)
            // The credentials come from savedUserName and savedPassword as they are at this
            // moment, together with the stored server index.
            Common.harborCredentials = HarborCredentials(
                savedUserName, savedPassword, DPreferences.getPrefix_Index(this)
            )

            // Hide the keyboard
            if (binding?.btnLogin != null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding?.btnLogin?.windowToken, 0)
            }
            val intent = Intent(this@Login, HomeActivity::class.java)
            // Clears the task so that Back from the home screen can't return to the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(intent)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Forwards results to both helpers, since either of them may have started the activity that
     * returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MyBugfender.Log.d(
            TAG, "Login onActivityResult requestCode = $requestCode resultCode = $resultCode", 2
        )
        if (getLocationUtils != null) {
            getLocationUtils?.onActivityResult(requestCode, resultCode, data)
        }
        if (checkPermission != null) {
            checkPermission?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(view: View) {
        // Changing the server is refused while upload-pending records exist for a fully stored
        // session.
        if (view.id == R.id.txtServerSelect) {
            var hasPendingRecords = false
            // Counting is synchronized on the upload service's class object, so it can't
            // interleave with other code that locks the same monitor.
            synchronized(VHDataUploadService::class.java) {
                // When one query throws, the sum counted so far is kept and the check goes on with
                // it.
                var totalRecordCount = 0
                try {
                    val wellingtonRecordList: MutableList<SqLiteWellingtonModel?>? =
                        SqLiteWellingtonModel().list(this@Login)
                    if (wellingtonRecordList != null) {
                        totalRecordCount = wellingtonRecordList.size
                    }

                    val sellaviaRecordList: MutableList<SqLiteSellaviaModel?>? = SqLiteSellaviaModel().list(this@Login)
                    if (sellaviaRecordList != null) {
                        totalRecordCount += sellaviaRecordList.size
                    }

                    val brivotecRecordList: MutableList<SqLiteBrivotecModel?>? = SqLiteBrivotecModel().list(this@Login)
                    if (brivotecRecordList != null) {
                        totalRecordCount += brivotecRecordList.size
                    }

                    // Only commission logs with isUploaded = 0 are counted; the other tables are
                    // counted in full.
                    val commissionLog: MutableList<SqLiteCommissionLog?>? = SqLiteCommissionLog().list(
                        this@Login, 0, "isUploaded = 0", arrayOf()
                    )
                    if (commissionLog != null) {
                        totalRecordCount += commissionLog.size
                    }

                    val wellingtonDevicePingRecordList: MutableList<SqLiteWellingtonDevicePingModel?>? =
                        SqLiteWellingtonDevicePingModel().list(this@Login)
                    if (wellingtonDevicePingRecordList != null) {
                        totalRecordCount += wellingtonDevicePingRecordList.size
                    }

                    val sellaviaDevicePingRecordList: MutableList<SqLiteSellaviaDevicePingModel?>? =
                        SqLiteSellaviaDevicePingModel().list(this@Login)
                    if (sellaviaDevicePingRecordList != null) {
                        totalRecordCount += sellaviaDevicePingRecordList.size
                    }

                    val brivotecDevicePingRecordList: MutableList<SqLiteBrivotecDevicePingModel?>? =
                        SqLiteBrivotecDevicePingModel().list(this@Login)
                    if (brivotecDevicePingRecordList != null) {
                        totalRecordCount += brivotecDevicePingRecordList.size
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                if (totalRecordCount > 0) {
                    hasPendingRecords = true
                }
            }
            // All session fields must be present: a server index above 0, a user name, a password
            // and a server name. Pending records with no stored session still allow the change.
            if (hasPendingRecords && DPreferences.getPrefix_Index(this) > 0 && !TextUtils.isEmpty(DPreferences.getUserName(this)) && !TextUtils.isEmpty(DPreferences.getPassword(this)) && !TextUtils.isEmpty(
                    DPreferences.getServerName(this)
                )
            ) {
                // Pending records must be uploaded before the server can be changed
                Common.showAlertDialog(
                    this,
                    language?.get("PendingData", "Pending Data"),
                    language?.get("PendingDataMessage", "There is data waiting to be uploaded. Upload it before changing the server."),
                    language?.get("Upload", "Upload"),
                    LoginDialogClickListener(0, this),
                    language?.get("CANCEL", "Cancel"),
                    LoginDialogClickListener(1, this),
                    null,
                    false
                )
            } else {
                // Only the local selection changes; nothing is saved until a login succeeds.
                changeServer() // local server change
            }
        } else if (view.id == R.id.txtLocationRadius) {
            changeRadius()
        } else if (view.id == R.id.txtChangeLanguage) {
            changeLanguage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All setup goes through intentActionCheck so that it starts only once permissions are
        // handled.
        intentActionCheck(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver, releases the location and permission helpers and clears the
        // static reference so the destroyed activity isn't kept alive.
        this.unRegisterLocalBroadCastReceiver()
        if (this.getLocationUtils != null) {
            this.getLocationUtils?.onDestroy()
            this.getLocationUtils = null
        }
        if (this.checkPermission != null) {
            this.checkPermission?.onDestroy()
        }
        loginActivity = null
    }

    override fun onLocationChanged(location: Location) {
        location.toString()
        // The coordinates are stored first, so a login started after this fix sends them.
        this.latitude = location.latitude
        this.longitude = location.longitude
        // View changes are posted to the UI thread.
        this@Login.runOnUiThread {
            // The first fix hides the waiting hint and enables the login button.
            binding?.txtLoginButtonHint?.visibility = View.INVISIBLE
            binding?.btnLogin?.isEnabled = true
            // With an accepted deep link, the first fix presses the login button once, which runs
            // the login with the link's values that are already in the form.
            if (this.deepLinkLoginRequest != null && !deepLinkLoginClicked) {
                deepLinkLoginClicked = true
                binding?.btnLogin?.callOnClick()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so that later reads of intent see the new link, then
        // reruns the setup.
        setIntent(intent)
        intentActionCheck(intent)
    }

    /**
     * Hides the keyboard whenever the screen goes to the background.
     */
    override fun onPause() {
        super.onPause()
        Utils.hideSoftKeyboard(this)
    }

    /**
     * Nothing is done when a provider changes; disabling location is handled through
     * MyBroadcastReceiver.
     */
    override fun onProviderDisabled(provider: String?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    /**
     * Forwards results to both helpers, since either may have made the request.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        MyBugfender.Log.d(
            Login.Companion.TAG,
            "Login onRequestPermissionsResult requestCode = $requestCode permissions[] = $permissions grantResults[] = $grantResults",
            2
        )
        if (this.getLocationUtils != null) {
            this.getLocationUtils?.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
        if (this.checkPermission != null) {
            this.checkPermission?.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
    }

    /**
     * Closes the screen when the app is asked to stop.
     */
    override fun onStopApp() {
        finish()
    }

    /**
     * Logs the stored session out on the server before the form can be used; the runnable codes
     * are 0 for started, 1 for finished, 2 for accepted and 3 for failed.
     */
    internal inner class AsyncDoLogout() : AsyncTask<Any?, Any?, Any?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // onPreExecute runs on the UI thread, so runOnUiThread runs the runnable right away.
            runOnUiThread(LoginActionRunnable(0, this@Login))
        }

        override fun doInBackground(vararg params: Any?): Any? {
            // Targets the base URL of the stored server index and posts the stored token and user
            // name as headers.
            val vhApiCallback = VHApiCallbackImpl(
                Config.getBaseURL(applicationContext, DPreferences.getPrefix_Index(applicationContext))
            )
            val headers: MutableMap<String?, String?> = HashMap()
            headers["bdToken"] = DPreferences.getBdToken(applicationContext)
            headers["userName"] = DPreferences.getUserName(applicationContext)
            return vhApiCallback.post(
                Config.getBaseURL(applicationContext, DPreferences.getPrefix_Index(applicationContext)) + "controllers/mobileV2/bd/logout",
                headers
            )
        }

        override fun onPostExecute(result: Any?) {
            // A null result only sends the "finished" code, with no success or failure message.
            val httpModel: HttpModel? = result as HttpModel?
            super.onPostExecute(httpModel)
            runOnUiThread(LoginActionRunnable(1, this@Login))
            if (httpModel != null) {
                try {
                    // Both 200 and 401 count as logged out, so an already expired session also
                    // ends in the logout path; any other status sends the failure code.
                    when (httpModel.statusCode) {
                        HttpURLConnection.HTTP_OK -> runOnUiThread(LoginActionRunnable(2, this@Login))
                        HttpURLConnection.HTTP_UNAUTHORIZED -> runOnUiThread(LoginActionRunnable(2, this@Login))
                        else -> runOnUiThread(LoginActionRunnable(3, this@Login))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class MyBroadcastReceiver() : BroadcastReceiver() {
        /**
         * Only the disable action does anything: it asks the location helper to request updates
         * again. The enable action is ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "location.Enable.Action" -> {}

                "location.Disable.Action" -> getLocationUtils?.LocationUpdateRequest()
                else -> {}
            }
        }
    }

    companion object {
        private const val TAG: String = "com.melretia.vhlite.ui.Login"

        /**
         * Static entry points that take the activity as an argument, for callers holding only a
         * Login reference.
         */
        @JvmStatic
        fun onLoginClick(login: Login, view: View) {
            login.loginClick()
        }

        @JvmStatic
        fun onForgotPasswordClick(login: Login, view: View) {
            // The forgot-password screen needs a selected server, whose index is passed along as
            // an extra.
            if (login.prefixIndex > 0) {
                val intent = Intent(login, ForgotPassword::class.java)
                intent.putExtra("extra_Server_Index", login.prefixIndex)
                login.startActivity(intent)
            } else {
                Common.showMessageOnUi(login, login.language?.get("SelectServer", "Please select server first."), false)
            }
        }

        @JvmStatic
        fun onListItemClick(login: Login, serverList: List<*>, dialog: DialogInterface, item: Int) {
            dialog.dismiss()
            // Remembers the tapped position so that the next changeServer preselects it without
            // searching again.
            login.ServerCheckedItem = item
            // The list element is cast to ServerInfoModel; setServerDetails ignores a null
            // element.
            login.setServerDetails(serverList[item] as ServerInfoModel?)
        }

        @JvmStatic
        fun onArrayItemClick(login: Login, languageNameList: Array<String>, dialog: DialogInterface, item: Int) {
            dialog.dismiss()
            // The new language is stored first and then updateText refreshes all labels from it.
            login.language?.setCurrentLanguageName(login.applicationContext, languageNameList[item])
            login.binding?.txtChangeLanguageLabel?.text = languageNameList[item]
            login.updateText()
        }

        /**
         * Applies the first server whose id equals the requested index; a null list or no match
         * changes nothing.
         */
        @JvmStatic
        fun onServerListReceived(prefixIndex: Int, login: Login, serverList: List<ServerInfoModel?>?) {
            if (serverList != null) {
                for (server in serverList) {
                    if (server?.id != null && server.id == prefixIndex) {
                        login.setServerDetails(server)
                        break
                    }
                }
            }
        }

        @JvmStatic
        fun onDismissClick(dialog: DialogInterface?, which: Int) {
            // Dismissal errors are logged rather than thrown, since this can run on an already
            // closed dialog.
            if (dialog != null) {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    MyBugfender.Log.e(TAG, e)
                }
            }
        }

        /** The pending-data dialog: upload now. */
        @JvmStatic
        fun onPositiveClick(login: Login, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            login.startPendingDataUploading()
        }

        /**
         * Cancel and neutral only close the pending-data dialog; the server stays as it was.
         */
        @JvmStatic
        fun onNegativeClick(login: Login, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        @JvmStatic
        fun onNeutralClick(login: Login, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        /** The server logout of a still logged-in user at the start: started, finished, accepted, failed. */
        @JvmStatic
        fun onLogoutStarted(login: Login) {
            // A null message shows the localized "Please Wait".
            login.showProgress(null)
        }

        @JvmStatic
        fun onLogoutFinished(login: Login) {
            login.dismissProgress()
        }

        /**
         * Runs the full local logout, which also starts location updates.
         */
        @JvmStatic
        fun onLogoutSucceeded(login: Login) {
            login.logout()
        }

        /**
         * The message is shown with its close flag set to true.
         */
        @JvmStatic
        fun onLogoutFailed(login: Login) {
            Common.showMessageOnUi(login, login.language?.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), true)
        }

        /** Ok of a message dialog: dismisses it and, when asked, closes the screen. */
        @JvmStatic
        fun onDialogClick(login: Login, finishActivity: Boolean, dialog: DialogInterface?, which: Int) {
            try {
                dialog?.dismiss()
                if (finishActivity && !login.isFinishing) login.finish()
            } catch (e: Exception) {
                MyBugfender.Log.e(TAG, e)
            }
        }

        /**
         * Set in isGranted and cleared in onDestroy; it is null whenever no login screen has
         * finished its setup.
         */
        @JvmField
        var loginActivity: Login? = null

        /**
         * A read-only view of loginActivity.
         */
        val instance: Login?
            get() {
                return loginActivity
            }
    }
}
