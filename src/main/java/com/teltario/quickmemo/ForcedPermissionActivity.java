/*
 * Blocks the memo editor until write access to external storage is granted. The button hands off
 * to TurnOnClickListener, which requests the permission with request code 1 and stamps
 * lastClickTime. onRequestPermissionsResult uses that stamp to decide whether to open the app's
 * settings page. The page finishes with RESULT_OK on a grant, either from the result callback or
 * from the check in onResume when the user comes back. Back finishes with RESULT_CANCELED, which
 * makes MemoEditActivity close as well.
 */
package com.teltario.quickmemo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ForcedPermissionActivity extends Activity {
  /**
   * Stamped by TurnOnClickListener right after it requests the permission, and read by
   * onRequestPermissionsResult. It stays 0 until the first click.
   */
  public long lastClickTime = 0;
  private View.OnClickListener turnOnListener = new TurnOnClickListener(this);

  @Override
  public void onBackPressed() {
      super.onBackPressed();
      // MemoEditActivity treats RESULT_CANCELED as a reason to close itself.
      setResult(Activity.RESULT_CANCELED);
      finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.forced_permission_page);
      TextView title = findViewById(R.id.force_permission_sub_title);
      // The sub-title string is a format whose placeholder receives the app name.
      title.setText(String.format(getResources().getString(R.string.force_permission_sub_title), getResources().getString(R.string.app_name)));
      Button turnOnBtn = findViewById(R.id.turn_on_button);
      turnOnBtn.setOnClickListener(turnOnListener);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // A result arriving right after the click opens the app details settings
      if (SystemClock.elapsedRealtime() - lastClickTime < 250) {
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
          try {
              startActivity(intent);
          } catch (ActivityNotFoundException e) {
              e.printStackTrace();
          }
      }
    // Request code 1 matches the one TurnOnClickListener sends. A grant returns RESULT_OK and
    // closes the page, while a denial or an empty result array keeps it open.
    switch (requestCode) {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
            break;
    }
  }

  @Override
  protected void onResume() {
      super.onResume();
      // lacksStoragePermission turns false once access is granted, for example after coming back
      // from the settings screen, so the page then reports success.
      if (!QuickMemoUtils.lacksStoragePermission(this)) {
          setResult(Activity.RESULT_OK);
          finish();
      }
  }
}
