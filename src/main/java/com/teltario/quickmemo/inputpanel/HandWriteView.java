/*
 * Records finger strokes in a writing area and turns them into a text item carrying a span. Touch
 * events build a Path and a list of sampled points for each stroke. A finished stroke goes into
 * the strokes list and is painted into an offscreen content bitmap, which onDraw copies to the
 * screen along with the stroke in progress. refresh sizes that bitmap and an optional nine-patch
 * background to the view, and works out the baseline geometry from the panel's font metrics;
 * touches are ignored until it has run. When a stroke ends, the erase timer is told whether all
 * strokes stay left of the write limit.
 */
package com.teltario.quickmemo.inputpanel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.model.NoteHandWriteItem;
import com.teltario.quickmemo.editable.model.PaintHelper;
import com.teltario.quickmemo.editable.model.PenStrokeItem;
import com.teltario.quickmemo.editable.model.StrokePath;

import java.util.LinkedList;

public class HandWriteView extends View implements InputItem {
	private int viewWidth;
	private int viewHeight;
	/**
	 * Never changed, so multi-touch handling follows the pointer with id 0.
	 */
	private int pointerId = 0;
	private float prevX;
	private float prevY;
	/**
	 * Points for the stroke in progress: startStroke makes a new list, and finishStroke stores it
	 * in a StrokePath.
	 */
	private LinkedList<PointF> currentPoints;
	private Path mPath;
	/**
	 * Built by refresh only when the is_continue_write integer is 1, and stretched over the
	 * right-hand band.
	 */
	private Bitmap backgroundBitmap;
	Canvas bitmapCanvas;

	/**
	 * lastX/lastY hold the newest touch point and downX/downY the stroke's first point;
	 * finishStroke compares the two.
	 */
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	private float lastPressure;
	/**
	 * Multiplies the panel's stroke width; the constructor reads it from an integer resource.
	 */
	private float strokeFactor = 1.0F;
	private Bitmap contentBitmap;
	AutoClearTimer strokeTimer;
	/**
	 * resetTimers replaces this initial timer; both timers hold this view.
	 */
	private OverflowEraseTimer eraseTimer = new OverflowEraseTimer(this, 500L, 500L);


	public HandWriteView(Context context, AttributeSet attribute)
	{
		super(context, attribute);
		strokeFactor = getResources().getInteger(R.integer.paint_stroke_factor);
		mPath = new Path();
		strokes = new LinkedList<StrokePath>();	
		int baselineSolidLineAlpha = getResources().getInteger(R.integer.BASELINE_SOLID_LINE_ALPHA);
		solidPaint = new Paint();
		int baselineColor = getResources().getColor(R.color.BASELINE_COLOR);
		PaintHelper.setupPaint(solidPaint, baselineColor, 4F);
		solidPaint.setAlpha(baselineSolidLineAlpha);
		dashPaint = new Paint();
		PaintHelper.setupPaint(dashPaint, baselineColor, 2F);
		int baselineDashLineAlpha = getResources().getInteger(R.integer.BASELINE_DASH_LINE_ALPHA);
    	dashPaint.setAlpha(baselineDashLineAlpha);
    	dashPaint.setStyle(android.graphics.Paint.Style.STROKE);
    	dashPaint.setStrokeCap(android.graphics.Paint.Cap.BUTT);

    	// DashPathEffect takes drawn and gap lengths in turn, here the two resource values in that
    	// order. The phase equals their sum, one whole period, so it leaves the pattern unshifted.
    	dashPaint.setPathEffect(new DashPathEffect(new float[] {
                context.getResources().getInteger(R.integer.baseline_dashline_blank),
                context.getResources().getInteger(R.integer.baseline_dashline_line) },
                context.getResources().getInteger(R.integer.baseline_dashline_blank) + context.getResources().getInteger(R.integer.baseline_dashline_line)));		
	}

    LinkedList<StrokePath> strokes;
    Paint solidPaint;
    Paint dashPaint;
	/**
	 * Starting values: refresh replaces topMargin, solidLineY and bottomLineY from font metrics
	 * and sets the write limits to 85% of the width and 25% of the height.
	 */
	float topMargin = 10.0F;
	float solidLineY = topMargin + 20.0F;
	float bottomLineY = solidLineY + 10.0F;
	float writeRightLimit = 0.0F;
	float writeBottomLimit = 0.0F;
	boolean showBaseline = false;
	/**
	 * Draws a dashed line at solidLineY across the bitmap's width; it does nothing until refresh
	 * has made bitmapCanvas.
	 */
	private void drawBaseline(Canvas paramCanvas) {
		if (bitmapCanvas == null) {
			return;
		}
		int canvasWidth = bitmapCanvas.getWidth();
		paramCanvas.drawLine(0F, solidLineY, canvasWidth, solidLineY, dashPaint);
	}

	/**
	 * Set by redrawContent; onDraw then copies the bitmap once without the in-progress path and
	 * clears the flag.
	 */
	boolean bitmapDirty = false;
	private boolean drawing = true;
	/**
	 * True from refresh until releaseBitmaps; touch handling and getText work only while it is
	 * set.
	 */
	boolean ready = false;
	/**
	 * Movement summed since the last sampled point; a point is kept once both sums reach 4.
	 */
	private float accumulatedDx;
	private float accumulatedDy;
	/**
	 * Set by refresh: scale fits the font height into the writing height, glyphScale is 80% of it,
	 * and ascentY/descentY bound a glyph drawn at glyphScale around baselineY.
	 */
	private float baselineY;
	private float ascentY;
	private float descentY;
	private float scale;
	private float glyphScale;

    private void invalidateRegion(Rect rect)
    {
        if(rect == null)
            invalidate();
        else
            invalidate(rect);
    }

	// True when the only stroke is a short one, e.g. a single tap.
	static boolean isSingleShortStroke(HandWriteView view, LinkedList list) {
		return list.size() == 1
				&& NoteHandWriteItem.getPathLength(((StrokePath) list.get(0)).getPath()) <= 20.0F;
	}

	/**
	 * Starts a new point list and moves the path here. Every tracked coordinate is set to this
	 * point, so the first move segment starts from it; the whole view is then invalidated.
	 */
	private void startStroke(float x, float y,
			float pressure) {
		currentPoints = new LinkedList<PointF>();
		currentPoints.add(new PointF(x, y));
		mPath.reset();
		mPath.moveTo(x, y);
		downX = x;
		downY = y;
		lastX = x;
		lastY = y;
		prevX = x;
		prevY = y;
		lastPressure = pressure;
		invalidateRegion(null);
	}
	
	private void finishStroke() {
		// A stroke with no travel on an axis gets a 1px nudge on it, so lineTo leaves a visible dot.
		if (downX == lastX)
			lastX += 1.0F;
		if (downY == lastY)
			lastY += 1.0F;
		// Moves keep ending the path at segment midpoints, so this line reaches the real last
		// point.
		mPath.lineTo(lastX, lastY);
		if (currentPoints != null) {
			currentPoints.add(new PointF(lastX, lastY));
			strokes.addLast(new StrokePath(mPath, currentPoints));			
		}
		// Painting into the bitmap keeps the stroke visible after mPath is reset.
		if (bitmapCanvas != null)
			bitmapCanvas.drawPath(mPath, getStrokePaint());
		mPath.reset();
		invalidateRegion(null);		
	}

	/**
	 * Wipes the bitmap to transparent, then redraws the baseline (when shown) and the background.
	 * Strokes painted earlier are erased from the bitmap, although the strokes list still holds
	 * them.
	 */
	final void redrawContent() 
	{
		if(contentBitmap != null) 
		{
			contentBitmap.eraseColor(Color.TRANSPARENT);
			bitmapDirty = true;
			if (showBaseline) {
				drawBaseline(bitmapCanvas);
			}

	        if(backgroundBitmap != null)
	        {
	            Paint paintTemp = new Paint();
	            paintTemp.setAntiAlias(true); 
	            paintTemp.setDither(true);
	            Rect rBmpTemp = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
	            // The background fills the band from writeRightLimit to the right edge: for a
	            // width of 400, x runs from 340 to 400.
	            Rect rCanTemp = new Rect((int)writeRightLimit, 0, viewWidth, viewHeight);
	            bitmapCanvas.drawBitmap(backgroundBitmap, rBmpTemp, rCanTemp, paintTemp);
	        }
			invalidateRegion(null);
		}
	}

	private Paint strokePaint;

	/**
	 * Copies the panel paint once. Each call then sets width to the panel width times
	 * strokeFactor, and the color; width 3 with factor 2 draws 6 wide. bind must come first.
	 */
	final Paint getStrokePaint() {
		if (strokePaint == null) {
			strokePaint = new Paint(panel.getPaint());
		}
		strokePaint.setStrokeWidth(panel.getPaint().getStrokeWidth() * strokeFactor);
		strokePaint.setColor(panel.getPaint().getColor());
		return strokePaint;
	}

	/**
	 * Union of the finished strokes' bounds; with no strokes every edge stays 0.
	 */
	final RectF computeStrokeBounds() {
		RectF strokeBounds = new RectF();
		for (StrokePath stk : strokes) {
            RectF r = new RectF();
            stk.getPath().computeBounds(r, true);
            strokeBounds.union(r);
        }
		return strokeBounds;
	}

	PanelCallback panel;

	@Override
	public final void bind(final PanelCallback panel) {
		this.panel = panel;
	}

	/**
	 * Recycles both bitmaps and clears ready, so touches are ignored and getText gives null until
	 * refresh runs.
	 */
	@Override
	public final void releaseBitmaps() {
		if (contentBitmap != null && !contentBitmap.isRecycled()) {
			contentBitmap.recycle();
			contentBitmap = null;
		}
		bitmapCanvas = null;
		
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }		
		
		ready = false;		
	}

	/**
	 * Wraps all strokes in one PenStrokeItem spanning the placeholder text, sized by the bitmap
	 * height and the panel's line spacing.
	 */
	@Override
	public final CharSequence getText() {
		CharSequence handWriteText = null;
		if (ready) {
			SpannableStringBuilder content = null;
			int height = bitmapCanvas.getHeight();
			PenStrokeItem strokeItem = new PenStrokeItem(strokes, panel.getPaint(), height, panel.getLineSpacing());
			content = new SpannableStringBuilder(placeholder);
			content.setSpan(strokeItem, 0, placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			handWriteText = content;
		}
		return handWriteText;
	}

	/**
	 * Cancels any old stroke timer, then creates new stroke and erase timers that hold this view.
	 */
	@Override
	public final void resetTimers() {
		if(strokeTimer != null)
		{
			strokeTimer.cancel();			
		}
		strokeTimer = new AutoClearTimer(this, 400L, 400L);
        eraseTimer = new OverflowEraseTimer(this, 500L, 500L);
	}

	/**
	 * Recycles both bitmaps and rebuilds them at the stored view size. Nothing is rebuilt and
	 * ready is not set while either dimension is zero.
	 */
	@Override
	public final void refresh() 
	{
        if(contentBitmap != null && !contentBitmap.isRecycled())
        {
            bitmapCanvas = null;
            contentBitmap.recycle();
            contentBitmap = null;
            bitmapCanvas = null;
        }	
        
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        } 
        
        if(viewHeight > 0 && viewWidth > 0)
        {
        	if(getResources().getInteger(R.integer.is_continue_write) == 1)
			{
				int bitmapWidth = viewWidth;
				int bitmapHeight = viewHeight;
				
		        if(bitmapWidth > 0 && bitmapHeight > 0)
		        {
			        Resources resources = getContext().getResources();
			        Bitmap btTemp = BitmapFactory.decodeResource(resources, R.drawable.fill_normal);
			 
			        if(btTemp != null)
			        {  
			            // Keeping the nine-patch chunk lets the drawable stretch at view size
			            // before being drawn into backgroundBitmap.
			            byte[] bts = btTemp.getNinePatchChunk();
			            NinePatchDrawable dtTemp = new NinePatchDrawable(resources, btTemp, bts, new Rect(), null);
			            dtTemp.setBounds(0, 0, bitmapWidth, bitmapHeight);
			            
			            backgroundBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			            Canvas canTemp = new Canvas(backgroundBitmap);
			            dtTemp.draw(canTemp);
			            
			            btTemp.recycle();
			            dtTemp.setCallback(null);
			        }
		        }
			}			
        	// A 400x200 view gets writeRightLimit 340 and writeBottomLimit 50.
        	writeRightLimit = viewWidth * 0.85F;
        	writeBottomLimit = viewHeight * 0.25F;
			contentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			// DENSITY_NONE means the bitmap is drawn without density scaling.
			contentBitmap.setDensity(Bitmap.DENSITY_NONE);
			bitmapCanvas = new Canvas(contentBitmap);
			// jW is the height minus 30 and 20. The shift dimension is scaled by jW/209, so a
			// height of 259 gives jW 209 and the dimension unchanged.
			float jW = getHeight() - 30F - 20F;
			float baselineShift = getResources().getDimension(R.dimen.hand_panel_view_baseline_shift) * (jW / 209F);
            android.graphics.Paint.FontMetricsInt fontmetricsint = panel.getFontMetrics();           
            
            if(fontmetricsint != null)
            {
	            // With jW 209, ascent -40 and descent 10, scale is 4.18, baselineY = 30 + 35*4.18
	            // = 176.3 and bottomLineY = 218.1; with glyphScale 3.344, ascentY is about 42.5.
	            scale = jW / (fontmetricsint.descent - fontmetricsint.ascent);
				glyphScale = scale * 0.8F;
				topMargin = 30F;
				baselineY = topMargin - (fontmetricsint.ascent + 5) * scale;
				bottomLineY = baselineY + fontmetricsint.descent * scale;
				solidLineY = baselineY - baselineShift;
           	
				ascentY = baselineY + fontmetricsint.ascent * glyphScale;
	            descentY = baselineY + fontmetricsint.descent * glyphScale;            
            }
			if (showBaseline) {
				drawBaseline(bitmapCanvas);
			}
			redrawContent();
			// From here on, touches and getText are handled.
			ready = true;
		}		
	}
    
    /**
     * Drops every stroke and wipes the bitmap back to baseline and background.
     */
    public final void clear()
    {
        strokes.clear();
        redrawContent();
    }
    
    @Override
    public final void setItemVisible(boolean visible)
    {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	/**
	 * Showing draws the line over the current bitmap. Hiding needs redrawContent, because a line
	 * already drawn cannot be removed by itself.
	 */
	@Override
	public final void setBaselineVisible(boolean visible) {
		showBaseline = visible;
		if (showBaseline)
			drawBaseline(bitmapCanvas);
		else {
			redrawContent();
		}
		invalidateRegion(null);
	}
	
	/**
	 * With a live bitmap, the bitmap is drawn, followed by the in-progress path except on the
	 * first frame after redrawContent. Without one, the strokes and the path are drawn straight
	 * from memory.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		if ((this.contentBitmap != null) && (!this.contentBitmap.isRecycled())) {
			if (bitmapDirty) {
				canvas.drawColor(Color.TRANSPARENT);
				bitmapDirty = false;
				canvas.drawBitmap(this.contentBitmap, 0.0F, 0.0F, null);
			} else {
				canvas.drawBitmap(this.contentBitmap, 0.0F, 0.0F, null);
				if (mPath != null) {
					canvas.drawPath(mPath, getStrokePaint());
				}				
			}
		}
		else {
			// Draw strokes with appropriate stroke paint.
			for (StrokePath p : strokes) {
				canvas.drawPath(p.getPath(), getStrokePaint());
			}
			canvas.drawPath(mPath, getStrokePaint());
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes and repeated sizes keep the current bitmaps.
		if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
			viewWidth = w;
			viewHeight = h;
			refresh();			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Returning false when not ready leaves the event unconsumed.
		if (ready) 
		{
	        float x = event.getX();
	        float y = event.getY();
	        float pressure = event.getPressure();
	        int ptrIdx = event.findPointerIndex(pointerId);
	        int actIdx = event.getActionIndex();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch cancels the erase timer and the strokeTimer of the view that timer
            // holds, so neither fires during the stroke.
            if(eraseTimer != null)
            {
                OverflowEraseTimer timer = eraseTimer;
                timer.cancel();
                if (timer.view.strokeTimer != null) {
                    timer.view.strokeTimer.cancel();
                }
            }           	
        	drawing = true;
            startStroke(x, y, pressure);
            break;
        case MotionEvent.ACTION_UP:
        	if (drawing) {
        		finishStroke();
        		if(eraseTimer != null)
        		{
        			// True only when no stroke reaches past writeRightLimit: a right edge of 350
        			// against a limit of 340 passes false.
        			eraseTimer.onStrokeEnd(!(computeStrokeBounds().right > writeRightLimit));
        		}        			
        		drawing = false;        		
        	}
            break;
        case MotionEvent.ACTION_MOVE:
			if (drawing) {
				// The previous touch point is the quadTo control point, and the curve ends at the
				// midpoint to the new point, which smooths the line.
				float startX = lastX;
				float startY = lastY;
				float dx = Math.abs(x - lastX);
				float dy = Math.abs(y - lastY);
				accumulatedDx += dx;
				accumulatedDy += dy;
				if ((dx >= 0) || (dy >= 0)) 
				{
					if (currentPoints == null) {
						startStroke(x, y, pressure);
					} 
					else 
					{
						// A point is sampled only when both axes have moved a total of 4 since the
						// last sample.
						if (accumulatedDx >= 4 && accumulatedDy >= 4) {
							final PointF p = new PointF(x, y);
							currentPoints.add(p);
							accumulatedDx = 0;
							accumulatedDy = 0;
						}

						mPath.quadTo(startX, startY, (x + startX) / 2,
								(y + startY) / 2);										

						lastPressure = pressure;
					}						
					// The dirty rectangle covers the new point and prevX/prevY, padded by half the
					// stroke width plus 10. For width 6 and x values 100 and 120, left is 87 and
					// right 133.
					int movePenWidth = (int)(getStrokePaint().getStrokeWidth() / 2) + 10;
					int scaledLeft = (int) (x < prevX ? x : prevX) - movePenWidth;
					int scaledRight = (int) (x < prevX ? prevX : x) + movePenWidth;
					int scaledTop = (int) (y < prevY ? y : prevY) - movePenWidth;
					int scaledBottom = (int) (y < prevY ? prevY : y) + movePenWidth;

					prevX = startX;
					prevY = startY;
					lastX = x;
					lastY = y;
					invalidateRegion(new Rect(scaledLeft, scaledTop, scaledRight, scaledBottom));
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Secondary pointers start or end a stroke only when the event concerns the tracked
			// pointer's index.
			if (actIdx == ptrIdx) 
			{
				startStroke(x, y, pressure);
				drawing = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (actIdx == ptrIdx) {
				finishStroke();
				drawing = false;				
				if(eraseTimer != null)
				{	
	    			eraseTimer.onStrokeEnd(!(computeStrokeBounds().right > writeRightLimit));
				}
			} 
			break;
		default:
			break;
		}		
		// Consuming every event while ready keeps the move and up events coming to this view.
		return true;
		}			
		return false;
	}
}
