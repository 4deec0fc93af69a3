/*
 * Keeps the memo editor's paging in step with the memo files: it saves the current page, loads the
 * previous, next, initial or a named page, creates new pages and deletes pages. Loads, saves and
 * deletes go through IMemosManager, and their results come back to mAsyncMethodFinishedListener.
 * That listener replaces mCurrentPage, fills the NoteEditText and refreshes the page counter and
 * the enabled state of the previous and next buttons. The name of the last page in use is kept in
 * default SharedPreferences and decides which page opens next time. Callers must call onPause to
 * save and onResume to load.
 */
package com.teltario.quickmemo.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.ga.GACollector;
import com.teltario.quickmemo.memosmanager.IMemosManager;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.params.QuickMemoParams;
import com.teltario.quickmemo.utils.ApolloUtils;
import com.teltario.quickmemo.utils.MemoFilesUtils;
import com.teltario.quickmemo.utils.NoteEditTextUtils;
import com.teltario.quickmemo.utils.PageUtils;
import com.teltario.quickmemo.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Controls paging in the editor: add page, last page, next page and delete page.
 */
public class PageControl {
	public static final String TAG = "PageControl";
	/**
	 * Preference key for the current page's file name; it is written by saveFileNameToPreferences
	 * and read by getInitFileName.
	 */
	public static final String KEY_CURRENT_FILE_NAME = "current_file_name";

	private Context mContext;
	private View mRootView;
	private IMemosManager mImm;
	private QuickMemoParams mQuickMemoParams;
	private NoteEditText mNoteEditText;

	/**
	 * The page being shown and edited. It is null until the first load or new page, and many paths
	 * check for that.
	 */
	private Page mCurrentPage;

	private View mLastPageView;
	private View mNextPageView;
	private View mAddPageView;
	private View mDeleteView;

	private TextView mPageNumTextView;
	private TextView mTotalPagesTextView;

	private Toast mAddPageToast;
	/**
	 * Built once on first use in showDeletePageDialog and reused after that.
	 */
	private AlertDialog mDeletePageDialog = null;
	/**
	 * Set only in onResume in limit mode, and passed to MemoFilesUtils.hasLast in that mode.
	 */
	private String mFinalFileName = "";
	private Handler mHandler = new Handler();

	/**
	 * 
	 * @param context
	 *            the context
	 * @param rootView
	 *            the root view for findViewById, which view has the pager
	 *            control
	 * @param imm
	 *            IMemosManager instance
	 * @param noteEditText
	 *            to save and load page
	 * @param quickMemoParams
	 *            to get which file to load
	 */
	public PageControl(Context context, View rootView, IMemosManager imm,
			NoteEditText noteEditText, QuickMemoParams quickMemoParams) {

		mContext = context;
		mImm = imm;
		mNoteEditText = noteEditText;
		mQuickMemoParams = quickMemoParams;
		mRootView = rootView;

		// if this is coming from read later reminder
		boolean isRemoved = false;
		// If any memo's name matches mFileName (ignoring case), that name is saved as the current
		// page. If none match and the list is not null, a removed toast is shown after 600 ms.
		List<File> mAllMemos = MemoFilesUtils.getAllMemos();
		if (mQuickMemoParams.mFromLaterIntent != null
				&& "com.teltario.quickmemo.ACTION_READ_LATER".equals(mQuickMemoParams.mFromLaterIntent.getAction())) {
			if (mAllMemos != null) {
				for (File file : mAllMemos) {
					if (file.getName()
							.equalsIgnoreCase(mQuickMemoParams.mFileName)) {
						saveFileNameToPreferences(mQuickMemoParams.mFileName);
						isRemoved = true;
					}
				}
				if (!isRemoved) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							showToast(mContext.getResources().getString(
									R.string.removed_toast));
						}

					}, 600);

				}
			}

		}

		// Registered before any load is started, so results from onResume's loads reach this
		// control.
		mImm.addAsyncMethodFinishedListener(mAsyncMethodFinishedListener);

		findAllViews();

		initViews();
	}

	private IMemosManager.AsyncMethodFinishedListener mAsyncMethodFinishedListener = new IMemosManager.AsyncMethodFinishedListener() {

		@Override
		public void onAsyncMethodFinished(IMemosManager imm,
				IMemosManager.AsyncMethodType type, boolean isSuccess, Object data) {
			// In every load case the first page of a successful non-null list becomes current, and
			// the counter is refreshed whatever the outcome. SAVE refreshes it too, because a new
			// page changes the total. DELETE does not, since the load or save that follows a
			// delete refreshes it.
			switch (type) {
			case LOAD_PAGE:
			case LOAD_NEXT_PAGES:
			case LOAD_LAST_PAGES:
				if (!isSuccess) {
					failWhenLoad(data);
				} else {
					if (data != null) {
						try {
							List<Page> list = (List<Page>) data;
							if (list.size() > 0) {
								mCurrentPage = list.get(0);
								NoteEditTextUtils.setNoteEditTextFromPage(
										mNoteEditText, mCurrentPage);
							}
						} catch (Exception e) {
						}
					} else {
						failWhenLoad(data);
					}
				}
				setNumberViews();
				break;
			case SAVE:
				if (!isSuccess) {
					failWhenSave(data);
				}
				setNumberViews();
				break;
			case DELETE:
				if (!isSuccess) {
					failWhenDelete(data);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Copies the editor's background and notes into the page first, so callers get the content as
	 * it is being edited, not as it was last saved.
	 */
	public Page getCurrentPage() {
		if (mCurrentPage != null) {
			updatePageFromNoteEditText();
		}
		return mCurrentPage;
	}

	private void failWhenSave(Object data) {

	}

	private void failWhenDelete(Object data) {
		showToast("Delete page fail");
	}

	private void failWhenLoad(Object data) {
	}

	private void showToast(String msg) {

		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, mNoteEditText.getMeasuredHeight() / 2);
		toast.show();

	}

	private void showAddPageToast() {
		if (mAddPageToast == null) {
			// A duration of 0 is Toast.LENGTH_SHORT. The toast is created once and reused, so
			// repeated adds show a single toast.
			mAddPageToast = Toast.makeText(mContext, R.string.new_page, 0);
			mAddPageToast.setGravity(Gravity.TOP, 0,
					mNoteEditText.getMeasuredHeight() / 2);
		}
		mAddPageToast.show();
	}

	/*
	 * 
	 * save the current page
	 */
	public void onPause() {
		// Gives saveCurrentPage a page to record, even when no load has finished yet.
		if (mCurrentPage == null) {
			mCurrentPage = new Page();
		}
		saveCurrentPage(false);
	}

	public void onResume() {
		// In limit mode, if the stored final page name equals the current final file, a new page
		// is created after 200 ms and force-saved. The return skips the normal load.
		if (mQuickMemoParams.mCallback.isLimitMode()) {
			mFinalFileName = SPUtils.loadFinalPageName(mContext);
			if (mFinalFileName.equals(MemoFilesUtils.getFinalFileName())) {
				// final page reached in limit mode, start a new page
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCurrentPage = newPage();
						NoteEditTextUtils.setNoteEditTextFromPage(
								mNoteEditText, mCurrentPage);
						saveCurrentPage(true);
					}

				}, 200);
				return;
			}
		}
		if (mContext instanceof Activity) {
			// A file name passed in the intent takes priority over the remembered page.
			String intentFileName = ((Activity) mContext).getIntent()
					.getStringExtra("extra_memo_file_name");
			if (intentFileName == null || intentFileName.isEmpty()) {
				// load init page
				loadInitPage();
			} else {
				mImm.loadPage(intentFileName);
			}
		} else {
			// load init page
			loadInitPage();
		}
	}

	protected void findAllViews() {
		mLastPageView = mRootView.findViewById(R.id.bottom_last);
		mNextPageView = mRootView.findViewById(R.id.bottom_next);
		mAddPageView = mRootView.findViewById(R.id.note_kb_add);
		mPageNumTextView = (TextView) mRootView
				.findViewById(R.id.textview_page_number);
		mTotalPagesTextView = (TextView) mRootView
				.findViewById(R.id.textview_page_number_total);

		// if define the EXP menu, set the click listen
		int menuExpMode = mContext.getResources().getInteger(R.integer.quickmemo_menu_exp);
		// The delete view is looked up only when this integer resource is non-zero. Otherwise
		// mDeleteView stays null and initViews wires no delete click.
		if (menuExpMode != 0) {
			mDeleteView = mRootView.findViewById(R.id.quickmemo_menu_delete_exp);
		}
	}

	protected void initViews() {

		// init number
		mPageNumTextView.setText("1");
		mTotalPagesTextView.setText("1");

		setNumberViews();

		// add page
		mAddPageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// save current
				saveCurrentPage(false);

				mNoteEditText.setText(null);
				mCurrentPage = newPage();
				NoteEditTextUtils
						.setNoteEditTextFromPage(mNoteEditText, mCurrentPage);
				// create new page
				saveCurrentPage(true);
				// Toast
				showAddPageToast();
			}

		});

		// last page
		mLastPageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// save current
				saveCurrentPage(false);

				// A null name is passed when there is no current page. The manager answers through
				// the listener with one page before (or, in the next handler, after) this file.
				String fileName = null;
				if (mCurrentPage != null) {
					fileName = mCurrentPage.getFileName();
				}
				mImm.loadLastPages(fileName, 1);
			}
		});

		// next page
		mNextPageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// save current
				saveCurrentPage(false);

				String fileName = null;
				if (mCurrentPage != null) {
					fileName = mCurrentPage.getFileName();
				}
				mImm.loadNextPages(fileName, 1);
			}
		});

		// delete page
		if (mDeleteView != null) {
			mDeleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					deleteCurrentPage();
				}
			});
		}
	}

	public void deleteCurrentPage() {
		// A page with empty content is deleted at once. A page with content needs confirmation in
		// the dialog first.
		if (PageUtils.checkPageContentEmpty(getCurrentPage())) {
			deleteIfNotEmpty();
		} else {
			showDeletePageDialog();
		}
	}

	private void showDeletePageDialog() {
		if (mDeletePageDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(mContext.getResources().getString(
					R.string.editor_delete_page_dialog_title));
			builder.setMessage(mContext.getResources().getString(
					R.string.editor_delete_page_dialog_message));
			builder.setPositiveButton(
					mContext.getResources().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteIfNotEmpty();
						}
					});
			builder.setNegativeButton(
					mContext.getResources().getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// cancel do nothing
						}
					});
			mDeletePageDialog = builder.create();
		}
		// Stops a second show while the dialog is already on screen.
		if (!mDeletePageDialog.isShowing()) {
			mDeletePageDialog.show();
		}

	}

	private void deleteIfNotEmpty() {
		if (mCurrentPage != null) {
			// Picks the page to show next: the following file, otherwise the previous one if
			// hasLast allows. For pages A, B, C, deleting C gives no next, so B is loaded.
			String nextFileName = MemoFilesUtils.getNextFileName(mCurrentPage
					.getFileName());
			if (nextFileName == null || nextFileName == "") {
				List<File> list = MemoFilesUtils.getAllMemos();
				if (hasLast(mCurrentPage.getFileName(), list)) {
					nextFileName = MemoFilesUtils.getLastFileName(mCurrentPage
							.getFileName());
				}
			}
			// With no neighbour left, a fresh page replaces the deleted one, so the editor always
			// holds a page.
			if (nextFileName == null || nextFileName == "") {
				List<Page> list = new ArrayList<Page>();
				list.add(mCurrentPage);
				mImm.delete(list);

				mCurrentPage = newPage();
				NoteEditTextUtils.setNoteEditTextFromPage(mNoteEditText,
						mCurrentPage);
				saveCurrentPage(true);
			} else {
				// delete it, and load next one
				List<Page> list = new ArrayList<Page>();
				list.add(mCurrentPage);
				mImm.delete(list);
				mImm.loadPage(nextFileName);
			}

			if (QuickMemoConfig.IS_GA_ON) {
				GACollector gaCollector = new GACollector(mContext);
				gaCollector.ga_checkPageCount("remove page", Math.max(0,
						MemoFilesUtils.getAllMemos().size()));
			}
		}
	}

	private void saveCurrentPage(boolean force) {
		// The file name is recorded every time, but the notes are copied from the editor only when
		// forced or when the editor reports changes. The save request is sent in all cases.
		if (mCurrentPage != null) {
			saveFileNameToPreferences(mCurrentPage.getFileName());
			if (force || mNoteEditText.isModified()) {
				updatePageFromNoteEditText();
			}
		}
		mImm.save(mCurrentPage);
	}

	@SuppressWarnings("unused")
	private void saveThumb() {
		if (mCurrentPage != null) {
			// Arguments go in the order SaveThumbTask reads them: the page first, then the
			// editor's bitmap.
			SaveThumbTask saveThumbTask = new SaveThumbTask();
			ApolloUtils
					.execute(
							false,
							saveThumbTask,
							mCurrentPage,
							NoteEditTextUtils.getBitmap(mNoteEditText));
		}
	}

	private void updatePageFromNoteEditText() {

		mCurrentPage.setBackGround(mNoteEditText.getEditParams()
				.getBackroundColor());
		// The note items cover the whole text, from 0 to its length. mCurrentPage must be non-null
		// here.
		mCurrentPage.setNoteItemArray(mNoteEditText.getNoteItem(0,
				mNoteEditText.getText().length()));
	}

	private Page newPage() {
		Page page = new Page();
		// quick memo, set the background color
		if (mNoteEditText != null) {
			page.setBackGround(mNoteEditText.getEditParams().getBackroundColor());
		}
		// The page's properties are derived from a newly created file name.
		PageUtils.fillPropertyFromName(page, MemoFilesUtils.createFileName());
		if (QuickMemoConfig.IS_GA_ON) {
			String colorString = null;
			// Maps four specific background values to names. Any other value leaves colorString
			// null.
			switch (mNoteEditText.getEditParams().getBackroundColor()) {
			case -3741185:
				colorString = "blue";
				break;
			case -2883618:
				colorString = "green";
				break;
			case -658469:
				colorString = "yellow";
				break;
			case -12080:
				colorString = "red";
				break;
			}
			GACollector gaCollector = new GACollector(mContext);
			// Adds 1 because the new page's file has not been saved yet.
			gaCollector.ga_checkPageCount("add page", MemoFilesUtils
					.getAllMemos().size() + 1);
			gaCollector.ga_recordMemoColor("use memo color", colorString,
					mNoteEditText.getEditParams().getBackroundColor());
		}

		return page;
	}

	private void setNumberViews() {
		List<File> fileList = MemoFilesUtils.getAllMemos();
		int size = fileList.size();
		int number = -1;

		if (mCurrentPage != null) {
			String str = mCurrentPage.getFileName();
			// Turns the index into a 1-based position: with three memos and the current one at
			// index 1, the view shows 2 of 3. A position below 1 leaves the old text. The total
			// never shows below 1, even with no memos.
			number = MemoFilesUtils.indexAt(str, fileList) + 1;
		}
		if (size < 1) {
			size = 1;
		}
		mTotalPagesTextView.setText(size + "");

		if (number >= 1) {
			mPageNumTextView.setText(number + "");
		}
		enableLastNextView(fileList);
	}

	private boolean hasLast(String curFileName, List<File> fileList){
		boolean hasLast = false;
		// Limit mode also takes mFinalFileName into account, which onResume sets.
		if (mQuickMemoParams.mCallback.isLimitMode()) {
			hasLast = MemoFilesUtils.hasLast(curFileName, fileList, mFinalFileName);
		} else {
			hasLast = MemoFilesUtils.hasLast(curFileName, fileList);
		}
		
		return hasLast;
	}
	
	private void enableLastNextView(List<File> fileList) {
		if (mCurrentPage != null) {
			boolean hasLast = hasLast(mCurrentPage.getFileName(),
					fileList);
			// Unavailable buttons are disabled and shown at half opacity. Nothing changes while
			// there is no current page.
			if (!hasLast) {
				mLastPageView.setEnabled(false);
				mLastPageView.setAlpha(0.5f);
			} else {
				mLastPageView.setEnabled(true);
				mLastPageView.setAlpha(1.0f);
			}

			boolean hasNext = MemoFilesUtils.hasNext(
					mCurrentPage.getFileName(), fileList);
			if (!hasNext) {
				mNextPageView.setEnabled(false);
				mNextPageView.setAlpha(0.5f);
			} else {
				mNextPageView.setEnabled(true);
				mNextPageView.setAlpha(1.0f);
			}
		}

	}

	private void saveFileNameToPreferences(String fileName) {

		if (fileName != null && fileName != "") {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(KEY_CURRENT_FILE_NAME, fileName);
			// commit writes synchronously, so the name is stored before this method returns.
			prefsEditor.commit();
		}
	}

	private void loadInitPage() {
		String fileName = getInitFileName();
		// A null name means no stored name and no final file, so a new page is created and
		// force-saved.
		if (fileName != null) {
			mImm.loadPage(fileName);
		} else {
			mCurrentPage = newPage();
			NoteEditTextUtils.setNoteEditTextFromPage(mNoteEditText,
					mCurrentPage);
			saveCurrentPage(true);
		}
	}

	private String getInitFileName() {

		// get stored file name
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String fileName = prefs.getString(KEY_CURRENT_FILE_NAME, null);

		// Falls back to the final memo file when no page name was ever stored.
		if (fileName == null) {
			// if no stored file name, use the final file
			fileName = MemoFilesUtils.getFinalFileName();
		}
		return fileName;
	}

}
