/*
 * Sets up and runs the memo editing screen from a QuickMemoParams holder. onCreate first stores
 * the params, then finds the views, then builds the shared EditTextParamsProvider and text
 * padding, and last creates the controls, all of which share one NoteEditText, InputManager and
 * provider. onCreate must run before any other method, because every field starts as null and is
 * set only there. The lifecycle calls pass on to the page, menu and popup controls. onPause saves
 * the keyboard mode to the "settings" preferences, and getInputType reads that value back the next
 * time the screen is created.
 */
package com.teltario.quickmemo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.quickmemo.IRuncycle;
import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.control.EditPopupMenuControl;
import com.teltario.quickmemo.control.InputTypeControl;
import com.teltario.quickmemo.control.MemoBackgroundColorControl;
import com.teltario.quickmemo.control.MemuButtonsBar;
import com.teltario.quickmemo.control.MoreMenuControl;
import com.teltario.quickmemo.control.PageControl;
import com.teltario.quickmemo.control.PenColorControl;
import com.teltario.quickmemo.editable.model.BitmapLender;
import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.inputpanel.IHandWritePanel;
import com.teltario.quickmemo.inputpanel.InputManager;
import com.teltario.quickmemo.ui.params.EditParamsFactory;
import com.teltario.quickmemo.ui.params.EditTextParamsProvider;
import com.teltario.quickmemo.ui.params.EditorImpl;
import com.teltario.quickmemo.ui.params.QuickMemoParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The quickmemo control
 */
public class QuickMemo implements IRuncycle<QuickMemoParams> {
    /**
     * Views looked up in getAllUiRef; they stay null until onCreate runs.
     */
    private NoteEditText mNoteEditText = null;
    private View mMemoMenuBar = null;
    private View mBottomBar = null;
    private IHandWritePanel mHandWritePanel = null;
    private EditTextParamsProvider mEditTextParamsProvider = null;
    // QuickMemo params
    private QuickMemoParams mMemoParams = null;
    // Input Method Manager
    private InputManager mInputManager;
    // Controls
    private InputTypeControl mInputTypeControl = null;
    private PenColorControl mPenColorControl = null;
    private MemoBackgroundColorControl mMemoBackgroundColorControl = null;
    private MoreMenuControl mMoreMenuControl;
    private PageControl mPageControl;
    private EditPopupMenuControl mEditPopupMenuControl;

    /**
     * The listener of the note edit text cannot insert anymore.
     */
    private NoteEditText.ICannotInsertAnymore mCannotInsertAnymore = new NoteEditText.ICannotInsertAnymore() {
        // Holds the toast shown last, so that repeated page-full events replace it instead of
        // stacking up one after another.
        private Toast mLastToast = null;

        @Override
        public void onCannotInsertAnymore() {
            if (mLastToast != null) {
                mLastToast.cancel();
            }
            Context context = mMemoParams.mContext;
            Toast toast = Toast.makeText(context, context.getResources()
                    .getString(R.string.editor_page_is_full), Toast.LENGTH_SHORT);
            // Moves the toast down from the top by half the edit text's measured height, which
            // roughly centres it over the text area.
            toast.setGravity(Gravity.TOP, 0, mNoteEditText.getMeasuredHeight() / 2);
            toast.show();
            mLastToast = toast;
        }
    };

    @Override
    public void onCreate(QuickMemoParams params) {
        // The params must be stored first, since the three steps below all read them. initUi must
        // also run before makeUIControl, because it creates the provider that the pen color
        // control reads.
        mMemoParams = params;
        getAllUiRef(); //Get all UI instance.
        initUi(); //Init UI view.
        makeUIControl();
    }

    private void makeUIControl() {
        // Index 0 holds the left mode button and index 1 the right one. tempView ends up as the
        // one to select: the left button when the stored type is 1, the right button for any other
        // value, such as 0.
        List<View> inputs = new ArrayList<View>(2);
        int type = getInputType();

        View tempView = mMemoMenuBar.findViewById(R.id.quickmemo_menu_left_mode);
        inputs.add(tempView);
        inputs.add(mMemoMenuBar.findViewById(R.id.quickmemo_menu_right_mode));
        if(type != 1) {
            tempView = inputs.get(1);
        }
        // Needs both the hand-write panel and the edit text, so it can only be created after
        // getAllUiRef.
        mInputManager = new InputManager(mMemoParams.mContext, mHandWritePanel, mNoteEditText);
        mInputTypeControl = new InputTypeControl(inputs, tempView, mInputManager);

        mNoteEditText.setExit(mMemoParams.mExit);
        mNoteEditText.setInputManager(mInputManager);

        tempView = mMemoMenuBar.findViewById(R.id.quickmemo_menu_pen_color);
        // The starting pen color type is converted from the provider's current foreground color.
        mPenColorControl = new PenColorControl(mMemoParams.mContext, (ImageView) tempView, mEditTextParamsProvider,
                PenColorControl.converColorIntToColorType(mEditTextParamsProvider.getForegroundColor()), mEditTextParamsProvider);
        tempView = mMemoMenuBar.findViewById(R.id.quickmemo_menu_memo_color);
        // The memo background always starts as YELLOW here, whatever color was chosen before.
        mMemoBackgroundColorControl = new MemoBackgroundColorControl(mMemoParams.mContext, (ImageView) tempView, mEditTextParamsProvider,
                MemoBackgroundColorControl.BackgroundColorType.YELLOW, mEditTextParamsProvider);
        mMoreMenuControl = new MoreMenuControl(mMemoParams.mContext, mMemoMenuBar, mNoteEditText, mMemoParams.mExit, this, mMemoParams);
        mPageControl = new PageControl(mMemoParams.mContext, mMemoParams.mMemoView, mMemoParams.mMemosManager, mNoteEditText, mMemoParams);
        mEditPopupMenuControl = new EditPopupMenuControl(mMemoParams.mContext, mMemoParams.mMemoView, mNoteEditText);
        mNoteEditText.setEditPopupMenu(mEditPopupMenuControl);
        // The cast needs the menu bar view found by id to be a MemuButtonsBar; any other view type
        // throws ClassCastException.
        MemuButtonsBar bar = ((MemuButtonsBar) mMemoMenuBar);
        bar.setEditPopupMenu(mEditPopupMenuControl);
    }

    /**
     * Passes straight to the page control, which exists only after onCreate.
     */
    public Page getCurrentPage() {
        return mPageControl.getCurrentPage();
    }

    public void deleteCurrentPage() {
        mPageControl.deleteCurrentPage();
    }

    /**
     * Get all uis instance
     */
    private void getAllUiRef() {
        mNoteEditText = (NoteEditText) mMemoParams.mMemoView.findViewById(R.id.notetext);
        mMemoMenuBar = mMemoParams.mMemoView.findViewById(R.id.quickmemo_menu_bar_parent);
        mHandWritePanel = (IHandWritePanel) mMemoParams.mMemoView.findViewById(R.id.hand_writeview_panel);
        mBottomBar = mMemoParams.mMemoView.findViewById(R.id.quickmemo_bottom_bar);
    }

    /**
     * Init UI when create
     */
    private void initUi() {
        mEditTextParamsProvider = new EditTextParamsProvider(mMemoParams.mContext,
                EditParamsFactory.makeDefalutEditParams(mMemoParams.mContext));
        // measure(0, 0) uses an UNSPECIFIED spec, so both bars report their natural heights before
        // any layout pass. Those heights become the top and bottom padding, which keeps text from
        // sitting under the bars.
        mMemoMenuBar.measure(0, 0);
        mBottomBar.measure(0, 0);
        mNoteEditText.setPadding(mNoteEditText.getPaddingLeft(), mMemoMenuBar.getMeasuredHeight(),
                mNoteEditText.getPaddingRight(), mBottomBar.getMeasuredHeight());
        mNoteEditText.initNoteEditText(mEditTextParamsProvider, mEditTextParamsProvider);
        // Clears the text once the params are applied.
        mNoteEditText.setText(null);
        mNoteEditText.setCannotInsertAnymoreWeak(mCannotInsertAnymore);
        //mHandWritePanel should be initialized after note edit text init
        mHandWritePanel.setIEditor(new EditorImpl(mNoteEditText));
        mHandWritePanel.reloadTimer();
    }

    @Override
    public void onVisualChanged(boolean visiable) {
        // Only a change to visible does anything. The input mode buttons are synced again, since
        // the mode may have changed while the screen was hidden.
        if (visiable) {
            // Reset the input type.
            mInputTypeControl.updateState();
        }
    }

    @Override
    public void onDestroy() {
        mNoteEditText.releaseResource();
        mMoreMenuControl.onDestroy();
    }

    @Override
    public void onPause() {
        mPageControl.onPause();
        mMoreMenuControl.onPause();
        mEditPopupMenuControl.onPause();
        // Mode 0 is Context.MODE_PRIVATE. commit() writes to storage before the bitmaps are
        // recycled and the panel is frozen below.
        SharedPreferences settings = mMemoParams.mContext.getSharedPreferences("settings", 0);
        SharedPreferences.Editor sharedata = settings.edit();
        sharedata.putInt("keyboard_type", mInputManager.getInputMode());
        sharedata.putInt("foreground_color", mEditTextParamsProvider.getForegroundColor());
        sharedata.commit();
        BitmapLender lender = BitmapLender.getInstance();
        lender.recycleBitmaps();

        // Paired with unfreeze in onResume.
        mHandWritePanel.freeze();
    }

    @Override
    public void onResume() {
        mPageControl.onResume();
        mMoreMenuControl.onResume();
        mEditPopupMenuControl.onResume();
        mHandWritePanel.unfreeze();
    }


    private int getInputType() {
        SharedPreferences settings = mMemoParams.mContext.getSharedPreferences("settings", 0);
        // If nothing is stored yet, the default is 0 when QuickMemoConfig.isATTproject() is true
        // and 1 otherwise. In makeUIControl, 1 selects the left mode button.
        int type = settings.getInt("keyboard_type",
                QuickMemoConfig.isATTproject() ? 0 : 1);
        return type;
    }
}
