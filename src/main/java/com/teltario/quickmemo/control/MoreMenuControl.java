/*
 * Drives the memo editor's bottom bar and its overflow popup: pinning the memo as a floating
 * window, sharing it as an image, sending it to a later list, pin-visibility settings and several
 * dialogs. The constructor wires the bar's buttons, choosing their visibility from the keyguard
 * state and the quickmemo_menu_exp resource. The popup is built lazily on the first menu click and
 * reused, with its items sharing one MenuClickListener. onResume stops FloatingMemoService and
 * restores the pin button from the "is_pining" preference; onPause restarts the service when the
 * pin button is selected. Floating memo records go through a FloatingMemoRepository, and
 * captureMemoBitmap supplies the image for both sharing and the later list.
 */
package com.teltario.quickmemo.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.laterhandle.DoItLaterHelper;
import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.data.floating.FloatingMemo;
import com.teltario.quickmemo.data.floating.FloatingMemoRepository;
import com.teltario.quickmemo.data.floating.FloatingMemoStoreFactory;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.helper.FileUtils;
import com.teltario.quickmemo.helper.FinalPageNamePrefs;
import com.teltario.quickmemo.helper.KeyguardUtils;
import com.teltario.quickmemo.helper.MemoFilesUtils;
import com.teltario.quickmemo.helper.MemoNoteHelper;
import com.teltario.quickmemo.render.TextBitmapUtils;
import com.teltario.quickmemo.services.floatingmemo.FloatingMemoService;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.QuickMemoEditorController;
import com.teltario.quickmemo.ui.params.EditParamsHolder;
import com.teltario.quickmemo.ui.params.ExitListener;
import com.teltario.quickmemo.uservoice.FeedbackLauncher;
import com.teltario.updatesdk.ZenUiFamily;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class MoreMenuControl implements View.OnClickListener {
    /**
     * Read from the quickmemo_menu_exp integer resource. Mode 0 shows delete inside the popup and
     * hides the bar's delete_exp button; any other value does the reverse. It is -1 only until the
     * constructor reads it.
     */
    private int menuExpMode;
    private View.OnClickListener menuItemClickListener;
    /**
     * Null until the first menu click builds it; later clicks reuse the same window.
     */
    PopupWindow menuPopup;
    private NoteEditText memoEditText;
    private ExitListener memoExitHandler;
    QuickMemoEditorController memoHolder;
    EditParamsHolder memoParams;
    private ScreenStateListener screenStateListener;
    private ScreenStateMonitor screenStateMonitor;
    /**
     * Bottom bar holding the menu, delete_exp and pin buttons. It is held weakly, so the
     * constructor and onResume check it for null before use.
     */
    WeakReference<View> anchorView;
    /**
     * Pin toggle; its selected state decides in onPause whether the floating record is saved and
     * the service started.
     */
    View pinView;
    Context mContext;
    /**
     * Holds the dialog built by showPinSettingDialog; null until that runs.
     */
    AlertDialog pinSettingDialog;
    private View dimmedView;
    /**
     * Holds the last dialog built by showPermissionDialog; null until that runs.
     */
    AlertDialog drawPermissionDialog;
    /**
     * Selectors for showPermissionDialog. drawPermissionType (1) picks the draw-over-apps texts,
     * and any other value, such as laterPermissionType (2), picks the later-list texts.
     */
    static int drawPermissionType;
    static int laterPermissionType;
    /**
     * The private "settings" file holding floating window positions. It is separate from the
     * default preferences used for "is_pining" and "pin_option".
     */
    SharedPreferences settingsPrefs;
    /**
     * When true, the next click that reaches the menu branch of onClick is swallowed and the flag
     * cleared. Share and pin clicks never look at it.
     */
    boolean skipNextClick;
    int pinOptionIndex;

    static {
        MoreMenuControl.drawPermissionType = 1;
        MoreMenuControl.laterPermissionType = 2;
    }

    public MoreMenuControl(Context context, View anchor, NoteEditText editText, ExitListener exitListener, QuickMemoEditorController editorHolder, EditParamsHolder params) {
        super();
        this.pinSettingDialog = null;
        this.drawPermissionDialog = null;
        this.skipNextClick = false;
        this.pinOptionIndex = -1;
        this.menuExpMode = -1;
        this.settingsPrefs = null;
        // Screen-off events and menu item clicks each go through one listener created here and
        // shared by every view that uses it.
        this.screenStateListener = new ScreenOffListener(this);
        this.menuItemClickListener = new MenuClickListener(this);
        this.mContext = context;
        this.screenStateMonitor = new ScreenStateMonitor(this.mContext);
        this.screenStateMonitor.setScreenStateListener(this.screenStateListener);
        this.anchorView = new WeakReference<>(anchor);
        this.memoEditText = editText;
        this.memoExitHandler = exitListener;
        this.memoHolder = editorHolder;
        this.memoParams = params;
        this.settingsPrefs = this.mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.menuExpMode = this.mContext.getResources().getInteger(R.integer.quickmemo_menu_exp);
        View view = this.anchorView.get();
        if (view != null) {
            // In mode 0, delete is offered inside the popup instead, so the bar's button is hidden
            // and gets no listener.
            if (this.menuExpMode == 0) {
                view.findViewById(R.id.quickmemo_menu_delete_exp).setVisibility(View.GONE);
            }
            else {
                view.findViewById(R.id.quickmemo_menu_delete_exp).setVisibility(View.VISIBLE);
                view.findViewById(R.id.quickmemo_menu_delete_exp).setOnClickListener(this.menuItemClickListener);
            }

            // On the lock screen the menu button is hidden, so the popup cannot be opened there.
            // onResume repeats this check because the lock state can change while paused.
            if (KeyguardUtils.isKeyguardLocked(this.mContext)) {
                view.findViewById(R.id.quickmemo_menu_menu).setVisibility(View.GONE);
            }
            else {
                view.findViewById(R.id.quickmemo_menu_menu).setVisibility(View.VISIBLE);
                view.findViewById(R.id.quickmemo_menu_menu).setOnClickListener(this);
            }

            this.pinView = view.findViewById(R.id.quickmemo_menu_pin);
            // Pin taps go to OverlayToggleListener, not to this class's onClick.
            this.pinView.setOnClickListener(new OverlayToggleListener(this));
        }
    }

    /**
     * Inflates draw_permission_dialog, fills the title and subtitle according to type, and wires
     * the submit button to OverlayPermissionClickListener. It keeps the dialog in
     * drawPermissionDialog and shows it. Cancelling runs CancelDeselectListener.
     */
    final void showPermissionDialog(int type) {
        View dialogView = LayoutInflater.from(this.mContext).inflate(R.layout.draw_permission_dialog, null);
        TextView titleView = dialogView.findViewById(R.id.draw_permission_title);
        TextView subtitleView = dialogView.findViewById(R.id.draw_permission_subtitle);
        if (type == MoreMenuControl.drawPermissionType) {
            titleView.setText(this.mContext.getResources().getString(R.string.draw_permission_title));
            subtitleView.setText(this.mContext.getResources().getString(R.string.draw_permission_subtitle));
        }
        else {
            titleView.setText(this.mContext.getResources().getString(R.string.memo_later));
            subtitleView.setText(this.mContext.getResources().getString(R.string.draw_permission_subtitle_doitlater));
        }

        dialogView.findViewById(R.id.submit_button).setOnClickListener(new OverlayPermissionClickListener(this));
        this.drawPermissionDialog = new AlertDialog.Builder(this.mContext).create();
        this.drawPermissionDialog.setView(dialogView);
        // The dialog sits at the top of the screen.
        this.drawPermissionDialog.getWindow().setGravity(Gravity.TOP);
        this.drawPermissionDialog.show();
        this.drawPermissionDialog.setOnCancelListener(new CancelDeselectListener(this));
    }

    /**
     * Stores the pin flag under "is_pining" in the default preferences, the key onResume reads to
     * restore the pin button. commit() writes synchronously before returning.
     */
    void setPinning(boolean pinning) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.mContext).edit();
        editor.putBoolean("is_pining", pinning);
        editor.commit();
    }

    /**
     * Tests a raw screen point against the view's on-screen rectangle, taking the top-left from
     * getLocationOnScreen and the size from the visible part only. Example: a view at (100, 200)
     * showing 50x40 gives the rectangle 100..150 by 200..240, which contains (120, 230) but not
     * (160, 230), since the right edge is exclusive.
     */
    static boolean isTouchInside(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        return new Rect(location[0], location[1], location[0] + visibleRect.width(), location[1] + visibleRect.height()).contains(x, y);
    }

    // marks the next menu button click to be ignored; always sets it
    boolean setSkipNextClick(boolean skip) {
        this.skipNextClick = true;
        return true;
    }

    /**
     * Renders the memo, saves it to a file, registers the file with the media store and starts an
     * ACTION_SEND intent carrying the image URI. From KitKat on, the file is inserted as a media
     * row with its name, path, time, size and PNG type. Earlier versions use insertImage. Any
     * exception from the media-store or intent steps is printed and ends the share without
     * launching anything.
     */
    final void shareMemoImage() {
        Bitmap shareImageBitmap = this.captureMemoBitmap();
        String path = FileUtils.saveBitmapToFile(this.mContext, shareImageBitmap);
        Intent shareIntent;
        try {
            String uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ContentValues values = new ContentValues(5);
                File file = new File(path);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.DATA, file.getPath());
                // DATE_MODIFIED is in seconds, hence the millisecond clock divided by 1000.
                values.put(MediaStore.Images.Media.DATE_MODIFIED, Long.valueOf(System.currentTimeMillis() / 1000L));
                values.put(MediaStore.Images.Media.SIZE, Long.valueOf(file.length()));
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                Uri insertUri = this.mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A media-store insert returns a content URI, whose scheme is not one
                // maskUriScheme masks, so this only rebuilds it as scheme, colon and
                // scheme-specific part.
                uri = MoreMenuControl.maskUriScheme(insertUri);
            }
            else {
                uri = MediaStore.Images.Media.insertImage(this.mContext.getContentResolver(), path, null, null);
            }

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Only a non-empty URI string is attached and started; an empty one ends the share
            // quietly.
            if (!uri.equals("")) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                this.mContext.startActivity(shareIntent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the editor's width, or its height minus top and bottom padding, is zero or
     * less, as before layout. Otherwise TextBitmapUtils renders the editor with its edit params
     * and a decorator built from its line paint. Callers get either null or a freshly rendered
     * bitmap.
     */
    final Bitmap captureMemoBitmap() {
        boolean bitmapSuccess = false;
        int bitmapWidth = this.memoEditText.getWidth();
        int bitmapHeight = this.memoEditText.getHeight() - this.memoEditText.getPaddingTop() - this.memoEditText.getPaddingBottom();
        Bitmap outputBitmap = null;
        if (bitmapWidth > 0) {
            if (bitmapHeight > 0) {
                bitmapSuccess = true;
            }
        }

        if (bitmapSuccess) {
            outputBitmap = TextBitmapUtils.renderBitmap(this.memoEditText, this.memoEditText.getEditParams(), TextBitmapUtils.createDecorator(this.memoEditText.getLinePaint(), this.memoEditText.getEditParams()), 10, 0);
        }

        return outputBitmap;
    }

    /**
     * Every caller here runs saveMemoRecord first, so the stored record is current when the
     * service starts.
     */
    private void startFloatingMemo() {
        Intent intent = new Intent(this.mContext, FloatingMemoService.class);
        this.mContext.startService(intent);
    }

    /**
     * Searches the stored floating memos for one whose file name matches the current note,
     * ignoring case. If it is found, only its origin height is refreshed. Otherwise the list is
     * emptied and a single new record is added, with X and Y set to Integer.MAX_VALUE, the width
     * taken from the editor's content rectangle (0 when there is none) and the height from
     * calculateTextHeight. The list is written back either way.
     */
    private void saveMemoRecord() {
        FloatingMemoRepository repo = FloatingMemoStoreFactory.create(this.mContext);
        List<FloatingMemo> memoList = repo.loadMemos();
        NoteData noteData = this.memoHolder.getEditableModel();
        String noteName = noteData.getFileName();
        FloatingMemo floatingMemo = null;
        if (memoList != null && memoList.size() > 0 && noteName != null && noteName != "") {
            Iterator<FloatingMemo> iterator = memoList.iterator();
            while (iterator.hasNext()) {
                FloatingMemo candidate = iterator.next();
                if (candidate.getFileName().equalsIgnoreCase(noteName)) {
                    floatingMemo = candidate;
                    break;
                }
            }
        }

        if (floatingMemo == null) {
            // Clearing before adding means a note new to the store replaces every record already
            // there, leaving exactly one.
            memoList.clear();
            floatingMemo = new FloatingMemo();
            floatingMemo.setFileName(noteData.getFileName());
            floatingMemo.setX(Integer.MAX_VALUE);
            floatingMemo.setY(Integer.MAX_VALUE);
            Rect contentRect = this.memoEditText.getContentRect(true);
            int originWidth = 0;
            if (contentRect != null) {
                originWidth = contentRect.width();
            }

            floatingMemo.setOriginWidth(originWidth);
            floatingMemo.setOriginHeight(this.calculateTextHeight());
            memoList.add(floatingMemo);
        }
        else {
            floatingMemo.setOriginHeight(this.calculateTextHeight());
        }

        repo.saveMemos(memoList);
    }

    /**
     * Line height times line count, with a count of zero or less treated as one line. Example: 5
     * lines of 48 px give 240, and an empty layout gives 48.
     */
    private int calculateTextHeight() {
        int lineCount = this.memoEditText.getLineCount();
        if (lineCount <= 0) {
            lineCount = 1;
        }

        return this.memoEditText.getLineHeight() * lineCount;
    }

    // Masks the characters of contact-like URIs (tel, sip, sms, mailto) with 'x'
    private static String maskUriScheme(Uri uri) {
        String scheme = uri.getScheme();
        String ssp = uri.getSchemeSpecificPart();
        String maskedUrl;
        if (scheme != null && (scheme.equalsIgnoreCase("tel") || scheme.equalsIgnoreCase("sip") || scheme.equalsIgnoreCase("sms") || scheme.equalsIgnoreCase("smsto") || scheme.equalsIgnoreCase("mailto"))) {
            StringBuilder builder = new StringBuilder(64);
            builder.append(scheme);
            builder.append(':');
            if (ssp != null) {
                for (int i = 0; i < ssp.length(); i++) {
                    char c = ssp.charAt(i);
                    if (c != '-' && c != '@' && c != '.') {
                        builder.append('x');
                    }
                    else {
                        builder.append(c);
                    }
                }
            }

            maskedUrl = builder.toString();
        }
        else {
            // Other schemes, and URIs with no scheme, are rebuilt unmasked, with any null part
            // left out. A URI with neither part yields an empty string, which shareMemoImage
            // treats as nothing to share.
            StringBuilder builder = new StringBuilder(64);
            if (scheme != null) {
                builder.append(scheme);
                builder.append(':');
            }

            if (ssp != null) {
                builder.append(ssp);
            }

            maskedUrl = builder.toString();
        }

        return maskedUrl;
    }

    /**
     * Stores the index under "pin_option" in the default preferences, the key showPinSettingDialog
     * reads back.
     */
    void savePinOption(int option) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.mContext).edit();
        editor.putInt("pin_option", option);
        editor.commit();
    }

    /**
     * Maps a pin option index to a label. Option 0 is "always show". Option 1 reads "no lock
     * screen" from Lollipop on and "home screen only" before. Option 2 is "no lock screen". Any
     * other index gives null.
     */
    String getPinOptionLabel(int option) {
        String label = null;
        switch (option) {
            case 0:
                label = "always show";
                break;
            case 1:
                label = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "no lock screen" : "home screen only";
                break;
            case 2:
                label = "no lock screen";
                break;
            default:
                break;
        }
        return label;
    }

    void clearFloatingMemos() {
        FloatingMemoStoreFactory.create(this.mContext).saveMemos(null);
    }

    /**
     * Writes -1 to the x and y position keys for both orientations in the "settings" file opened
     * by the constructor.
     */
    void resetFloatingPositions() {
        SharedPreferences.Editor editor = this.settingsPrefs.edit();
        editor.putInt("landscape position x", -1);
        editor.putInt("landscape position y", -1);
        editor.putInt("portrait position x", -1);
        editor.putInt("portrait position y", -1);
        editor.commit();
    }

    void deleteMemo() {
        this.memoHolder.reset();
    }

    /**
     * Shows a single-choice list of pin options with the stored choice preselected. Picking an
     * item goes to PinOptionSelectListener and OK to PinOptionConfirmListener. The built dialog is
     * kept in pinSettingDialog.
     */
    void showPinSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(this.mContext.getResources().getString(R.string.pin_setting));
        CharSequence[] lollipopOptions = new CharSequence[2];
        String[] pinOptions = this.mContext.getResources().getStringArray(R.array.pin_options_array);
        // from Lollipop on, only the first and third options are offered
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lollipopOptions[0] = pinOptions[0];
            lollipopOptions[1] = pinOptions[2];
        }
        CharSequence[] items = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? pinOptions : lollipopOptions;
        // When nothing is stored, the default is 1 from Lollipop on and 2 before.
        int pinOption = PreferenceManager.getDefaultSharedPreferences(this.mContext)
                .getInt("pin_option", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 2);
        // Turns the stored option into a list position. Before Lollipop it is used as is. From
        // Lollipop on, a stored 2 becomes position 1 because the array's third entry is listed
        // second. Stored 0 stays 0, and stored 1, including the Lollipop default, also selects
        // position 1.
        builder.setSingleChoiceItems(items, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || pinOption != 2 ? pinOption : 1, new PinOptionSelectListener(this));
        builder.setPositiveButton(this.mContext.getResources().getString(android.R.string.ok), new PinOptionConfirmListener(this));
        this.pinSettingDialog = builder.create();
        this.pinSettingDialog.show();
    }

    /**
     * From Android M on, without draw-over-apps permission, only the later-type permission dialog
     * is shown. Otherwise, for a non-null note, a bundle carries the file name as title, task type
     * 2, the current time, a false save-image flag and the memo rendered as PNG bytes.
     * DoItLaterHelper.sendToLater receives the bundle together with an intent for MemoEditActivity
     * with the ACTION_READ_LATER action and the page id. Exceptions are printed and swallowed.
     */
    void addMemoLater() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.mContext)) {
                this.showPermissionDialog(MoreMenuControl.laterPermissionType);
            }
            else {
                Bundle bundle = new Bundle();
                NoteData noteData = this.memoHolder.getEditableModel();
                if (noteData != null) {
                    bundle.putString("extra_later_title", noteData.getFileName());
                    bundle.putInt("extra_later_task_type", 2);
                    bundle.putLong("extra_later_time", System.currentTimeMillis());
                    bundle.putBoolean("extra_boolean_issaveimage", false);
                    Bitmap bitmap = this.captureMemoBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    bundle.putByteArray("extra_later_image", stream.toByteArray());
                    // The PNG bytes are already copied into the bundle, so the bitmap's pixels can
                    // be released before the hand-off.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    Intent intent = new Intent(this.mContext, MemoEditActivity.class);
                    intent.setAction("com.teltario.quickmemo.ACTION_READ_LATER");
                    intent.putExtra("page id", noteData.getFileName());
                    Activity activity = this.memoParams.activity;
                    // The decor view is passed only when the edit params hold an activity;
                    // otherwise null is given.
                    View decorView = activity != null ? activity.getWindow().getDecorView() : null;
                    DoItLaterHelper.sendToLater(this.mContext, decorView, bundle, null, intent);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the app name into the encourage-us description and shows the dialog. Rate goes to
     * RateUsClickListener and cancel to EncourageCancelListener.
     */
    void showEncourageDialog() {
        View dialogView = LayoutInflater.from(this.mContext).inflate(R.layout.encourage_us_dialog, null);
        ((TextView) dialogView.findViewById(R.id.encourage_us_description))
                .setText(String.format(this.mContext.getString(R.string.settings_encourage_us_detail),
                this.mContext.getString(R.string.app_name)));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(this.mContext.getString(R.string.settings_encourage_us_title))
                .setPositiveButton(R.string.toolbar_encourage_dialog_rate_now, new RateUsClickListener(this))
                .setNegativeButton(android.R.string.cancel, new EncourageCancelListener(this)).setView(dialogView).create();
        builder.create();
        builder.show();
    }

    void openUserVoice() {
        FeedbackLauncher.init(this.mContext);
    }

    void openZenUiFamily() {
        ZenUiFamily.launchZenUiFamily(this.mContext);
        // Hands the app's analytics switch on to the launched library.
        ZenUiFamily.setGAEnable(QuickMemoUtils.analyticsEnabled);
    }

    /**
     * Share and pin are handled first and never consult skipNextClick. Any other view is treated
     * as the menu button: a pending skip consumes the click, otherwise the popup is built on first
     * use and shown under the view.
     */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.quickmemo_menu_share) {
            this.shareMemoImage();
            return;
        }
        if (id == R.id.quickmemo_menu_pin) {
            // An empty note is not pinned. Otherwise the editor exits and the record is saved. The
            // service then starts, except on Android M+ without overlay permission, where nothing
            // more happens.
            if (!MemoNoteHelper.isEmptyNote(this.memoHolder.getEditableModel())) {
                this.memoExitHandler.exit();
                this.saveMemoRecord();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this.mContext)) {
                        this.startFloatingMemo();
                        return;
                    }
                    return;
                }

                this.startFloatingMemo();
            }

            return;
        }

        if (this.skipNextClick) {
            // Resetting here means a skip lasts for exactly one click; the next one opens the menu
            // normally.
            this.skipNextClick = false;
            return;
        }

        if (this.menuPopup == null) {
            View menuView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quickmemo_more_menu, null);
            this.menuPopup = new PopupWindow(menuView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            View shareItem = menuView.findViewById(R.id.quickmemo_menu_share);
            shareItem.setOnClickListener(this.menuItemClickListener);
            // Share and the divider above it are hidden on the lock screen. This is decided once,
            // when the popup is first built, not on each show.
            if (KeyguardUtils.isKeyguardLocked(this.mContext)) {
                shareItem.setVisibility(View.GONE);
                menuView.findViewById(R.id.divider_top).setVisibility(View.GONE);
            }
            else {
                shareItem.setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.divider_top).setVisibility(View.VISIBLE);
            }

            // Mirrors the constructor: mode 0 shows delete and its divider here, while any other
            // mode leaves delete on the bar.
            if (this.menuExpMode == 0) {
                View deleteItem = menuView.findViewById(R.id.quickmemo_menu_delete);
                deleteItem.setVisibility(View.VISIBLE);
                deleteItem.setOnClickListener(this.menuItemClickListener);
                menuView.findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
            }
            else {
                menuView.findViewById(R.id.quickmemo_menu_delete).setVisibility(View.GONE);
                menuView.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
            }

            View settingsItem = menuView.findViewById(R.id.quickmemo_menu_pin_setting);
            settingsItem.setOnClickListener(this.menuItemClickListener);
            View memoLaterMenu = menuView.findViewById(R.id.quickmemo_menu_memo_later);
            View memoLaterDivider = menuView.findViewById(R.id.memo_later_divider);
            // The memo-later entry appears only when memoParams.dismissed is set at the moment the
            // popup is built.
            if (this.memoParams.dismissed) {
                memoLaterMenu.setVisibility(View.VISIBLE);
                memoLaterMenu.setOnClickListener(this.menuItemClickListener);
                memoLaterDivider.setVisibility(View.VISIBLE);
            }
            else {
                memoLaterMenu.setVisibility(View.GONE);
                memoLaterDivider.setVisibility(View.GONE);
            }

            View encourageItem = menuView.findViewById(R.id.quickmemo_menu_encourageus);
            ImageView encourageDivider = menuView.findViewById(R.id.encourage_us_divider);

            View uservoiceItem = menuView.findViewById(R.id.quickmemo_menu_uservoice);
            uservoiceItem.setOnClickListener(this.menuItemClickListener);

            ImageView asusUpdateDivider = menuView.findViewById(R.id.asus_update_divider);
            TextView asusUpdateItem = menuView.findViewById(R.id.quickmemo_menu_asusupdate);

            // When isChinaSku() is true, the update and encourage entries and their dividers are
            // hidden. Otherwise all four are shown, and the update entry takes its text from
            // ZenUiFamily.getZenUiFamilyTitle().
            if (QuickMemoUtils.isChinaSku()) {
                asusUpdateDivider.setVisibility(View.GONE);
                asusUpdateItem.setVisibility(View.GONE);
                encourageItem.setVisibility(View.GONE);
                encourageDivider.setVisibility(View.GONE);
            }
            else {
                asusUpdateDivider.setVisibility(View.VISIBLE);
                asusUpdateItem.setVisibility(View.VISIBLE);
                asusUpdateItem.setText(ZenUiFamily.getZenUiFamilyTitle());
                asusUpdateItem.setOnClickListener(this.menuItemClickListener);
                encourageItem.setVisibility(View.VISIBLE);
                encourageDivider.setVisibility(View.VISIBLE);
                encourageItem.setOnClickListener(this.menuItemClickListener);
            }

            // PopupWindow needs a background drawable for outside touches to be handled. With that
            // drawable and outside-touchable set, touches outside the non-focusable window reach
            // TouchDismissListener.
            this.menuPopup.setBackgroundDrawable(new BitmapDrawable());
            this.menuPopup.setFocusable(false);
            this.menuPopup.setOutsideTouchable(true);
            this.menuPopup.setTouchInterceptor(new TouchDismissListener(this));
        }

        int yOffSet = 0;
        // From Lollipop on, the popup moves up by the bottom_bar_button_height dimension,
        // truncated to whole pixels. For example, 144.0 px gives a y offset of -144 from the
        // anchor's bottom edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            yOffSet = -(int)this.mContext.getResources().getDimension(R.dimen.bottom_bar_button_height);
        }
        this.menuPopup.showAsDropDown(view, 0, yOffSet);
    }

    /**
     * Stops screen-off monitoring. Unless the back-press handler reports the event handled, it
     * stores the last memo name, as ScreenOffListener does. When the pin button is selected, it
     * saves the floating record and starts FloatingMemoService, which on Android M+ happens only
     * with overlay permission.
     */
    public final void onPause() {
        this.screenStateMonitor.unregister();
        if (!this.memoParams.backPressHandler.onBackPressed()) {
            String lastFileName = MemoFilesUtils.getLastMemoName();
            FinalPageNamePrefs.saveFinalPageName(this.mContext, lastFileName);
        }

        if (this.pinView.isSelected()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this.mContext)) {
                    this.saveMemoRecord();
                    this.startFloatingMemo();
                }
            }
            else {
                this.saveMemoRecord();
                this.startFloatingMemo();
            }
        }
    }

    /**
     * Re-registers the screen monitor and stops FloatingMemoService, which onPause may have
     * started. The pin button is restored from "is_pining" but forced off on Android M+ without
     * overlay permission.
     */
    public final void onResume() {
        this.screenStateMonitor.register();
        Intent stopIntent = new Intent(this.mContext, FloatingMemoService.class);
        this.mContext.stopService(stopIntent);
        if (!PreferenceManager.getDefaultSharedPreferences(this.mContext).getBoolean("is_pining", false)) {
            this.pinView.setSelected(false);
        }
        else {
            this.pinView.setSelected(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this.mContext) == false) {
            this.pinView.setSelected(false);
        }

        if (this.dimmedView != null) {
            if (KeyguardUtils.isKeyguardLocked(this.mContext)) {
                this.dimmedView.setAlpha(0.5f);
                this.dimmedView.setEnabled(false);
            }
            else {
                this.dimmedView.setAlpha(1.0f);
                this.dimmedView.setEnabled(true);
            }
        }

        // Repeats the constructor's lock-screen check, since the device may have been locked or
        // unlocked while paused.
        if (this.anchorView != null) {
            View anchor = this.anchorView.get();
            if (anchor != null) {
                if (KeyguardUtils.isKeyguardLocked(this.mContext)) {
                    anchor.findViewById(R.id.quickmemo_menu_menu).setVisibility(View.GONE);
                }
                else {
                    anchor.findViewById(R.id.quickmemo_menu_menu).setVisibility(View.VISIBLE);
                    anchor.findViewById(R.id.quickmemo_menu_menu).setOnClickListener(this);
                }
            }
        }
    }
}
