package com.torvatec.android.library.activity;

import android.os.Bundle;

import com.torvatec.android.library.remotetrace.BackLogHandler;
import com.torvatec.android.library.system.AppInfo;

public class DiotaMainActivityGroup extends DiotaActivityGroup {

  /**
   * Static key given to the enabled check; it stays null unless set before onCreate.
   */
  public static String LM_KEY = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // register DiotaMainActivityGroup with the back log handler
    BackLogHandler.register(this);

    // Set LOG_TAG to calling activity for logging
    LOG_TAG = DiotaMainActivityGroup.class.getSimpleName();

    // Check for application enabled
    AppInfo.IsApplicationEnabled(this, LM_KEY);
  }
}
