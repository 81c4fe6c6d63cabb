package com.ixsatro.kzt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

/*
 * Shared helpers of the popup: the extra names of KztWin, its repeating check and the network state.
 */
public class KztTool {

    public static final String extraUrl = "kzt_url";
    public static final String extraMessage = "kzt_message";
    public static final String extraHeaderKey = "kzt_header";
    public static final String extraHtml = "kzt_html";

    // the hidden strings of KztWin stay hidden: no key, and decrypt gives its text back unchanged
    public static final String decryptKey = "";

    public static String decrypt(String sKey, String sText) {
        return sText;
    }

    public static void scheduleChecks(Context context) {
        scheduleChecks(context, 24);
    }

    // one repeating alarm that opens KztWin with no extras; the same PendingIntent replaces the earlier alarm
    public static void scheduleChecks(Context context, int nHours) {
        Intent intent = new Intent(context, KztWin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        long lInterval = nHours * AlarmManager.INTERVAL_HOUR;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + lInterval, lInterval, pendingIntent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
