/*
 * Hosts the memo editor and holds it back until storage access is granted. While
 * lacksStoragePermission is true, onCreate and onResume launch ForcedPermissionActivity, and a
 * canceled result closes the editor. Once access exists, each lifecycle callback builds the
 * presenter through initPresenter if it is still null, then forwards the event. initPresenter sets
 * the lock-screen window flags, copies phone-memo intent extras into QuickMemoUtils statics and
 * moves legacy memo storage into the app data folder. It then fills an EditParamsHolder with the
 * views, listeners and memo manager.
 */
package com.teltario.quickmemo.activities.edit;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.quickmemo.ForcedPermissionActivity;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.MemoPresenter;
import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.analytics.AnalyticsTracker;
import com.teltario.quickmemo.helper.FileUtils;
import com.teltario.quickmemo.helper.MemoFilesUtils;
import com.teltario.quickmemo.memosmanager.ContentMemosManager;
import com.teltario.quickmemo.ui.QuickMemoEditorController;
import com.teltario.quickmemo.ui.params.EditParamsHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class MemoEditActivity extends Activity {
    /**
     * Boolean intent extras read by applyWindowFlags; either one lets the window show over the
     * lock screen.
     */
    public static String fromLockScreenExtra = "FROM_LOCK_SCREEN";
    public static String fromPinMemoLockScreenExtra = "FROM_PIN_MEMO_LOCK_SCREEN";
    /**
     * Written only by applyWindowFlags. It is true only when the keyguard is locked and
     * fromLockScreenExtra is set, and MemoEditLockStateListener reports it on back press.
     */
    boolean fromLockScreen = false;
    /**
     * Null until initPresenter runs. Every caller except onCreate checks for null first, so it is
     * built once per activity instance.
     */
    MemoPresenter<EditParamsHolder> presenter;

    /**
     * Uses request code 18, but onActivityResult looks only at the result code. A failed launch is
     * printed and otherwise ignored.
     */
    private static void launchForcedPermission(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, ForcedPermissionActivity.class);
            // Repeated launches from onCreate and onResume bring an existing page forward instead
            // of stacking copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, 18);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each file that is absent from newPath. The original is deleted only once its copy has
     * been written in full; one whose name already exists at the destination stays.
     */
    private void migrateFiles(String oldPath, String newPath) {
        // Stays false when every entry was skipped. Only in that case is the copy_data preference
        // set to true at the end.
        boolean fileCopied = false;
        try {
            File memos = new File(oldPath);
            String[] fileNames = memos.list();
            // Space is checked once for the whole folder before any copy. If space is short,
            // nothing moves and the preference is left unchanged.
            if (!lacksFreeSpace(memos)) {
                for (int i = 0; i < fileNames.length; i++) {
                    // Names are joined by plain concatenation, so both paths must end with a
                    // separator, as legacyMemosDir and memosDir do.
                    File oldFile = new File(oldPath + fileNames[i]);
                    File newFile = new File(newPath + oldFile.getName().toString());
                    // Only plain files are copied; subfolders are not entered.
                    if (oldFile.isFile() && !newFile.exists()) {
                        if (!newFile.exists()) {
                            fileCopied = true;
                        }
                        FileInputStream input = new FileInputStream(oldFile);
                        FileOutputStream output = null;
                        try {
                            output = new FileOutputStream(newPath + oldFile.getName().toString());
                            // Copies in 5120-byte chunks. Only count bytes are written, so the
                            // last partial read adds no padding.
                            byte[] buffer = new byte[5120];
                            while (true) {
                                int count = input.read(buffer);
                                if (count == -1) {
                                    break;
                                }
                                output.write(buffer, 0, count);
                            }
                            output.flush();
                        } finally {
                            if (output != null) {
                                output.close();
                            }
                            input.close();
                        }
                        oldFile.delete();
                    }
                }
                if (!fileCopied) {
                    SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    prefEditor.putBoolean("copy_data", true);
                    prefEditor.commit();
                }
            }
        } catch (Exception e) {
            // Any failure ends the pass: files already moved stay moved, and the rest remain in
            // oldPath.
            System.out.println(e);
            e.printStackTrace();
        }
    }

    // Migration needs free space for twice the size of the legacy folder
    private boolean lacksFreeSpace(File legacyFiles) {
        // A size that cannot be computed stays 0, and the space check then passes.
        long folderSize = 0;
        try {
            folderSize = getFolderSize(legacyFiles);
        } catch (Exception e) {
        }
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Available space is block size times available blocks, in long arithmetic. For example, a
        // 30 MB legacy folder needs more than 60 MB free; with 50 MB free this returns true and
        // nothing migrates.
        if (folderSize * 2 > stat.getBlockSize() * ((long) stat.getAvailableBlocks())) {
            return true;
        }
        return false;
    }

    /**
     * Runs in initPresenter and on every resume, so repeats must do no harm. After a rename the
     * legacy folder is gone and the method does nothing. A new folder with content gets the legacy
     * memos merged in file by file. An empty or absent new folder is replaced by the whole legacy
     * folder.
     */
    private void migrateLegacyFolder() {
        File legacyFolder = new File(QuickMemoUtils.legacyRootDir);
        File newFolder = new File(QuickMemoUtils.appDataDir);
        if (legacyFolder.exists() && legacyFolder.canRead()) {
            if (newFolder.exists() && newFolder.listFiles().length > 0) {
                // Merges only when the legacy folder has entries, and only its memos subfolder is
                // copied.
                if (legacyFolder.listFiles().length != 0) {
                    migrateFiles(QuickMemoUtils.legacyMemosDir, QuickMemoUtils.memosDir);
                }
            } else if ((newFolder.exists() && newFolder.listFiles().length == 0) || !newFolder.exists()) {
                if (newFolder.exists()) {
                    // Removing the empty target frees its name for renameTo.
                    newFolder.delete();
                }
                legacyFolder.renameTo(newFolder);
            }
        }
    }

    /**
     * True while the keyguard restricts input. applyWindowFlags uses this to choose the
     * lock-screen flags.
     */
    private boolean isKeyguardLocked() {
        return ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    private void initPresenter() {
        applyWindowFlags(isKeyguardLocked());
        handlePhoneMemoIntent();
        presenter = new QuickMemoEditorController();
        EditParamsHolder params = new EditParamsHolder();
        params.mContext = this;
        params.view = findViewById(R.id.quickmemo_main);
        params.intent = getIntent();
        // Only a read-later launch carries a source page id, taken from the "page id" extra.
        if ("com.teltario.quickmemo.ACTION_READ_LATER".equals(params.intent.getAction())) {
            params.sourceTag = params.intent.getStringExtra("page id");
        }
        params.activity = this;
        // True when the com.teltario.task package is known to the package manager.
        params.dismissed = isPackageInstalled("com.teltario.task");
        params.exitListener = new MemoEditExitListener(this);
        params.backPressHandler = new MemoEditLockStateListener(this);
        migrateLegacyFolder();
        params.memosManager = new ContentMemosManager();
        presenter.setParams(params);
        // Sends the total memo count as a page event only while analytics is enabled.
        if (QuickMemoUtils.analyticsEnabled) {
            new AnalyticsTracker(this).sendPageEvent("total page count", MemoFilesUtils.getAllMemos().size());
        }
    }

    /**
     * Resets both phone-memo statics on each call. It sets them again only for PHONE_MEMO_ACTION
     * with a non-null phone_who extra.
     */
    private void handlePhoneMemoIntent() {
        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        QuickMemoUtils.phoneMemoSender = "";
        QuickMemoUtils.fromPhoneMemo = false;
        if (action != null && action.equals("com.teltario.quickmemo.PHONE_MEMO_ACTION")) {
            String data = intent.getStringExtra("phone_who");
            if (data != null) {
                StringBuilder info = new StringBuilder();
                SimpleDateFormat sdf = null;
                if (DateFormat.is24HourFormat(this)) {
                    sdf = new SimpleDateFormat("yy-MM-dd kk:mm:ss");
                } else {
                    sdf = new SimpleDateFormat("yy-MM-dd hh:mm:ss a");
                }
                // Builds "[<phone_who>, yy-MM-dd kk:mm:ss]" on a 24-hour clock, where kk runs 1–24
                // so midnight prints as 24. A missing phone_time formats time 0.
                info.append("[" + data + ", " + sdf.format(new Date(intent.getLongExtra("phone_time", 0))) + "]");
                // Clearing the action means later reads of this intent no longer match
                // PHONE_MEMO_ACTION.
                intent.setAction("");
                QuickMemoUtils.phoneMemoSender = new SpannableStringBuilder(info.toString()).toString();
                QuickMemoUtils.fromPhoneMemo = true;
            }
        }
    }

    /**
     * Sums file lengths through all subfolders; directory entries themselves add nothing.
     */
    private static long getFolderSize(File directory) {
        long size = 0;
        File[] fList = directory.listFiles();
        for (int i = 0; i < fList.length; i++) {
            if (fList[i].isDirectory()) {
                size += getFolderSize(fList[i]);
            } else {
                size += fList[i].length();
            }
        }
        return size;
    }

    // Shows the window over the lock screen only when started from it
    private void applyWindowFlags(boolean isLocked) {
        Window window = getWindow();
        Intent intent = getIntent();
        WindowManager.LayoutParams params = window.getAttributes();
        if (isLocked) {
            // fromLockScreenExtra wins when both extras are set. It alone makes fromLockScreen
            // true.
            if (intent == null || !intent.getBooleanExtra(fromLockScreenExtra, false)) {
                if (intent == null || !intent.getBooleanExtra(fromPinMemoLockScreenExtra, false)) {
                    // Both flags are cleared.
                    params.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                    params.flags &= ~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                    this.fromLockScreen = false;
                } else {
                    // A pinned-memo launch shows over the lock screen but leaves fromLockScreen
                    // false, so back handling treats it as a normal launch.
                    params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                    this.fromLockScreen = false;
                }
            } else {
                params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                this.fromLockScreen = true;
            }
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags &= ~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            this.fromLockScreen = false;
        }
        // The changed flags apply only once they are written back here.
        window.setAttributes(params);
    }

    private boolean isPackageInstalled(String packagename) {
        // The empty name returns false without a query.
        if (!"".equals(packagename)) {
            try {
                // A package removed with its data kept still counts as installed.
                getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // ForcedPermissionActivity sets RESULT_CANCELED on back. Any other result code keeps
            // the editor open.
            case RESULT_CANCELED:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QuickMemoUtils.isLargeScreen(this)) {
            // On large screens an unspecified orientation lets the screen rotate. Smaller screens
            // are locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.quickmemo_layout);
        // restoringState is set in onSaveInstanceState. After such a save the temp folder is kept
        // across the recreation, and the flag is consumed here.
        if (QuickMemoUtils.restoringState) {
            QuickMemoUtils.restoringState = false;
        } else {
            try {
                // Otherwise the temp folder is emptied. A failure is printed and creation
                // continues.
                FileUtils.clearDirectory(QuickMemoUtils.tempDir, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // lacksStoragePermission is true while access is missing. In that case the presenter is
        // built only by a later callback that finds access granted.
        if (QuickMemoUtils.lacksStoragePermission(this)) {
            launchForcedPermission(this);
        } else {
            initPresenter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!QuickMemoUtils.lacksStoragePermission(this)) {
            // With access granted, a presenter that was never built is created here just so it
            // receives onDestroy. onPause and onStop follow the same rule.
            if (this.presenter == null) {
                initPresenter();
            }
            this.presenter.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set first so that applyWindowFlags and handlePhoneMemoIntent read the new intent, not
        // the one that started the activity.
        setIntent(intent);
        applyWindowFlags(isKeyguardLocked());
        handlePhoneMemoIntent();
        if (!QuickMemoUtils.lacksStoragePermission(this)) {
            if (this.presenter == null) {
                initPresenter();
            }
            this.presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!QuickMemoUtils.lacksStoragePermission(this)) {
            if (this.presenter == null) {
                initPresenter();
            }
            this.presenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, before the permission check.
        migrateLegacyFolder();
        applyWindowFlags(isKeyguardLocked());
        if (QuickMemoUtils.lacksStoragePermission(this)) {
            launchForcedPermission(this);
            // Returning here leaves the presenter unbuilt until a later resume finds access
            // granted, such as after the permission page finishes with RESULT_OK.
            return;
        }
        if (this.presenter == null) {
            initPresenter();
        }
        // setActive(true) comes before onResume, and onStop sets it back to false.
        this.presenter.setActive(true);
        this.presenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept in a static so the flag outlives this instance and reaches the next onCreate, which
        // then skips clearing the temp folder.
        QuickMemoUtils.restoringState = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!QuickMemoUtils.lacksStoragePermission(this)) {
            if (this.presenter == null) {
                initPresenter();
            }
            this.presenter.setActive(false);
        }
    }
}
