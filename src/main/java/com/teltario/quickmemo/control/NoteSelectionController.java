/*
 * Runs text selection and clipboard actions for a NoteEditText. It uses two handle views found in
 * the root view and two popups, a press popup (paste, select all) and a selection popup (copy,
 * cut, delete), each inflated once and then reused. The helper listeners in this package share its
 * package-private fields: the handle listeners forward touches to noteEditText and raise the drag
 * flags, and the popup listeners use currentPopupWindow, so showPopup must have run before they
 * fire. Copying writes the selected text and its TextRange spans as records to a copied_items file
 * in QuickMemoUtils.cropTempDir, and puts the plain text on the system clipboard under a note
 * label. Pasting checks that label and either inserts the plain clipboard text or rebuilds the
 * spans from the file.
 */
package com.teltario.quickmemo.control;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriteCallback;
import com.teltario.quickmemo.editable.io.RecordWriter;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.NoteHandWriteItem;
import com.teltario.quickmemo.editable.model.NoteTextStyleItem;
import com.teltario.quickmemo.editable.model.PenStrokeItem;
import com.teltario.quickmemo.editable.model.TextItem;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.editable.model.TextSegment;
import com.teltario.quickmemo.ui.NoteEditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/*==============================================================================
 * QuickMemo - Selection Controller
 *
 * Selection handles, copy/cut/paste popup and clipboard handling for NoteEditText.
 * =============================================================================
 */

public final class NoteSelectionController implements View.OnTouchListener {
    // Root container holding the selection handles
    private View mRootView = null;

    // Popup menu
    private PopupWindow pressPopupWindow, selectPopupWindow;
    /**
     * Whichever of the two popups showPopup chose last. It is null until the first call and is
     * read by the popup listeners.
     */
    PopupWindow currentPopupWindow;
    private View pressPopupView, selectPopupView, currentPopupView;
    private ImageView pressPopupArrow, selectPopupArrow, currentPopupArrow;

    // Selection handles
    ImageView leftSelectionHandle = null;
    /**
     * Both handles are looked up in mRootView by the constructor and read directly by the handle
     * touch listeners.
     */
    ImageView rightSelectionHandle = null;

    // Drag flags
    boolean leftHandleDragged = false, rightHandleDragged = false;

    // Reference to the NoteEditText we're controlling
    NoteEditText noteEditText;

    // Selection state
    private int mStart = 0, mEnd = 0;

    // Handle offsets
    private int handleHorizontalOffset = 0, handleVerticalOffset = 0;

    // Copied item model
    private TextSegment copiedItemsModel = null;

    // Toast for empty clipboard
    private Toast emptyClipboardToast = null;

    // Clipboard state
    private boolean useSystemClipboard = true;

    // Context
    private Context mContext;

    // Char used for object replacement in spannable strings
    private static final String objectReplacementChar = String.valueOf((char) 0xFFFC);

    // Popup Menu listener (which handles popup menu button clicks)
    private View.OnClickListener popupClickListener = new PopupMenuClickListener(this);

    // Intercept touch events on the popup menu (which is a PopupWindow)
    private View.OnTouchListener popupTouchListener = new PopupInterceptTouchListener(this);

    /*--------------------------------------------------------------------------
     * Constructor
     *--------------------------------------------------------------------------
     */
    public NoteSelectionController(Context context, View rootView, NoteEditText noteEditTextView) {
        // Remember member variables
        mContext = context;
        noteEditText = noteEditTextView;
        mRootView = rootView;

        // Load handle offsets
        handleHorizontalOffset = mContext.getResources().getInteger(R.integer.handle_horizontal_offset);
        // Read as plain integer resources, so they are used as pixel counts with no density
        // scaling; updateHandlePositions applies them.
        handleVerticalOffset =  mContext.getResources().getInteger(R.integer.handle_vertical_offset);

        // Setup selection handles
        leftSelectionHandle = mRootView.findViewById(R.id.editSelectionHandleLeft);
        rightSelectionHandle = mRootView.findViewById(R.id.editSelectionHandleRight);
        // Must follow the lookups, since it sets visibility on both handles; they start out
        // INVISIBLE.
        setHandlesVisible(false);

        // Set the listeners for the handles
        leftSelectionHandle.setOnTouchListener(new LeftHandleTouchListener(this));
        // Each listener keeps a reference to this controller and writes its own drag flag.
        rightSelectionHandle.setOnTouchListener(new RightHandleTouchListener(this));
    }

    /*--------------------------------------------------------------------------
     * Update Span Line Heights
     *  Updates the heights of the handwriting spans after clipboard paste
     *--------------------------------------------------------------------------
     */
    private void updateSpanLineHeights(Editable sb) {
        Paint paint;
        NoteHandWriteItem[] items;
        int len;

        // Covers every NoteHandWriteItem span in the whole text and resizes it for this note's
        // current text size, so pasted items fit the note they land in.
        items = sb.getSpans(0,sb.length(),NoteHandWriteItem.class);
        len = items.length;
        for (int i = 0; i < len; i++) {
            if (!(items[i] instanceof PenStrokeItem)) {
                // A fresh Paint with only the text size set, so the metrics come from the default
                // typeface. Handwriting items get 0.85 of the descent plus the edit text's line
                // height: descent 10 and line height 60 give (int) 68.5 = 68.
                paint = new Paint();
                paint.setTextSize(noteEditText.getNoteTextSize());
                android.graphics.Paint.FontMetricsInt f = paint.getFontMetricsInt();
                float height = noteEditText.getLineHeight();
                items[i].setItemHeight((int)(f.descent*0.85F + height));
            } else {
                // Pen strokes get 0.85 of the descent minus the ascent, which is negative: descent
                // 10 and ascent -40 give (int) 48.5 = 48.
                paint = new Paint();
                paint.setTextSize(noteEditText.getNoteTextSize());
                android.graphics.Paint.FontMetricsInt f = paint.getFontMetricsInt();
                items[i].setItemHeight((int)(f.descent*0.85F - f.ascent));
            }
        }
    }

    /*--------------------------------------------------------------------------
     * Set up popup buttons
     *--------------------------------------------------------------------------
     */
    private void setupPopupButtons(NoteEditText editText, boolean isSelection) {
        // Reads currentPopupView, so showPopup calls this only after choosing the current popup.
        // All buttons share popupClickListener, which tells them apart by view id.
        if (isSelection) {
            int btnIds[] = {
                R.id.note_popup_copy,
                R.id.note_popup_cut,
                R.id.note_popup_delete
            };

            for (int i=0; i < 3; i++) {
                View btn = currentPopupView.findViewById(btnIds[i]);
                btn.setOnClickListener(this.popupClickListener);
            }
        }
        else {
            Button btn = currentPopupView.findViewById(R.id.note_popup_paste);
            btn.setOnClickListener(this.popupClickListener);

            btn = currentPopupView.findViewById(R.id.note_popup_select);
            TextView divider = currentPopupView.findViewById(R.id.note_popup_division);

            // The select-all button and its divider appear only when the note has text; a null
            // editText also hides them.
            if (editText != null && editText.getText().length() > 0) {
                divider.setVisibility (View.VISIBLE);
                btn.setVisibility (View.VISIBLE);
                btn.setOnClickListener(this.popupClickListener);
            }
            else {
                divider.setVisibility (View.GONE);
                btn.setVisibility (View.GONE);
            }
        }
    }

    /*--------------------------------------------------------------------------
     * Dismiss Popup
     *--------------------------------------------------------------------------
     */
    final void dismissPopup() {
        // Does nothing before the first showPopup, or when the popup is already closed.
        if (currentPopupWindow != null && currentPopupWindow.isShowing()) {
            currentPopupWindow.dismiss();
        }
    }

    /*--------------------------------------------------------------------------
     * Load copied items from file
     *--------------------------------------------------------------------------
     */
    private void loadCopiedItems(File file) {
        // Rebuilds copiedItemsModel from the file written by copySelection. Each begin record
        // starts a fresh model, so the last block in the file wins. A file without a begin record
        // leaves no model, and on an exception the trace is printed and the model is dropped.
        copiedItemsModel = null;
        // Declared outside the try so the finally block can close the stream, even after one of
        // the early returns below.
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            BufferedInputStream bs = new BufferedInputStream(fs);
            RecordReader rr = new RecordReader(bs, Integer.MAX_VALUE);
            DataChunk datachunk = rr.read();
            ArrayList<TextRange> textRanges = null;
            boolean insideBlock = false;

            // Items are only accepted between the begin (50331648) and end (50397183) records
            for(; datachunk != null; datachunk = rr.read()) {
                switch (datachunk.getId()) {
                    // A begin record discards whatever model was built before it.
                    case 50331648:
                        insideBlock = true;
                        textRanges = new ArrayList<TextRange>();
                        copiedItemsModel = new TextSegment(textRanges,(short)0);
                        break;
                    // These records are ignored inside a block. Outside one they end the load,
                    // keeping any model already built.
                    case 50331664:
                        if (!insideBlock) {
                            return;
                        }
                        break;
                    // Applied whenever a model exists, even outside a block.
                    case 50331680: {
                        short paragraphStyle = datachunk.getShortValue();
                        if (copiedItemsModel != null) {
                            copiedItemsModel.setParagraphStyle(paragraphStyle);
                        }
                        break;
                    }
                    case 50331696:
                        if (!insideBlock) {
                            return;
                        }
                        break;
                    case 50397183:
                        insideBlock = false;
                        break;
                    // The text item goes to index 0 wherever it sits in the file, because
                    // pasteFromClipboard takes item 0 as the text. An item record outside a block
                    // stops reading at once.
                    case 50397184:
                        if (insideBlock) {
                            TextItem textItem = new TextItem();
                            textItem.readFrom(rr);
                            if (textRanges != null){
                                textRanges.add(0, textItem);
                                break;
                            }
                        }
                        return;
                    // Span items keep their file order after the text item.
                    case 50462720:
                        if (insideBlock) {
                            NoteHandWriteItem noteHandWriteItem = new NoteHandWriteItem();
                            noteHandWriteItem.readFrom(rr);
                            if (textRanges != null){
                                textRanges.add(noteHandWriteItem);
                                break;
                            }
                        }
                        return;
                    case 50528256:
                        if (insideBlock) {
                            PenStrokeItem penStrokeItem = new PenStrokeItem();
                            penStrokeItem.readFrom(rr);
                            if (textRanges != null){
                                textRanges.add(penStrokeItem);
                                break;
                            }
                        }
                        return;
                    case 50593792:
                        if (insideBlock) {
                            NoteTextStyleItem noteTextStyleItem = new NoteTextStyleItem();
                            noteTextStyleItem.readFrom(rr);
                            if (textRanges != null){
                                textRanges.add(noteTextStyleItem);
                                break;
                            }
                        }
                        return;
                    case 50659328:
                        if (insideBlock) {
                            NoteForegroundColorItem noteForegroundColorItem = new NoteForegroundColorItem();
                            noteForegroundColorItem.readFrom(rr);
                            if (textRanges != null){
                                textRanges.add(noteForegroundColorItem);
                                break;
                            }
                        }
                        return;
                    case 50724864:
                        if (!insideBlock) {
                            return;
                        }
                        break;
                    // Unknown ids are skipped, so records this loop does not handle do not stop
                    // the load.
                    default:
                        break;
                }
            }

            // Reached only when the reader returns null. Closing it also closes fs, which the
            // finally block then closes again.
            bs.close();
        } catch (Exception e1) {
            copiedItemsModel = null;
            e1.printStackTrace();
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /*--------------------------------------------------------------------------
     * Pause selection handlers
     *--------------------------------------------------------------------------
     */
    public static void onPause() {
    }

    /*--------------------------------------------------------------------------
     * Display the copy/paste popup
     *--------------------------------------------------------------------------
     */
    public final void showPopup(NoteEditText editText, int xOffset, int yOffset, boolean isSelection, int lowerNavBar, int statusBar) {
        // Check if selection popup is currently displayed; if so, then close it.
        if (currentPopupWindow != null && currentPopupWindow.isShowing()) {
            currentPopupWindow.dismiss();
        }

        // Initialize the popup views if needed
        if (isSelection && selectPopupWindow == null) {
            // Each popup is inflated and configured only on its first use, then reused.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            selectPopupView = inflater.inflate(R.layout.quickmemo_selection_popupmenu, null, false);

            // Set the selection popup arrow offset
            selectPopupArrow = selectPopupView.findViewById(R.id.arrow);

            // Create the popup
            selectPopupWindow = new PopupWindow(selectPopupView,
                     ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Not focusable (the constructor's last argument is false), but touchable and
            // outside-touchable, so a touch elsewhere reaches popupTouchListener as
            // ACTION_OUTSIDE. update applies these flags.
            selectPopupWindow.setTouchable(true);
            selectPopupWindow.setOutsideTouchable(true);
            selectPopupWindow.setTouchInterceptor(this.popupTouchListener);
            selectPopupWindow.update();
        }
        else if (!isSelection && pressPopupWindow == null) {
            // The press popup gets the same one-time setup with its own layout.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pressPopupView = inflater.inflate(R.layout.quickmemo_press_popupmenu, null, false);

            // Set the selection popup arrow offset
            pressPopupArrow = pressPopupView.findViewById(R.id.arrow);

            // Create the popup
            pressPopupWindow = new PopupWindow(pressPopupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            pressPopupWindow.setTouchable(true);
            pressPopupWindow.setOutsideTouchable(true);
            pressPopupWindow.setTouchInterceptor(this.popupTouchListener);
            pressPopupWindow.update();
        }

        // The three current fields are switched together, so the listeners always see a matching
        // window, view and arrow.
        currentPopupWindow = (isSelection) ? selectPopupWindow : pressPopupWindow;
        currentPopupView = (isSelection) ? selectPopupView : pressPopupView;
        currentPopupArrow = (isSelection) ? selectPopupArrow : pressPopupArrow;

        // Setup the popup buttons
        setupPopupButtons(editText, isSelection);

        // Display the popup window over the selection
        currentPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        try {
            // Puts the popup's bottom at yOffset by subtracting its measured height. When either
            // bar value is nonzero the position changes. With lowerNavBar 1800 and statusBar 60,
            // y1 = 500 (at or below lowerNavBar) gives 1800. y1 = 1900 gives 60, and a y1 above
            // lowerNavBar but below statusBar is kept as it is.
            int y1 = yOffset - currentPopupView.getMeasuredHeight();
            int popupY;

            if (lowerNavBar != 0 || statusBar != 0) {
                popupY = lowerNavBar;
                int y2 = Math.min(lowerNavBar, y1);
                if (y2 != y1) {
                    popupY = (Math.max(y1, statusBar) == y1) ? statusBar : y1;
                }
            } else {
                popupY = y1;
            }
            // With no gravity, x and y are taken as window coordinates. An exception here is
            // swallowed, and the listener below is still attached.
            currentPopupWindow.showAtLocation(editText, Gravity.NO_GRAVITY, xOffset, popupY);
        } catch(Exception e) {}

        // Set again on every call. Any touch that reaches the content view itself closes the popup
        // through PopupDismissTouchListener.
        currentPopupWindow.getContentView().setOnTouchListener(new PopupDismissTouchListener(this));
    }

    /*--------------------------------------------------------------------------
     * Hide the left selection handle
     *--------------------------------------------------------------------------
     */
    public final void hideLeftHandle() {
        leftSelectionHandle.setVisibility(View.INVISIBLE);
    }

    /*--------------------------------------------------------------------------
     * Hide the right selection handle
     *--------------------------------------------------------------------------
     */
    public final void hideRightHandle() {
        rightSelectionHandle.setVisibility(View.INVISIBLE);
    }

    /*--------------------------------------------------------------------------
     * Get the Y coordinate of the left selection handle
     *--------------------------------------------------------------------------
     */
    public final float getLeftHandleY() {
        return leftSelectionHandle.getY();
    }

    /*--------------------------------------------------------------------------
     * Get the Y coordinate of the right selection handle
     *--------------------------------------------------------------------------
     */
    public final float getRightHandleY() {
        return rightSelectionHandle.getY();
    }

    /*--------------------------------------------------------------------------
     * Is the left handle being dragged?
     *--------------------------------------------------------------------------
     */
    public final boolean isLeftHandleDragged() {
        return leftHandleDragged;
    }

    /*--------------------------------------------------------------------------
     * Is the right handle being dragged?
     *--------------------------------------------------------------------------
     */
    public final boolean isRightHandleDragged() {
        return rightHandleDragged;
    }

    /*--------------------------------------------------------------------------
     * Is the left handle visible?
     *--------------------------------------------------------------------------
     */
    public final boolean isLeftHandleVisible() {
        return leftSelectionHandle.getVisibility() == View.VISIBLE;
    }

    /*--------------------------------------------------------------------------
     * Is the right handle visible?
     *--------------------------------------------------------------------------
     */
    public final boolean isRightHandleVisible() {
        return rightSelectionHandle.getVisibility() == View.VISIBLE;
    }

    /*--------------------------------------------------------------------------
     * Get popup menu height
     *--------------------------------------------------------------------------
     */
    public final float getPopupMenuHeight() {
        // An integer resource returned as a float. The two width offsets below are dimensions,
        // which come back already converted to pixels.
        return mContext.getResources().getInteger(R.integer.popup_menu_height);
    }

    /*--------------------------------------------------------------------------
     * Get press popup width offset
     *--------------------------------------------------------------------------
     */
    public final float getPressPopupWidthOffset() {
        return mContext.getResources().getDimension(R.dimen.press_popup_menu_width_offset);
    }

    /*--------------------------------------------------------------------------
     * Get select popup width offset
     *--------------------------------------------------------------------------
     */
    public final float getSelectPopupWidthOffset() {
        return mContext.getResources().getDimension(R.dimen.select_popup_menu_width_offset);
    }

    /*--------------------------------------------------------------------------
     * Copy the current selection
     *--------------------------------------------------------------------------
     */
    public final void copySelection() {
        // min and max give a selection dragged backwards the same range.
        int start = Math.min(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd());
        int end = Math.max(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd());
        // Recorded on every call, even when the range then fails the bounds check below.
        mStart = start;
        mEnd = end;

        // Stays empty when the bounds check fails. Then nothing is written, the clipboard is
        // untouched and the handles stay as they are.
        TextRange[] range = new TextRange[0];
        if (noteEditText != null && start >= 0 && end <= noteEditText.getText().length()) {
            if(noteEditText != null) {
                Editable spans = (Editable) noteEditText.getText().subSequence(start, end);
                if (spans != null) {
                    TextItem textItem = new TextItem(spans.toString());
                    // Each span's start and end are reset to its place within the slice: a span
                    // over 12..20 in a selection of 10..25 stores 2..10. pasteFromClipboard later
                    // uses these as builder offsets. The text item fills index 0 and the spans
                    // follow it.
                    TextRange[] markers = spans.getSpans(0, spans.length(), TextRange.class);
                    range = new TextRange[markers.length + 1];
                    range[0] = textItem;

                    for (int i = 0; i < markers.length; i++) {
                        int spanStart = spans.getSpanStart(markers[i]);
                        int spanEnd = spans.getSpanEnd(markers[i]);
                        markers[i].setStart(spanStart);
                        markers[i].setEnd(spanEnd);
                        range[i + 1] = markers[i];
                    }
                }
            }
        }

        if (range != null && range.length > 0) {
            // Copy to temp file
            FileOutputStream fos = null;
            BufferedOutputStream buffOStream = null;
            boolean saved = false;
            try {
                // The mkdirs result is not checked; a failed write is caught below and leaves
                // saved false.
                File tempDir = new File(QuickMemoUtils.cropTempDir);
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                String fName = "copied_items";
                if (fName == "") {
                    return;
                }
                File file = new File(QuickMemoUtils.cropTempDir, fName);
                // false truncates the file, so it holds only the latest copy.
                fos = new FileOutputStream(file, false);
                buffOStream = new BufferedOutputStream(fos);

                RecordWriter recordWriter = new RecordWriter(buffOStream);
                // Begin and end records with no payload frame the items; loadCopiedItems accepts
                // items only between them.
                recordWriter.writeByteArray(50331648, (byte[]) null, 0, 0);

                // Ranges that do not implement RecordWriteCallback are left out of the file.
                for(TextRange theRange : range){
                    if (theRange instanceof RecordWriteCallback) {
                          ((RecordWriteCallback)theRange).writeTo(recordWriter);
                          continue;
                    }
                }

                recordWriter.writeByteArray(50397183, (byte[]) null, 0, 0);

                // Closing flushes the buffer, so saved turns true only once every record has been
                // written and flushed.
                buffOStream.close();
                saved = true;
            } catch(Exception e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Copy to clipboard
            String copiedText = noteEditText.getText().subSequence(start, end).toString();
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

            // An empty or whitespace-only selection leaves the clipboard as it was, though the
            // file has already been written. Object replacement characters survive trim, so a
            // selection made only of them puts an empty clip on the clipboard.
            if (copiedText.trim().length() > 0) {
                copiedText = copiedText.replace(objectReplacementChar, ""); // Strip out object replacement characters
                // This label marks the clip as coming from a note, and only once its items file is
                // saved. pasteFromClipboard then rebuilds the spans from the file instead of using
                // this text.
                clipboard.setPrimaryClip(ClipData.newPlainText(saved ? "QuickMemo_Note" : null, new SpannableString(copiedText)));
            }

            // Reset the handles
            setHandlesVisible(false);
            // Collapses the selection to its start, which is why cutSelection saves the range
            // before calling this method.
            resetCursor();
        }
    }

    /*--------------------------------------------------------------------------
     * Paste text from clipboard
     *--------------------------------------------------------------------------
     */
    public final void pasteFromClipboard() {
        // Grab a handle to the clipboard service
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence clip = null;
        boolean canPaste = false;

        // useSystemClipboard is decided afresh on each paste: only a clip with text and the note
        // label selects the file path. No clip, no description or a null label selects plain text.
        useSystemClipboard = true;
        if (clipboard.hasPrimaryClip()) {
            // Only the first clip item's text is used; a clip item with no text leaves canPaste
            // false.
            clip = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (clip != null) {
                canPaste = true;
            }

            // Use the saved note items only if the clip was copied from a note
            if (canPaste) {
                ClipDescription description = clipboard.getPrimaryClipDescription();
                String labelText = null;

                if (description != null) {
                    CharSequence label = description.getLabel();
                    if (label != null) {
                        labelText = label.toString();
                        if (labelText.equals("QuickMemo_Note")) {
                            useSystemClipboard = false;
                        } else {
                            useSystemClipboard = true;
                        }
                    } else {
                        useSystemClipboard = true;
                    }
                }
            }
        }

        if (useSystemClipboard) {
            if (canPaste) {
                // Inserted at the selection start without removing the selected text. The file
                // path below replaces the selection instead.
                noteEditText.getText().insert(noteEditText.getSelectionStart(), clip);
            } else {
                // The toast is made once and reused; it shows from the top, offset by half the
                // edit text's measured height.
                if (emptyClipboardToast == null) {
                    // Create a toast to inform the user that the clipboard is empty
                    emptyClipboardToast = Toast.makeText(mContext, R.string.clipboard_empty, Toast.LENGTH_SHORT);
                    emptyClipboardToast.setGravity(Gravity.TOP, 0, (noteEditText.getMeasuredHeight() / 2));
                }
                emptyClipboardToast.show();
            }
        } else {
            // Without the file there is nothing to rebuild. The flag is cleared but the cursor is
            // left as it is.
            File file = new File(QuickMemoUtils.cropTempDir, "copied_items");
            if (!file.exists()) {
                QuickMemoUtils.pasteInProgress = false;
                return;
            }

            loadCopiedItems(file);
            // Item 0 supplies the text. Every later item is set as a span at its stored relative
            // position in the new builder. A file that gave no model pastes nothing.
            ArrayList<TextRange> copiedItems = copiedItemsModel != null ? copiedItemsModel.getItems() : new ArrayList<TextRange>();

            if (copiedItems.size() > 0) {
                // Relies on loadCopiedItems having placed the TextItem first.
                String text = copiedItems.get(0).getText();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

                // Add other items
                for (int i = 1; i < copiedItems.size(); i++) {
                    spannableStringBuilder.setSpan(copiedItems.get(i),
                            copiedItems.get(i).getStart(), copiedItems.get(i).getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // A pasted pen stroke is replaced by a new PenStrokeItem built from it,
                    // recoloured with the note's current foreground colour and set over the same
                    // range.
                    if (copiedItems.get(i) instanceof PenStrokeItem) {
                        int color = noteEditText.getForegroundColor();
                        int start = copiedItems.get(i).getStart();
                        int end = copiedItems.get(i).getEnd();
                        PenStrokeItem penStrokeItem = new PenStrokeItem((PenStrokeItem)copiedItems.get(i), true);
                        penStrokeItem.setColor(color);
                        spannableStringBuilder.removeSpan(copiedItems.get(i));
                        spannableStringBuilder.setSpan(penStrokeItem, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Sizes the handwriting spans for this note's text size before they enter the
                // note.
                updateSpanLineHeights(spannableStringBuilder);
                Editable editable = noteEditText.getText();
                int start = Math.min(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd());
                int end = Math.max(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd());
                // A negative selection offset (no cursor) is clamped to offset 0.
                if (start < 0) start = 0;
                if (end < 0) end = 0;
                // Called both before and after the edit, so the layout is marked as changed around
                // it.
                noteEditText.markLayoutChanged(true);
                if (start != end) {
                    editable.replace(start, end, spannableStringBuilder);
                } else {
                    editable.insert(start, spannableStringBuilder);
                }
                noteEditText.markLayoutChanged(true);
            }
        }

        // Hide the cursor & reset the flag
        resetCursor();
        // PopupMenuClickListener raises this flag before calling; it is cleared here and on the
        // missing-file return.
        QuickMemoUtils.pasteInProgress = false;
    }

    /*--------------------------------------------------------------------------
     * Cut the current selection
     *--------------------------------------------------------------------------
     */
    public final void cutSelection() {
        // Saved before copySelection, because a successful copy collapses the selection; the
        // replace below would then remove nothing.
        int selectionStart = Math.min(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd());
        int selectionEnd = Math.max(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd());

        // Copy the selection to the clipboard
        copySelection();

        // Delete the text
        noteEditText.getText().replace(selectionStart, selectionEnd, "");
    }

    /*--------------------------------------------------------------------------
     * Delete the current selection
     *--------------------------------------------------------------------------
     */
    public final void deleteSelection() {
        // Removes the min..max range without touching the clipboard, then collapses the cursor.
        noteEditText.getText().delete(Math.min(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd()),
                Math.max(noteEditText.getSelectionStart(), noteEditText.getSelectionEnd()));

        // Remove cursor
        resetCursor();
    }

    /*--------------------------------------------------------------------------
     * Select all text in the note
     *--------------------------------------------------------------------------
     */
    public final void selectAll() {
        // The end is the length of getTrimmedText, so the selection can stop short of getText's
        // full length; the view then scrolls back to offset 0.
        int length = noteEditText.getTrimmedText().length();
        noteEditText.setSelection(0, length);
        noteEditText.scrollToOffset(0, true, noteEditText.getPaddingTop(), noteEditText.getHeight());
    }

    /*--------------------------------------------------------------------------
     * Hide selection handles
     *--------------------------------------------------------------------------
     */
    public final void resetCursor() {
        // Hides both handles and collapses any range to its start offset.
        setHandlesVisible(false);
        noteEditText.setSelection(noteEditText.getSelectionStart());
    }

    /*--------------------------------------------------------------------------
     * Update handle positions
     *--------------------------------------------------------------------------
     */
    public final void updateHandlePositions(int startX, int startY, int endX, int endY) {
        // Equal points mean there is no range; then neither handle moves or changes visibility.
        if (startX != endX || startY != endY) {
            int leftWidth = leftSelectionHandle.getWidth();
            setHandlesVisible(true);
            // The left handle sits just left of startX and the right handle just right of endX,
            // each shifted by the horizontal offset and raised by the vertical one. With startX
            // 300, a handle width of 40 and an offset of 10, the left handle's x is 270.
            leftSelectionHandle.setX((float)(startX - leftWidth) + handleHorizontalOffset);
            leftSelectionHandle.setY(startY - handleVerticalOffset);
            rightSelectionHandle.setX((float)endX - handleHorizontalOffset);
            Log.d("NoteEditText", "endX: " + endX);
            rightSelectionHandle.setY(endY - handleVerticalOffset);
            // Any reposition ends the drag state of both handles.
            leftHandleDragged = false;
            rightHandleDragged = false;
        }
    }

    /*--------------------------------------------------------------------------
     * Clear left handle dragged flag
     *--------------------------------------------------------------------------
     */
    public final void clearLeftHandleDragged(boolean leftHandleDragged) {
        // The argument is not read; the flag is always cleared.
        this.leftHandleDragged = false;
    }

    /*--------------------------------------------------------------------------
     * Clear right handle dragged flag
     *--------------------------------------------------------------------------
     */
    public final void clearRightHandleDragged(boolean rightHandleDragged) {
        // The argument is not read here either.
        this.rightHandleDragged = false;
    }

    /*--------------------------------------------------------------------------
     * Set handles visible / invisible
     *--------------------------------------------------------------------------
     */
    public final void setHandlesVisible(boolean visibility) {
        if (visibility) {
            leftSelectionHandle.setVisibility(View.VISIBLE);
            rightSelectionHandle.setVisibility(View.VISIBLE);
            // bringToFront draws the handles over their siblings. Hiding uses INVISIBLE, so the
            // handles keep their layout space.
            leftSelectionHandle.bringToFront();
            rightSelectionHandle.bringToFront();
        } else {
            leftSelectionHandle.setVisibility(View.INVISIBLE);
            rightSelectionHandle.setVisibility(View.INVISIBLE);
        }
    }

    /*--------------------------------------------------------------------------
     * Resume selection handlers
     *--------------------------------------------------------------------------
     */
    public final void onResume() {
        // Reset cursor
        resetCursor();

        // Dismiss popup
        dismissPopup();
    }

    /*--------------------------------------------------------------------------
     * Touch events are not consumed here.
     *--------------------------------------------------------------------------
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Always false, so every event passes on to other handlers.
        return false;
    }
}
