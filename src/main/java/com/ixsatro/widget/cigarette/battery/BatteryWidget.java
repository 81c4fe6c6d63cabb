package com.ixsatro.widget.cigarette.battery;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixsatro.kzt.KztTool;

public class BatteryWidget extends AppWidgetProvider {

    private Intent myintent;
    private PendingIntent mypendintent;

    public static final String ACTION_WIDGET_CLICKED = "adam.cigarette.battery.widget.CLICKED_";
    public static final String LOG_TAG = BatteryWidget.class.getSimpleName();
    public static final String KEY_SCALE = "KEY_SCALE";
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
    public static String PREFS_NAME = "BATWIDG_PREFS";
    public static String KEY_LEVEL = "BATWIDG_LEVEL";
    public static String KEY_CHARGING = "BATWIDG_CHARGING";
    public static String KEY_VOLTAGE = "BATWIDG_VOLTAGE";
    public static String KEY_TEMP = "BATWIDG_TEMP";
    public static String KEY_STATUS = "BATWIDG_STATUS";
    public static String KEY_HEALTH = "BATWIDG_HEALTH";

    @Override
    public void onEnabled(Context context) {

        Log.d("Battery Widget","onEnabled");
        super.onEnabled(context);
        context.startService(new Intent(context, UpdateService.class));
        KztTool.scheduleChecks(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        try {
            //reset the widget system
            context.stopService(new Intent(context, UpdateService.class));
            context.stopService(new Intent(context, UpdateService.class));
        } catch (Exception e) {
            Log.d("BatteryWidget","Exception on disable: ",e);
        }
    }

    @Override
    public void onDeleted (Context context, int[] appWidgetIds) {
        //Stop the UpdateService when we delete the widget
        context.stopService(new Intent(context, UpdateService.class));
        super.onDeleted (context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Update the app widgets
        updateAppWidgets(context);
        context.startService(new Intent(context, UpdateService.class));
        KztTool.scheduleChecks(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null) {
            final String action = intent.getAction();

            if (action.startsWith(ACTION_WIDGET_CLICKED)) {

                int key = Integer.parseInt(action.substring(ACTION_WIDGET_CLICKED.length()));
                Intent callIntent = new Intent(context, WidgetFirstConfigActivity.class);
                callIntent.putExtra("widgetid",key);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);

            } else if (android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                context.startService(new Intent(context, UpdateService.class));
            }
        }
    }

    public static void updateAppWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager
                .getInstance(context);
        ComponentName widgetComponent = new ComponentName(context,
                BatteryWidget.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        for (int widgetId : widgetIds) {
            updateAppWidget(context, widgetManager, widgetId);
        }
    }

    static void updateAppWidget(Context context,
                                AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        int level = 0;
        boolean charging = false;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (settings != null) {
            level = settings.getInt(KEY_LEVEL, 0);
            int scale = settings.getInt(KEY_SCALE, 100);
            if (scale != 100) {
                if (scale <= 0)
                    scale = 100;
                level = (level * 100) / scale;
            }
            charging = (settings.getInt(KEY_CHARGING,
                    BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) ? true
                    : false;
        }
        String sKey = "ID" + appWidgetId;
        int nSelectedCigarette = settings.getInt(sKey, 0);

        updateMainImage(updateViews, level, nSelectedCigarette);
        updateViews.setViewVisibility(R.id.batterytext, View.VISIBLE);
        updateViews.setViewVisibility(R.id.charging, charging ? View.VISIBLE
                : View.INVISIBLE);
        String s;
        if (level == 100)
            s = "100";
        else
            s = String.valueOf(level) + "%";

        updateViews.setTextViewText(R.id.batterytext, (level == 0) ? " 0%" : s);

        //For click in Image
        Intent intent = new Intent(context,BatteryWidget.class);
        intent.setAction(BatteryWidget.ACTION_WIDGET_CLICKED + String.valueOf(appWidgetId));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    public static void updateMainImage (RemoteViews updateViews, int level, int nSelectedCigarette) {

        // image update
        if (level > 90) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_100);
        } else if(level > 81) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_90);
        } else if(level > 73) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_80);
        } else if(level > 65) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_70);
        } else if(level > 55) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_60);
        } else if(level > 45) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_50);
        } else if(level > 35) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_40);
        } else if(level > 25) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_30);
        } else if(level > 15) {
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_20);
        } else if (level >=0 ){
            updateViews.setImageViewResource(R.id.batImage, R.drawable.cig1_10);
        }
    }

    public static class UpdateService extends Service {

        BatteryInfo mBI = null;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {

            if (mBI == null) {
                mBI = new BatteryInfo();
                IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                this.registerReceiver(mBI, mIntentFilter);
            }

            ComponentName thisWidget = new ComponentName(this, BatteryWidget.class);

            if (thisWidget != null) {
                AppWidgetManager manager = AppWidgetManager.getInstance(this);
                int[] lastWidgetIds = manager.getAppWidgetIds(thisWidget);

                for (int index = 0; index < lastWidgetIds.length; ++index) {
                    updateAppWidget(this, manager, lastWidgetIds[index]);
                }
                return;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                if (mBI != null)
                    unregisterReceiver(mBI);
            } catch (Exception e) {
                Log.e("Widget", "Failed to unregister", e);
            }
        }

        public RemoteViews buildUpdate(Context context) {
            int level = 0;
            boolean charging = false;

            RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget);

            try {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
                if (settings != null) {
                    level = settings.getInt(KEY_LEVEL, 0);

                    int scale = settings.getInt(KEY_SCALE, 100);
                    if (scale != 100) {
                        if (scale <= 0)
                            scale = 100;
                        level = (level * 100) / scale;
                    }
                    charging = (settings.getInt(KEY_CHARGING,
                            BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) ? true
                            : false;
                }

                updateMainImage(updateViews, level, 0);
                updateViews.setViewVisibility(R.id.charging,
                        charging ? View.VISIBLE : View.INVISIBLE);
                String s;
                if (level == 100)
                    s = "100";
                else
                    s = String.valueOf(level) + "%";

                updateViews.setTextViewText(R.id.batterytext, (level == 0) ? " 0%" : s);

            } catch (Exception e) {
                Log.e(LOG_TAG, "Error Updating Views", e);
            }

            return updateViews;
        }
    }
}
