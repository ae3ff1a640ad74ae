/*
 * Performs one of several home-screen actions chosen by the code given at construction: 0 asks for
 * a data upload by local broadcast, 1 logs the user out to the login screen, 2 shows or refreshes
 * a "Please Wait" dialog, 3 dismisses it, 4 and 5 reset the page pager, and any other value
 * requests a location update. Actions 1 to 3 share the activity's progressDialog field, and action
 * 1 reuses action 3 by building a second runnable. Actions 1 to 5 touch views or start activities,
 * so they belong on the UI thread.
 */
package com.melretia.vhlite.ui;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melretia.vhlite.Common;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.localization.Language;

public final class HomeActionRunnable implements Runnable {
    public final int action;
    public final HomeActivity activity;

    public HomeActionRunnable(HomeActivity homeActivity, int action) {
        this.action = action;
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity homeActivity = this.activity;
        switch (this.action) {
            case 0:
                // The broadcast stays inside this process and reaches only receivers registered
                // with LocalBroadcastManager for this exact action string. If none are registered,
                // it is dropped.
                LocalBroadcastManager.getInstance(homeActivity).sendBroadcast(new Intent("vhlite.VH.DataUpload.DoUpload.Action"));
                break;
            case 1:
                try {
                    // runOnUiThread runs the dismiss at once when already on the UI thread, so the
                    // dialog is gone before Login starts; from another thread it is only queued.
                    // An exception here is printed, and logout still goes ahead.
                    homeActivity.runOnUiThread(new HomeActionRunnable(homeActivity, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the activity is already finishing, no Login screen is started and the
                // activity is not finished again.
                if (!homeActivity.isFinishing()) {
                    Intent intent = new Intent(homeActivity, Login.class);
                    // Clears the back stack so Back cannot return to Home after logout.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    homeActivity.startActivity(intent);
                    homeActivity.finish();
                    break;
                }
                break;
            case 2:
                try {
                    MaterialProgressDialog materialProgressDialog = homeActivity.progressDialog;
                    if (materialProgressDialog != null) {
                        // A dialog that exists but is hidden is replaced by a new one and shown. A
                        // dialog already showing keeps its instance and only gets its message
                        // reset.
                        if (!materialProgressDialog.isShowing()) {
                            Language language = homeActivity.language;
                            // A null language gives a null title and message; otherwise both use
                            // the "PleaseWait" key with the English fallback. Because
                            // TextUtils.isEmpty(null) is true, only the first message branch runs.
                            homeActivity.progressDialog = Common.createProgressDialog(homeActivity, language != null ? language.get("PleaseWait", "Please Wait") : null, null);
                            if (TextUtils.isEmpty(null)) {
                                MaterialProgressDialog materialProgressDialog2 = homeActivity.progressDialog;
                                if (materialProgressDialog2 != null) {
                                    Language language2 = homeActivity.language;
                                    materialProgressDialog2.setMessage(language2 != null ? language2.get("PleaseWait", "Please Wait") : null);
                                }
                            } else {
                                MaterialProgressDialog materialProgressDialog3 = homeActivity.progressDialog;
                                if (materialProgressDialog3 != null) {
                                    materialProgressDialog3.setMessage(null);
                                }
                            }
                            // Each step re-reads the field and null-checks it, so a null result
                            // from createProgressDialog skips the remaining calls instead of
                            // throwing.
                            MaterialProgressDialog materialProgressDialog4 = homeActivity.progressDialog;
                            if (materialProgressDialog4 != null) {
                                materialProgressDialog4.setCancelable(false);
                            }
                            MaterialProgressDialog materialProgressDialog5 = homeActivity.progressDialog;
                            if (materialProgressDialog5 != null) {
                                materialProgressDialog5.show();
                                break;
                            }
                        } else if (TextUtils.isEmpty(null)) {
                            MaterialProgressDialog materialProgressDialog6 = homeActivity.progressDialog;
                            if (materialProgressDialog6 != null) {
                                Language language3 = homeActivity.language;
                                materialProgressDialog6.setMessage(language3 != null ? language3.get("PleaseWait", "Please Wait") : null);
                            }
                        } else {
                            MaterialProgressDialog materialProgressDialog7 = homeActivity.progressDialog;
                            if (materialProgressDialog7 != null) {
                                materialProgressDialog7.setMessage(null);
                            }
                        }
                    } else {
                        Language language4 = homeActivity.language;
                        homeActivity.progressDialog = Common.createProgressDialog(homeActivity, language4 != null ? language4.get("PleaseWait", "Please Wait") : null, null);
                        if (TextUtils.isEmpty(null)) {
                            MaterialProgressDialog materialProgressDialog8 = homeActivity.progressDialog;
                            if (materialProgressDialog8 != null) {
                                Language language5 = homeActivity.language;
                                materialProgressDialog8.setMessage(language5 != null ? language5.get("PleaseWait", "Please Wait") : null);
                            }
                        } else {
                            MaterialProgressDialog materialProgressDialog9 = homeActivity.progressDialog;
                            if (materialProgressDialog9 != null) {
                                materialProgressDialog9.setMessage(null);
                            }
                        }
                        MaterialProgressDialog materialProgressDialog10 = homeActivity.progressDialog;
                        if (materialProgressDialog10 != null) {
                            materialProgressDialog10.setCancelable(false);
                        }
                        MaterialProgressDialog materialProgressDialog11 = homeActivity.progressDialog;
                        if (materialProgressDialog11 != null) {
                            materialProgressDialog11.show();
                            break;
                        }
                    }
                } catch (Exception e2) {
                    // Failures while creating or showing the dialog are printed and swallowed. If
                    // show itself fails, progressDialog can still hold a dialog that was never
                    // shown.
                    e2.printStackTrace();
                    break;
                }
                break;
            case 3:
                MaterialProgressDialog materialProgressDialog12 = homeActivity.progressDialog;
                if (materialProgressDialog12 != null) {
                    materialProgressDialog12.dismiss();
                    // Nulling the field makes the next action 2 build a new dialog rather than
                    // reuse this dismissed one.
                    homeActivity.progressDialog = null;
                    break;
                }
                break;
            case 4:
                ViewPager viewPager = homeActivity.getBinding().viewPager;
                // Passing false jumps to the first page without the smooth scroll animation.
                viewPager.setCurrentItem(0, false);
                PagerAdapter pagerAdapter = homeActivity.pagerAdapter;
                if (pagerAdapter != null) {
                    // The pager and its registered observers are told the pages changed.
                    pagerAdapter.notifyDataSetChanged();
                    break;
                }
                break;
            case 5:
                ViewPager viewPager2 = homeActivity.getBinding().viewPager;
                viewPager2.setCurrentItem(0, false);
                PagerAdapter pagerAdapter2 = homeActivity.pagerAdapter;
                if (pagerAdapter2 != null) {
                    // Action 5 repeats action 4 exactly.
                    pagerAdapter2.notifyDataSetChanged();
                    break;
                }
                break;
            default:
                GetLocationUtils getLocationUtils = homeActivity.locationUtils;
                if (getLocationUtils != null) {
                    // With no location helper set, the request is skipped silently.
                    getLocationUtils.LocationUpdateRequest();
                    break;
                }
                break;
        }
    }
}
