/*
 * Manages the text-selection UI around a NoteEditText: two drag handles whose touches are remapped
 * into the editor's coordinates and forwarded to it, and two popup menus (paste/select-all for a
 * caret, copy/cut/delete for a range) that are built lazily and cached. Copy writes the selected
 * text and its NoteItem spans to a fixed file in the copy temp directory, then puts plain text on
 * the system clipboard under a private label. Paste checks that label: if it matches, it rebuilds
 * the spans from the file through getNoteItemArray, which fills mNoteItemArray; otherwise it
 * inserts the clipboard text. The current* fields always point at whichever menu was last shown,
 * so dismissal and button handling act on that one.
 */
package com.teltario.quickmemo.control;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.data.AsusFormat;
import com.teltario.quickmemo.editable.data.AsusFormatReader;
import com.teltario.quickmemo.editable.data.AsusFormatWriter;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.NoteHandWriteBaselineItem;
import com.teltario.quickmemo.editable.model.NoteHandWriteItem;
import com.teltario.quickmemo.editable.model.NoteItem;
import com.teltario.quickmemo.editable.model.NoteItemArray;
import com.teltario.quickmemo.editable.model.NoteStringItem;
import com.teltario.quickmemo.editable.model.NoteTextStyleItem;
import com.teltario.quickmemo.ui.NoteEditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EditPopupMenuControl implements OnTouchListener{
	private Context mContext;
	private NoteEditText mNoteEditText;
	private View mRootView = null;
	private ImageView mEditHandleLeft = null;
	private ImageView mEditHandleRight = null;
	/**
	 * Set to true when the matching handle receives a touch and reset to false by
	 * setSelectionHandlePosition; also exposed through getters and setters.
	 */
	private boolean mIsEditHandleLeftSelected = false;
	private boolean mIsEditHandleRightSelected = false;
	/**
	 * Ordered bounds of the last copied selection, recorded by copySelection.
	 */
	private int mStart = 0;
	private int mEnd = 0;
	/**
	 * Pixel adjustments read once from integer resources and applied to the handle positions in
	 * setSelectionHandlePosition.
	 */
	private int mHoriHandleOffset = 0;
	private int mVertiHandleOffset = 0;
	/**
	 * Result of the last getNoteItemArray call; null when the file could not be read or when it
	 * lacked the begin marker.
	 */
	private NoteItemArray mNoteItemArray = null;
	/**
	 * The Unicode object replacement character, which stands in the text for embedded objects; it
	 * is stripped from the plain-text clipboard copy.
	 */
	private static final String OBJ = String.valueOf('\uFFFC');
/*=============================================Select Text POP menu start=============*/
	private View pointPopView;
	private ImageView pointArrow;
	private PopupWindow pointPopupWindow;
	private View selectionPopView;
	private ImageView selectionArrow;
	private PopupWindow selectionPopupWindow;
	private View currentPopView;
	private ImageView currentArrow;
	private PopupWindow currentPopupWindow;
	/**
	 * False only when the clipboard's label shows the clip came from copySelection, which sends
	 * paste down the span-rebuilding path.
	 */
	private boolean mIsCopyFromClipboard = true;
	private boolean mNeedResume;
	private Toast mEmptyClipboardToast;
	/**
	 * Share of the font descent added to handwriting span heights in getImageSpanHeight and
	 * getFullImageSpanHeight.
	 */
	private static final float FONT_DESCENT_RATIO = 0.85f;
	
	public EditPopupMenuControl(Context context, View parentView,
			NoteEditText NoteEditText) {
		mContext = context;
		mNoteEditText = NoteEditText;
		mRootView = parentView;
		mHoriHandleOffset = mContext.getResources().getInteger(R.integer.handle_horizontal_offset);
		mVertiHandleOffset = mContext.getResources().getInteger(R.integer.handle_vertical_offset);
		
		// initHandle looks the handles up in mRootView, so mRootView must be assigned before this
		// call.
		initHandle();
	}

	/**
	 * Shows one menu at a time. Any open menu is closed first, then the requested kind is created
	 * if needed and made current. Width is the x offset, and y is derived from height and the
	 * anchors.
	 */
	public void showEditTextPopMenu(NoteEditText view, int width, int height,boolean isSelection,int anchorTopY,int anchorBottomY){
		if(currentPopupWindow != null && currentPopupWindow.isShowing()){
			currentPopupWindow.dismiss();
		}
		createEditTextPopMenu(isSelection);
		
		currentPopupWindow = isSelection ? selectionPopupWindow : pointPopupWindow;
		currentPopView = isSelection ? selectionPopView : pointPopView;
		currentArrow = isSelection ? selectionArrow : pointArrow;
		
		preparePopupMenuButton(view,isSelection);
		// Measuring with zero (unspecified) specs gives the menu's natural wrap-content height,
		// which the y calculation below needs.
		currentPopView.measure(0,0);
		try{
			// Example: height 500 and a measured menu height of 80 give 420. With anchors 100 and
			// 300 this is clamped to 300. With both anchors 0 it stays 420.
			currentPopupWindow.showAtLocation(view, 0, width, getLegalValue(anchorTopY, (height - currentPopView.getMeasuredHeight()), anchorBottomY));
		} catch(Exception e){
			
		}
		// A touch that reaches the content view without being consumed by a button closes the
		// menu.
		currentPopupWindow.getContentView().setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				currentPopupWindow.setFocusable(false);
				currentPopupWindow.dismiss();
				return true;
			}

	});
	}
    
    // Clamps current into [min, max]; no clamping when both bounds are 0.
    private int getLegalValue(int min,int current,int max){
  		// Example with min 100 and max 250: current 50 becomes 100, current 300 becomes 250, and
  		// current 180 stays 180.
  		int value = current;
  		if(min != 0 || max != 0){
                value = Math.min(min, current);
                if(value == current){
                	value = min;
                }else if(value ==  min){
                	value = Math.max(current, max);
                	if(value == current){
                		value = max;
                	}else{
                		value = current;
                	}
                }

  		}
  		
    	return value;
    }

	/**
	 * Each kind of menu is inflated once and kept. The window is created non-focusable, with
	 * outside touches routed to mOnPopupWindowOnTouch.
	 */
	private void createEditTextPopMenu(boolean isSelection){
		if(isSelection){
			if(selectionPopupWindow == null){
				LayoutInflater inflator = (LayoutInflater) mContext
			                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    		selectionPopView = inflator.inflate(
		    				R.layout.quickmemo_selection_popupmenu, null,false);
		    		selectionArrow = (ImageView) selectionPopView.findViewById(R.id.arrow);
	    		selectionPopupWindow = new PopupWindow(selectionPopView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
	    		selectionPopupWindow.setTouchable(true);
	    		// Outside touches must be allowed so that ACTION_OUTSIDE reaches
	    		// mOnPopupWindowOnTouch, which closes the menu.
	    		selectionPopupWindow.setOutsideTouchable(true);
	    		selectionPopupWindow.setTouchInterceptor(mOnPopupWindowOnTouch);
	    		// Applies the touchable, outside-touch and interceptor settings made after
	    		// construction to the window.
	    		selectionPopupWindow.update();
	    		
			}
		}else{
			if(pointPopupWindow == null){
				LayoutInflater inflator = (LayoutInflater) mContext
			                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    		pointPopView = inflator.inflate(
		    				R.layout.quickmemo_press_popupmenu, null,false);
		    		pointArrow = (ImageView) pointPopView.findViewById(R.id.arrow);
	    		pointPopupWindow = new PopupWindow(pointPopView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
	    		pointPopupWindow.setTouchable(true);
	    		pointPopupWindow.setOutsideTouchable(true);
	    		pointPopupWindow.setTouchInterceptor(mOnPopupWindowOnTouch);
	    		pointPopupWindow.update();
			}
		}
    }
	
	/**
	 * Listeners are attached on every show. For the caret menu, the select button and its divider
	 * are hidden when the editor is null or empty.
	 */
	private void preparePopupMenuButton(NoteEditText v,boolean isSelection) {
		if(isSelection){
			for (int id : new int[] { R.id.note_popup_copy, R.id.note_popup_cut,
					 R.id.note_popup_delete }) {
				currentPopView.findViewById(id).setOnClickListener(mEditorPopButtonListener);
			}
		}else{
			Button anchor = (Button) currentPopView.findViewById(R.id.note_popup_paste);
			anchor.setOnClickListener(mEditorPopButtonListener);
			
			Button selectButton = (Button) currentPopView.findViewById(R.id.note_popup_select);
			TextView divisionTV = (TextView) currentPopView.findViewById(R.id.note_popup_division);
			/* The select button is only shown when there is text. */
			if(v != null && v.getText().length() > 0){
				divisionTV.setVisibility(View.VISIBLE);
				selectButton.setVisibility(View.VISIBLE);
				selectButton.setOnClickListener(mEditorPopButtonListener);
			} else {
				divisionTV.setVisibility(View.GONE);
				selectButton.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Closes only the current menu. That is enough because showEditTextPopMenu closes the previous
	 * menu before switching.
	 */
	private void dismissAllPopupWindow(){
		if(currentPopupWindow != null && currentPopupWindow.isShowing()){
			currentPopupWindow.dismiss();
		}
	}
	
	private OnClickListener mEditorPopButtonListener = new OnClickListener() {
        public void onClick(View v) {
            // The menu closes before the action runs. selectAllText then opens a new menu through
            // the editor, which becomes the current one.
            currentPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.note_popup_paste:
                    pasteSelection();
                    break;
                case R.id.note_popup_select:
                    selectAllText();
                    break;
                case R.id.note_popup_copy:
                    copySelection();
                    break;
                case R.id.note_popup_cut:
                    cutSelection();
                    break;
                case R.id.note_popup_delete:
                    deleteSelection();
                    break;
            }
        }
    };
    
    private OnTouchListener mOnPopupWindowOnTouch = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			Log.i("getAction=",""+event.getAction());
			// Only outside touches are handled here. Returning false for every other touch lets it
			// reach the menu buttons.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				dismissAllPopupWindow();
				return true;
			}
			return false;
		}
	};
/*=============================================Select Text POP menu end==============*/   
    private void initHandle() {
        // Both handles start hidden. Each handle's touches are translated into editor coordinates
        // and re-dispatched, so the editor's own touch handling moves the selection.
        mEditHandleLeft = (ImageView) mRootView.findViewById(R.id.editSelectionHandleLeft);
        mEditHandleRight = (ImageView) mRootView.findViewById(R.id.editSelectionHandleRight);
        showSelectionHandle(false);
        mEditHandleLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View handle, MotionEvent touchEvent) {
                if (mNoteEditText == null) {
                    return false;
                }

                // The flag is set before dispatch so that isEditLeftHandleSelected reports true
                // while the editor processes the forwarded event.
                mIsEditHandleLeftSelected = true;
                // Works on a copy so the event delivered to the handle is left unchanged; the copy
                // is recycled after dispatch.
                MotionEvent event = MotionEvent.obtain(touchEvent);
                if (!mEditHandleLeft.getMatrix().isIdentity()) {
                    event.transform(mEditHandleLeft.getMatrix());
                }
                // Converts handle-local coordinates to parent coordinates, then to editor-local
                // ones. Example: a touch at (10,5) on a handle at left 200, top 300, with the
                // editor at left 20, top 50, scrollY 100, and no matrices, becomes (190,355).
                event.offsetLocation(-mEditHandleLeft.getScrollX() + mEditHandleLeft.getLeft(),
                        -mEditHandleLeft.getScrollY() + mEditHandleLeft.getTop());
                event.offsetLocation(-mNoteEditText.getLeft() + mNoteEditText.getScrollX(),
                        -mNoteEditText.getTop() + mNoteEditText.getScrollY());
                // Undoes the editor's own transform by applying its inverted matrix, so rotated or
                // scaled editors get correct local points.
                if (!mNoteEditText.getMatrix().isIdentity()) {
                    Matrix m = new Matrix();
                    mNoteEditText.getMatrix().invert(m);
                    event.transform(m);
                }
                if (mNoteEditText != null) {
                    mNoteEditText.dispatchTouchEvent(event);
                }
                event.recycle();
                return true;
            }
        });

        mEditHandleRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View handle, MotionEvent touchEvent) {
                // Uses the same coordinate mapping as the left handle, but marks the right handle
                // as selected.
                mIsEditHandleRightSelected = true;
                MotionEvent event = MotionEvent.obtain(touchEvent);
                if (!mEditHandleRight.getMatrix().isIdentity()) {
                    event.transform(mEditHandleRight.getMatrix());
                }
                event.offsetLocation(-mEditHandleRight.getScrollX() + mEditHandleRight.getLeft(),
                        -mEditHandleRight.getScrollY() + mEditHandleRight.getTop());
                event.offsetLocation(-mNoteEditText.getLeft() + mNoteEditText.getScrollX(),
                        -mNoteEditText.getTop() + mNoteEditText.getScrollY());
                if (!mNoteEditText.getMatrix().isIdentity()) {
                    Matrix m = new Matrix();
                    mNoteEditText.getMatrix().invert(m);
                    event.transform(m);
                }
                if (mNoteEditText != null) {
                    mNoteEditText.dispatchTouchEvent(event);
                }
                event.recycle();
                return true;
            }
        });
    }

    /**
     * INVISIBLE keeps the handles in layout. bringToFront keeps them drawn above their siblings,
     * including the editor, when they are shown.
     */
    public void showSelectionHandle(boolean isShow) {
        if (isShow) {
            mEditHandleLeft.setVisibility(View.VISIBLE);
            mEditHandleRight.setVisibility(View.VISIBLE);
            mEditHandleLeft.bringToFront();
            mEditHandleRight.bringToFront();
        } else {
            mEditHandleLeft.setVisibility(View.INVISIBLE);
            mEditHandleRight.setVisibility(View.INVISIBLE);
        }
    }
    
    public void hideLeftSelectionHandle() {
    	mEditHandleLeft.setVisibility(View.INVISIBLE);
    }
    
    public void hideRightSelectionHandle() {
    	mEditHandleRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when both the x and the height coincide. Otherwise it shows both handles and
     * puts the left handle's right edge near start and the right handle's left edge near end.
     */
    public void setSelectionHandlePosition(int start, int startHeight, int end, int endHeight) {
        if (start == end && startHeight == endHeight) {
            return;
        }

        int offset = mEditHandleLeft.getWidth();

        showSelectionHandle(true);
        // Example: start 300, handle width 40 and horizontal offset 10 give X 270; end 500 puts
        // the right handle at X 490.
        mEditHandleLeft.setX(start - offset + mHoriHandleOffset);
        mEditHandleLeft.setY(startHeight - mVertiHandleOffset);

        mEditHandleRight.setX(end - mHoriHandleOffset);
        Log.d("NoteEditText", "endX: " + end);
        mEditHandleRight.setY(endHeight - mVertiHandleOffset);

        // Repositioning ends any drag in progress, so both selected flags are cleared here.
        mIsEditHandleLeftSelected = false;
        mIsEditHandleRightSelected = false;
    }
    
    /**
     * Returns the handle's Y as last set by setSelectionHandlePosition, including any translation.
     */
    public float getLeftSelectionHandleYPos() {
    	return mEditHandleLeft.getY();
    }
    
    public float getRightSelectionHandleYPos() {
    	return mEditHandleRight.getY();
    }

    public boolean isEditLeftHandleSelected() {
        return mIsEditHandleLeftSelected;
    }

    public boolean isEditRightHandleSelected() {
        return mIsEditHandleRightSelected;
    }
    
    public boolean isLeftHandleVisible() {
    	if (mEditHandleLeft.getVisibility() == View.VISIBLE)
    		return true;
    	else
    		return false;
    }
    
    public boolean isRightHandleVisible() {
    	if (mEditHandleRight.getVisibility() == View.VISIBLE)
    		return true;
    	else
    		return false;
    }

    public void setEditLeftHandleSelected(boolean selected) {
        mIsEditHandleLeftSelected = selected;
    }

    public void setEditRightHandleSelected(boolean selected) {
        mIsEditHandleRightSelected = selected;
    }
    
    public int getHandleHeight() {
    	return mEditHandleLeft.getHeight();
    }
    
    public int getHandleWidth() {
    	return mEditHandleLeft.getWidth();
    }
    
    /**
     * An integer resource returned as a float.
     */
    public float getPopupMenuHeight() {
    	return mContext.getResources().getInteger(R.integer.popup_menu_height);
    }
    
    /**
     * getDimension converts the resource to pixels for the current display.
     */
    public float getPressPopupMenuWithOffset() {
    	return mContext.getResources().getDimension(R.dimen.press_popup_menu_width_offset);
    }
    
    public float getSelectPopupMenuWithOffset() {
    	return mContext.getResources().getDimension(R.dimen.select_popup_menu_width_offset);
    }
    
    /**
     * The bounds are ordered because the selection may have been dragged backwards. When
     * getNoteItemToCopy returns null, nothing is written and the clipboard is untouched.
     */
    public void copySelection() {
        int min = Math.min(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd());
        int max = Math.max(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd());
        mStart = min;
        mEnd = max;
    
        // Element 0 is always the plain text and the rest are the spans, with offsets relative to
        // min.
        NoteItem[] itemArray = getNoteItemToCopy(mNoteEditText, min, max);
        if (itemArray != null && itemArray.length > 0) {
        	File selectionFile = null;
        	FileOutputStream fos = null;
        	boolean saved = false;
        	try {
    			File dir = new File(QuickMemoConfig.COPY_TEMP_DIR);
    			if (!dir.exists()) {
    				dir.mkdirs();
    			}

    			String copyedFileID = "copied_items";
    			if (copyedFileID == null || copyedFileID == "") {
    				return;
    			}
    			selectionFile = new File(QuickMemoConfig.COPY_TEMP_DIR, copyedFileID);
    			// The file is overwritten on every copy, so it only ever holds the latest copied
    			// selection.
    			fos = new FileOutputStream(selectionFile, false);
    			BufferedOutputStream bos = new BufferedOutputStream(fos);
    			AsusFormatWriter writer = new AsusFormatWriter(bos);
                
                // begin of note items
                writer.writeByteArray(50331648, null, 0, 0);
                for (NoteItem item : itemArray) {
                	// Only items that can serialise themselves are written; any other span is
                	// dropped from the file.
                	if (item instanceof AsusFormat) {
                    	((AsusFormat)item).itemSave(writer);
                    }
                }
                // end of note items
                writer.writeByteArray(50397183, null, 0, 0);
                // Closing the buffered stream flushes its pending bytes into fos and closes it;
                // fos is closed again in finally, also when writing failed.
                bos.close();
                // Set only after every write and the close have succeeded; it decides whether the
                // clip gets the private label.
                saved = true;
            }catch(Exception e) {
    			e.printStackTrace();
    		} finally {
    			try {
    				if (fos != null) {
    					fos.close();
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
        	
        	ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        			
        	CharSequence cs = mNoteEditText.getText().subSequence(min, max);
        	String str = cs.toString();
        	// trim removes only characters up to U+0020, so a selection made only of object
        	// characters still passes this check. Example: "ab" + OBJ + "c" becomes "abc"; OBJ
        	// alone becomes an empty clip.
        	if(str.trim().length() >0){
   	        	str = str.replace(OBJ, "");
   	        	cs = new SpannableString(str);
   	        	// The private label is used only when the file was saved, so after a failed write
   	        	// a later paste treats the clip as plain text.
   	        	ClipData clip = ClipData.newPlainText(saved ? "QuickMemo_Note" : null, cs);
   	        	clipboard.setPrimaryClip(clip);
        	}
        	showSelectionHandle(false);
        	// Hides the handles and collapses the selection to its start, which ends selection
        	// mode after copying.
        	quitSelectionTextMode();
        }
    }
    
    /**
     * Decides between plain text and the copied file based on the primary clip. getText on a
     * non-text clip item returns null, which counts as an empty clipboard.
     */
    public void pasteSelection() {
    	ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    	CharSequence cs = null;
    	boolean isClipboardAvalable = false;
    	mIsCopyFromClipboard = true;
    	if (clipboard.hasPrimaryClip()) {
    		ClipData clip = clipboard.getPrimaryClip();
    		ClipData.Item item = clip.getItemAt(0);
    		cs = item.getText();
    		if (cs != null) {
    			isClipboardAvalable = true;
    		} else {
    			isClipboardAvalable = false;
    		}
    		
    		if (isClipboardAvalable) {
	    		ClipDescription description = clipboard.getPrimaryClipDescription();
	    		if (description != null) {
	    			CharSequence clip_label = description.getLabel();
	    			if (clip_label != null) {
	    				String label = clip_label.toString();
	    				if (label.equals("QuickMemo_Note"))
	    					mIsCopyFromClipboard = false;
	    				else
	    					mIsCopyFromClipboard = true;
	    			} else {
	    				mIsCopyFromClipboard = true;
	    			}
	    		}
    		}
    	}
    	
    	// mIsCopyFromClipboard is decided afresh on each paste. When the clipboard holds no clip
    	// or no description it stays true, so an empty clipboard shows the empty toast.
    	if (mIsCopyFromClipboard) {
    		if (isClipboardAvalable) {
    			// Plain text is inserted at the selection start; a selected range is not replaced
    			// on this path.
    			mNoteEditText.getText().insert(mNoteEditText.getSelectionStart(), cs);
    		} else {
    			showEmptyClipboardToast();
    		}
    	} else {
    		File selectionFile = null;
    		selectionFile = new File(QuickMemoConfig.COPY_TEMP_DIR, "copied_items");
    		// When the file is missing, the method returns before quitSelectionTextMode, so the
    		// selection is left as it was.
    		if (selectionFile == null || !selectionFile.exists())
    			return;
    		
    		getNoteItemArray(selectionFile);
    		
    		Editable editable = null;

    		// getNoteItemArray puts the string item at index 0, so its text becomes the new
    		// content and every later item is attached as a span over it.
    		ArrayList<NoteItem> itemList = mNoteItemArray != null ? mNoteItemArray.getNoteItems() : new ArrayList<NoteItem>();
    		if (itemList.size() > 0) {
    			String originStr = itemList.get(0).getText();
    			editable = new SpannableStringBuilder(originStr);
    			for (int i = 1; i < itemList.size(); i ++){
    				editable.setSpan(itemList.get(i), itemList.get(i).getStart(), itemList.get(i).getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    				// Handwriting baseline spans are swapped for a copy recoloured to the editor's
    				// current foreground colour. The old span is removed first so only the
    				// recoloured one covers that range.
    				if (itemList.get(i) instanceof NoteHandWriteBaselineItem) {
    					int itemColor = mNoteEditText.getForegroundColor();
		    			int x = itemList.get(i).getStart();
	                    int y = itemList.get(i).getEnd();
	                    
	                    NoteHandWriteBaselineItem itemBaseline_frominfhw = new NoteHandWriteBaselineItem((NoteHandWriteBaselineItem)itemList.get(i), true);
	                    itemBaseline_frominfhw.setColor(itemColor);
	                    
	                    editable.removeSpan(itemList.get(i));
	                    editable.setSpan(itemBaseline_frominfhw, x, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    				}
    			}

    			// Handwriting is resized to the editor's current font before insertion. Unlike the
    			// plain path, addItemToEditText replaces a selected range.
    			setFontSize(editable);
    			addItemToEditText(editable);
    		}
    	}
    	
    	quitSelectionTextMode();
    }

    /**
     * The toast is built once. Its vertical offset of half the editor's measured height is fixed
     * at creation and reused on later shows.
     */
    private void showEmptyClipboardToast() {
    	if (mEmptyClipboardToast == null) {
    		mEmptyClipboardToast = Toast.makeText(mContext, R.string.clipboard_empty, Toast.LENGTH_SHORT);
    		mEmptyClipboardToast.setGravity(Gravity.TOP, 0, mNoteEditText.getMeasuredHeight()/2);
    	}
    	mEmptyClipboardToast.show();
    }
    public void cutSelection() {
        // The bounds are captured before copySelection, because that call collapses the selection
        // and later reads would give an empty range.
        int min = Math.min(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd());
        int max = Math.max(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd());
        copySelection();
        mNoteEditText.getText().replace(min, max, "");
    }

    public void deleteSelection() {
        // Deletes the ordered range, then leaves selection mode.
        mNoteEditText.getText().delete(Math.min(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd()),
                Math.max(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd()));
        quitSelectionTextMode();
    }

    public void selectAllText() {
    	// Selects from 0 to the length returned by getTextWithoutTailSpacing, then asks the editor
    	// to show the selection menu.
    	mNoteEditText.setSelection(0, mNoteEditText.getTextWithoutTailSpacing().length());
    	mNoteEditText.showEditSelectionPopupMenu(0, true, 0, 0);
    }

    public void quitSelectionTextMode() {
        showSelectionHandle(false);
        // A single-argument setSelection collapses the range to a caret at its current start.
        mNoteEditText.setSelection(mNoteEditText.getSelectionStart());
    }
    
    public void onPause() {
    }
    
    public void onResume() {
    	// Resuming always leaves selection mode and closes any open menu.
    	quitSelectionTextMode();
    	dismissAllPopupWindow();
    }
    
    public boolean onTouch(View v, MotionEvent event) {
    	// Never consumes the event, so touches continue through normal handling.
    	return false;
	}

    /**
     * Returns null for a null editor or bounds outside the text; otherwise returns one string item
     * followed by every NoteItem span in the range.
     */
    private NoteItem[] getNoteItemToCopy(EditText editor, int start, int end) {
    	NoteItem[] allnoteItem = null;
		
		if (editor != null && start >= 0 && end <= editor.getText().length()) {
			Editable editable = null;
			if (editor != null) {
				// subSequence of the editor's Editable keeps spans, so the cast gives an Editable
				// whose span offsets start at 0.
				editable = (Editable)editor.getText().subSequence(start, end);
				if (editable == null)
					return allnoteItem;
			}
			
	        NoteItem stringItem = new NoteStringItem(editable.toString());
	        NoteItem[] spanItems = (NoteItem[])editable.getSpans(0, editable.length(), NoteItem.class);

	        allnoteItem = new NoteItem[spanItems.length+1];
	        allnoteItem[0] = stringItem;
	        for (int i = 0; i < spanItems.length; i ++){
	        	int spanstart = editable.getSpanStart(spanItems[i]);
	            int spanend = editable.getSpanEnd(spanItems[i]);
	            // Offsets are stored relative to the copied range. Example: with a selection of
	            // 5..12, a span at 7..9 in the editor is recorded as 2..4.
	            spanItems[i].setStart(spanstart);
	            spanItems[i].setEnd(spanend);
	            allnoteItem[i+1] = spanItems[i];
	    	}
		}
		
		return allnoteItem;
	}
    
    /**
     * Baseline handwriting gets the shorter text-sized height; other handwriting gets the
     * full-line height.
     */
    public void setFontSize(Editable editable) {
        NoteHandWriteItem[] handwriteitems = (NoteHandWriteItem[]) editable.getSpans(0,
                editable.length(), NoteHandWriteItem.class);
        
        for (NoteHandWriteItem item : handwriteitems) {
            if (item instanceof NoteHandWriteBaselineItem) {
                item.setFontHeight(getImageSpanHeight());
            } else {
                item.setFontHeight(getFullImageSpanHeight());
            }
        }
    }
    
    public void addItemToEditText(CharSequence string) {
        Editable editable = mNoteEditText.getText();
        int start = Math.min(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd());
        int end = Math.max(mNoteEditText.getSelectionStart(), mNoteEditText.getSelectionEnd());
        // A missing selection reports -1; clamping to 0 makes the insert go to the start of the
        // text.
        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = 0;
        }

        // The editor is flagged before the change is made.
        mNoteEditText.setIsUsingSetColorOrStyle(true);
        if (start != end) {
            editable.replace(start, end, string);
        } else {
            editable.insert(start, string);
        }
        mNoteEditText.setIsUsingSetColorOrStyle(true);
    }
    
    public int getImageSpanHeight() {
        Paint paint = new Paint();
        paint.setTextSize(mNoteEditText.getFontSize());
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        
        // ascent is negative, so subtracting it adds the text height above the baseline. Example:
        // ascent -28 and descent 7 give 28 + 5.95, which truncates to 33.
        return (int)(fmi.descent* FONT_DESCENT_RATIO - fmi.ascent);
    }
    
    public int getFullImageSpanHeight() {
        Paint paint = new Paint();
        paint.setTextSize(mNoteEditText.getFontSize());
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Example: line height 38 and descent 7 give 38 + 5.95, which truncates to 43.
        return (int) (getNoteEditTextLineHeight() + (fmi.descent ) * FONT_DESCENT_RATIO);
    }

    public int getNoteEditTextLineHeight() {
        return mNoteEditText.getLineHeight();
    }
    
    // Reads the note items written by copySelection back into mNoteItemArray.
    public void getNoteItemArray(File file) {
    	// Items are accepted only between the begin and end markers. isNoteItemCorrect tracks that
    	// state, and an item outside those markers stops reading early.
    	boolean isNoteItemCorrect = false;
        ArrayList<NoteItem> itemArray = null;
        FileInputStream fis = null;
        mNoteItemArray = null;
        try {
        	fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // The size limit passed to the reader is Integer.MAX_VALUE.
            AsusFormatReader reader = new AsusFormatReader(bis, 0x7FFFFFFF);
            AsusFormatReader.Item item = reader.readItem();
            while(item != null) {
            	switch(item.getId()) {
                    case 50331648: {
                    	isNoteItemCorrect = true;
                        itemArray = new ArrayList<NoteItem>();
                        // Later items are added to itemArray, the list given to this
                        // NoteItemArray.
                        mNoteItemArray = new NoteItemArray(itemArray, (short) 0);
                        break;
                    }
                    case 50331664: {
                        if (!isNoteItemCorrect) {
                            // Returning here leaves mNoteItemArray as built so far; the finally
                            // block still closes the stream.
                            return;
                        }
                        break;
                    }
                    case 50331680: {
                        short type = item.getShortValue();
                        if (mNoteItemArray != null) {
                            mNoteItemArray.setTemplateItemType(type);
                        }
                        break;
                    }
                    case 50331696: {
                        if (!isNoteItemCorrect) {
                            return;
                        }
                        break;
                    }
                    case 50397183: {
                    	isNoteItemCorrect = false;
                        break;
                    }
                    case 50397184: {
                        if (!isNoteItemCorrect) {
                            return;
                        } else {
                            NoteStringItem stringItem = new NoteStringItem();
                            stringItem.itemLoad(reader);
                            if (itemArray != null) {
                                // The string item goes to index 0 whatever its position in the
                                // file, because pasteSelection takes its text from the first item.
                                itemArray.add(0, stringItem);
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                    case 50462720: {
                        if (!isNoteItemCorrect) {
                            return;
                        } else {
                            NoteHandWriteItem handWriteItem = new NoteHandWriteItem();
                            handWriteItem.itemLoad(reader);
                            if (itemArray != null) {
                                // Other item kinds are appended in file order, after the string
                                // item.
                                itemArray.add(handWriteItem);
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                    case 50528256: {
                        if (!isNoteItemCorrect) {
                            return;
                        } else {
                            NoteHandWriteBaselineItem baselineItem = new NoteHandWriteBaselineItem();
                            baselineItem.itemLoad(reader);
                            if (itemArray != null) {
                                itemArray.add(baselineItem);
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                    case 50593792: {
                        if (!isNoteItemCorrect) {
                            return;
                        } else {
                            NoteTextStyleItem styleItem = new NoteTextStyleItem();
                            styleItem.itemLoad(reader);
                            if (itemArray != null) {
                                itemArray.add(styleItem);
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                    case 50659328: {
                        if (!isNoteItemCorrect) {
                            return;
                        } else {
                            NoteForegroundColorItem colorItem = new NoteForegroundColorItem();
                            colorItem.itemLoad(reader);
                            if (itemArray != null) {
                                itemArray.add(colorItem);
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                    case 50724864: {
                        if (!isNoteItemCorrect) {
                            return;
                        }
                        break;
                    }
                    // Known and unknown IDs without content handled here are skipped, and reading
                    // continues with the next item.
                    case 50790400: {
                        break;
                    }
                    default: {
                        break;
                    }
                }
            	item = reader.readItem();
            }
            bis.close();
        } catch(Exception e) {
            // Any read or parse failure discards the partly built result, so pasteSelection
            // inserts nothing.
            mNoteItemArray = null;
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
