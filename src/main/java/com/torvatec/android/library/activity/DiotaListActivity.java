/*
 * ListActivity version of the shared base behaviour. It sets up analytics in onCreate, tracks
 * visibility in onStart and onStop, and calls Utils.logNativeHeap once after creation and once
 * after destruction. On each resume it reads the enabled flag from private preferences and, if the
 * flag is false, shows dialog 100. onCreateDialog builds that dialog with this activity as its
 * listener, so a finish choice ends the list screen.
 */
package com.torvatec.android.library.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.torvatec.android.library.util.Utils;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class DiotaListActivity extends ListActivity implements DiotaDialogBuilder.DiotaDialogListener {

  protected final static boolean DEBUG_LOGS_FILE_ENABLED = false;

  /**
   * Shared by all instances and reassignable by subclasses, because it is static and not final.
   */
  protected static String LOG_TAG = DiotaListActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EasyTracker.getTracker().setContext(this);
    Utils.logNativeHeap();
  }

  @Override
  protected void onResume() {
    // Check if application has been enabled
    SharedPreferences settings =
        this.getSharedPreferences("com.torvatec.library.preferences",
            android.content.Context.MODE_PRIVATE);
    // Missing key means enabled, so a fresh install never shows the dialog here.
    boolean enabled = settings.getBoolean("com.torvatec.library.preferences.application.enabled", true);

    if (!enabled) {
      // application disabled dialog
      showDialog(100);
    }

    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs after super.onDestroy so the heap is logged once this activity's teardown is done.
    Utils.logNativeHeap();
  }

  @Override
  public void onFinishActivityDiotaDialogListener() {
    finish();
  }

  @Override
  public void onRetryRequestDiotaDialogListener() {
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = DiotaDialogBuilder.AlertDialogBuild(id, getContext(), this);
    return dialog;
  }

  /**
   * Protected hook that lets a subclass change the Context passed to DiotaDialogBuilder.
   */
  protected Context getContext() {
    return this;
  }

  @Override
  protected void onStart() {
    EasyTracker.getTracker().trackActivityStart(this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    EasyTracker.getTracker().trackActivityStop(this);
    super.onStop();
  }
}
