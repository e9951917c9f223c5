/*
 * Base surface view that shows the current MIDP-style Canvas from AppCtrl and turns Android key,
 * touch, focus and size events into that canvas's callbacks. surfaceCreated runs init and then
 * sets bStateReady, and subclasses skip drawing while it is false. Size changes go through
 * setCanvasSize, which adds the iGlobalCanvasDW/DH growth, pushes the size to the canvas, reruns
 * init and repaints. Touch coordinates are shifted by iGlobalCanvasDX/DY so the canvas sees
 * positions relative to its own drawing area.
 */
package com.dorredex.montezuma2.idreamsky;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class MidletView extends SurfaceView implements SurfaceHolder.Callback 
{
	/**
	 * Drawable size set by setCanvasSize, equal to the view size plus iGlobalCanvasDW/DH; the same
	 * values are copied into the current canvas.
	 */
	public int iWidth = 0;
	public int iHeight = 0;
	
	protected Paint paint = new Paint();	
	
	/**
	 * Offset and size growth of the drawing area inside the view: DX/DY are subtracted from touch
	 * positions, and MidletViewCanvas adds them when clipping and translating.
	 */
	public int iGlobalCanvasDX = 0;
	public int iGlobalCanvasDY = 0;
	public int iGlobalCanvasDW = 0;
	public int iGlobalCanvasDH = 0;
	
	/**
	 * True only from the end of init in surfaceCreated until surfaceDestroyed or destroy clears
	 * it; the draw implementations return at once while it is false.
	 */
	public boolean bStateReady = false;
	
	public SurfaceHolder surfHolder;
	
	public MidletView(Context context) 
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		surfHolder = getHolder();
		surfHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Cleared before init so that a draw arriving while init runs is skipped.
		bStateReady = false;
		init();				
		bStateReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		bStateReady = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{		
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Every layout size change resizes the canvas, reruns init and repaints.
		this.setCanvasSize(w, h);
	}	
	
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{		
		super.onWindowFocusChanged(hasWindowFocus);

		Canvas amc = AppCtrl.getCurrentCanvas();
		if(amc != null)
		{
			// The canvas is told whether the window now has focus before it is asked to repaint.
			amc.setStateCurrent(hasWindowFocus);
		}
		
		repaintCurrent();
	}	
	
	protected void repaintCurrent()
	{
		// Exceptions from the canvas repaint are swallowed, so the focus and size handlers do not
		// fail because of them.
		try
		{
			Canvas amc = AppCtrl.getCurrentCanvas();
			if(amc != null)
			{
				amc.repaint();
			}
		}
		catch(Exception e)
		{}
	}
	
	public void destroy()
	{
		bStateReady = false;
	}
	
	public abstract void draw(Canvas midpCanvas);
	
	/**
	 * Run from surfaceCreated and again on every setCanvasSize, so it has to tolerate repeated
	 * calls.
	 */
	protected abstract void init();
	
	public void setCanvasSize(int w, int h)
	{
		// A negative argument falls back to the view's current size; for example, w = 480 with
		// iGlobalCanvasDW = -20 gives iWidth = 460.
		iWidth = (w > -1) ? w : getWidth();
		iWidth += iGlobalCanvasDW;
		
		iHeight = (h > -1) ? h : getHeight();
		iHeight += iGlobalCanvasDH;
		
		// With no current canvas, only this view's size is updated; the canvas picks it up only
		// through a later call.
		Canvas amc = AppCtrl.getCurrentCanvas();
		if(amc != null)
		{
			amc.iWidth = iWidth;
			amc.iHeight = iHeight;
			amc.sizeChanged(iWidth, iHeight);
		}
		
		this.init();
		
		this.repaintCurrent();
	}	
	
	
	/////////////////
	// KEY SECTION //
	/////////////////
	
	private final int CANVAS_KEY_UNDEF = 0;
	
	// Android key code -> canvas key code
	private final int[][] CANVAS_KEY_MAP = 
	{
		{KeyEvent.KEYCODE_0, 48},
		{KeyEvent.KEYCODE_1, 49},
		{KeyEvent.KEYCODE_2, 50},
		{KeyEvent.KEYCODE_3, 51},
		{KeyEvent.KEYCODE_4, 52},
		{KeyEvent.KEYCODE_5, 53},
		{KeyEvent.KEYCODE_6, 54},
		{KeyEvent.KEYCODE_7, 55},
		{KeyEvent.KEYCODE_8, 56},
		{KeyEvent.KEYCODE_9, 57},
		{KeyEvent.KEYCODE_STAR, 42},
		{KeyEvent.KEYCODE_POUND, 35},		
		
		{KeyEvent.KEYCODE_DPAD_UP, 19},
		{KeyEvent.KEYCODE_DPAD_DOWN, 20},
		{KeyEvent.KEYCODE_DPAD_LEFT, 21},
		{KeyEvent.KEYCODE_DPAD_RIGHT, 22},
		{KeyEvent.KEYCODE_DPAD_CENTER, 23},
		
		{KeyEvent.KEYCODE_BACK, 1048560},		
		{KeyEvent.KEYCODE_MENU, 1048561},
		{KeyEvent.KEYCODE_A, 1048562},
		{KeyEvent.KEYCODE_B, 1048563},
		{KeyEvent.KEYCODE_X, 1048564},
		{KeyEvent.KEYCODE_Y, 1048565}
	};
	
	
	/**
	 * Scratch values kept in fields rather than locals, so getCanvasKey is not reentrant.
	 */
	private int keyRet = 0;
	private int keyCond = 0;
		
	protected static volatile int[][] keyRemap = null;
	
	/**
	 * Maps an Android key code in two passes: first through CANVAS_KEY_MAP, then, if keyRemap is
	 * set, through the first keyRemap row whose left value matches. For example, DPAD_UP becomes
	 * 19, and a remap row {19, 53} then returns 53. Returns CANVAS_KEY_UNDEF (0) when neither pass
	 * matches.
	 */
	private final int getCanvasKey(int keyCode)
	{
		keyRet = 0;
		
		for(int i = 0; i < CANVAS_KEY_MAP.length; i++)
		{
			if(CANVAS_KEY_MAP[i][0] == keyCode)
			{
				keyRet = CANVAS_KEY_MAP[i][1];
				break;
			}
		}
		
		if(keyRemap != null)
		{
			// The remap is keyed on the canvas code when the first pass found one, otherwise on
			// the raw Android code, so unmapped Android keys can still be remapped.
			keyCond = (keyRet != CANVAS_KEY_UNDEF) ? keyRet : keyCode;
			for(int i = 0; i < keyRemap.length; i++)
			{
				if(keyRemap[i][0] == keyCond)
				{
					keyRet = keyRemap[i][1];
					break;
				}			
			}
		}
		
		return keyRet;
	}

	private int dke_keyCodeKeyEvent = 0;
	private int dke_actionKeyEvent = 0;
	private Canvas dke_amc = null;
	private int dke_keyCodeCanvas = 0;
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{	
		dke_keyCodeKeyEvent = event.getKeyCode();
		// Returning false for the volume keys leaves them to the system.
		if(dke_keyCodeKeyEvent == KeyEvent.KEYCODE_VOLUME_UP
				|| dke_keyCodeKeyEvent == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			return false;
		}
		
		// Auto-repeats are consumed, so a held key gives one keyPressed and one keyReleased.
		if(event.getRepeatCount() > 0)
		{
			return true;
		}
		
		dke_actionKeyEvent = event.getAction();
		if(dke_actionKeyEvent == KeyEvent.ACTION_DOWN || dke_actionKeyEvent == KeyEvent.ACTION_UP)
		{
			dke_amc = AppCtrl.getCurrentCanvas();
			if (dke_amc != null)
			{			
				// Only a key that maps to a nonzero canvas code reaches the canvas; any other key
				// falls through to the default dispatch below.
				dke_keyCodeCanvas = getCanvasKey(dke_keyCodeKeyEvent);
				if(dke_keyCodeCanvas != CANVAS_KEY_UNDEF)
				{
					if(dke_actionKeyEvent == KeyEvent.ACTION_DOWN)
					{
						dke_amc.keyPressed(dke_keyCodeCanvas);
					}
					else
					{
						dke_amc.keyReleased(dke_keyCodeCanvas);
					}
					
					// Blocks the calling thread 10 ms after each delivered key.
					SystemClock.sleep(10);
					
					return true;
				}
			}
		}
		
		SystemClock.sleep(20);
		return super.dispatchKeyEvent(event);
	}
	
	private int dte_action = 0;
	private boolean dte_handled = false;
	private Canvas dte_amc = null;
	private int dte_moveX = 0;
	private int dte_moveY = 0;
	private int iPointerX;
	private int iPointerY;
	
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {             
        // All callbacks receive view coordinates minus iGlobalCanvasDX/DY; for example, a touch at
        // (100, 50) with DX = 10 reaches the canvas as (90, 50).
        dte_action = event.getAction();
        
        dte_amc = AppCtrl.getCurrentCanvas();
    	if(dte_amc != null)
    	{
    		// Actions other than DOWN, UP and MOVE leave this false, so the event is reported as
    		// unhandled without calling the default dispatch.
    		dte_handled = false;
		    switch(dte_action) 
	        {
	        	case MotionEvent.ACTION_DOWN:
	        	{
	        	    iPointerX = (int) event.getX() - iGlobalCanvasDX;
		            iPointerY = (int) event.getY() - iGlobalCanvasDY;
		            dte_amc.pointerPressed(iPointerX, iPointerY);
		            
		            dte_handled = true;
	        	}
	        	break;
	        	
	        	case MotionEvent.ACTION_UP:
	        	{
	        		// The stored pointer is reset so that the next MOVE compares against (0, 0)
	        		// until a new DOWN sets it.
	        		iPointerX = 0;
					iPointerY = 0;
					dte_amc.pointerReleased((int) event.getX() - iGlobalCanvasDX,
			         	                    (int) event.getY() - iGlobalCanvasDY);
	        		
	        		dte_handled = true;
	        	}
	        	break;
	        	
	        	case MotionEvent.ACTION_MOVE:
	        	{
	        		dte_moveX = (int) event.getX() - iGlobalCanvasDX;
					dte_moveY = (int) event.getY() - iGlobalCanvasDY;
					// pointerDragged fires only when the position differs from the last DOWN or
					// drag position, so a repeated move to the same point is dropped.
					if(Math.abs(dte_moveX - iPointerX) > 0 || Math.abs(dte_moveY - iPointerY) > 0)
					{
						iPointerX = dte_moveX;
						iPointerY = dte_moveY;
						dte_amc.pointerDragged(iPointerX, iPointerY);
					}	        		
	        		
	        		dte_handled = true;
	        		
	        		SystemClock.sleep(10);
	        	}
	        	break;
	        }
	        	        	        
	        // Each delivered touch then waits another 10 ms, so a MOVE blocks 20 ms in total.
	        SystemClock.sleep(10);
	        return dte_handled;
    	}
    	else
    	{
    		SystemClock.sleep(10);
        	return super.dispatchTouchEvent(event);
    	}        
    }
}
