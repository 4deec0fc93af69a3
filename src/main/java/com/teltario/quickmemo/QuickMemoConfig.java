/*
 * Constants and a few mutable static flags shared across the app: intent extras, analytics labels,
 * preference keys, storage paths and layout values, plus three helpers. Two helpers read resource
 * values through a Context, and one checks the running device's build identifiers against fixed
 * lists. Mutable statics such as PIN_POSITION, IS_CLICK and TOUCH_TOLERANCE are plain static
 * fields, so a write anywhere is seen by every later reader in the process.
 */
package com.teltario.quickmemo;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.Arrays;
import java.util.List;

public class QuickMemoConfig {
	public static final String MEMO_FILE_SUFFIX = ".memo";
	public static final String MEMO_THUMB_SUFFIX = ".png";
	
	// for Application
	public static final boolean OPEN_FUNCTION_LONG_PRESS_DELETE_PIN = true;
	/**
	 * Threshold used by needSwitchScreen below.
	 */
	public static final int SUPPORTED_MIN_VALUE_SWITCH_SCREEN = 720;
	public static final String ACTION_READ_LATER = "com.teltario.quickmemo.ACTION_READ_LATER";
	public static float getFloatingModeMemoRatio(Context context)
	{
		// The ratio is stored as a string resource; Float.parseFloat throws NumberFormatException
		// if it is not a valid number.
		return Float.parseFloat(context.getResources().getString(R.string.floating_mode_memo_ratio));
	}
	public static boolean needSwitchScreen(Context context)
	{
		// The comparison is inclusive: a screen_size of exactly 720 returns true, while 719
		// returns false.
		return context.getResources().getInteger(R.integer.screen_size)>= SUPPORTED_MIN_VALUE_SWITCH_SCREEN;
	}
	/**
	 * Matches if the device name is in the first list or the model name is in the second, using
	 * exact, case-sensitive String.equals. For example, a model of T00S with any other device name
	 * returns true.
	 */
	public static boolean isATTproject(){
		String device = Build.DEVICE;
		String model  = Build.MODEL;
		
		// K00X appears in both lists, so that value matches in either field.
		String[] projectDeviceNames = {"K00X" ,"ASUS-T00S"};
		String[] projectModelNames  = {"K00X" ,"ASUS_T00T", "T00S"}; 
		   	
		List<String>     deviceNames = Arrays.asList(projectDeviceNames);
		List<String>      modelNames = Arrays.asList(projectModelNames);
		
		// Both fields must be non-null, even though only one of them needs to match.
		if(device != null && model != null 
		 && (deviceNames.contains(device) || modelNames.contains(model))  ){
			return true;
		}
		return false;
	}
	
	
	// for FloatMemo
	public static final String EXTRA_IMAGE_FILE_NAME = "extra_image_file_name";
	public static final String EXTRA_MEMO_FILE_NAME = "extra_memo_file_name";
	public static final String EXTRA_MEMO_ORGIN_WIDTH = "extra_memo_orgin_width";
	public static final String EXTRA_MEMO_ORGIN_HEIGHT = "extra_memo_orgin_height";
	/**
	 * Values for PIN_POSITION, which starts at the first of them.
	 */
	public static final int ALWAYS_SHOW = 0;
	public static final int HOME_SCREEN_ONLY = 1;
	public static final int NO_LOCK_SCREEN = 2;
	/**
	 * Mutable; starts at ALWAYS_SHOW.
	 */
	public static int PIN_POSITION = ALWAYS_SHOW;
	public static final String GA_PIN_ALWAYS_SHOW_LABEL = "always show";
	public static final String GA_PIN_HOME_SCREEN_ONLY_LABEL = "home screen only";
	public static final String GA_PIN_NO_LOCK_SCREEN_LABEL = "no lock screen";
	public static final String GA_PIN_CHANGED_ACTION = "change pin option";
	public static final String GA_PIN_USED_ACTION = "use pin option";
	public static final String GA_PAGE_COUNT_ADD_ACTION = "add page";
	public static final String GA_PAGE_COUNT_REMOVE_ACTION = "remove page";
	public static final String GA_PAGE_COUNT_ACTION = "total page count";
	public static boolean IS_NEED_DECORATE = false;
	
	// for RemindingMemo
	public static boolean IS_CLICK = false;
	public static boolean IS_CURRENT_ICON = false;
	
	// for MemoEditor
	public static final int NARROW_SCREEN = 0;
	public static final int NORMAL_SCREEN = 1;
	public static final float FONT_DESCENT_RATIO = 0.85f;
	public static final String CLIPBOARD_NOTE_DESC = "QuickMemo_Note";
	public static int MINIMIZE_BUTTON_WIDTH = 0;
	public static final String GA_MEMO_BGCOLOR_CHANGED_ACTION = "change memo color";
	public static final String GA_MEMO_BGCOLOR_YELLOW_LABEL = "yellow";
	public static final String GA_MEMO_BGCOLOR_GREEN_LABEL = "green";
	public static final String GA_MEMO_BGCOLOR_BLUE_LABEL = "blue";
	public static final String GA_MEMO_BGCOLOR_RED_LABEL = "red";
	public static final String GA_MEMO_BGCOLOR_USED_ACTION = "use memo color";

	// for ScribblePainter
	public static final float SCRIBBLE_PAINT_WIDTHS_NORMAL = 1.5f;
	public static final float SCRIBBLE_PAINT_WIDTHS_BOLD= 2.2f;
	public static double TOUCH_TOLERANCE = 0;
	
	// for Settings
	public static final String MEMO_PREFS = "settings";
	public static final String QUICK_MEMO_SHARED_PREFERENCES_NAME_STRING = "qucik_memo";
	public static final String FOREGROUND_COLOR = "foreground_color";
	public static final String PIN_PAGE_POS_PORT_X = "portrait position x";
	public static final String PIN_PAGE_POS_PORT_Y = "portrait position y";
	public static final String PIN_PAGE_POS_LAND_X = "landscape position x";
	public static final String PIN_PAGE_POS_LAND_Y = "landscape position y";
	public static final String PAGE_ID = "page id";
	
    // for Stay In
	public static final int STAY_IN_MIDDLE = 0;
	public static final int STAY_IN_LEFT = 1;
	public static final int STAY_IN_RIGHT = 2;
	//for the rotation change style
	public static final String KEYBOARD_TYPE = "keyboard_type";
	
	// other
	public static boolean IS_GA_ON = true;
	/**
	 * Built once when the class loads by appending the folder name to the string form of the
	 * external storage directory.
	 */
	public static final String QUICK_MEMO_ROOT_DIR = Environment
			.getExternalStorageDirectory() + "/.ASUS_QuickMemo/";
	public static final String QUICK_MEMO_ROOT_DIR_PRE = Environment
			.getExternalStorageDirectory() + "/quickmemo/";
	/**
	 * Lives under the second root, while the other directories below hang off QUICK_MEMO_ROOT_DIR.
	 */
	public static final String MEMOS_DIR_PRE = QUICK_MEMO_ROOT_DIR_PRE + "memos/";
	public static final String MEMOS_DIR = QUICK_MEMO_ROOT_DIR + "memos/";
	public static final String THUMB_DIR = QUICK_MEMO_ROOT_DIR + "thumbs/";
	public static final String TEMP_DIR = QUICK_MEMO_ROOT_DIR + "temp/";
	public static final String COPY_TEMP_DIR = QUICK_MEMO_ROOT_DIR
			+ "CropTempFolder/";
	public static final String DO_IT_LATER_PACKAGE_NAME = "com.teltario.task";
	public static final String COPY_FILENAME = "copied_items";

}
