/*
 * Sends a text message through SmsManager and blocks the caller until the send results come back.
 * sendMessage makes a fresh instance, registers it for an action made unique with a random suffix,
 * gives every message part the same PendingIntent, and polls status every 40 ms. onReceive runs on
 * the receiver's thread: it counts down the parts on each OK result and sets STATUS_OK when none
 * are left, or STATUS_FAIL on any other result code. The two fields are volatile so that the
 * polling loop sees those writes.
 */
package com.dorredex.montezuma2.idreamsky;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.gsm.SmsManager;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SMSHandler extends BroadcastReceiver
{
    public final static boolean SMS_ENABLED   = true;

    private static final int    STATUS_WAIT   = 0;

    private static final int    STATUS_OK     = 1;

    private static final int    STATUS_FAIL   = 2;

    private static String       ACTION_SENT   = "SMS_SENT";

    /**
     * Written only by onReceive; the polling loop ends as soon as it leaves STATUS_WAIT.
     */
    private volatile int        status        = STATUS_WAIT;

    private volatile int        parts2send    = 0;

    public static boolean sendMessage(String phone, String message)
    {
        // sends the message and blocks until every part has been reported

        SMSHandler smsHandler = new SMSHandler();
        try
        {
            // The random hex suffix gives each call its own action, so one send's receiver does
            // not get another send's results.
            String action = ACTION_SENT + "."
                            + Long.toHexString(new SecureRandom().nextLong());
            AppCtrl.context.registerReceiver(smsHandler, new IntentFilter(
                            action));
            Intent sentIntent = new Intent(action);
            // Limits the broadcast to this app's package.
            sentIntent.setPackage(AppCtrl.context.getPackageName());
            PendingIntent sentPI = PendingIntent.getBroadcast(
                            AppCtrl.context, 0, sentIntent, 0);

            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> msg = smsManager.divideMessage(message);
            // Set before sending, so the count is in place before any result broadcast arrives.
            smsHandler.parts2send = msg.size();
            ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
            // Each part carries the same PendingIntent, so every part reports to this receiver.
            for (int i = 0; i < smsHandler.parts2send; i++) pis.add(sentPI);
            smsManager.sendMultipartTextMessage(phone, null, msg, pis, null);

            // The loop ends only when onReceive changes status.
            while (smsHandler.status == STATUS_WAIT)
                SystemClock.sleep(40);

            AppCtrl.context.unregisterReceiver(smsHandler);
            return (smsHandler.status == STATUS_OK);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                // Unregistering throws IllegalArgumentException when registration never happened;
                // that case is ignored.
                AppCtrl.context.unregisterReceiver(smsHandler);
            }
            catch (IllegalArgumentException notRegistered)
            {
            }
            return false;
        }
    }

    // here is where smsresults should be processed

    public void onReceive(Context context, Intent intent)
    {
        synchronized (this)
        {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    --parts2send;
                    if (parts2send <= 0) status = STATUS_OK;
                    break;

                default:
                    // Any result code other than RESULT_OK fails the whole send.
                    status = STATUS_FAIL;
                    break;
            }
        }
    }

    public final static boolean isSupported()
    {
        return true;
    }
}
