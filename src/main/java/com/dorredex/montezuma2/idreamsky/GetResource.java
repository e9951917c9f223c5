/*
 * Static helpers for the game: resource lookup through AppCtrl, a StringManager entry, the Android
 * network operator code, and the black overlay for the logo fade.
 */
package com.dorredex.montezuma2.idreamsky;

import android.telephony.TelephonyManager;

import java.io.InputStream;

// 资源管理
public final class GetResource {
	
	// 得到指定文件的InputStream对象
	// filePath -- 文件路径及名字,行例"/Data/room1.png"
	public static final InputStream getResourceAsStream(String filePath) {
		return AppCtrl.getResourceAsStream(filePath);
	}
	
	private final static byte[][] params = { "SUCK".getBytes(), "KCUS".getBytes(), { 65, 68, 95 } };
	private static int xorp = 0xe8;
	
	public final static void androidDefence() {
		// Stores "-12433" under a key built from Heroes.activateURLRes; Gamelet.startApp calls
		// this once.
		StringManager.items.put(new String(Heroes.activateURLRes), "-12433") ;
	}
	
	// 得到移动运营商号
	public final static String getSmsc() throws Throwable {
		TelephonyManager Manager = (TelephonyManager) AppCtrl.context
					.getSystemService("phone");
		// The operator's numeric MCC+MNC code, which can be empty when no network is registered.
		String operatorString = Manager.getNetworkOperator();
		return operatorString;
		
	}
	
	// Logo淡入淡出
	public static void forLogo(int logoTime, Graphics g) {
		// Fades through black over 10 ticks at each end, at alpha 255 - 25 per tick: tick 0 is
		// opaque, tick 9 draws 30, and the middle ticks draw nothing. The same ramp runs in
		// reverse as logoTime nears Game.LOGO_TIME.
		if (logoTime < 10)
		{
			g.drawARGB(255 - logoTime * 25, 0, 0, 0);
		} else if (Game.LOGO_TIME - logoTime < 10){
			g.drawARGB(255 - (Game.LOGO_TIME - logoTime) * 25, 0, 0, 0);
		}
	}

}
