/*
 * Connects the Android activity to a MIDlet-style game through static state that the rest of the
 * program reads: the activity, the MIDlet, its view and the current canvas. The constructor fills
 * that state, and onCreate sets up the window, the view and an overlay button. onStart starts a
 * thread that waits for the view, creates the Gamelet and marks the app ready. Later lifecycle
 * calls move the MIDlet between states 1 and 2 and notify registered listeners. It also resolves
 * asset paths, blocks a caller until an activity result arrives, and takes point totals from
 * AppConnect.
 */
package com.dorredex.montezuma2.idreamsky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.InputStream;
import java.util.Vector;

public class AppCtrl  implements Runnable, UpdatePointsNotifier{
	
	public final static int SHOW_LAYOUT = 1;
	public final static int CLOSE_LAYOUT = 2;
	public final static int SEND_GOLDADD = 3;
	static RelativeLayout layout_mumayi;
	public static int goldnumber_temp;
	public  static SharedPreferences my_sp;
	/**
	 * Message 1 shows and message 2 hides the overlay built by initMumayiAD, so neither may arrive
	 * before onCreate has run. Message 3 reloads the stored gold count into goldnumber_temp.
	 */
	public  static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LAYOUT:
				layout_mumayi.setVisibility(View.VISIBLE);
				break;
			case CLOSE_LAYOUT:
				layout_mumayi.setVisibility(View.GONE);
				break;
			case SEND_GOLDADD:
				my_sp = context.getSharedPreferences("gold_info",Context.MODE_PRIVATE); 
				goldnumber_temp = my_sp.getInt("gold",0);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	static android.widget.Button button;
	String error_message ;
	
	int i = 0;
	
	public static interface ApplicationStatusListener {
		
		public void onStart();
		
		public void onStop();
		
	} //~interface ApplicationStatusListener
	
	/**
	 * Path prefix tried before the bare asset name; when empty, only the bare name is tried. It is
	 * set from the screen-size table in setScreenSizeDependences.
	 */
	public static String strGetResourceAsStreamPrefix = "";
	
	public static Activity context = null;
	
	public static Canvas currentCanvas = null;
	
	public static MIDlet midlet = null;
	
	public static MidletView midletview = null;
	
	public static Displayable currentDisplayable = null;
	
	public static AppCtrl mCtrl;
	public static AppCtrl appcontrol = null;
	
	
	/**
	 * Set only after run has created the MIDlet. onPause and the resume branch of onStart leave
	 * the MIDlet alone until it is true.
	 */
	public static boolean bStateReady = false;
	
	public static boolean bStatePause = false;
	
	/**
	 * Non-null after the first onStart, which sends every later onStart to the resume branch. It
	 * is static and clear does not reset it.
	 */
	private static Thread threadMidletStart = null;
	
	private static Vector applicationStatusListeners = new Vector();
	
	public static final Canvas getCurrentCanvas() {
        return currentCanvas;
    }
	
	/**
	 * Strips one leading slash, then opens the prefixed path before the bare one and returns the
	 * first that opens. For example, with prefix "hd/", "/img.png" tries "hd/img.png" and then
	 * "img.png". Open failures are swallowed, and null comes back if neither path opens. An empty
	 * name throws at charAt.
	 */
	public static InputStream getResourceAsStream(String name) {
        
        if (name.charAt(0) == '/') name = name.substring(1);
        
        InputStream res = null;
        
        String pathes[] = null;
        
        if (strGetResourceAsStreamPrefix.length() == 0) {
            pathes = new String[1];
            pathes[0] = name;
        } else {
            pathes = new String[2];
            pathes[0] = strGetResourceAsStreamPrefix + name;
            pathes[1] = name;
        }
        
        for (int i = 0; i < pathes.length; i++) {
            try {
                res = context.getAssets().open(pathes[i]);
                if (res != null) {
                    return res;
                }
            } catch (Exception e) {
            }
        }
        
        return res;
    }
	/**
	 * Same lookup order and rules as getResourceAsStream, but through openFd.
	 */
	public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String name) {
        
        if (name.charAt(0) == '/') name = name.substring(1);
        
        AssetFileDescriptor res = null;
        
        String pathes[] = null;
        
        if (strGetResourceAsStreamPrefix.length() == 0) {
            pathes = new String[1];
            pathes[0] = name;
        } else {
            pathes = new String[2];
            pathes[0] = strGetResourceAsStreamPrefix + name;
            pathes[1] = name;
        }
        
        for (int i = 0; i < pathes.length; i++) {
            try {
            	
                res = context.getAssets().openFd(pathes[i]);
                if (res != null) {
                    return res;
                }
            } catch (Exception e) {
            }
        }
        
        return res;
    }
	
	/**
	 * Clears the shared state, then finishes the activity with RESULT_OK and drops the context.
	 * Nothing may use context after this.
	 */
	public void destroy() {
		
		clear();
		
		context.setResult(Activity.RESULT_OK);
		
		context.finish();
		
		context = null;
	}

	/**
	 * Drops the shared references and destroys the view, but leaves context, the listeners and the
	 * start thread in place.
	 */
	private void clear() {
		
		bStateReady = false;
		
		appcontrol = null;
		
		midlet = null;
		
		if (midletview != null) {
			
			midletview.destroy();
			
			midletview = null;
		}
		
		currentDisplayable = null;
		
		currentCanvas = null;
		
	}
	
	/**
	 * Resets every static field for this activity. A second AppCtrl replaces the first in mCtrl
	 * and appcontrol.
	 */
	public AppCtrl(Activity activity) {
		
		if (activity == null)
			throw new RuntimeException("activity == null, sex impossible!");
			
		mCtrl = this;
		
		bStateReady = false;
		
		bStatePause = false;
		
		appcontrol = this;
		
		context = activity;
		
		midlet = null;
		
		midletview = null;
		
		currentDisplayable = null;
		
		currentCanvas = null;
	}
	
	/**
	 * Window features are requested before setContentView, as Android requires.
	 */
	public void onCreate() {

		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		context.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		int window_flags = 0;
		
		window_flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		window_flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		
		if (window_flags != 0) {
			
			context.getWindow().setFlags(window_flags, window_flags);
		}
		
		// Runs before the view is built, so the asset prefix and the requested orientation are
		// already set.
		setScreenSizeDependences();
		
		midletview = new MidletViewCanvas(context);
		
		context.setContentView(midletview);
		
		// Publishes the network operator under a system property whose name is decoded from SMSC.
		// A missing service leaves the property unset, and exceptions are ignored.
		try {
			TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (m != null) {
				System.setProperty(Font.UTFBytes2String(SMSC, true), m.getNetworkOperator());
			}
		} catch (Exception e) {
		}
		
		// Added after setContentView, so the overlay sits above the game view; it stays hidden
		// until message 1.
		initMumayiAD();
		
	}
	
	/**
	 * Lets the MIDlet clean up through destroyApp(true), clears the shared state, then ends the
	 * whole process.
	 */
	public void onDestroy() {
		
		bStateReady = false;
		
		if (midlet != null) {
			
			midlet.destroyApp(true);
		}
		
		clear();
		
		System.exit(0);
	}
	
	/**
	 * The first call runs run on a max-priority thread. Later calls return the MIDlet to state 1
	 * and call onStart on each listener, but only once run has marked the app ready.
	 */
	public void onStart() {
		
		if (threadMidletStart == null) {
			
			threadMidletStart = new Thread(this);
			
			threadMidletStart.setPriority(Thread.MAX_PRIORITY);
			
			threadMidletStart.start();
			
		} else {
			
			if (bStateReady) {
				
				if (midlet != null) {
					
					midlet.setState(1);
					
					bStatePause = false;
					
					callApplicationStatusListeners(true);
					
				}
			}
		}
	}
	
	/**
	 * The activity has already called onStart, so this call takes the resume branch. It then asks
	 * AppConnect for the point total; the answer arrives through getUpdatePoints or
	 * getUpdatePointsFailed.
	 */
	public void onResume()
	{
		 onStart();
		
		 Log.d("getPoints", "-----getPoints-----");
		 AppConnect.getInstance(context).getPoints(mCtrl);
		 
		 
		 my_sp = context.getSharedPreferences("gold_info", Context.MODE_PRIVATE);
		 my_sp.getInt("gold", 0);
	}

	public void onStop() {	
		
		onPause();
		
		
	}
	
	/**
	 * Moves a ready MIDlet to state 2 and calls onStop on each listener. Before run finishes, it
	 * does nothing.
	 */
	public void onPause() {
		
		if (bStateReady) {

			if (midlet != null) {
				
				midlet.setState(2);
				
				bStatePause = true;
				
				callApplicationStatusListeners(false); 
				
			}
		}
	}

	/**
	 * Acts only while getActivityResult is waiting, and only for request code 113; any result
	 * other than RESULT_OK yields null. The wait flag is cleared last, so the waiting thread reads
	 * the intent only after it has been stored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bActivityResultWait) {            
            if (requestCode == ACTIVITY_RESULT_REQ_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    intentActivityResult = data;
                } else {
                    intentActivityResult = null;
                }
                bActivityResultWait = false;
            }
        }
    }
	
	
	
	/**
	 * Polls every 200 ms until the view reports ready. Then, under the instance lock, it creates
	 * the Gamelet if none exists, sets state 1 and marks the app ready. If construction throws, it
	 * logs and returns, leaving bStateReady false so that pause and resume stay inert.
	 */
	public void run() {
		
		while (midletview.bStateReady == false) {
			
			SystemClock.sleep(200);
		}
		
		MIDlet tmpMidlet = null;
		
		gc();
		
		synchronized (this) {
			
			if (midlet == null) {
				
				try {
					
					tmpMidlet = new Gamelet();
				}
				catch(Exception e) {
					
					Log.e("Strtr", "mdlt!");
					
					e.printStackTrace();
					return;
				}
				
				if (tmpMidlet != null) {
					
					midlet = tmpMidlet;
					
					midlet.setState(1);
					
				} else {
					
					try {
						
						throw new Exception("mdl i n");
					}
					catch(Exception e) {
						
						Log.e("Strtr", "mdlt!");
						
						e.printStackTrace();
						return;
					}
				}
			
			} else {
				
				midlet.setState(1);
				
			} //~if (midlet == null)
			
			bStateReady = true;
			
		} //~synchronized (this)
		
	}
	
	public static final void gc() {
		
		System.gc();
		
		try {
			
			Thread.sleep(50);
			
		} catch(Exception e) {
			
		}
	}
	
	private final static int ACTIVITY_RESULT_REQ_CODE = 113;
	private final static Object ACTIVITY_RESULT_SYNCH = new Object(); 
	private static volatile Intent intentActivityResult = null;
	private static volatile boolean bActivityResultWait = false;
	
	private final String DEBUG_TAG = "Strtr";
	
	/**
	 * Does anything only when at least one screen-size table is non-empty. The width-based index
	 * selects the asset prefix and the requested orientation. An index outside a table throws, the
	 * exception is swallowed, and that setting stays unchanged.
	 */
	private final void setScreenSizeDependences() {
		
		if ((MidletAppConfig.SCREEN_SIZE_RES_PREFS != null && MidletAppConfig.SCREEN_SIZE_RES_PREFS.length != 0)
				|| (MidletAppConfig.SCREEN_SIZE_ORIENTATIONS != null && MidletAppConfig.SCREEN_SIZE_ORIENTATIONS.length != 0)) {
		
			DisplayMetrics dm = new DisplayMetrics();

			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			int index = getScreenSizeIndex(dm.widthPixels, dm.heightPixels);
			
			if (index >= 0) {
				
				if (MidletAppConfig.SCREEN_SIZE_RES_PREFS != null && MidletAppConfig.SCREEN_SIZE_RES_PREFS.length > 0) {
					
					try {
						
						strGetResourceAsStreamPrefix = MidletAppConfig.SCREEN_SIZE_RES_PREFS[index];
						
					} catch(Exception e) {
					}
				}
				
				if (MidletAppConfig.SCREEN_SIZE_ORIENTATIONS != null && MidletAppConfig.SCREEN_SIZE_ORIENTATIONS.length > 0) {
					
					try {
						
						int orient = MidletAppConfig.SCREEN_SIZE_ORIENTATIONS[index];
						
						context.setRequestedOrientation(orient);
						
					} catch(Exception e) {
					}
				}
				
				
			} //~if (index >= 0)
		
		} //~if ((MidletAppConfig.SCREEN_SIZE_RES_PREFS != null && MidletAppConfig.SCREEN_SIZE_RES_PREFS.length != 0)
	}
	
	/**
	 * Maps the pixel width to a table index, defaulting to 1; height is not used. For example, 320
	 * gives 0, 480 gives 1, 720 gives 2 and 1280 gives 5.
	 */
	private final int getScreenSizeIndex(int w, int h) {
		
		int size_index = 1;
		
		if(w < 480) {
			size_index = 0;
		} else if(w == 480) {
			size_index = 1;
		} else if(w > 480 && w < 900) {
			size_index = 2;
		} else if(w > 900 && w < 1000) {
			size_index = 3;
		} else if(w > 1000 && w < 1200) {
			size_index = 4;
		} else if(w > 1200) {
			size_index = 5;
		}
		
		return size_index;
	}
	
	/**
	 * Starts the intent and blocks the calling thread, polling every 50 ms, until onActivityResult
	 * clears the wait flag. The lock allows one request at a time. Calling this on the main thread
	 * would block the callback that ends the wait. It returns the result intent, or null when the
	 * result was not OK or starting threw.
	 */
	public static Intent getActivityResult(Intent intent) {
        
        final Intent intentRes;
        
        synchronized (ACTIVITY_RESULT_SYNCH) {
        
            try { 
                
                intentActivityResult = null;
                bActivityResultWait = true;
                context.startActivityForResult(intent, ACTIVITY_RESULT_REQ_CODE);
                while (bActivityResultWait) {
                    SystemClock.sleep(50);
                }
                
            } catch(Exception exc) {
                exc.printStackTrace();
                return null;
            }
            
            intentRes = intentActivityResult;
        }
        
        return intentRes;
    }
	
	// Encoded name of the system property that receives the network operator
	private final static byte[] SMSC = {0, 27, 119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101,
	                                        115, 115, 97, 103, 105, 110, 103, 46, 115, 109, 115, 46, 115, 109, 115, 99};
	
	/**
	 * Calls onStart or onStop on every non-null listener while holding the list lock. Adds and
	 * removes from other threads wait until all listeners have been told.
	 */
	private static void callApplicationStatusListeners(boolean bStart) {
		
		synchronized (applicationStatusListeners) {
			
			int size = applicationStatusListeners.size();
			if (size > 0) {
				
				for (int i = 0; i < size; i++) {
					
					Object obj = applicationStatusListeners.get(i);
					if (obj != null) {
					
						if (bStart) {
							((ApplicationStatusListener)obj).onStart();
						} else {
							((ApplicationStatusListener)obj).onStop();
						}
					}
				}
			}
		}
	}
	
	public static void addApplicationStatusListener(ApplicationStatusListener asl) {
		
		synchronized (applicationStatusListeners) {
			
			applicationStatusListeners.addElement(asl);
		}
	}
	
	public static void removeApplicationStatusListener(ApplicationStatusListener asl) {
		
		synchronized (applicationStatusListeners) {
			
			applicationStatusListeners.removeElement(asl);
		}
	}

	/**
	 * Builds a hidden, horizontally centred overlay with one 75 by 64 button, placed 170 pixels
	 * from the left and 5 down. A tap opens the AppConnect offers and then requests the point
	 * total. Needs context to be set, so it is called from onCreate.
	 */
	public static void initMumayiAD(){
		button = new android.widget.Button(context);
		layout_mumayi = new RelativeLayout(context);
		layout_mumayi.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout_mumayi.setLayoutParams(rl);
        
        button.setBackgroundResource(R.drawable.jian_7564);
        RelativeLayout.LayoutParams rlp_button = new RelativeLayout.LayoutParams(75,64);
        button.setLayoutParams(rlp_button);
        
        
        layout_mumayi.addView(button);
        ViewGroup.MarginLayoutParams margin_params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		
		margin_params.leftMargin = 170;
		margin_params.topMargin = 5;
		button.setLayoutParams(margin_params);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConnect.getInstance(context).showOffers(context);
				AppConnect.getInstance(context).getPoints(mCtrl);
			}			
		});
		context.addContentView(layout_mumayi, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * A zero total is ignored. Any other total goes into goldnumber_temp; when a town exists,
	 * Town.addWanPuGold is called and the town is redrawn.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		
		if(pointTotal != 0){ 
			goldnumber_temp = pointTotal;
			if(Game.town!=null){
				Town.addWanPuGold();
				Game.town.drawTown();
				Game.town.validate();
			}
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		error_message = error;
	}

}
