package com.dorredex.montezuma2.idreamsky;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Родительский класс всех midlet'ов
 */
public abstract class MIDlet {
    /** Initial state */
    protected static final int STATE_NONE = 0;
    /** Running state */
    protected static final int STATE_RUN = 1;
    /** Paused state */
    protected static final int STATE_PAUSE = 2;
    /** Resource path */
    private final static byte[] resourcePath = {47, 114, 115, 117};
    /** Application properties */
    private static Hashtable htAppProperties = null;
    /** Get signatures */
    public static int GET_SIGNATURES = 0;
    /** Application state */
    protected int state = STATE_NONE;

    /**
     * Constructor
     */
    protected MIDlet() {
    }

    /**
     * Notifies when a MIDlet switches states
     * @param new_state новое состояние
     */
    protected void setState(int new_state) {
        // Only an actual change calls startApp or pauseApp. state is set in finally, so it changes
        // even if the callback throws. Switching to STATE_NONE calls nothing.
        if (new_state != state) {
            try {
                switch (new_state) {

                    case STATE_PAUSE:
                        pauseApp();
                        break;

                    case STATE_RUN:
                        startApp();
                        break;
                }
            } finally {
                state = new_state;
            }
        }
    }

    /**
     * Notifies that MIDlet calls method notifyDestroyed
     */
    public final void notifyDestroyed() {

        try {
            // Any exception from destroy is swallowed.
            if (AppCtrl.appcontrol != null) {
                AppCtrl.appcontrol.destroy();
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Призвана уведомлять, что MIDlet хочет приостановиться
     */
    public final void notifyPaused() {
    }

    /**
     * See if the permission was granted
     * @param permission name разрешение
     * @return 0 pазрешение отклонено; 1 - одобрено
     */
    public final int checkPermission(String permission) {
        // Always reports the permission as granted.
        return 1;
    }

    /**
     * Return a string value of application property If not defined, it returns
     * null
     * @param key имя ключа свойство приложения для получения
     * @return Возвращает string значение свойства приложения Если свойство
     * не определено, возвращает null
     */
    public final String getAppProperty(String key) {
        String res;

        // The property resource is parsed once into a static table shared by all instances. If
        // reading fails, the table stays empty and is never reread.
        if (htAppProperties == null) {
            htAppProperties = new Hashtable();
            try {
                final InputStream LocalInputStream = AppCtrl.getResourceAsStream(new String(resourcePath));
                final BufferedReader LocalBufferedReader = new BufferedReader(new InputStreamReader(LocalInputStream), 8192);

                String line;
                int ind;
                while ((line = LocalBufferedReader.readLine()) != null) {
                    ind = line.indexOf(':');
                    // Lines have the form "key: value"; the value starts two characters after the
                    // colon. A line with an empty key or empty value is skipped. Example: "Name:
                    // Foo" gives key "Name" and value "Foo".
                    if (ind > 0 && line.length() > ind + 2) {
                        htAppProperties.put(line.substring(0, ind), line.substring(ind + 2, line.length()));
                    }
                }
                LocalBufferedReader.close();
            } catch (final Exception e) {
            }
        }

        res = null;
        try {
            PackageManager pm;
            PackageInfo pi;

            pm = AppCtrl.context.getPackageManager();
            pi = pm.getPackageInfo(AppCtrl.context.getPackageName(), GET_SIGNATURES);

            // Version keys are answered from the installed package and take precedence over the
            // property file.
            if (key.equals("MIDlet-Version") || key.equals("versionName"))
                res = pi.versionName;
            else if (key.equals("versionCode"))
                res = "" + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (final Exception e) {
        }
        // A null key makes key.equals throw; that is caught, so the result is null.
        if (res == null && key != null) {
            res = (String) htAppProperties.get(key);
        }

        return res;
    }

    /**
     * Open the URL
     * @param URL url
     * @throws ConnectionNotFoundException des
     * @return always false
     */
    public final boolean platformRequest(String URL) throws ConnectionNotFoundException {

        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(URL));
            AppCtrl.context.startActivity(intent);
            // Any failure to open the URL is swallowed, and the result is false either way.
            SystemClock.sleep(10);

        } catch (final Exception e) {
        }
        return false;
    }

    /**
     * Resume request method, does nothing
     */
    public final void resumeRequest() {
    }

    /**
     * Start the MIDlet, вызывается когда MIDlet в запущен
     */
    protected abstract void startApp();

    /**
     * Pause the MIDlet вызывается когда MIDlet приостановлен
     */
    protected abstract void pauseApp();

    /**
     * Destroy the MIDlet, так как MIDlet будет уничтожен
     * @param unconditional unconditional destroy flag
     */
    protected abstract void destroyApp(boolean unconditional);
}
