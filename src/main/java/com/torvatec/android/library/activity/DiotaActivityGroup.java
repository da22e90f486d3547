/*
 * ActivityGroup version of the shared base: it registers the analytics tracker context in
 * onCreate, reports start and stop, and checks the enabled flag on every resume. When the flag in
 * the private preferences is false, dialog 100 is requested and built by DiotaDialogBuilder with
 * this group as listener. A finish choice from the dialog then closes the group, and with it the
 * children it hosts.
 */
package com.torvatec.android.library.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class DiotaActivityGroup extends ActivityGroup implements DiotaDialogBuilder.DiotaDialogListener {

  protected final static boolean DEBUG_LOGS_ENABLED = false;
  protected final static boolean DEBUG_LOGS_FILE_ENABLED = false;

  /**
   * Static and non-final, so a subclass can replace the tag for every instance.
   */
  protected static String LOG_TAG = DiotaActivityGroup.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EasyTracker.getTracker().setContext(this);
  }

  @Override
  protected void onResume() {
    // Check if application has been enabled
    SharedPreferences settings =
        this.getSharedPreferences("com.torvatec.library.preferences",
            android.content.Context.MODE_PRIVATE);
    // Defaults to true, so the dialog appears only after the flag has been stored as false.
    boolean enabled = settings.getBoolean("com.torvatec.library.preferences.application.enabled", true);

    if (!enabled) {
      // application disabled dialog
      showDialog(100);
    }

    super.onResume();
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
   * Subclasses may override this to change the Context used when the dialog is built.
   */
  protected Context getContext() {
    return this;
  }

  @Override
  protected void onStart() {
    // onCreate has already set the tracker context by now, since the lifecycle always runs
    // onCreate before onStart.
    EasyTracker.getTracker().trackActivityStart(this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    EasyTracker.getTracker().trackActivityStop(this);
    super.onStop();
  }
}
