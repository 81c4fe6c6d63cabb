/*
 * Robolectric tests of the popup's scheduling and of how KztWin acts on its extras. scheduleChecks
 * and the boot and connectivity broadcasts must leave a single repeating alarm whose firing starts
 * KztWin with no extras. A link extra is opened unless its package is installed, and a message
 * extra asks first. With no extras, the activity stays open until a delayed waterfall finishes it.
 */
package com.ixsatro.kzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KztTest {

    /**
     * KztWin opens OTHER's package page because that package is not on the test device. It skips
     * INSTALLED, a package the tests expect to be present.
     */
    private static final String OTHER = "market://details?id=com.example.other";
    private static final String INSTALLED = "market://details?id=com.ixsatro.widget.cigarette.battery";

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Receivers run on the main looper, so it is idled before returning. Otherwise the asserts
     * would still see the alarms from before the broadcast.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Extras come as alternating name and value pairs, so an odd count overruns the array. setup()
     * takes the activity through create, start and resume, where it acts on them.
     */
    private KztWin open(String... extras) {
        Intent intent = new Intent(app, KztWin.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(KztWin.class, intent).setup().get();
    }

    @Test
    public void checksRepeatOneAlarmThatOpensKztWin() {
        KztTool.scheduleChecks(app);
        assertEquals(24 * AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
        KztTool.scheduleChecks(app, 12);
        // The 12-hour call must replace the daily alarm rather than add a second one, because both
        // use the same activity PendingIntent.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(12 * AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
        // SystemClock stays still between these calls, so the first firing is expected exactly one
        // interval after scheduling, not at once.
        assertEquals(SystemClock.elapsedRealtime() + 12 * AlarmManager.INTERVAL_HOUR,
                alarms.peekNextScheduledAlarm().getTriggerAtMs());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KztWin.class.getName(), started.getComponent().getClassName());
        // Null extras is the case that sends KztWin down its waterfall path.
        assertNull(started.getExtras());
    }

    @Test
    public void bootAndNetworkReschedule() {
        // Boot is expected to set the daily check. A connectivity change with a network present is
        // expected to shorten it to 12 hours.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(24 * AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(12 * AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void noNetworkSchedulesNothing() {
        // With no active network, the connectivity broadcast must leave no alarm at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void linkOpensUnlessPackageInstalled() {
        KztWin win = open(KztTool.extraUrl, OTHER);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(OTHER, view.getDataString());
        assertTrue(win.isFinishing());

        win = open(KztTool.extraUrl, INSTALLED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(win.isFinishing());
    }

    @Test
    public void messageDialogOpensLinkOnYes() {
        KztWin win = open(KztTool.extraMessage, "msg=New version", KztTool.extraHeaderKey, OTHER);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The "msg=" prefix is stripped before display, and the header extra supplies the link
        // that the Yes button opens.
        assertEquals("New version", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OTHER, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(win.isFinishing());
    }

    @Test
    public void messageDialogNoOrInstalledCloses() {
        KztWin win = open(KztTool.extraMessage, "msg=New version", KztTool.extraHeaderKey, OTHER);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(win.isFinishing());

        // The reset keeps the first dialog from reaching the null check below. An installed link
        // skips the dialog and closes at once.
        ShadowAlertDialog.reset();
        win = open(KztTool.extraMessage, "msg=New version", KztTool.extraHeaderKey, INSTALLED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(win.isFinishing());
    }

    @Test
    public void noExtrasRunsWaterfallAfterDelay() {
        KztWin win = open();
        assertFalse(win.isFinishing());
        // Nothing finishes during setup. Idling the looper for 215 ms runs the delayed call into
        // the waterfall, which finishes the activity here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(215));
        assertTrue(win.isFinishing());
    }
}
