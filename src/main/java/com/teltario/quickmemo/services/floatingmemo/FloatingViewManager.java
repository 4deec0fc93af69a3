/*
 * Shows a saved memo page in a floating window and passes the window's gestures on to an
 * IFloatingViewManagerCall. The constructor creates a memos manager, registers the load listener,
 * scales the text size, then looks up and sets up the views. updateUi starts an asynchronous page
 * load. When the manager reports the result, the listener puts the first page into the note view
 * in compact mode and asks the callback to show the window. Drags on the moving view become
 * startMove, updateLayout and endMove calls, and a click closes the window.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.memosmanager.IMemosManager;
import com.teltario.quickmemo.memosmanager.MemoManagerFactory;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.params.EditParamsFactory;
import com.teltario.quickmemo.ui.params.EditTextParamsProvider;
import com.teltario.quickmemo.utils.NoteEditTextUtils;

import java.util.List;

public class FloatingViewManager {
	protected Handler mHandler = new Handler();

	private Page mCurrentPage;

	private View mRootView;
	private View mMinimizeView;

	private IMemosManager mMemosManager;
	private MovingView mMovingView;
	private FloatingCloseMechanism mFloatingCloseMechanism;
	private NoteEditText mNoteEditText;
	private EditTextParamsProvider mEditTextParamsProvider;

	private IFloatingViewManagerCall mFloatingMemo;
	private Context mContext;

	private void failWhenLoad(Object getResult) {
	}

	/**
	 * Only LOAD_PAGE results are handled. A result that is not a list, an empty list, or any
	 * exception while filling the view leaves the window unshown.
	 */
	private IMemosManager.AsyncMethodFinishedListener mAsyncMethodFinishedListener = new IMemosManager.AsyncMethodFinishedListener() {
		@Override
		public void onAsyncMethodFinished(IMemosManager sender, IMemosManager.AsyncMethodType type, boolean succ, Object getResult) {
			switch (type) {
			case LOAD_PAGE:
				if (!succ) {
					failWhenLoad(getResult);
					break;
				}
				if (getResult != null) {
					try {
						List<Page> resultPages = (List<Page>) getResult;
						if (resultPages.size() > 0) {
							mCurrentPage = resultPages.get(0);

							NoteEditTextUtils.setNoteEditTextFromPage(mNoteEditText, mCurrentPage);

							mNoteEditText.setCompactMode(true);
							mFloatingMemo.show();
						}
					} catch (Exception e) {

					}
					break;
				}
				failWhenLoad(getResult);
			default:
				break;
			}
		}
	};

	public FloatingViewManager(Context context, View rootView, View minimizeView, IFloatingViewManagerCall floatingMemo) {
		mMemosManager = MemoManagerFactory.createMemosManager(false);
		mMemosManager.addAsyncMethodFinishedListener(mAsyncMethodFinishedListener);
		mFloatingMemo = floatingMemo;
		mContext = context;

		mEditTextParamsProvider = new EditTextParamsProvider(mContext, EditParamsFactory.makeDefalutEditParams(mContext));

		// Scales the default size down or up for the floating window. For example, a size of 20
		// with a ratio of 0.5 becomes 10.
		mEditTextParamsProvider.setTextSize(mEditTextParamsProvider.getTextSize() * QuickMemoConfig.getFloatingModeMemoRatio(mContext));

		mRootView = rootView;
		mMinimizeView = minimizeView;

		// These must run in this order, after the root view, the minimize view and the params
		// provider are set, because findAllViews fills the view fields that initViews uses.
		findAllViews();
		initViews();
	}

	/**
	 * Null or empty paths are ignored. The page appears later, through the load listener.
	 */
	public void updateUi(String filePath) {
		if (filePath != null && !filePath.isEmpty()) {
			loadPage(filePath);
		}
	}

	public void releaseResource() {
		if (mFloatingCloseMechanism != null) {
			mFloatingCloseMechanism.releaseResource();
		}
	}

	protected void findAllViews() {
		mMovingView = (MovingView) mRootView.findViewById(R.id.movingView);
		mNoteEditText = (NoteEditText) mRootView.findViewById(R.id.noteEditText);

		// The close mechanism watches the minimize view when QuickMemoConfig.IS_CURRENT_ICON is
		// set, and the moving view otherwise. Long presses on the moving view go to it either way.
		mFloatingCloseMechanism = new FloatingCloseMechanism(mContext, QuickMemoConfig.IS_CURRENT_ICON ? mMinimizeView : mMovingView, mFloatingMemo);

		mFloatingCloseMechanism.setFloatingViewVisibility(new IFloatingViewManagerState() {
			@Override
			public boolean isFloatingViewVisibleState() {
				// Counts as visible only while both views are attached to a parent and at least
				// one of them is VISIBLE.
				return mRootView != null
						&& mRootView.getParent() != null
						&& mMinimizeView != null
						&& mMinimizeView.getParent() != null
						&& (mRootView.getVisibility() == View.VISIBLE
								|| mMinimizeView.getVisibility() == View.VISIBLE
							);
			}
		});
		mMovingView.setLongPressedHandler(mFloatingCloseMechanism);

		mMovingView.setPadding(10, 10, 10, 10);
	}

	protected void initViews() {
		mNoteEditText.initNoteEditText(mEditTextParamsProvider, mEditTextParamsProvider);
		// Disabled so the floating copy takes no input.
		mNoteEditText.setEnabled(false);

		mMovingView.addLocationChangedListener(new MovingView.LocationChangedListener() {
			@Override
			public void onLocationChanged(MovingView.LocationChangedListener.Location loc) {
				mFloatingMemo.updateLayout(loc.getDx(), loc.getDy());
			}

			@Override
			public void onLocationChangedStart(MovingView.LocationChangedListener.Location loc) {
				mFloatingMemo.startMove(loc.getDx(), loc.getDy());
			}

			@Override
			public void onLocationChangedEnd(MovingView.LocationChangedListener.Location loc) {
				mFloatingMemo.endMove(loc.getDx(), loc.getDy());
			}
		});

		mMovingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFloatingMemo.closeSelf();
			}
		});
	}

	private void loadPage(String path) {
		if (path != null && !path.isEmpty()) {
			mMemosManager.loadPage(path);
		}
	}
}
