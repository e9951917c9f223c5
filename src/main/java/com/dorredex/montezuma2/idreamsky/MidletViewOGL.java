/*
 * OpenGL view whose drawing runs on its own thread, which owns the GraphicsOGL context from init
 * to destroy. surfaceCreated replaces any old thread with a new DrawThreadRunnable; draw hands a
 * canvas to that thread and blocks until the canvas's paint has finished. The handshake uses the
 * runnable's own monitor to wake the thread and oDrawWaiter to wake the caller, with bDraw and
 * bMainThreadContinue as the conditions. surfaceChanged only sets a flag, and the thread rebuilds
 * GL before its next frame.
 */
package com.dorredex.montezuma2.idreamsky;

import android.content.Context;
import android.view.SurfaceHolder;

public class MidletViewOGL extends MidletView
{
	private static final String DEBUG_TAG = "MIDLVW_OGL";	
	
	private DrawThreadRunnable drawThreadRunnable = null;
	private Thread drawThread = null;
	
	public GraphicsOGL graphMain = null;
	
	public MidletViewOGL(Context context)
	{
		super(context);		
		surfHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		
		graphMain = new GraphicsOGL();
	}
	
	@Override
	protected void init()
	{
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{		
		this.init();
		
		// A resize only sets bNeedReinitGL when GL is already up and its size differs from
		// iWidth/iHeight; the draw thread reinitialises at the top of its next loop.
		if(GraphicsOGL.bStateReady)
		{
			if(GraphicsOGL.screenWidth != iWidth || GraphicsOGL.screenHeight != iHeight)
			{
				GraphicsOGL.bNeedReinitGL = true;
			}	
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		bStateReady = false;
		
		this.init();
		
		// An existing draw thread is stopped and joined first so that two threads never hold GL at
		// once.
		if(drawThreadRunnable != null)
		{
			this.destroy();
		}
				
		drawThreadRunnable = new DrawThreadRunnable();		
		drawThread = new Thread(drawThreadRunnable);
		// bStateReady is set only after start, so draws before this point are dropped.
		drawThread.setPriority(Thread.MAX_PRIORITY);
		drawThread.start();
		
		bStateReady = true;
	}
	
	@Override
	public void draw(Canvas midpCanvas) 
	{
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
		
		synchronized(surfHolder) 
		{
			DrawThreadRunnable r = drawThreadRunnable;
			if(r == null)
			{
				return;
			}
			
			// If the previous frame is still pending, waits for the draw thread to finish it
			// before handing over a new one.
			synchronized(r.oDrawWaiter)
			{
				if(r.bDraw)
				{
					try
					{
						r.oDrawWaiter.wait();
					}
					catch(Exception e)
					{
					}
				}
			}
			
			synchronized(r)
			{
				// After destroy has cleared bRun, no new frame is handed over.
				if(!r.bRun)
				{
					return;
				}
				r.canvas = midpCanvas;				
				r.bDraw = true;
				r.bMainThreadContinue = false;
				// Wakes the draw thread waiting on the runnable's monitor in run.
				r.notify();
			}			

			synchronized(r.oDrawWaiter)
			{
				// Skips the wait if the thread has already finished paint, which avoids waiting
				// for a notify that has already been sent.
				if(!r.bMainThreadContinue)
    			{
					try
					{
						r.oDrawWaiter.wait();
					}
					catch(Exception e)
					{
					}
    		    }
			}
		}
	}	
	
	@Override
	public void destroy()
	{
		super.destroy();
		
		// bRun is cleared under the runnable's monitor and the thread is notified, so a thread
		// waiting for a frame wakes, skips painting and releases GL before join returns.
		if(drawThreadRunnable != null)
		{
			synchronized(drawThreadRunnable)
			{
				drawThreadRunnable.bDraw = false;
				drawThreadRunnable.bRun = false;				
				drawThreadRunnable.notify();
			}
			
			try
			{
				drawThread.join();				
			}
			catch(Exception e)
			{			
			}
						
			drawThread = null;
			drawThreadRunnable = null;
		}
	}
	
	private class DrawThreadRunnable implements Runnable
	{
		private static final String DEBUG_TAG = "DRAWTH_CLS";
		
		/**
		 * bRun keeps the loop alive; bDraw means a canvas is waiting to be painted;
		 * bMainThreadContinue means the caller in draw may return. All three are read and written
		 * by both threads.
		 */
		public boolean bRun = true;
		public boolean bDraw = false;
		public boolean bMainThreadContinue = false;
		public Object oDrawWaiter = new Object();
		
		public Canvas canvas = null;
		
		private long lDebugTime = 0;
		
		public void run() 
		{
			// GL is created on this thread and sized from the view's iWidth/iHeight at the time
			// the thread starts.
			GraphicsOGL.init(MidletViewOGL.this.getHolder(), iWidth, iHeight);
			
			GraphicsOGL.bNeedReinitGL = false;
			
			while(true)
			{				
				if(!bRun)
				{
					GraphicsOGL.destroy();
					return;
				}
				
				// While paused the thread polls every 100 ms and releases any caller blocked in
				// draw, dropping its frame.
				if(AppCtrl.bStatePause)
				{					
					try
					{
						Thread.sleep(100);
					}
					catch(Exception e)
					{
					}
										
					synchronized(oDrawWaiter)
					{
		    			bMainThreadContinue = true;
		    			canvas = null;	    			
		    			bDraw = false;
	    				oDrawWaiter.notify();
	    			}
					
					continue;
				}
				
				if(GraphicsOGL.bNeedReinitGL)
				{
					GraphicsOGL.destroy();
					GraphicsOGL.init(MidletViewOGL.this.getHolder(), iWidth, iHeight);
					
					GraphicsOGL.bNeedReinitGL = false;
				}		
				
				synchronized(this)
				{
					// Waits for draw to hand over a canvas; destroy's notify also ends this wait.
					if(!bDraw)
					{
						try
						{
							this.wait();
						}
						catch(InterruptedException e)
						{
						}
					}										
				}
								
				try
				{
					if(bRun)
					{
						GraphicsOGL.beginPaint();
            			canvas.paint(graphMain);
            						
						// The caller is released once paint returns, before endPaint, so the next
						// frame can be built while this one is being finished.
						synchronized(oDrawWaiter)
						{
	            			bMainThreadContinue = true;
	            			oDrawWaiter.notify();
            			}
            			
						GraphicsOGL.endPaint();						
					}
	            }
	            finally
	            {
	            	// Runs even if paint throws: it clears the frame and wakes draw so the caller
	            	// is not left waiting.
	            	synchronized(oDrawWaiter)
	            	{
		    			canvas = null;	    			
	        			bDraw = false;
	        			bMainThreadContinue = true;
	        			oDrawWaiter.notify();
	    			}
	            }
			}
		}
	}
}
