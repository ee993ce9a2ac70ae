package com.sessiontimeout;

import android.content.Context;
import android.os.Handler;

import welvazo.com.maskaniapp.MainActivity;

/**
 * One idle countdown of MainActivity.appidletime ms. Each call to startLogoutTimer starts it
 * again; when it runs out, the listener's doLogout runs on the main thread.
 */
public class LogOutTimerUtil {

    public interface LogOutListener {
        void doLogout();
    }

    private static Handler handler;
    private static Runnable logoutRunnable;

    public static synchronized void startLogoutTimer(Context context, final LogOutListener logOutListener) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        if (logoutRunnable != null) {
            handler.removeCallbacks(logoutRunnable);
        }
        logoutRunnable = new Runnable() {
            @Override
            public void run() {
                logOutListener.doLogout();
            }
        };
        handler.postDelayed(logoutRunnable, MainActivity.appidletime);
    }
}
