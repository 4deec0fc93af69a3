/*
 * Test activity that runs a QuickMemo runcycle alongside a note editor wired for handwriting.
 * onCreate shows the quick memo layout and gets the runcycle from the factory. It passes the
 * runcycle the context, the main memo view and no memos manager. onResume, onStop and onDestroy
 * then forward visibility and teardown to the runcycle. Each resume also swaps in the editor test
 * layout and builds a fresh params provider, editor wrapper, handwriting panel binding and input
 * manager. Two buttons switch the input manager between modes 1 and 0.
 */
package com.teltario.quick.memo.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.teltario.quickmemo.IRuncycle;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.RuncycleFactory;
import com.teltario.quickmemo.inputpanel.IHandWritePanel;
import com.teltario.quickmemo.inputpanel.InputManager;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.params.EditParamsFactory;
import com.teltario.quickmemo.ui.params.EditTextParamsProvider;
import com.teltario.quickmemo.ui.params.EditorImpl;
import com.teltario.quickmemo.ui.params.QuickMemoParams;

public class NoteEditTextActivity extends Activity{
	private NoteEditText mNoteEditText = null;
	private EditTextParamsProvider mEditTextParamsProvider = null;
	private IHandWritePanel mHandWritePanel = null;
	private InputManager mInputManager = null;
	private EditorImpl mEditor ;
	
	/**
	 * Assigned in onCreate, which Android runs before onResume, onStop and onDestroy; each of
	 * those dereferences it.
	 */
	IRuncycle<QuickMemoParams> mRuncycle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.teltario.quickmemo.R.layout.quickmemo_layout);	
		mRuncycle = RuncycleFactory.makeQuickMemoRuncycle();
		QuickMemoParams params = new QuickMemoParams();
		params.mContext = this;
		// Found in the layout set just above; looking it up before setContentView would yield
		// null.
		params.mMemoView = findViewById(R.id.quickmemo_main);
		params.mMemosManager = null;
		mRuncycle.onCreate(params);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		mRuncycle.onVisualChanged(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mRuncycle.onVisualChanged(true);		
		// Replaces the layout from onCreate, so every view found below comes from the test layout,
		// and this happens again on each resume.
		setContentView(com.teltario.quickmemo.R.layout.noteedittexttest);
		mNoteEditText = findViewById(R.id.notetext);
		mEditTextParamsProvider = new EditTextParamsProvider(getApplicationContext(), EditParamsFactory.makeDefalutEditParams(getApplicationContext()));
		// The same provider fills both parameters.
		mNoteEditText.initNoteEditText(mEditTextParamsProvider, mEditTextParamsProvider);
		mEditor = new EditorImpl(mNoteEditText);
		// The cast throws ClassCastException if the view with this id does not implement
		// IHandWritePanel.
		mHandWritePanel = (IHandWritePanel) findViewById(com.teltario.quickmemo.R.id.hand_writeview_panel);
		mHandWritePanel.setIEditor(mEditor);
        mHandWritePanel.reloadTimer();
		mInputManager = new InputManager(this,
                mHandWritePanel, mNoteEditText);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
			}
		}, 500);
		View mHandWriteButton = findViewById(com.teltario.quickmemo.R.id.quickmemo_menu_left_mode);
        mHandWriteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// switch to handwriting input
            	mInputManager.ChangeInputMode(1);
            }
        });
        
        View mKeyBoardButton = findViewById(com.teltario.quickmemo.R.id.quickmemo_menu_right_mode);
        mKeyBoardButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// switch to keyboard input
            	mInputManager.ChangeInputMode(0);
            }
        });
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRuncycle.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
