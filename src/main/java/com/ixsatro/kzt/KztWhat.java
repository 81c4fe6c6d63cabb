package com.ixsatro.kzt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KztWhat extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			String action = intent.getAction();

			if (Intent.ACTION_BOOT_COMPLETED.equals(action))
			{
				KztTool.scheduleChecks(context);
			}

			if (KztTool.isNetworkAvailable(context)) {
				if (action.contains("CONNECTIVITY_CHANGE")) {
					KztTool.scheduleChecks(context, 12);
				}
            }
        }
    }
}
