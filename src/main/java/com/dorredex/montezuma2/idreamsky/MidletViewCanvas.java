/*
 * Software-rendered view that paints the current canvas straight onto the locked surface from the
 * thread that calls draw. Each frame locks the surface canvas, clips and translates it to the
 * drawing area, hands it to a GraphicsCanvas wrapper for the canvas's paint, and posts it back.
 */
package com.dorredex.montezuma2.idreamsky;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Region;
import android.view.SurfaceHolder;

public class MidletViewCanvas extends MidletView
{
	private static final String DEBUG_TAG = "MIDLVW_CANVAS";
	
	private GraphicsCanvas graphMain = null;
	
	private android.graphics.Canvas canvasBackbuffer = null;
	private Bitmap bitmapBackbuffer = null;	
	    
    long lastTime = System.currentTimeMillis();
	
	public MidletViewCanvas(Context context)
	{
		super(context);
		
		surfHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		
		graphMain = new GraphicsCanvas();
	}

	@Override
	protected void init()
	{
	}

	@Override
	public void draw(Canvas midpCanvas) 
	{
		// A frame is dropped without drawing while the surface is not ready, when there is no
		// canvas, or while AppCtrl reports pause.
		if(!bStateReady)
    	{
    		return;
    	}
    	
		if(midpCanvas == null)
		{
			return;
		}
		
		if(AppCtrl.bStatePause)
		{
			return;
		}
		
		android.graphics.Canvas canvDraw = null;
    	try
    	{    		
    		synchronized(surfHolder) 
    		{	    		    				
	    		// lockCanvas can return null, and then nothing is painted or posted.
	    		canvDraw = surfHolder.lockCanvas();
		    	if(canvDraw != null)
		    	{
		    		canvDraw.save(android.graphics.Canvas.ALL_SAVE_FLAG);
		    		// REPLACE clips to just the drawing area; with iGlobalCanvasDX = 10 and iWidth
		    		// = 460, the horizontal clip runs from 10 to 470.
		    		canvDraw.clipRect(iGlobalCanvasDX + 0,
		    				          iGlobalCanvasDY + 0,
		    				          iGlobalCanvasDX + this.iWidth,
		    				          iGlobalCanvasDY + this.iHeight, Region.Op.REPLACE);
					canvDraw.translate(graphMain.iTranslateX + iGlobalCanvasDX,
									   graphMain.iTranslateY + iGlobalCanvasDY);

		    		// The wrapper draws on whichever surface canvas was set last, so it must be
		    		// reassigned on every frame.
		    		graphMain.canvas = canvDraw;
		    		midpCanvas.paint(graphMain);
		    	
		    		canvDraw.restore();
		    	}    			    		    		
    		}
    	}
    	finally
        {
        	// The canvas is posted in finally so the surface is released even when paint throws.
        	if(canvDraw != null)
        	{   
        		surfHolder.unlockCanvasAndPost(canvDraw);            		
        	}            	
        }		
	}
}
