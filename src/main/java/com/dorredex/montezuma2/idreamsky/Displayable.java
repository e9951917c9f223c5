/*
 * Base screen that holds the title, ticker, listener and size. setStateCurrent calls onSetCurrent
 * or onUnsetCurrent only when the shown state actually flips, so repeated calls with the same
 * value fire nothing. Subclasses override the empty hooks. Commands are checked for null but not
 * stored.
 */
package com.dorredex.montezuma2.idreamsky;

public abstract class Displayable {

	protected String strTitle = null;

	protected Ticker tickerDisp = null;
	   
	protected CommandListener commandListener = null;
	   
	protected int iWidth = 0;
	   
	protected int iHeight = 0;
	protected boolean stateShow = false;
	   
	public String getTitle() {
		return strTitle;
	}
	   
	public void setTitle(String s) {
		strTitle = s;
	}
	   
	public Ticker getTicker() {
		return tickerDisp;
	}
	   
	public void setTicker(Ticker ticker) {
		tickerDisp = ticker;
	}
	   
	public boolean isShown() {
		return false;
	}

	public void addCommand(Command cmd) {
		if (cmd == null) {
			throw new NullPointerException();
		}
	}

	public void removeCommand(Command cmd) {
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	/**
	 * The size is recorded only here, so width and height stay 0 until this is called.
	 */
	protected void sizeChanged(int w, int h) {
		iWidth = w;
		iHeight = h;
	}
	
	protected void setStateCurrent(boolean bShow) {
		if(bShow != stateShow) {
			stateShow = bShow;
			if(bShow) {
				onSetCurrent();
			}
			else {
				onUnsetCurrent();
			}
		}
	}
	
	protected void onSetCurrent() {
	
	}
	
	protected void onUnsetCurrent() {
	
	}
   	
}
