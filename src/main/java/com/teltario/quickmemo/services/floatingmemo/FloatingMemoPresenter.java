/*
 * Builds the floating memo's content from an inflated root view. It finds the draggable MovingView
 * and the note editor, creates a MemoDragController for them, and registers the drag, click and
 * load callbacks. loadMemo asks a ContentMemosManager for a page. The result comes back through
 * MemoLoadCallback, which fills noteEditText and shows memoWindow. dismissDrag ends any drag the
 * controller has running.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.memosmanager.ContentMemosManager;
import com.teltario.quickmemo.memosmanager.IMemosManager;
import com.teltario.quickmemo.memosmanager.MemosManagerListener;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.params.EditParamsFactory;
import com.teltario.quickmemo.ui.params.NotifyingEditParams;

public final class FloatingMemoPresenter {
    protected Handler mHandler = new Handler();

    NoteData loadedMemo;
    NoteEditText noteEditText;
    MinimizeView memoContainer;

    FloatingMemoController memoWindow;
    private MovingView movingView;
    View mRootView;

    private Context mContext;
    private MemoDragController dragController;

    private NotifyingEditParams textParams = null;

    private MemosManagerListener memosCallback = new MemoLoadCallback(this);
    private IMemosManager memosManager = new ContentMemosManager();

    public FloatingMemoPresenter(Context c, View rootView,
                                 MinimizeView container,
                                 FloatingMemoController window) {
        // The load callback is registered before any page can be requested through loadMemo.
        memosManager.addListener(memosCallback);
        memoWindow = window;
        mContext = c;
        textParams = new NotifyingEditParams(
                EditParamsFactory.create(mContext));
        // Scales the default editor text size by the floating-memo ratio; a ratio of 0.5 on a size
        // of 20 gives 10.
        textParams.setTextSize(textParams.getTextSize() * QuickMemoUtils.getFloatingMemoRatio(mContext));
        mRootView = rootView;
        memoContainer = container;
        movingView = (MovingView) mRootView.findViewById(R.id.movingView);
        noteEditText = (NoteEditText) mRootView.findViewById(R.id.noteEditText);
        dragController = new MemoDragController(mContext, movingView, memoWindow);
        dragController.setGate(new ViewVisibilityChecker(this));
        movingView.setDragController(dragController);
        // This 10 px padding is also the blur radius and offset that MemoDragController.drawShadow
        // uses for the over-remove highlight.
        movingView.setPadding(10, 10, 10, 10);
        memoContainer.setListener(dragController);
        noteEditText.bindEditParams(textParams, textParams);
        // The editor is disabled, so the memo is shown for reading here.
        noteEditText.setEnabled(false);
        movingView.addDragListener(new FloatingDragCallback(this));
        movingView.setOnClickListener(new FloatingClickListener(this));
    }

    public final void dismissDrag() {
        if (dragController != null) {
            dragController.finishDrag();
        }
    }

    public final void loadMemo(String pageId) {
        // Null or empty ids are ignored, so nothing is loaded and the window stays as it is.
        if (pageId != null && !pageId.isEmpty()) {
            memosManager.loadPage(pageId);
        }
    }
}
