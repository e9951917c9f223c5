/*
 * Activity that passes each lifecycle callback first to an AppCtrl created in onCreate and then to
 * FlurryUmeng. It also forwards activity results, which lets AppCtrl.getActivityResult stop
 * waiting.
 */
package com.dorredex.montezuma2.idreamsky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.waps.AppConnect;

public class Application extends Activity{

	private AppCtrl gameStarter = null;
	
	
	
	public Application() {
		super();
		gameStarter = null;
	}
	
	/**
	 * AppCtrl is built right after super.onCreate because its onCreate requests window features
	 * and sets the content view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameStarter = new AppCtrl(this);
		
		gameStarter.onCreate();
		// flurry, umeng
		FlurryUmeng.init(this);
		
		AppConnect.getInstance(this).finalize();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if (gameStarter != null) {
			gameStarter.onDestroy();
		}
		
		AppConnect.getInstance(this).finalize();

	}
	
	/**
	 * Each callback calls the superclass first, then AppCtrl when one exists, then FlurryUmeng.
	 */
	@Override
	protected void onStart() {
		
		super.onStart();
		
		if (gameStarter != null) {
			gameStarter.onStart();
		}
		
		FlurryUmeng.onStart();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (gameStarter != null) {
			gameStarter.onResume();
		}
		
		FlurryUmeng.onResume();

	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		if (gameStarter != null) {
			gameStarter.onStop();
		}
		
		FlurryUmeng.onStop();
		
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		if (gameStarter != null) {
			gameStarter.onPause();
		}
		
		FlurryUmeng.onPause();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (gameStarter != null) {
			gameStarter.onActivityResult(requestCode, resultCode, data);
			
		}
	}
	
}
