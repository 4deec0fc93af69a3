/*
 * Holds two handwriting input items and links them to an editor host. Items pass their finished
 * text to the host's callbacks, and read their stroke paint, font metrics and line spacing from
 * the host's font scale and paint. releaseItems frees the items' bitmaps and sets a detached flag;
 * while it is set, inserted text is dropped, until restoreItems rebuilds the items. attachHost
 * must run before text arrives or metrics are read, because those paths use the host and its
 * callbacks without a null check.
 */
package com.teltario.quickmemo.inputpanel;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.ui.EditorCallbacks;
import com.teltario.quickmemo.ui.EditorHost;

public class HandWritePanelView extends LinearLayout implements PanelCallback
{
    EditorCallbacks editText;
    private boolean detached;
    private EditorHost host;
    private InputItem topWriteView;
    private InputItem bottomWriteView;
    private Paint mPaint;
    
    public HandWritePanelView(Context context, AttributeSet attribute)
    {
        super(context, attribute);
        detached = false;
        // Software layer type makes this view render in software instead of through hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    @Override
	public final void insertItemText(InputItem inputItem)
    {
        // While detached, which runs from releaseItems to restoreItems, item text is dropped;
        // attachHost must already have set editText.
        if(!detached)
        {
            editText.onTextUpdate(inputItem.getText());
        }
    }
    
    @Override
	public final void attachHost(EditorHost editorHost)
    {
        host = editorHost;
        editText = editorHost.getCallbacks();        
    }

    @Override
	public final int getLineSpacing()
	{
        // The host font scale is used as a text size. With descent 10 and ascent -40 the result is
        // 8.5+40 = 48.5, truncated to 48, the same formula NoteContentLoader uses for pen-stroke
        // heights.
        int i = host.getFontScale();
        Paint paint = new Paint();
        paint.setTextSize(i);
        android.graphics.Paint.FontMetricsInt fontmetricsint = paint.getFontMetricsInt();
        return (int)(fontmetricsint.descent * 0.85F - fontmetricsint.ascent);
    }
    
    @Override
	public final android.graphics.Paint.FontMetricsInt getFontMetrics() 
	{
        // A new Paint on each call makes the metrics follow the current font scale.
        int i = host.getFontScale();
        Paint paint = new Paint();
        paint.setTextSize(i);
        return paint.getFontMetricsInt();
    }
    
    @Override
	public final void resetItemTimers()
    {
        if (topWriteView != null) {
            topWriteView.resetTimers();
        }
        
        if (bottomWriteView != null) {
            bottomWriteView.resetTimers();
        }
    }

    @Override
    public final void releaseItems()
    {
        if (topWriteView != null) {
            topWriteView.releaseBitmaps();
        }
        if (bottomWriteView != null) {
            bottomWriteView.releaseBitmaps();
        }
        // The cached drawing is dropped too; the flag then blocks insertItemText until
        // restoreItems.
        destroyDrawingCache();
        detached = true;
    }

    @Override
    public final void restoreItems()
    {
        // Items are rebuilt only if releaseItems released them.
        if (detached) {
            if (topWriteView != null) {
                topWriteView.refresh();
            }
            if (bottomWriteView != null) {
                bottomWriteView.refresh();
            }
        }
        detached = false;
    }
    
    @Override
    public final Paint getPaint()
    {
    	// Style, joins and caps are set only once. Width and color are copied from the host paint
    	// on every call, so a change there reaches the items' next stroke paint.
    	if(mPaint == null)
    	{
	    	mPaint = new Paint();
	    	mPaint.setAntiAlias(true);
	    	mPaint.setStyle(Paint.Style.STROKE);
	    	mPaint.setStrokeJoin(Paint.Join.ROUND);
	    	mPaint.setStrokeCap(Paint.Cap.ROUND);
    	}
    	Paint measurePaint = host.getPaint();
    	mPaint.setStrokeWidth(measurePaint.getStrokeWidth());
    	mPaint.setColor(measurePaint.getColor());
    	return mPaint;    	
    }
    
    @Override
    public final void setEditable(boolean editable)
    {
        if(editable)
        {
            setVisibility(View.VISIBLE);
            return;
        }
        setVisibility(View.GONE);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Both items must be in the inflated layout, or findViewById gives null and bind throws.
        // Binding gives each item this panel as its source of paint and metrics.
        topWriteView = (InputItem)findViewById(R.id.hand_writing_view1);
        bottomWriteView = (InputItem)findViewById(R.id.hand_writing_view2);
        topWriteView.bind(this);
        bottomWriteView.bind(this);
        topWriteView.resetTimers();
        bottomWriteView.resetTimers();
        topWriteView.setBaselineVisible(false);
        bottomWriteView.setBaselineVisible(false);
        
        // Delete and space react to raw touches and enter reacts to clicks; each listener receives
        // this panel.
        Button mDelButton = (Button)findViewById(R.id.hand_wirte_edit_delete);
        mDelButton.setOnTouchListener(new StrokeTouchListener(this));
        
        Button mSpaceButton = (Button)findViewById(R.id.hand_wirte_edit_space);
        mSpaceButton.setOnTouchListener(new AltStrokeTouchListener(this));
        
        Button mEnterButton = (Button)findViewById(R.id.hand_wirte_edit_enter);
        mEnterButton.setOnClickListener(new ActionClickListener(this));        
    }    
    

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);
        // Every size change hides the bottom item and leaves only the top one showing.
        bottomWriteView.setItemVisible(false);
    }
}
