/*
 * Hosts the game as an Android activity: onCreate builds an AppCtrl and hands it every later
 * lifecycle and activity-result callback, then starts the game-center SDK with the mCallback
 * delegate. The static instance and payment fields let other code reach this activity and the
 * payment API without passing references. Because gameStarter stays null until onCreate runs, each
 * forwarding call checks it first.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.idreamsky.gamecenter.Contender;
import com.idreamsky.gamecenter.DGC;
import com.idreamsky.gamecenter.DGCDelegate;
import com.idreamsky.gamecenter.DGCSettings;
import com.idreamsky.gamecenter.payment.PaymentAPI;

import java.util.HashMap;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Application extends Activity {

    /**
     * Assigned in the constructor, so it holds whichever Application was constructed last.
     */
    public static Application instance = null;
    
    /**
     * Fetched once when the class loads; onUserLoggedIn uses it to sync products.
     */
    public static PaymentAPI mAPI = PaymentAPI.getInstance();
	
	public static Image   imgLeDou_01 = null;

    public static boolean isChallenge = false;
    /**
     * Written by onChallengeStart with the identifier of the challenge being started.
     */
    public static String challengeModeIdentifier = null;
    
    private AppCtrl gameStarter = null;
    
    public Application() {
        instance = this;
        this.gameStarter = null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        gameStarter = new AppCtrl(this);
        // The controller's own onCreate runs after the activity's super.onCreate and before the
        // SDK is initialized.
        gameStarter.onCreate();
        // init Game Center SDK
        DGC.initialize(this, new DGCSettings(
                "YOUR_APP_KEY",
                "YOUR_APP_SECRET"), mCallback);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a null controller, which is what the constructor leaves until onCreate
        // assigns one.
        if(gameStarter != null)
            gameStarter.onDestroy();     
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(gameStarter != null)
            gameStarter.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(gameStarter != null)
            gameStarter.onResume();
        
        // Runs on every resume, after the controller is resumed, so the SDK is told about this
        // activity each time it returns to the foreground.
        DGC.setCurrentActivity(this);      
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(gameStarter != null)
            gameStarter.onStop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();    
        if(gameStarter != null)
            gameStarter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(gameStarter != null)
            gameStarter.onActivityResult(requestCode, resultCode, data);
    }
    
    
    public DGCDelegate mCallback = new DGCDelegate() {
		@Override
		public void onUserLoggedOut() {
			System.out.println("onUserLoggedOut()");
			super.onUserLoggedOut();
		}

		@Override
		public void onUserLoggedIn() {
			System.out.println("onUserLoggedIn()");
			super.onUserLoggedIn();
			 // After a login, the payment API syncs its product list.
			 mAPI.syncProducts();
		}

		@Override
		public void onDashboardAppear() {
			System.out.println("onDashboardAppear()");
			super.onDashboardAppear();
		}

		@Override
		public void onDashboardDisappear() {
			System.out.println("onDashboardDisappear()");
			super.onDashboardDisappear();
		}

		@Override
		public HashMap<String, String> onChallengeCreate(String identifier) {
			super.onChallengeCreate(identifier);
			HashMap<String,String> hh = new HashMap<String, String>();
    		// Builds a single entry with key "value1" and a random value from 0 to 9999; for
    		// example, a draw of 4821 returns {"value1"="4821"}.
    		hh.put("value" +("1" ), String.valueOf(new Random().nextInt(10000)));
			System.out.println("onChallengeCreate(.),"+identifier );
			return hh;
		}

		@Override
		public void onChallengeStart(String identifier, Contender contender,
				HashMap<String, String> scores) {
			System.out.println("challengeModeIdentifier(...)");
			super.onChallengeStart(identifier, contender, scores);
			// Starts an activity with this activity's own launch intent, then records which
			// challenge began.
			startActivity(getIntent());
			challengeModeIdentifier = identifier;
		}
	};
    
};
