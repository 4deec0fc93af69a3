/*
 * Drives a paged memo editor. It tracks the page being edited, copies the editor's text and spans
 * into that page, and saves it through the memos manager; it also wires the previous, next, add
 * and delete buttons and the page counter. The constructor registers a listener with the manager,
 * binds views, refreshes navigation and inserts text shared from a phone memo. onResume then picks
 * which memo to load (intent extra, remembered name or last memo) or creates a new page, and
 * onPause saves. Page order comes from MemoFilesUtils.getAllMemos, matched by file name ignoring
 * case, and the open page's name persists under "current_file_name".
 */
package com.teltario.quickmemo.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.analytics.AnalyticsTracker;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.TextItem;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.editable.model.TextSegment;
import com.teltario.quickmemo.helper.MemoFilesUtils;
import com.teltario.quickmemo.helper.MemoNoteHelper;
import com.teltario.quickmemo.helper.NoteContentLoader;
import com.teltario.quickmemo.memosmanager.IMemosManager;
import com.teltario.quickmemo.memosmanager.MemosManagerListener;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.params.EditParamsHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class EditorController {
  Context mContext;
  IMemosManager memosManager;
  /**
   * Page being edited; methods check it for null before reading it.
   */
  NoteData currentPage;
  NoteEditText editText;
  private Toast newPageToast;
  private View lastPageButton;
  private View nextPageButton;
  private View addPageButton;
  private View deletePageButton;
  private TextView pageNumberText;
  private TextView pageTotalText;
  private EditParamsHolder params;
  private View mRootView;
  private AlertDialog deleteDialog = null;
  /**
   * Set from the "final_page_name" preference in onResume when the back-press handler returns
   * true. hasPreviousPage then treats the page right after it as having no previous page; an empty
   * value sets no such bound.
   */
  String finalPageName = "";
  private Handler mHandler = new Handler();
  /**
   * Receives the memos manager's results and holds a reference back to this controller.
   */
  private MemosManagerListener memosListener = new AsyncResultHandler(this);

  public EditorController(Context context, View rootView,
        IMemosManager memosMgr, NoteEditText editor, EditParamsHolder paramsHolder) {
    mContext = context;
    memosManager = memosMgr;
    editText = editor;
    params = paramsHolder;
    mRootView = rootView;

    // For a read-later intent, the memo named by params.sourceTag becomes the remembered file name
    // if a memo with that name exists. If none matches, a "removed" toast is posted after 600 ms.
    List<File> allMemos = MemoFilesUtils.getAllMemos();
    boolean isContain = false;
    if (params.intent != null
        && "com.teltario.quickmemo.ACTION_READ_LATER".equals(params.intent.getAction())
        && allMemos != null) {
      for (File memo : allMemos) {
        if (memo.getName().equalsIgnoreCase(params.sourceTag)) {
          saveCurrentFileName(params.sourceTag);
          isContain = true;
        }
      }
      if (!isContain) {
        new Handler().postDelayed(new RemovedToastRunnable(this), 600);
      }
    }

    memosManager.addListener(memosListener);
    lastPageButton = mRootView.findViewById(R.id.bottom_last);
    nextPageButton = mRootView.findViewById(R.id.bottom_next);
    addPageButton = mRootView.findViewById(R.id.note_kb_add);
    pageNumberText = mRootView.findViewById(R.id.textview_page_number);
    pageTotalText = mRootView.findViewById(R.id.textview_page_number_total);

    // The delete button is looked up only when the quickmemo_menu_exp integer is nonzero;
    // otherwise it stays null and gets no listener.
    if (mContext.getResources().getInteger(R.integer.quickmemo_menu_exp) != 0) {
      deletePageButton = mRootView.findViewById(R.id.quickmemo_menu_delete_exp);
    }

    // Both counters start at 1; updatePageNavigation corrects them once a current page is known.
    pageNumberText.setText("1");
    pageTotalText.setText("1");

    updatePageNavigation();

    insertSharedText();

    addPageButton.setOnClickListener(new NewMemoClickListener(this));
    lastPageButton.setOnClickListener(new PrevPageClickListener(this));
    nextPageButton.setOnClickListener(new NextPageClickListener(this));
    if (deletePageButton != null) {
      deletePageButton.setOnClickListener(new DeletePageClickListener(this));
    }
  }

  /**
   * Says whether pageName has an earlier page in files, which needs at least two files. Normally
   * that means it is not the first entry. When the back-press handler returns true, the page right
   * after finalPageName also counts as first. Example: with files [a, b, c] and finalPageName a,
   * page b is at index 1 = 0 + 1, giving false, while page c gives true.
   */
  private boolean hasPreviousPage(final String pageName, List<File> files) {
    boolean ret = false;

    if (!params.backPressHandler.onBackPressed()) {
      ret = files != null
          && files.size() > 1
          && pageName != null
          && files.get(0).getName().compareToIgnoreCase(pageName) != 0;
    } else {
      final String finalPageName = this.finalPageName;
      if (files != null && files.size() > 1 && pageName != null) {
        int result = MemoFilesUtils.indexOfMemo(pageName, files);
        if (result == 0) {
          ret = false;
        } else if (finalPageName == null || finalPageName == "") {
          ret = true;
        } else {
          int finalResult = MemoFilesUtils.indexOfMemo(finalPageName, files);
          if (result != finalResult + 1) {
            ret = true;
          }
        }
      }
    }

    return ret;
  }

  /**
   * Builds the "new page" toast once and reuses it. It sits at half the editor's measured height,
   * or at half the quickmemo_edit_height dimension while the editor measures 0.
   */
  final void showNewPageToast() {
    if (newPageToast == null) {
      newPageToast = Toast.makeText(mContext, R.string.new_page, Toast.LENGTH_SHORT);
      int height = editText.getMeasuredHeight() == 0
          ? (int) mContext.getResources().getDimension(R.dimen.quickmemo_edit_height) / 2
          : editText.getMeasuredHeight() / 2;
      newPageToast.setGravity(Gravity.TOP, 0, height);
    }

    newPageToast.show();
  }

  /**
   * When QuickMemoUtils flags a phone memo with a non-empty sender text, this saves the current
   * page and starts a fresh empty page. It puts the text at the cursor, replacing any selection,
   * then force-saves and shows the new-page toast. Clearing the flag at the end keeps the text
   * from being inserted again on the next resume.
   */
  private void insertSharedText() {
    if (QuickMemoUtils.fromPhoneMemo && !"".equals(QuickMemoUtils.phoneMemoSender)) {
      savePage(false);
      editText.setText(null);
      currentPage = createNewPage();
      final String phoneMemoSender = QuickMemoUtils.phoneMemoSender;
      Editable editable = editText.getText();
      int selStart = Math.min(editText.getSelectionStart(),
          editText.getSelectionEnd());
      int selEnd = Math.max(editText.getSelectionStart(),
          editText.getSelectionEnd());
      // A selection offset of -1 means there is no cursor, so both ends are clamped to 0 and the
      // text goes at the start.
      if (selStart < 0) {
        selStart = 0;
      }
      if (selEnd < 0) {
        selEnd = 0;
      }
      editText.markLayoutChanged(true);
      if (selStart != selEnd) {
        editable.replace(selStart, selEnd, phoneMemoSender);
      } else {
        editable.insert(selStart, phoneMemoSender);
      }
      editText.markLayoutChanged(true);
      savePage(true);
      showNewPageToast();
      QuickMemoUtils.fromPhoneMemo = false;
    }
  }

  /**
   * Deletes the current page, then shows a neighbor: the next memo in list order, else the
   * previous one if hasPreviousPage allows it, else a new page saved in its place. Example: with
   * memos [a, b, c], deleting b loads c, deleting c loads b, and deleting a lone memo creates a
   * new page.
   */
  final void deletePage() {
    if (currentPage != null) {
      String currPageFileName = currentPage.getFileName();
      String memoName = null;

      if (currPageFileName == null) {
        memoName = null;
      } else {
        List<File> allMemos = MemoFilesUtils.getAllMemos();

        if (allMemos == null || allMemos.size() <= 1) {
          memoName = null;
        } else {
          // Starting at size means a name that is not found ends past the list after the
          // increment, so it counts as having no next page.
          int nextIndex = allMemos.size();

          for (int i = 0; i < allMemos.size(); i++) {
            if (allMemos.get(i).getName().compareToIgnoreCase(currPageFileName) != 0) {
              continue;
            }

            nextIndex = i;

            break;
          }

          nextIndex++;
          Log.i("MemoFilesUtils", "MemoFilesUtils_nextIndex:" + nextIndex);
          Log.i("MemoFilesUtils", "MemoFilesUtils_size:" + allMemos.size());
          if (nextIndex >= allMemos.size()) {
            memoName = null;
          } else {
            memoName = allMemos.get(nextIndex).getName();
          }
        }
      }

      boolean isStayBack = (memoName == null || memoName == "")
          && hasPreviousPage(currentPage.getFileName(), MemoFilesUtils.getAllMemos());
      if (isStayBack) {
        memoName = MemoFilesUtils.getPreviousMemoName(currentPage.getFileName());
      }
      // The deletion is requested before the neighbor is loaded.
      if (memoName != null && memoName != "") {
        List<NoteData> pageList = new ArrayList<NoteData>();
        pageList.add(currentPage);
        memosManager.delete(pageList);
        memosManager.loadPage(memoName);
      } else {
        List<NoteData> pageList = new ArrayList<NoteData>();
        pageList.add(currentPage);
        memosManager.delete(pageList);
        currentPage = createNewPage();
        NoteContentLoader.loadNoteContent(editText, currentPage);
        savePage(true);
      }

      // Reports the number of memos left after the deletion.
      if (QuickMemoUtils.analyticsEnabled) {
        new AnalyticsTracker(mContext).sendPageEvent(
            "remove page", Math.max(0,
            MemoFilesUtils.getAllMemos().size()));
      }
    }
  }

  /**
   * Copies the editor into currentPage, which must be non-null. It stores the background color and
   * a TextSegment whose first range is a TextItem of the trimmed plain text, followed by every
   * TextRange span with its current start and end. Ends past the trimmed text are cut to its
   * length: with trimmed length 10, a span ending at 12 stores end 10.
   */
  private void saveEditorContent() {
    currentPage.setBackgroundColor(editText.getEditParams().getBackgroundColor());

    final NoteData page = currentPage;
    final NoteEditText editor = editText;

    final int length = editor.getText().length();
    final Editable text = (Editable) editor.getText().subSequence(0, length);

    String plainText = editor.getTrimmedText();
    TextItem item = new TextItem(plainText);

    TextRange[] ranges = text.getSpans(0, text.length(), TextRange.class);

    TextRange[] rangeArray = new TextRange[ranges.length + 1];
    rangeArray[0] = item;

    for (int i = 0; i < ranges.length; i++) {
      int start = text.getSpanStart(ranges[i]);
      int end = text.getSpanEnd(ranges[i]);

      if (end > plainText.length()) { // Clamp to the plain text length
        end = plainText.length();
      }

      ranges[i].setStart(start);
      ranges[i].setEnd(end);

      rangeArray[i + 1] = ranges[i];
    }

    ArrayList<TextRange> rangeList = new ArrayList<TextRange>();
    for (TextRange range : rangeArray) {
      rangeList.add(range);
    }

    TextSegment segment = new TextSegment(rangeList, (short) 0);

    page.setContent(segment);
  }

  /**
   * Makes an unsaved page in the editor's background color, named with the current epoch
   * milliseconds plus ".memo". With analytics on, it reports the add with the memo count plus one.
   * It also reports a color category: the switch maps four exact color values to names and leaves
   * any other color null.
   */
  final NoteData createNewPage() {
    NoteData page = new NoteData();
    if (editText != null) {
      page.setBackgroundColor(editText.getEditParams().getBackgroundColor());
    }

    String dateTime = "" + System.currentTimeMillis() + ".memo";
    MemoNoteHelper.applyFileName(page, dateTime);

    if (QuickMemoUtils.analyticsEnabled) {
      String colorCategory = null;
      int bgColor = editText.getEditParams().getBackgroundColor();

      switch (bgColor) {
        case -12080:
          colorCategory = "red";
          break;
        case -3741185:
          colorCategory = "blue";
          break;
        case -2883618:
          colorCategory = "green";
          break;
        case -658469:
          colorCategory = "yellow";
          break;
        default:
          break;
      }

      AnalyticsTracker analyticsHandler = new AnalyticsTracker(mContext);
      analyticsHandler.sendPageEvent(
          "add page", MemoFilesUtils.getAllMemos().size() + 1);
      analyticsHandler.sendMemoEvent(
          "use memo color", colorCategory,
          editText.getEditParams().getBackgroundColor());
    }

    return page;
  }

  /**
   * Refreshes the counter and arrows. The total is the memo count shown as at least 1, and the
   * number is the page's 1-based position, changed only when positive. Previous follows
   * hasPreviousPage; next is enabled unless the page is last or there are fewer than two memos.
   * Disabled arrows are dimmed to half alpha. Example: with 3 memos and the second open, this
   * shows 2 of 3 with both arrows enabled.
   */
  final void updatePageNavigation() {
    List<File> allMemos = MemoFilesUtils.getAllMemos();
    int pageTotal = allMemos.size();
    int pageNumber = -1;

    if (currentPage != null) {
      pageNumber = MemoFilesUtils.indexOfMemo(currentPage.getFileName(), allMemos) + 1;
    }

    pageTotal = pageTotal <= 0 ? 1 : pageTotal;
    pageTotalText.setText("" + pageTotal);

    if (pageNumber > 0) {
      pageNumberText.setText("" + pageNumber);
    }

    if (null != currentPage) {
      if (!hasPreviousPage(currentPage.getFileName(), allMemos)) {
        lastPageButton.setEnabled(false);
        lastPageButton.setAlpha(0.5f);
      } else {
        lastPageButton.setEnabled(true);
        lastPageButton.setAlpha(1.0f);
      }

      String pageName = currentPage.getFileName();
      boolean hasNextPage = false;

      if (allMemos != null && allMemos.size() > 1 && pageName != null) {
        hasNextPage = allMemos.get(allMemos.size() - 1)
            .getName().compareToIgnoreCase(pageName) != 0;
      }

      if (!hasNextPage) {
        nextPageButton.setEnabled(false);
        nextPageButton.setAlpha(0.5f);
      } else {
        nextPageButton.setEnabled(true);
        nextPageButton.setAlpha(1.0f);
      }
    }
  }

  /**
   * Returns the remembered file name, or the last memo's name when none was stored.
   */
  private String loadCurrentFileName() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    String currentFileName = pref.getString("current_file_name", null);

    if (currentFileName == null) {
      currentFileName = MemoFilesUtils.getLastMemoName();
    }

    return currentFileName;
  }

  /**
   * Only non-null names are stored; commit writes synchronously, so the name is on disk before
   * this returns.
   */
  private void saveCurrentFileName(String fileName) {
    if (fileName != null && fileName != "") {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
      SharedPreferences.Editor editor = pref.edit();
      editor.putString("current_file_name", fileName);
      editor.commit();
    }
  }

  /**
   * Remembers the page's file name and rebuilds its content from the editor only when forced or
   * when the editor reports a pending relayout. The page is then handed to the memos manager.
   */
  final void savePage(boolean forceSave) {
    if (currentPage != null) {
      saveCurrentFileName(currentPage.getFileName());

      if (forceSave || editText.isRelayoutPending()) {
        saveEditorContent();
      }
    }

    memosManager.save(currentPage);
  }

  /**
   * Syncs editor content into the page first, so callers see edits that are not yet saved.
   */
  public final NoteData getCurrentPage() {
    if (null != currentPage) {
      saveEditorContent();
    }
    return currentPage;
  }

  /**
   * Empty pages are deleted at once. Others need confirmation through a dialog built once, reused,
   * and not shown again while already visible.
   */
  public final void onDeleteClicked() {
    if (MemoNoteHelper.isEmptyNote(getCurrentPage())) {
      deletePage();
    } else {
      if (deleteDialog == null) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.editor_delete_page_dialog_title));
        dialog.setMessage(mContext.getResources().getString(R.string.editor_delete_page_dialog_message))
            .setPositiveButton(mContext.getResources().getString(android.R.string.ok),
                new PositiveDialogClickListener(this))
            .setNegativeButton(mContext.getResources().getString(android.R.string.cancel),
                new DismissDialogClickListener(this));
        deleteDialog = dialog.create();
      }

      if (!deleteDialog.isShowing()) {
        deleteDialog.show();
      }
    }
  }

  /**
   * Creates a placeholder page if none exists before saving.
   */
  public final void onPause() {
    if (currentPage == null) {
      currentPage = new NoteData();
    }

    savePage(false);
  }

  /**
   * Shared phone-memo text takes priority. Otherwise, when the back-press handler returns true and
   * the stored final page is the last memo, content reloads after 200 ms and nothing else runs.
   * Otherwise it loads the memo named in the activity's intent if that file exists, else the
   * remembered name; with no name at all it creates, shows and force-saves a new page.
   */
  public final void onResume() {
    if (QuickMemoUtils.fromPhoneMemo) {
      insertSharedText();
    } else {
      if (true == params.backPressHandler.onBackPressed()) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        finalPageName = pref.getString("final_page_name", "");

        if (finalPageName.equals(MemoFilesUtils.getLastMemoName())) {
          mHandler.postDelayed(new ContentReloader(this), 200L);

          return;
        }
      }

      if (mContext instanceof Activity) {
        Activity activity = (Activity) mContext;
        Intent intent = activity.getIntent();
        String memoName = intent.getStringExtra("extra_memo_file_name");

        if (!new File(QuickMemoUtils.memosDir + memoName).exists()) {
          memoName = loadCurrentFileName();
        }

        if (memoName != null && !memoName.isEmpty()) {
          memosManager.loadPage(memoName);
          return;
        }
      }

      String fileName = loadCurrentFileName();

      if (fileName != null) {
        memosManager.loadPage(fileName);
      } else {
        currentPage = createNewPage();
        NoteContentLoader.loadNoteContent(editText, currentPage);
        savePage(true);
      }
    }
  }
}
