/*
 * Robolectric tests of the battery widget. Preferences written as BatteryInfo writes them become
 * the percentage text, one of ten cigarette images and a charging mark. Most cases store level,
 * scale and status, ask BatteryWidget to redraw, and read back the views that
 * ShadowAppWidgetManager built for the widget id. The others follow a live battery broadcast
 * through UpdateService, the provider starting and stopping that service, and the tap that opens
 * WidgetFirstConfigActivity.
 */
package com.ixsatro.widget.cigarette.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Writes the same three keys that BatteryInfo writes, using commit() so they are stored before
     * any redraw reads them.
     */
    private void store(int level, int scale, int status) {
        app.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(BatteryWidget.KEY_LEVEL, level).putInt(BatteryWidget.KEY_SCALE, scale)
                .putInt(BatteryWidget.KEY_CHARGING, status).commit();
    }

    private static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.batterytext)).getText().toString();
    }

    /**
     * Returns the resource id the shown drawable was created from, so images can be compared with
     * R.drawable ids.
     */
    private static int image(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.batImage)).getDrawable()).getCreatedFromResId();
    }

    private static int chargingMark(View widget) {
        return widget.findViewById(R.id.charging).getVisibility();
    }

    @Test
    public void addedWidgetShowsStoredBattery() {
        // 57 of 100 is 57%, which falls in the 56 to 65 band drawn as cig1_60.
        store(57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        View widget = widgets.getViewFor(widgets.createWidget(BatteryWidget.class, R.layout.widget));
        assertEquals("57%", text(widget));
        assertEquals(R.drawable.cig1_60, image(widget));
        assertEquals(View.VISIBLE, chargingMark(widget));
    }

    @Test
    public void levelIsScaledAndStepped() {
        int id = widgets.createWidget(BatteryWidget.class, R.layout.widget);
        // The pairs sit on the band edges: 91 to 100 shows cig1_100, 82 to 90 cig1_90, 74 to 81
        // cig1_80, 66 to 73 cig1_70, 56 to 65 cig1_60, 46 to 55 cig1_50, 36 to 45 cig1_40, 26 to
        // 35 cig1_30, 16 to 25 cig1_20, and 0 to 15 cig1_10. The level is scaled to a percentage
        // first, so 100 of 200 gives cig1_50. A scale of 0 keeps the raw level, so 40 gives
        // cig1_40 and the text 40%.
        int[][] cases = { // level, scale, image
            {100, 100, R.drawable.cig1_100}, {91, 100, R.drawable.cig1_100}, {90, 100, R.drawable.cig1_90},
            {82, 100, R.drawable.cig1_90}, {81, 100, R.drawable.cig1_80}, {74, 100, R.drawable.cig1_80},
            {73, 100, R.drawable.cig1_70}, {66, 100, R.drawable.cig1_70}, {65, 100, R.drawable.cig1_60},
            {56, 100, R.drawable.cig1_60}, {55, 100, R.drawable.cig1_50}, {46, 100, R.drawable.cig1_50},
            {45, 100, R.drawable.cig1_40}, {36, 100, R.drawable.cig1_40}, {35, 100, R.drawable.cig1_30},
            {26, 100, R.drawable.cig1_30}, {25, 100, R.drawable.cig1_20}, {16, 100, R.drawable.cig1_20},
            {15, 100, R.drawable.cig1_10}, {0, 100, R.drawable.cig1_10},
            {100, 200, R.drawable.cig1_50}, {40, 0, R.drawable.cig1_40}};
        for (int[] c : cases) {
            store(c[0], c[1], BatteryManager.BATTERY_STATUS_DISCHARGING);
            BatteryWidget.updateAppWidgets(app);
            // The message names the level and scale that failed.
            assertEquals("level " + c[0] + "/" + c[1], c[2], image(widgets.getViewFor(id)));
        }
        assertEquals("40%", text(widgets.getViewFor(id)));
    }

    @Test
    public void textAndChargingMark() {
        int id = widgets.createWidget(BatteryWidget.class, R.layout.widget);
        // At 100 the text has no percent sign, and a full status, unlike charging, hides the mark.
        // At 0 the text is padded with a leading space.
        store(100, 100, BatteryManager.BATTERY_STATUS_FULL);
        BatteryWidget.updateAppWidgets(app);
        assertEquals("100", text(widgets.getViewFor(id)));
        assertEquals(View.INVISIBLE, chargingMark(widgets.getViewFor(id)));
        store(0, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        BatteryWidget.updateAppWidgets(app);
        assertEquals(" 0%", text(widgets.getViewFor(id)));
        assertEquals(View.VISIBLE, chargingMark(widgets.getViewFor(id)));
    }

    @Test
    public void serviceFollowsBatteryBroadcasts() {
        int id = widgets.createWidget(BatteryWidget.class, R.layout.widget);
        // The service is started before the broadcast because it is what must hear
        // ACTION_BATTERY_CHANGED. 30 of 50 then shows as 60%, with cig1_60 and the charging mark.
        Robolectric.buildService(BatteryWidget.UpdateService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        View widget = widgets.getViewFor(id);
        assertEquals("60%", text(widget));
        assertEquals(R.drawable.cig1_60, image(widget));
        assertEquals(View.VISIBLE, chargingMark(widget));
    }

    @Test
    public void lifecycleStartsAndStopsService() {
        // Enabling starts UpdateService and sets an alarm, and an update for widget ids starts it
        // again. Deleting a widget stops it, and so does disabling the provider.
        BatteryWidget provider = new BatteryWidget();
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(BatteryWidget.UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryWidget.UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertEquals(BatteryWidget.UpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(BatteryWidget.UpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tapOpensConfigurationWhichRedrawsWidget() {
        int id = widgets.createWidget(BatteryWidget.class, R.layout.widget);
        // A tap on the widget must start the configuration screen with its id in "widgetid".
        widgets.getViewFor(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetFirstConfigActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("widgetid", -1));

        // Choice 3 is stored first so the check below proves the tap overwrites it with 0. The
        // level stored next is what the redraw must show.
        app.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("ID" + id, 3).commit();
        store(45, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        WidgetFirstConfigActivity config = Robolectric.buildActivity(WidgetFirstConfigActivity.class, started).setup().get();
        ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(0, app.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE).getInt("ID" + id, -1));
        assertEquals("45%", text(widgets.getViewFor(id)));
        assertTrue(config.isFinishing());
    }

    @Test
    public void buildUpdateGivesStoredState() {
        store(84, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        BatteryWidget.UpdateService service = Robolectric.buildService(BatteryWidget.UpdateService.class).create().get();
        // buildUpdate returns RemoteViews, and apply with no parent inflates them so they can be
        // read. 84 falls in the 82 to 90 band, which is cig1_90.
        View widget = service.buildUpdate(app).apply(app, null);
        assertEquals("84%", text(widget));
        assertEquals(R.drawable.cig1_90, image(widget));
        assertEquals(View.VISIBLE, chargingMark(widget));
    }
}
