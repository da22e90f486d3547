package com.torvatec.android.library.activity;

import android.os.Bundle;

import com.torvatec.android.library.remotetrace.BackLogHandler;
import com.torvatec.android.library.system.AppInfo;

public class DiotaMainActivity extends DiotaActivity {

  /**
   * Static key passed to the enabled check; it must be assigned before onCreate runs, otherwise
   * null is passed.
   */
  public static String LM_KEY = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // register DiotaMainActivity with the back log handler
    BackLogHandler.register(this);

    // Set LOG_TAG to calling activity for logging
    LOG_TAG = DiotaMainActivity.class.getSimpleName();

    // Check for application enabled
    AppInfo.IsApplicationEnabled(this, LM_KEY);
  }
}
