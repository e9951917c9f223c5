package com.dorredex.montezuma2.idreamsky;

import android.app.Dialog;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class Screen extends Displayable
{
	/**
	 * The Dialog instance representing the application screen.
	 */
	protected volatile Dialog dialogScreen = null;
	/**
	 * The ScrollView which will be keeping all the elements of the screen.	 
	 */
	protected ScrollView scrollView = new ScrollView(AppCtrl.context);
	/**
	 * Internal layout used for the Dialog implementation which will keep at top the ScrollView ( in a LinearLayout ) and the Command buttons (in a LinearLayout)
	 * at bottom.	 
	 */
	protected LinearLayout layoutScreenDialog = new LinearLayout(AppCtrl.context);
	/**
	 * Internal layout which will keep the buttons representing the Command instances added to this screen.	 
	 */
	protected LinearLayout layoutScreenCommands = new LinearLayout(AppCtrl.context);
	/**
	 * The layout keeping all the screen elements.	 
	 */
	protected LinearLayout layoutScreen = new LinearLayout(AppCtrl.context);
	/**
	 * The listener called when an item state changes.
	 */
	protected ItemStateListener itemStateListener = null;
	/**
	 * The internal click listener dispatching the command buttons to the command listener.
	 */
	protected ScreenLooper screenLooper = null;
	/**
	 * Volatile so the polling thread in init sees the write made on the UI thread.
	 */
	private volatile boolean bPrepareDialog = true;

	private volatile Handler handlerScreenLooper = null;
	
	private class ScreenLooper implements View.OnClickListener
	{
		private Screen parent = null;
		protected ScreenLooper(Screen parentScreen)
		{
			parent = parentScreen;
		}
		
		@Override
		public void onClick(View v) 
		{
			// instanceof is false for a null tag too.
			if(	( v != null ) && 
				( parent.commandListener != null ) && 
				( v.getTag() instanceof Command )
			){
				parent.commandListener.commandAction( (Command)v.getTag(), parent );
			}
		}
	
	}
	public Screen()
	{
		layoutScreen.setOrientation( LinearLayout.VERTICAL );
		scrollView.addView( layoutScreen );
		
		layoutScreenCommands.setOrientation( LinearLayout.HORIZONTAL );
		
		final DisplayMetrics dm = new DisplayMetrics();
		AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// With a 480x800 display the border is 68, giving a minimum of 412x732.
		final int border = dm.widthPixels / 7;
		
		layoutScreenDialog.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		layoutScreenDialog.setOrientation( LinearLayout.VERTICAL );
		layoutScreenDialog.setMinimumWidth( dm.widthPixels - border );
		layoutScreenDialog.setMinimumHeight( dm.heightPixels - border );
		
		// Weight 1 makes the scroll view take the leftover height, so the command row stays at the
		// bottom.
		layoutScreenDialog.addView( scrollView, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1 ) );
		layoutScreenDialog.addView( layoutScreenCommands, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		
		screenLooper = new ScreenLooper( this );

	}

	@Override
	public void setTitle( String newTitle )
	{
		super.setTitle( newTitle );
		try
		{
			if( dialogScreen != null )
			{
				dialogScreen.setTitle( newTitle );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onSetCurrent() 
	{
		synchronized( layoutScreenDialog )
		{
			// A dialog that is already showing is kept. Otherwise a new one is built.
			if( 
				( dialogScreen == null ) || 
				( dialogScreen.isShowing() == false )
			){
				init();
			}
		}
	}
	
	@Override
	protected void onUnsetCurrent() 
	{
		synchronized( layoutScreenDialog )
		{
			if( dialogScreen != null )
			{
				deinit();
			}
		}
	}
	
	@Override
	public int getWidth() 
	{
		// Returns 0 until the layout has been measured.
		return( layoutScreen.getWidth() );
	}
	
	@Override
	public int getHeight() 
	{
		return( layoutScreen.getHeight() );
	}

	/**
	 * Checks whether the screen is currently visible. 
	 * @return - true if the screen is visible
	 */
	@Override
	public boolean isShown()
	{
		return( 
			( dialogScreen != null ) && 
			( dialogScreen.isShowing() )
		);
	}

	@Override
	public void addCommand(Command command) 
	{
		synchronized( layoutScreenCommands )
		{
			super.addCommand(command);
			
			final Button tempButton = new Button(AppCtrl.context);
			tempButton.setTag( command );
			// The long label is used when present.
			tempButton.setText( ( command.strLongLabel != null ? command.strLongLabel : command.strShortLabel ) );
			tempButton.setOnClickListener(screenLooper);
			
			// The priority is the insertion index in the button row, clamped to [0, childCount] so
			// addView gets a valid index. For example, priority 5 with 2 buttons inserts at index
			// 2, the end.
			int priority = command.iPriority;
			
			if ( priority < 0 )
			{
				priority = 0;
			}
			else if( priority > layoutScreenCommands.getChildCount() )
			{
				priority = layoutScreenCommands.getChildCount();
			}
			
			layoutScreenCommands.addView( tempButton, priority, new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1 ) );
		}
	}
	
	@Override
	public void removeCommand(Command command) 
	{
		synchronized( layoutScreenCommands )
		{
			super.removeCommand(command);
			
			boolean bContinue = true;
			final int iLen = layoutScreenCommands.getChildCount();
			for( int iInd = 0; bContinue && ( iInd < iLen ); iInd ++ )
			{
				// Matches by identity and removes only the first button for this command. Stopping
				// afterwards keeps the shifted indices from being read.
				if( layoutScreenCommands.getChildAt( iInd ).getTag() == command )
				{
					layoutScreenCommands.removeViewAt( iInd );
					bContinue = false;
				}
			}
		}
	}

	/**
	 * Creates and shows the dialog on the UI thread and waits until it is shown.
	 */
	private final void init()
	{
		bPrepareDialog = true;
		AppCtrl.context.runOnUiThread(
			new Runnable() 
			{
				
				@Override
				public void run() 
				{
					dialogScreen 		= new Dialog(AppCtrl.context );
					
					dialogScreen.setTitle( strTitle );
					dialogScreen.getWindow().setFlags( LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_BLUR_BEHIND );
					// The back key cannot dismiss it, so only deinit closes the screen.
					dialogScreen.setCancelable( false );
					if( layoutScreenDialog.getParent() instanceof ViewGroup )
					{
						( (ViewGroup)layoutScreenDialog.getParent() ).removeView( layoutScreenDialog );
					}
					dialogScreen.setContentView( layoutScreenDialog );
					dialogScreen.show();
				
					bPrepareDialog = false;
				}
			}
		);
		
		// The caller must not be the UI thread, since the runnable only runs there and this loop
		// would never see the flag cleared.
		while( bPrepareDialog )
		{
			SystemClock.sleep(20);
		}
	}
	
	/**
	 * Cancels the dialog on the UI thread and waits until it is released.
	 */
	private final void deinit()
	{
		AppCtrl.context.runOnUiThread(
			new Runnable() 
			{
				
				@Override
				public void run() 
				{
					if( dialogScreen != null )
					{
						dialogScreen.cancel();
						
						while( dialogScreen.isShowing() )
						{
							SystemClock.sleep(20);
						}

						dialogScreen = null;
					}
				}
			}
		);
		
		// Volatile field; it becomes null only once the UI-thread runnable has finished
		// cancelling.
		while( dialogScreen != null )
		{
			SystemClock.sleep(20);
		}
	}
}
