/*
 * Copies the level, scale and status extras of each battery broadcast into the widget's shared
 * preferences, then redraws every widget. commit() writes synchronously, so the redraw reads the
 * new values.
 */
package com.ixsatro.widget.cigarette.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/*
 * Stores each ACTION_BATTERY_CHANGED where the widget reads it, then redraws every widget.
 */
public class BatteryInfo extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BatteryWidget.PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        // Missing extras fall back to level 0, scale 100 and an unknown status. KEY_CHARGING holds
        // the raw status code, not a yes or no.
        editor.putInt(BatteryWidget.KEY_LEVEL, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
        editor.putInt(BatteryWidget.KEY_SCALE, intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        editor.putInt(BatteryWidget.KEY_CHARGING, intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN));
        editor.commit();
        BatteryWidget.updateAppWidgets(context);
    }
}
