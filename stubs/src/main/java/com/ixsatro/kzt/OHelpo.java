/*
 * Stand-in for the ad networks' mediation, an ad service that is not rebuilt here:
 * its waterfall finds no ad and closes the activity that asked for one.
 */
package com.ixsatro.kzt;

import android.app.Activity;

public class OHelpo {

    public void runAdWaterfall(Activity activity, int nStart) {
        activity.finish();
    }
}
