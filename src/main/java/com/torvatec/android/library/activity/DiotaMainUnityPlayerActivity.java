package com.torvatec.android.library.activity;

import android.os.Bundle;

import com.torvatec.android.library.remotetrace.BackLogHandler;
import com.torvatec.android.library.system.AppInfo;

public class DiotaMainUnityPlayerActivity extends DiotaUnityPlayerActivity {

  /**
   * Static key given to the enabled check; it stays null unless assigned before onCreate runs.
   */
  public static String LM_KEY = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // register DiotaMainUnityPlayerActivity with the back log handler
    BackLogHandler.register(this);

    // Set LOG_TAG to calling activity for logging
    LOG_TAG = DiotaMainUnityPlayerActivity.class.getSimpleName();

    // Check for application enabled
    AppInfo.IsApplicationEnabled(this, LM_KEY);
  }

  /**
   * Made public here and only delegates to the superclass.
   */
  @Override
  public void onResume() {
    super.onResume();
  }

}
