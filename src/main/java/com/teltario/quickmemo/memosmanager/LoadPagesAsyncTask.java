/*
 * Builds pages from memo names through the parent task, then reads each page's memo file from the
 * memos directory to fill its item array and background color. The reader yields tagged items. A
 * begin item sets CorrectItem and creates the list, and content items are accepted only while that
 * flag is set. Content seen before the begin item, or after the item that clears the flag,
 * abandons the page without setting its array, but the streams are still closed. Exceptions are
 * printed and the page is left as built, so the other pages still load.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.editable.data.AsusFormatReader;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.NoteHandWriteBaselineItem;
import com.teltario.quickmemo.editable.model.NoteHandWriteItem;
import com.teltario.quickmemo.editable.model.NoteItem;
import com.teltario.quickmemo.editable.model.NoteItemArray;
import com.teltario.quickmemo.editable.model.NoteStringItem;
import com.teltario.quickmemo.editable.model.NoteTextStyleItem;
import com.teltario.quickmemo.editable.model.Page;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadPagesAsyncTask extends LoadPagesPropertyAsyncTask {

	public LoadPagesAsyncTask(IMemosManager memosManager,
			IMemosManager.AsyncMethodType asyncMethodType) {
		super(memosManager, asyncMethodType);
	}
	
	@Override
    protected Object doInBackground(Object... params) {
		// The parent turns the name list into pages filled from their names. A null result means
		// there is nothing to load.
		Object object = super.doInBackground(params);
		if(object == null)
			return null;
		
		List<Page> result;
		try {
			result = (List<Page>) object;
		} catch (Exception e) {
			return null;
		}
		
		// Pages load one after another on the background thread. A failing page does not stop the
		// rest, because loadPage catches its own exceptions.
		for(Page page : result){
			loadPage(page);
		}
		
		return result;
	}
	
	private void loadPage(Page page)
	{
		if(page == null)
			return;
		
		String fileName = page.getFileName();
		if(fileName == null || fileName.isEmpty())
			return;
		
		File file = new File(QuickMemoConfig.MEMOS_DIR, fileName);
		// A missing file leaves the page with only its name-derived properties.
		if(file == null || !file.exists())
			return;
		
		// CorrectItem means the begin item has been seen and the clearing item has not.
		// noteItemArrayList and noteItems stay null until the begin item.
		boolean CorrectItem = false;
		ArrayList<NoteItem> noteItemArrayList = null;
        NoteItemArray noteItems = null;
        AsusFormatReader.Item item = null;
        
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			try {
				AsusFormatReader afr = new AsusFormatReader(bis, Integer.MAX_VALUE);
			
				item = afr.readItem();
				// The loop runs until readItem returns null. Ids not listed below are skipped
				// without effect.
				while(item != null)
				{
					switch(item.getId())
					{
		                // Each begin item starts a fresh list, so a second begin item discards the
		                // items gathered before it.
		                case 50331648: // item array begins
		                	CorrectItem=true;
		                	noteItemArrayList = new ArrayList<NoteItem>();
		    				noteItems = new NoteItemArray(noteItemArrayList, (short)0);
		                	break;
		                // This case and the similar check-only case further down carry no data
		                // here. They only abandon the page when they appear outside the begin
		                // span.
		                case 50331664:
		                	if(!CorrectItem)
		                		return;
		                	break;
		                case 50331680: // template type
		                	// The template type is read even before any array exists, in which
		                	// case it is dropped. It only takes effect after the begin item.
		                	short templateItemType = item.getShortValue();
		                	if(noteItems!=null)
		                		noteItems.setTemplateItemType(templateItemType);
		                	break;
		                case 50331696: // background color
		                	// The background color goes straight onto the page, so it stays set
		                	// even if a later item makes the load return early.
		                	if(CorrectItem)
		                	{
		                		long bgColor = item.getLongValue();
		                		page.setBackGround(bgColor);
		                	}
		                	else
		                	{
		                		return;
		                	}
		                	break;
		                case 50397183:
		                	// Clearing the flag makes any later content item return before
		                	// setNoteItemArray, so the array gathered so far is lost. If only
		                	// unlisted or ignored ids follow, the loop ends normally and the array
		                	// is still set.
		                	CorrectItem=false;
		                	break;
		                // String items are inserted at the front, while all other items are
		                // appended. For example, reading H1, then S1, then S2 gives the order S2,
		                // S1, H1.
		                case 50397184: // string item
		                	if(CorrectItem)
		                	{
			                	NoteStringItem noteStringItem = new NoteStringItem();
		                		noteStringItem.itemLoad(afr);
		                		if(noteItemArrayList!=null)
		                			noteItemArrayList.add(0,noteStringItem);
		                		else
		                			return;
		                	}
		                	else
		                	{
		                		return;
		                	}
		                	break;
		                // Handwrite, baseline, text style and foreground color items all follow
		                // the same pattern: create the item, load it from the reader, and append
		                // it in file order.
		                case 50462720: // handwrite item
		                	if(CorrectItem)
		                	{
			                	NoteHandWriteItem noteHandWriteItem = new NoteHandWriteItem();
			                	noteHandWriteItem.itemLoad(afr);
		                		if(noteItemArrayList!=null)
		                			noteItemArrayList.add(noteHandWriteItem);
		                		else
		                			return;
		                    }
		                	else
		                	{
		                		return;
		                	}
		                    break;
	                
		                case 50528256: // handwrite baseline item
		                	if(CorrectItem)
		                	{
		                		NoteHandWriteBaselineItem noteHandWriteBaselineItem = new NoteHandWriteBaselineItem();
		                		noteHandWriteBaselineItem.itemLoad(afr);
		                		if(noteItemArrayList!=null)
		                			noteItemArrayList.add(noteHandWriteBaselineItem);
		                		else
		                			return;
		                    }
		                	else
		                	{
		                		return;
		                	}
		                    break; 
		                case 50593792: // text style item
		                	if(CorrectItem)
		                	{
			                	NoteTextStyleItem noteTextStyleItem = new NoteTextStyleItem();
		                		noteTextStyleItem.itemLoad(afr);
		                		if(noteItemArrayList!=null)
		                			noteItemArrayList.add(noteTextStyleItem);
		                		else
		                			return;
		                	}
		                	else
		                	{
		                		return;
		                	}
	                					
		                	break;
		                case 50659328: // foreground color item
		                	if(CorrectItem)
		                	{
			                	NoteForegroundColorItem noteForegroundColorItem = new NoteForegroundColorItem();
		                		noteForegroundColorItem.itemLoad(afr);
		                		if(noteItemArrayList!=null)
		                			noteItemArrayList.add(noteForegroundColorItem);
		                		else
		                			return;
		                	}
		                	else
		                	{
		                		return;
		                	}						
		                	break;
		                case 50724864:
		                	if(!CorrectItem)
		                		return;
		                	break;
		                // Accepted in any state and ignored.
		                case 50790400:
		                	break;
					}
					item = afr.readItem();
				}
			
				// Reached only when the loop ends on a null item. If no begin item appeared,
				// noteItems is still null and the page gets a null array.
				page.setNoteItemArray(noteItems);
			} finally {
				// The finally block closes both streams on a normal end, on an early return inside
				// the switch, and on an exception.
				bis.close();
				fis.close();
			}
			
		} catch (Exception e) {
			// Any exception, including one from closing, is printed and swallowed. The page keeps
			// whatever was set before it, such as a background color.
			e.printStackTrace();
		}
	}
}
