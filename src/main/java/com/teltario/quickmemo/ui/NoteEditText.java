/*
 * Extends the platform EditText into a note editor that draws a grid or ruled-line background,
 * runs its own touch state machine for caret placement, long-press selection, handle dragging and
 * scrolling, and filters keys before the input method sees them. bindEditParams must run before
 * the view measures or draws, because onMeasure and onDraw read editParams without a check.
 * setSelectionController must run before touches arrive, because dispatchTouchEvent calls the
 * controller directly. Text given before the first layout is held in pendingText and applied by
 * onMeasure once a Layout exists. The overridden setSelection methods clamp offsets and pass each
 * non-empty range to the selection controller so its handles follow the text, while setText
 * rewraps the span watchers placed on the new buffer.
 */
package com.teltario.quickmemo.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.SpanWatcher;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.listeners.WeakListenerRegistry;
import com.teltario.quickmemo.control.NoteSelectionController;
import com.teltario.quickmemo.editable.model.DrawableSpan;
import com.teltario.quickmemo.editable.model.SelectionWatcherWrapper;
import com.teltario.quickmemo.editable.model.UndoManager;
import com.teltario.quickmemo.editable.model.WatcherMarker;
import com.teltario.quickmemo.editable.model.WatcherProxy;
import com.teltario.quickmemo.inputpanel.IInputManager;
import com.teltario.quickmemo.inputpanel.InputMode;
import com.teltario.quickmemo.ui.params.ExitListener;
import com.teltario.quickmemo.ui.params.IEditParams;
import com.teltario.quickmemo.ui.params.IEditParams.BackgroundType;

import java.lang.ref.WeakReference;

/**
 * Gesture state lives in the fields below: longPressed, dragged, clicked, dragX and dragY are set
 * during ACTION_MOVE and reset at the end of ACTION_UP, while moved is cleared on ACTION_DOWN.
 */
public class NoteEditText extends EditText{

    /**
     * Passed to the input method inside the private IME options string built in initView.
     */
    private static final String placeholderText = "\uFFFC"; //This is the object replacement character

    /**
     * Read once when the class loads; dispatchTouchEvent compares the time since ACTION_DOWN with
     * it to tell a tap from a long press.
     */
    private static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * Static, so one value is shared by every instance; it holds the vertical distance from the
     * down point to the latest move point, positive when the finger moves up, and drives the
     * scroll step in ACTION_MOVE.
     */
    private static double deltaY = 0.0;

    /**
     * Scaled touch slop in pixels, filled by initView; a move counts as a drag once either
     * accumulated distance reaches it.
     */
    private double touchSlop = 0;

    InputMode inputPanel;

    //selection variables
    NoteSelectionController selectionController;

    //spans
    boolean spansPending = false;

    /**
     * While true, onKeyPreIme runs its handling for every key code; when false, the listed
     * text-entry keys skip that handling and onKeyPreIme reports them as handled.
     */
    private boolean passThroughKeys = true;

    /**
     * Text offset under the finger at ACTION_DOWN, or -1; ACTION_UP and ACTION_MOVE only build a
     * selection from it when it is not -1 and lies within the text.
     */
    private int downOffset = -1;

    boolean selectionRestored = false;

    /**
     * Text size in pixels copied from the edit params and applied with COMPLEX_UNIT_PX in
     * bindEditParams.
     */
    protected float textSize = 0f;

    /**
     * Page length in lines from the edit params; ACTION_MOVE uses it with linesPerPage to cap the
     * scroll position.
     */
    protected int maxLines = 0;

    //GUIParams
    protected boolean paramsBound = false;

    /**
     * Measured width and height, stored by onMeasure once layoutDone is set; the grid background
     * spans this area.
     */
    protected int mWidth = 0;

    protected int mHeight = 0;

    /**
     * Measured width minus left and right padding, updated in onMeasure.
     */
    protected int contentWidth = 0;

    /**
     * Height of the text area: content lines times line height in auto-height mode, otherwise line
     * height times the maximum line count; onDraw stops drawing ruled lines below it.
     */
    protected int mContentHeight = 0;

    protected int selectedLine = -1;

    private boolean layoutPending = false;

    /**
     * Set by bindEditParams; onDraw, onMeasure and getForegroundColor read it without a null
     * check, so binding must come first.
     */
    protected IEditParams editParams = null;

    /**
     * Undo model; restoreSpans replays it onto the text and onMeasure clears it once pending text
     * has been applied.
     */
    final UndoManager textModel = new UndoManager();

    /**
     * Bounds of the first line, refreshed by updateLineMetrics; onDraw takes the ruled lines' left
     * and right ends from it and getContentRect takes its width.
     */
    private Rect lineRect = new Rect();

    /**
     * Baseline of the first line as returned by getLineBounds, the y at which onDraw starts the
     * ruled lines.
     */
    private int lineTop = -1;
    /** Used by {@link #onDraw} */
    private Paint linePaint = null;
    /**
     * Set true while onMeasure applies pending text, or through setInternalTextUpdate.
     */
    protected boolean updatingText = false;
    boolean needsRelayout = true;
    int mPaddingTop = 0;
    int mPaddingBottom = 0;
    boolean layoutDone = false;

    /**
     * Text handed to setTextContent before the first layout; onMeasure applies it once getLayout
     * is non-null and then clears it.
     */
    private Editable pendingText = null;

    /**
     * Caret offset that onMeasure restores after pending text is applied, only when it is inside
     * the text; reset to 0 afterwards.
     */
    private int pendingSelection = 0;

    private float lineSpacingAdd = 0;

    /**
     * First connection made by onCreateInputConnection, returned again on every later call.
     */
    private InputConnection mInputConnection = null;

    /**
     * Height of one text line, refreshed by updateLineMetrics; onDraw draws no background while it
     * is 0 and steps between ruled lines by it.
     */
    private int lineHeight = 0;
    /**
     * Exposed through isRelayoutPending and setRelayoutPending; onMeasure clears it after applying
     * pending text.
     */
    protected boolean relayoutPending = false;
    protected short pointerId = -1;

    private boolean touchActive = false;
    /** The current spacing between lines */
    protected float lineSpacing = 1.2f;
    private boolean firstDraw = true;
    /**
     * Set when the finger stays within touch slop past the long-press timeout, or when ACTION_UP
     * arrives after the timeout; it switches ACTION_MOVE and ACTION_UP into selection handling.
     */
    private boolean longPressed = false;
    /**
     * True when a gesture begins while the controller reports a handle being dragged.
     */
    private boolean draggingSelection = false;
    private boolean moved = false;
    /**
     * True when a gesture begins while handles are visible but none is dragged; a release without
     * movement then clears the selection.
     */
    private boolean draggingHandle = false;
    /**
     * Set once the accumulated movement reaches touch slop in either axis before a long press was
     * detected.
     */
    private boolean dragged = false;
    /**
     * Set on a release before the long-press timeout with no long press or drag, and cleared at
     * the end of the same ACTION_UP.
     */
    private boolean clicked = false;
    /**
     * Reference point for the move deltas; while a handle is dragged it moves to each new touch
     * point.
     */
    private int downX = 0;
    private int downY = 0;
    private int unusedOffset = -1;
    /**
     * Last range passed to updateSelectionRegion, in ascending order; handle drags keep the
     * opposite end fixed at these values.
     */
    private int selStart = -1;
    private int selEnd = -1;
    /**
     * Screen position of this view, refreshed on every accepted touch event and added to the popup
     * coordinates in scrollToOffset.
     */
    private int[] mLocation = new int[2];
    /**
     * Popup width offset for the left handle, taken from the controller's select popup;
     * handleOffsetY holds the press popup offset used for the other case.
     */
    private int handleOffsetX = 0;
    private int handleOffsetY = 0;
    /**
     * Popup menu height, refreshed on each touch; scrollToOffset subtracts it from the popup's y
     * so the popup sits higher by its own height.
     */
    private int scrollOffset = 0;
    /**
     * Sums, over each ACTION_MOVE, of the distance from the down point to the current point; with
     * down at y 100 and moves to 95 then 90, dragY becomes 5 + 10 = 15.
     */
    private int dragX = 0;
    private int dragY = 0;
    /**
     * Lower end of the last selection made by dragging; ACTION_UP reopens the popup there when
     * handles stay visible.
     */
    private int lastSelectStart = 0;
    /**
     * Lines shown on screen, from the edit params; scrolling only happens when the text has more
     * lines than this, and it divides the view height into scroll steps.
     */
    private int linesPerPage = 0;
    /**
     * Extra scroll range in pixels granted on large screens in landscape.
     */
    private int bottomPadding = 25;
    /**
     * Registry shared with other views; bindEditParams adds spanObserver to it and release removes
     * it.
     */
    private WeakListenerRegistry<EditorStyleListener> observers = null;
    private EditorStyleApplier spanObserver = null;
    /**
     * Set by release and cleared again by bindEditParams.
     */
    private boolean mDestroyed = false;
    /**
     * Tracks whether a Ctrl key is held, from the down and up events seen in onKeyPreIme.
     */
    private boolean ctrlPressed = false;
    /**
     * Set when setSelection runs while no selection existed; onSelectionChanged clears it.
     */
    private boolean selectionDirty = false;
    private boolean firstLayout = true;
    /**
     * Set by enableAutoHeight; makes onMeasure size the view to the text instead of the fixed
     * page.
     */
    private boolean autoHeight = false;
    /** Used to trigger recomputing the height when auto-height is enabled */
    private boolean heightPending = false;
    int replacedEnd = 0;
    int changeEnd = 0;

    /**
     * Held weakly, so the listener can be collected while this view still exists.
     */
    WeakReference <PageFullListener> editorListener;


    /**
     * Called when Back is released after a tracked press in onKeyPreIme.
     */
    private ExitListener exitHandler;

    /**
     * Receives the input connection each time the view gains focus with an input panel set;
     * release clears it.
     */
    private InputConnectionListener inputConnectionCallback;

    /**
     * Both constructors end in initView, so touch slop and IME options are set however the view is
     * created.
     */
    public NoteEditText(Context context) {
        super(context);
        this.initView();
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * Publishes the touch slop to QuickMemoUtils as a static value, passes the placeholder
     * character in the private IME options, adds sentence capitalisation and auto-links web URLs.
     */
    private void initView() {
        // Getting the user visible touch slop
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        QuickMemoUtils.touchSlop = touchSlop;

        setPrivateImeOptions("com.teltario.splittext=" + placeholderText);
        // OR-ing keeps any input type flags already set by XML attributes or the superclass.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setAutoLinkMask(Linkify.WEB_URLS);
    }

    /** Shows the selection handles when text is selected, hides them otherwise
     * @return true if a selection exists
     */
    private boolean updateSelectionState() {
            // Equal ends mean a bare caret, which includes the -1/-1 state when the view has no
            // selection.
            if (getSelectionStart() == getSelectionEnd()) {
                selectionController.setHandlesVisible(false);
                return false;
            } else {
                selectionController.setHandlesVisible(true);
            }

            return true;
    }

    /** Updates the height for a single line of text */
    private void updateLineMetrics() {
        lineHeight = getLineHeight();

        lineTop = getLineBounds(0, lineRect);
    }

    /**
     * Returns the y, in view coordinates, of the bottom of the line holding offset: baseline plus
     * descent minus vertical scroll; baseline 120, descent 8 and scroll 50 give 78, where the
     * selection handles hang.
     */
    private int getLineBottom(int offset) {

        final int line = getLayout().getLineForOffset(offset);

        final int baseLine = getLineBounds(line, null);

        int lineBottom = baseLine
                + getLayout().getLineDescent(line)
                - this.getScrollY();

        return lineBottom;
    }

    /**
     * Returns the x of offset in layout coordinates, or -1 without a layout; left-to-right views
     * use the primary position, others the secondary one, which can differ where text directions
     * mix.
     */
    private int getHorizontalPosition(int offset) {
        Layout layout = getLayout();
        if (layout == null)
            return -1;

        if (NoteEditText.this
                .getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            return (int) layout.getPrimaryHorizontal(offset);
        else
            return (int) layout.getSecondaryHorizontal(offset);

    }

    /** Updates and positions the selection handlers
     * @param startOffset The character offset of the selection start
     * @param endOffset The character offset of the selection end
     */
    private void updateSelectionRegion(int startOffset, int endOffset) {
        // Handles are only shown here, not hidden; hiding is left to updateSelectionState and the
        // touch code.
        if (startOffset != endOffset)
            selectionController.setHandlesVisible(true);
        selStart = startOffset;
        selEnd = endOffset;

        // Layout x becomes view x by removing horizontal scroll and adding left padding; layout x
        // 200, scroll 0 and padding 16 give 216. The y values come from getLineBottom, which
        // already removes vertical scroll.
        int startLeftHandleX = getHorizontalPosition(startOffset)
                - this.getScrollX() + this.getPaddingLeft();

        int endLeftHandleX = getHorizontalPosition(endOffset)
                - this.getScrollX() + this.getPaddingLeft();

        final int startLeftHandleY = getLineBottom(startOffset);

        final int endLeftHandleY = getLineBottom(endOffset);

        this.selectionController.updateHandlePositions(startLeftHandleX, startLeftHandleY, endLeftHandleX, endLeftHandleY);
    }

    /** Dispatches a click to the clickable span under the touch point */
    private void handleClickSpans(MotionEvent event) {
        // Touch coordinates are moved into layout space by removing padding and adding scroll, the
        // reverse of updateSelectionRegion.
        final int[] coords = new int[] { (int) event.getX(),
                (int) event.getY() };

        coords[0] -= this.getPaddingLeft();
        coords[1] -= this.getPaddingTop();

        coords[0] += this.getScrollX();
        coords[1] += this.getScrollY();

        final Layout layout = this.getLayout();

        final Editable buffer = getEditableText();

        // With no layout or an empty buffer there is nothing that could be hit.
        if (layout == null || buffer.length() <= 0)
            return;

        final int line = layout.getLineForVertical(coords[1]);
        final int off = layout.getOffsetForHorizontal(line, coords[0]);

        // Only spans on the touched line are checked, and a span fires only when the offset lies
        // strictly inside it, so a touch resolving to its first offset does not fire it; the first
        // match wins.
        final ClickableSpan[] spans = getEditableText().getSpans(
                layout.getLineStart(line), layout.getLineEnd(line),
                ClickableSpan.class);

        for (ClickableSpan span : spans) {
            final int start = buffer.getSpanStart(span);
            final int end = buffer.getSpanEnd(span);
            if (off > start && off < end) {
                span.onClick(this);
                return;
            }
        }
    }

    /** Shows the selection popup next to the given text offset
     * @param offset The text offset
     * @param isLeftHandle Tells if the popup belongs to the left handle
     */
    public final void scrollToOffset(int offset, boolean isLeftHandle,
                                     int paddingTop, int height) {
        // Retrieve the line index
        final int line = getLayout().getLineForOffset(offset);

        // lineBounds only receives the line bounds; the position uses the returned baseline.
        final Rect lineBounds = new Rect();

        // Baseline plus the negative ascent is the top of the line, so baseline 120 with ascent
        // -30 anchors the popup at 90 before scrolling.
        final int baseLine = getLayout().getLineAscent(line)
                + this.getLineBounds(line, lineBounds);

        int lineBottom = baseLine - this.getScrollY();

        int horizontalLoc = getHorizontalPosition(offset) - this.getScrollX()
                + this.getPaddingLeft();

        // The left handle uses the select-popup offset, the other case the press-popup offset.
        final int handleLeftOffset = isLeftHandle ? handleOffsetX
                : handleOffsetY;

        // View x plus the view's screen x minus the handle offset, and line top plus screen y
        // minus the popup menu height, give screen coordinates; mLocation is refreshed only on
        // touch events, so these use where the view was at the last touch.
        selectionController.showPopup(NoteEditText.this,
                horizontalLoc + mLocation[0] - handleLeftOffset,
                mLocation[1] + lineBottom - scrollOffset, isLeftHandle, paddingTop, height);
    }

    public final void setInputPanel(InputMode inputPanel) {
        this.inputPanel = inputPanel;
    }

    public final void setEditorListener (PageFullListener listener)
    {
        this.editorListener = new WeakReference <> (listener);
    }

    public final void setInputConnectionCallback(
            InputConnectionListener inputConnectionCallback) {
        this.inputConnectionCallback = inputConnectionCallback;
    }

    public final void bindEditParams(IEditParams editParams,
                                     WeakListenerRegistry<EditorStyleListener> observers) {
        // A fresh style applier is registered with the shared registry; release removes this same
        // instance.
        this.spanObserver = new EditorStyleApplier(this);
        this.observers = observers;
        this.observers.addListener(this.spanObserver);
        this.editParams = editParams;
        this.paramsBound = true;
        this.lineSpacing = editParams.getLineSpacing();
        this.setMaxLines(editParams.getMaxLines());
        this.setBackgroundColor(this.editParams.getBackgroundColor());
        this.textSize = editParams.getTextSize();
        this.textSize = this.editParams.getTextSize();
        maxLines = this.editParams.getMaxLines();
        // setLines fixes the height to exactly maxLines lines, where setMaxLines alone only caps
        // it.
        this.setLines(maxLines);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Adds nothing and multiplies each line's height by lineSpacing.
        setLineSpacing(0, lineSpacing);
        // Clearing layoutDone makes the next onMeasure with a layout run the pending-text step
        // again.
        layoutDone = false;
        linesPerPage = this.editParams.getDisplayLinesOnScreen();
        this.addTextChangedListener (new PageTextWatcher (this));
        mDestroyed = false;
    }

    public final void setExitHandler(ExitListener exitHandler) {
        this.exitHandler = exitHandler;
    }

    /**
     * Before the first layout the text is only stored for onMeasure; after it, empty text with a
     * hint shows the hint itself as text in hint colour. A SelectionEndRunnable is posted in both
     * cases, so it runs on a later pass of the current thread's message loop.
     */
    public final void setTextContent(Editable text) {
        if (layoutDone) {
            if (text.length() == 0 && getHint() != null
                    && getHint().length() > 0) {
                setText(getHint());
                setTextColor(getHintTextColors());
            } else {
                setText(text);
            }
        } else {
            pendingText = text;
        }
        (new Handler()).post(new SelectionEndRunnable(this));
    }

    public final boolean isRelayoutPending() {
        return relayoutPending;
    }

    /** Returns the text size taken from the edit params */
    public final float getNoteTextSize() {
        return textSize;
    }

    /** The text size in whole pixels, as the handwriting and loading code measure with it */
    public final int getFontScale() {
        // The cast truncates, so 18.9 px becomes 18.
        return (int) getNoteTextSize();
    }

    /** Opened to PageTextWatcher, which compares the text height with the page height */
    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public final Paint getLinePaint() {
        // Creates one anti-aliased grey one-pixel paint on first use and reuses it; onDraw's LINE
        // branch calls this for that side effect.
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(0xFFBEBEBE);
            linePaint.setStrokeWidth(1);
        }
        return linePaint;
    }

    final void restoreSpans() {
        // Replays the undo model onto the current text, then moves the caret to the model's cursor
        // position unless it is -1; spansPending is raised first and not cleared here.
        spansPending = true;
        textModel.undo(getText());
        if (textModel.getCursorPosition() != -1) {
            setSelection(textModel.getCursorPosition());
        }
    }

    /** Returns the text without trailing line breaks and spaces */
    public final String getTrimmedText() {
        String originalTex = new String(getText().toString());
        int last = originalTex.length()-1;

        // Scans back from the last character past newlines and spaces only, so tabs stop the scan;
        // for "ab \n" it stops at index 1, last becomes 2 and "ab" is returned, while all-blank
        // text ends at -1, then 0, giving an empty string.
        for (last = originalTex.length() - 1; last >= 0; last--) {
            if (!originalTex.substring(last, last + 1).equals("\n")
                    && !originalTex.substring(last, last + 1).equals(" ")) {
                break;
            }
        }
        last++;
        return new String(originalTex.substring(0, last));
    }

    public final IEditParams getEditParams() {
        return editParams;
    }

    /**
     * Drops the input connection callback, unregisters the style applier, recycles the bitmaps
     * behind image spans and marks the view destroyed; bindEditParams must have run first, because
     * observers is used without a check.
     */
    public final void release() {

        inputConnectionCallback = null;

        observers.removeListener(spanObserver);

        Editable editable = getEditableText();

        DrawableSpan[] spans = editable.getSpans(0, editable.length(),
                DrawableSpan.class);

        if (spans != null) {
            for (DrawableSpan span : spans) {
                Drawable d = span.getDrawable();
                if (d instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    // Skipping recycled bitmaps keeps a second release, or a bitmap shared by two
                    // spans, from recycling the same bitmap twice.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }

        mDestroyed = true;
    }

    /**
     * Events are refused without a layout or when disabled, so touches before the first layout are
     * ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getLayout() == null || !isEnabled())
            return false;

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        getLocationOnScreen(mLocation);

        // Offset under the finger, used as the caret or the moving selection end for this event.
        int off = getOffsetForPosition(x, y);

        Log.d("NoteEditText",
                "x:" + x + " y:" + y + " offset: " + off);

        if (lineHeight == 0) {
            lineHeight = getLineHeight();
        }

        scrollOffset = (int) selectionController.getPopupMenuHeight();

        // At least 1, so the page check below treats an empty layout as one line.
        int lineCount = getLineCount();
        if (lineCount <= 0) {
            lineCount = 1;
        }
        // Masking drops the pointer index bits so a second finger's ACTION_POINTER_DOWN matches
        // its case.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            // finger down
            case MotionEvent.ACTION_DOWN: {
                this.requestFocus();
                moved = false;
                downOffset = off;
                downX = x;
                downY = y;
                longPressed = false;
                // A gesture starting while a handle is dragged extends the selection; one starting
                // with handles merely visible may dismiss them; otherwise the handles are hidden
                // and the touch places the caret.
                if (this.selectionController.isLeftHandleDragged()
                        || this.selectionController.isRightHandleDragged()) {
                    draggingSelection = true;
                    draggingHandle = false;
                }
                else if (this.selectionController.isLeftHandleVisible()
                        || this.selectionController.isRightHandleVisible()) {
                    draggingSelection = false;
                    draggingHandle = true;
                }
                else {
                    draggingSelection = false;
                    draggingHandle = false;
                    selectionController.setHandlesVisible(false);
                }
            }
            break;
            // finger up
            case MotionEvent.ACTION_UP: {
                // A release before the long-press timeout counts as a click only if no long press
                // or drag was detected; a release after it counts as a long press even without any
                // move event.
                if (ev.getEventTime() - ev.getDownTime() < longPressTimeout) {
                    if (!longPressed && !dragged) {
                        clicked = true;
                    }
                } else {
                    longPressed = true;
                }
                // After a long press, moved needs the accumulated drag to pass touch slop on both
                // axes, so a purely horizontal or vertical drag leaves it false.
                if (longPressed) {
                    if (Math.abs(dragX) > touchSlop
                            && Math.abs(dragY) > touchSlop)
                        moved = true;
                }

                // 선택 후 한번만 눌렀을 때 선택 해제
                if (draggingHandle && !moved) {
                    selectionController.setHandlesVisible(false);
                    setSelection(downOffset, downOffset);
                    draggingHandle = false;
                    longPressed = false;
                    draggingSelection = false;
                }

                // When a handle gesture did move, the stored range is reapplied and any handle
                // whose y falls outside the padded text area is hidden; with top padding 20, a
                // handle at y 12 is hidden.
                if (draggingHandle) {
                    setSelection(selStart, selEnd);

                    if(dragged){
                        selectionController.setHandlesVisible(true);
                    }

                    final float leftHandleY = selectionController.getLeftHandleY();
                    final float rightHandleY = selectionController.getRightHandleY();

                    if (leftHandleY < getPaddingTop()
                            || leftHandleY > getHeight() - getPaddingBottom()) {
                        selectionController.hideLeftHandle();
                    }

                    if (rightHandleY < getPaddingTop()
                            || rightHandleY > getHeight() - getPaddingBottom()) {
                        selectionController.hideRightHandle();
                    }

                    // The popup is reopened at the start of the last selection made by dragging.
                    if (selectionController.isLeftHandleVisible()
                            || selectionController.isRightHandleVisible()) {
                        scrollToOffset(lastSelectStart, true,
                                this.getPaddingTop(), this.getHeight());
                    }
                }  else if (longPressed || draggingSelection) {
                    // A long press without movement shows the popup at the touch offset and
                    // collapses to a caret at the down offset.
                    if (!moved && !draggingSelection) {
                        this.scrollToOffset(off, false, this.getPaddingTop(),
                                this.getHeight());
                        selectionController.setHandlesVisible(false);
                        setSelection(downOffset, downOffset);

                    } else {

                        // Both offsets must lie within the current text before any range is
                        // applied.
                        if (downOffset != -1 && downOffset <= getText().length()
                                && off <= getText().length()) {
                            if (getSelectionStart() != getSelectionEnd()) {

                                // The dragged handle decides which end follows the finger: left
                                // replaces the start, right the end, none spans from the down
                                // offset; min, the lower end, is where the popup opens.
                                int min;
                                if (selectionController.isLeftHandleDragged()) {
                                    setSelection(off, selEnd);
                                    min = Math.min(off, selEnd);
                                    selEnd = min;
                                } else if (selectionController.isRightHandleDragged()) {
                                    setSelection(selStart, off);
                                    min = Math.min(selStart, off);
                                    selStart = min;
                                } else {
                                    setSelection(downOffset, off);
                                    min = Math.min(downOffset, off);
                                    downOffset = min;
                                }

                                scrollToOffset(min, true,
                                        this.getPaddingTop(), this.getHeight());

                                lastSelectStart = min;

                                // Handle drag flags are cleared once the range is applied; for a
                                // plain long-press drag downOffset becomes -1 instead, so a later
                                // event cannot extend from it.
                                if (selectionController.isLeftHandleDragged()
                                        || selectionController.isRightHandleDragged()) {
                                    selectionController.clearLeftHandleDragged(false);
                                    selectionController.clearRightHandleDragged(false);
                                } else {
                                    downOffset = -1;
                                }

                                updateSelectionState();
                            }
                        }
                        moved = false;
                    }
                } else {
                    // A plain tap places the caret at the down offset and, in keyboard input mode,
                    // shows the keyboard.
                    selectionController.setHandlesVisible(false);
                    setSelection(downOffset, downOffset);
                    if(inputPanel.getMode() == IInputManager.INPUT_METHOD_KEYBOARD) {
                        inputPanel.showKeyboard();
                    }
                }
                // Clickable spans are checked on every release, including after selection
                // gestures.
                this.handleClickSpans(ev);

                this.requestFocus();

                // deltaY is static, so this reset reaches every instance.
                deltaY = 0;

                dragX = 0;
                dragY = 0;

                clicked = false;
                longPressed = false;
                dragged = false;
            }
            break;
            // finger move
            case MotionEvent.ACTION_MOVE: {
                // Deltas run from the down point to the current point and are positive when the
                // finger moves left or up.
                double deltaX = downX - x;
                deltaY = downY - y;

                dragX += deltaX;
                dragY += deltaY;

                // Classification needs movement on both axes; a drag that stays exactly horizontal
                // or vertical keeps one sum at 0 and is not classified here.
                if (dragX != 0 && dragY != 0) {
                    // Only the first classification counts; once clicked, long-pressed or dragged,
                    // later moves do not change it.
                    if (!(clicked) && !(longPressed) && !(dragged)) {
                        if (Math.abs(dragX) < touchSlop
                                && Math.abs(dragY) < touchSlop) {
                            if (ev.getEventTime() - ev.getDownTime() > longPressTimeout) {
                                longPressed = true;
                            }
                        } else {
                            dragged = true;
                        }
                    }
                }

                // Scrolling happens only when the text has more lines than fit on screen and the
                // gesture is not selecting.
                if (lineCount > linesPerPage) {
                    if (!longPressed && !draggingSelection) {
                        // Scroll by an eighth of the drag distance, clamped to the scrollable range
                        int currentY = getScrollY();
                        // With scroll at 100 and the finger 80 px above its down point, the target
                        // is 110; each move event adds its step on top of the current scroll.
                        int targetY = (int) deltaY / 8 + currentY;
                        // This per-line height is the padded view height split evenly over
                        // linesPerPage, not the font line height; 600 px of inner height over 10
                        // lines gives 60.
                        final int lineHeight = (getHeight()
                                - getPaddingBottom()
                                - getPaddingTop()) / linesPerPage;
                        // maxScrollY is the height of the lines beyond one page; with maxLines 30,
                        // 10 lines per page and 60 px lines it is 1200.
                        final int maxScrollY = (maxLines - linesPerPage)
                                * lineHeight;
                        final int finalY;

                        // One device matched by its device and model strings, or any large screen
                        // in landscape, gets bottomPadding of extra range.
                        final String DEVICE_T00E = "ASUS_T00E";
                        boolean isLargeScreenDevice = (Build.DEVICE != null && Build.MODEL != null
                                && Build.DEVICE.equals(DEVICE_T00E)
                                && Build.MODEL.equals(DEVICE_T00E))
                                || (QuickMemoUtils.isLargeScreen(getContext())
                                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                        int paddingFactor = (isLargeScreenDevice ? bottomPadding : 0);

                        // Clamp: a target at or below 0 becomes 0, one inside the range is kept,
                        // one above it is cut to the limit; with a limit of 1225, target 1300
                        // gives 1225 and target -5 gives 0.
                        int maxY = paddingFactor + maxScrollY;
                        if (Math.min(0, targetY) == targetY)
                            maxY = 0;
                        else if (Math.max(targetY, maxY) != targetY)
                            maxY = targetY;
                        finalY = maxY;
                        scrollTo(0, finalY);
                    }
                }

                // While a handle gesture moves, the stored range is held fixed and the handles are
                // hidden once the move became a drag, leaving the drag to the scroll code above.
                if (draggingHandle && !draggingSelection) {
                    setSelection(selStart, selEnd);
                    if(dragged) {
                        selectionController.setHandlesVisible(false);
                    }
                }
                else if (longPressed || draggingSelection) {
                    // While a handle is dragged, the anchor follows the finger on each event.
                    if(draggingSelection){
                        downOffset = off;
                        downX = x;
                        downY = y;
                    }

                    if (downOffset != -1 && downOffset <= getText().length()
                            && off <= getText().length()) {
                        // The dragged handle picks which end follows the finger; otherwise the
                        // range runs from the down offset, and setSelection puts reversed ranges
                        // in order.
                        if (selectionController.isLeftHandleDragged()) {
                            setSelection(off, selEnd);
                        } else if (selectionController.isRightHandleDragged()) {
                            setSelection(selStart, off);
                        } else {
                            setSelection(downOffset, off);
                        }
                    }

                }else{
                    // Any other move keeps a caret at the down offset, so a scrolling or
                    // unclassified drag does not select.
                    setSelection(downOffset, downOffset);
                }

            }
            break;

            // A second finger cancels long-press and handle state and hides the handles.
            case MotionEvent.ACTION_POINTER_DOWN:// 두번째 손가락
            {
                longPressed = false;
                moved = false;
                draggingHandle = false;
                selectionController.setHandlesVisible(false);
            }
            break;
        }
        // Events that pass the first check are always consumed and are not handed to the
        // superclass's touch handling.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Both popup width offsets are read once here, when the controller is set.
     */
    public final void setSelectionController(
            NoteSelectionController selectionController) {
        this.selectionController = selectionController;

        handleOffsetX = (int) this.selectionController
                .getSelectPopupWidthOffset();
        handleOffsetY = (int) this.selectionController
                .getPressPopupWidthOffset();
    }

    public final int getForegroundColor() {
        return editParams.getForegroundColor();
    }

    public final boolean isDestroyed() {
        return this.mDestroyed;
    }

    public final void setRelayoutPending(boolean relayoutPending) {
        this.relayoutPending = relayoutPending;
    }

    /**
     * The first connection is kept and returned on later calls; those calls still run the
     * superclass so outAttrs is filled for each request.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (mInputConnection == null) {
            mInputConnection = super.onCreateInputConnection(outAttrs);
        } else {
            super.onCreateInputConnection(outAttrs);
        }
        return mInputConnection;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (firstLayout) {
            firstLayout = false;
        }

        // Update line height
        updateLineMetrics();

        // Fetch mode params
        BackgroundType type = editParams.getBackgroundType();

        // Backgrounds are drawn only once a nonzero line height is known.
        if (lineHeight == 0) {
            Log.d("BORIS", "DRAW LINE getLayout() NULL");
        } else {
            switch (type) {
                // A fixed 13 px grid covers the measured size; its paint is created here without
                // anti-aliasing if getLinePaint has not run yet.
                case GRID:

                    if (linePaint == null) {
                        linePaint = new Paint();
                        linePaint.setColor(0xFFBEBEBE);
                        linePaint.setStrokeWidth(1);
                    }

                    canvas.save();

                    for (int y = 0; y < this.mHeight; y += 13) {
                        int lineY = (int) Math.rint(y);
                        canvas.drawLine(0, lineY, this.mWidth, lineY, linePaint);
                    }
                    for (int x = 0; x < this.mWidth; x += 13) {
                        int lineX = (int) Math.rint(x);
                        canvas.drawLine(lineX, 0, lineX, this.mHeight, linePaint);
                    }
                    break;

                case LINE:

                    // Create custom paint data
                    getLinePaint();

                    // Lines start at the first line's baseline and repeat every lineHeight below
                    // content height plus top padding; baseline 50, line height 40, content 400
                    // and padding 20 give lines at 50, 90 and so on up to 410.
                    float lineY = lineTop * 1f;

                    // The clip is the padded visible area in scrolled coordinates, so lines do not
                    // run into the padding.
                    int left = this.getScrollX() + this.getPaddingLeft();
                    int right = this.getScrollX() + this.getRight()
                            - this.getLeft() - this.getPaddingRight();
                    int top = this.getScrollY() + this.getPaddingTop();
                    int bottom = this.getScrollY() + this.getBottom()
                            - this.getTop() - this.getPaddingBottom();

                    this.getLayout().getLineTop(0);

                    canvas.save();

                    canvas.clipRect(left, top, right, bottom);

                    while (lineY < this.mContentHeight + this.getPaddingTop()) {
                        final int lineY2 = (int) Math.rint(lineY);
                        // The horizontal extent comes from the first line's bounds, not from the
                        // clip.
                        canvas.drawLine(lineRect.left, lineY2, lineRect.right,
                                lineY2, linePaint);

                        lineY += lineHeight;

                    }

                    canvas.restore();
                    break;
            }
        }
        // The superclass draws the text last, on top of the background.
        super.onDraw(canvas);
    }

    /**
     * On gaining focus with an input panel set, keyboard mode shows the keyboard from a posted
     * runnable, and the callback receives the cached input connection, requested with an
     * EditorInfo holding only the package name and view id.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        if (focused && inputPanel != null) {
            if (inputPanel.getMode() == IInputManager.INPUT_METHOD_KEYBOARD) {
                new Handler().post(new ShowKeyboardRunnable(this));
            }

            EditorInfo editorInfo = new EditorInfo();
            editorInfo.packageName = this.getContext().getPackageName();
            editorInfo.fieldId = this.getId();
            if (inputConnectionCallback != null) {
                inputConnectionCallback.onInputConnectionReady(onCreateInputConnection(editorInfo));
            }
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB: {
                return super.onKeyDown(9, event);
            }

            // Back is consumed while the text is selectable and a range is selected;
            // updateSelectionState keeps the handles shown in that case.
            case KeyEvent.KEYCODE_BACK:
                if (isTextSelectable()) {
                    if (updateSelectionState()) {
                        return true;
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Keys in the listed text-entry ranges skip all handling below when passThroughKeys is
        // false and are reported handled.
        if (passThroughKeys
                || !((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) //숫자 키 입력 및 키패드 입력
                || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_PERIOD) // A to Z, comma and period
                || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DEL
                || (keyCode >= KeyEvent.KEYCODE_GRAVE && keyCode <= KeyEvent.KEYCODE_AT)
                || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN))) {
            // Back with a selected range goes to the controller and is consumed; otherwise the
            // first down is tracked, and its matching up that was not cancelled hides the keyboard
            // and calls the exit handler.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    if (getSelectionStart() != getSelectionEnd()) {
                        selectionController.onResume();
                        return true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        state.startTracking(event, this);
                        return true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled() && state.isTracking(event)) {
                        // Hide keyboard
                        inputPanel.hideKeyboard();
                        // Notify editor
                        exitHandler.exit();
                        return true;
                    }
                }
            }

            // Tab down replaces the selection, or inserts at the caret, with a tab character and
            // is reported handled without reaching the superclass.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_TAB) {
                int min = Math.min(getSelectionStart(), getSelectionEnd());
                int max = Math.max(getSelectionStart(), getSelectionEnd());
                getText().replace(min, max,"\t");
            }
            else {

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Arrow keys refresh handle visibility against the current selection before
                    // the input method sees the key.
                    updateSelectionState();
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT || keyCode == KeyEvent.KEYCODE_CTRL_LEFT))
                    ctrlPressed = true;

                if (event.getAction() == KeyEvent.ACTION_UP
                        && (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT || keyCode == KeyEvent.KEYCODE_CTRL_LEFT))
                    ctrlPressed = false;

                flag = super.onKeyPreIme(keyCode, event);
            }
        }
        return flag;
    }

    /**
     * Every Back release is consumed here and resets the controller's cursor.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            selectionController.resetCursor();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first measure that produces a layout sets layoutDone and applies text stored by
        // setTextContent.
        if (!layoutDone) {
            // Handle pending layout (text change event occurred) request
            if (getLayout() != null) {
                layoutDone = true;
                if (pendingText != null) {

                    // In auto-height mode, empty pending text is replaced by the hint, drawn in
                    // hint colour.
                    if (autoHeight && pendingText.length() == 0
                            && this.getHint() != null
                            && this.getHint().length() > 0) {
                        pendingText = (new SpannableStringBuilder(this.getHint()));
                        setTextColor(getHintTextColors());
                    }


                    updatingText = true;
                    setText(pendingText);
                    updatingText = false;

                    // The caret first goes to the end of the text, then to pendingSelection if
                    // that lies within it.
                    setSelection(pendingText.length());

                    // Undo history is cleared so the applied text is its starting point.
                    this.textModel.clear();
                    relayoutPending = false;
                    pendingText = null;
                    if (pendingSelection < getText().length()) {
                        this.setSelection(pendingSelection);
                    }
                    pendingSelection = 0;
                }

            }
        }

        if (layoutDone) {
            // Measure the dimensions
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();

            // Auto height recomputes only while heightPending is set, as enableAutoHeight does.
            if (autoHeight) {
                if (heightPending) {
                    final Layout layout = getLayout();

                    // Content lines are the line of the last offset plus one; 3 lines of 40 px
                    // give a content height of 120.
                    final int contentLines = layout.getLineForOffset(getText()
                            .length()) + 1;

                    mContentHeight = contentLines * getLineHeight();

                    // View height is content height plus view padding, minus the layout's top
                    // padding and plus its bottom padding.
                    mHeight = mContentHeight + getPaddingBottom()
                            + getPaddingTop() - layout.getTopPadding()
                            + layout.getBottomPadding();

                    // Propagate new height value (but do it asynchronously, to
                    // avoid parent-to-kid measurement)
                    new Handler().post(new RelayoutRunnable(this));

                    heightPending = false;

                    // setHeight requests another layout and so another onMeasure; heightPending is
                    // already cleared, so that pass does not recompute the height.
                    setHeight(mHeight);
                }
            } else {
                // Without auto height the content is the full page: font line height times the
                // maximum line count.
                mContentHeight = this.getLineHeight() * editParams.getMaxLines();
            }

            // mPaddingTop is passed to the params on every measure after layout.
            editParams.setTopPadding(mPaddingTop);
            this.contentWidth = mWidth - this.getPaddingLeft() - this.getPaddingRight();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Clears the flag set by setSelection when no selection existed.
        if (selectionDirty) {
            selectionDirty = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns null before the first layout; otherwise a rect at the origin as wide as the first
     * line's bounds and as tall as the text's lines plus layout padding, so 4 lines of 40 px with
     * no padding give 160.
     */
    public final Rect getContentRect(boolean withScrolling) {
        final Layout layout = getLayout();
        Rect contentRect = null;
        if (layout != null) {
            updateLineMetrics();

            final int contentLines = layout.getLineForOffset(getText()
                    .length()) + 1;

            final int lineHeight = getLineHeight();

            final int contentHeight = contentLines * lineHeight;

            final int height = contentHeight + layout.getBottomPadding()
                    - layout.getTopPadding();

            // Width should be get after updateLineMetrics, and equals on the
            // first line's length
            contentRect = new Rect(0, 0, lineRect.width(), height);
        }

        return contentRect;
    }

    /** Makes the view height follow the text content */
    public final void enableAutoHeight(boolean val) {
        // Turns auto height on once; later calls change nothing. requestLayout only schedules the
        // measure, so heightPending is set before onMeasure runs.
        if (!autoHeight) {
            autoHeight = true;
            requestLayout();
            invalidate();
            heightPending = true;
        }
    }

    public final void setInternalTextUpdate(boolean updatingText) {
        this.updatingText = updatingText;
    }

    public final void markLayoutChanged(boolean force) {
        needsRelayout = true;
    }

    /**
     * Clamps the caret into 0..length; 50 on a 10-character text becomes 10 and -3 becomes 0.
     */
    @Override
    public void setSelection(int start) {
        // A missing selection at call time marks the selection dirty until onSelectionChanged
        // runs.
        if (this.getSelectionStart() == -1 || this.getSelectionEnd() == -1)
            selectionDirty = true;

        if (start > getText().length())
            start = getText().length();

        if (start < 0)
            start = 0;

        super.setSelection(start);
    }

    @Override
    public void setSelection(int start, int end) {

        if (this.getSelectionStart() == -1 || this.getSelectionEnd() == -1)
            selectionDirty = true;

        int length = getText().length();
        if (start < 0)
            start = 0;

        if ( start > length )
            start = length;

        // A negative end becomes one past the start, selecting one character; at the end of the
        // text it is clamped back to length, which gives a caret.
        if ( end < 0 )
            end = start + 1;

        if ( end > length )
            end = length;

        if (end == start) {
            super.setSelection(start);

        } else if (end < start){
            super.setSelection(end, start);
            // The controller may not be set yet, as when onMeasure applies pending text before
            // setSelectionController.
            if(selectionController != null){
                updateSelectionRegion(end, start);
            }
        }

        else{
            super.setSelection(start, end);
            if(selectionController != null){
                updateSelectionRegion(start, end);
            }
        }
    }

    /**
     * After the superclass installs the text, each SpanWatcher span not marked with WatcherMarker
     * is removed and put back wrapped with its original flags, text watchers in a WatcherProxy and
     * others in a SelectionWatcherWrapper, both spanning the whole text.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        Editable buffer = this.getText();
        if (buffer != null) {
            SpanWatcher[] listeners = buffer.getSpans(0, buffer.length(), SpanWatcher.class);

            if (listeners != null) {
                for (SpanWatcher listener : listeners) {
                    if (!(listener instanceof WatcherMarker)) {
                        int flags = buffer.getSpanFlags(listener);

                        buffer.removeSpan(listener);

                        if (listener instanceof TextWatcher) {
                            buffer.setSpan(new WatcherProxy(listener), 0, buffer.length(), flags);
                        } else {
                            SelectionWatcherWrapper wrapper = new SelectionWatcherWrapper(listener);
                            buffer.setSpan(wrapper, 0, buffer.length(), flags);
                        }
                    }
                }
            }
        }
    }

}
