/*
 * Shows an about screen with a trademark line filled in with the app name and version, a button
 * that opens a web page in the browser, and the text of the eula.txt asset. If that asset is
 * missing, the EULA section is hidden instead. The static show method starts the screen from any
 * Context, and onCreate keeps the base class's analytics setup by calling super first.
 */
package com.torvatec.android.library.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.android.library.R;
import com.torvatec.android.library.system.AppInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity that shows the application's trademark message and EULA.
 */
public class DiotaAboutActivity  extends DiotaActivity {

  /**
   * Needs no extras, because onCreate reads everything from resources, AppInfo and assets.
   */
  public static void show(final Context context) {
    Intent i = new Intent(context, DiotaAboutActivity.class);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(final Bundle icicle) {
    super.onCreate(icicle);

    // Get version name
    String versionName = AppInfo.GetAppVersion(this);

    // The layout has to be set before the findViewById lookups below, or they return null.
    setContentView(R.layout.about);

    // Show application name
    String applicationName = getString(R.string.app_name);

    TextView tv = (TextView) findViewById(R.id.trademark_message);
    String takenFromResources =
        getText(R.string.about_trademark).toString();
    // The about_trademark resource is used as a format pattern: its first argument is the
    // application name and its second the version name.
    String message = String.format(takenFromResources, new Object[] {
        applicationName,
        versionName
    });
    tv.setText(message);

    Button button = (Button) findViewById(R.id.whatsNew);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.vendor.example"));
        startActivity(intent);
      }
    });

    try {
      InputStream in = null;
      // A missing asset is swallowed here so that in stays null and the else branch hides the EULA
      // section. Any other IOException reaches the outer catch and is rethrown unchecked.
      try {
        in = getAssets().open("eula.txt");
      } catch (FileNotFoundException fn) {}

      if (null != in) {
        // The buffer is sized from available(), and the bytes become a String in the platform
        // default charset.
        int size = in.available();
        byte[] buffer = new byte[size];
        in.read(buffer);
        in.close();
        String eula = new String(buffer);
        TextView tvEula = (TextView) findViewById(R.id.eula_text);
        tvEula.setText(eula);
      } else {
        LinearLayout layout = (LinearLayout) findViewById(R.id.eula);
        // INVISIBLE hides the EULA section but keeps its space in the layout.
        layout.setVisibility(View.INVISIBLE);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

}
