/*
 * Shows one cigarette image as the whole screen. A tap stores choice 0 for the widget whose id
 * came in the "widgetid" extra, redraws only that widget and closes the screen.
 */
package com.ixsatro.widget.cigarette.battery;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/*
 * The widget's configuration screen: a tap on the cigarette chooses it for the widget given in "widgetid".
 */
public class WidgetFirstConfigActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, the id falls back to INVALID_APPWIDGET_ID, so the key written below
        // becomes "ID0".
        final int nWidgetId = getIntent().getIntExtra("widgetid", AppWidgetManager.INVALID_APPWIDGET_ID);

        ImageView cigarette = new ImageView(this);
        cigarette.setImageResource(R.drawable.cig1_100);
        cigarette.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is committed before the redraw, so it is already stored when that
                // widget is drawn again.
                getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putInt("ID" + nWidgetId, 0).commit();
                BatteryWidget.updateAppWidget(WidgetFirstConfigActivity.this,
                        AppWidgetManager.getInstance(WidgetFirstConfigActivity.this), nWidgetId);
                finish();
            }
        });
        setContentView(cigarette);
    }
}
