/*
 * Starts CheckTopActivityService for every broadcast that reaches it, without checking the
 * intent's action.
 */
package com.bririza.android.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceLauncher = new Intent(context, CheckTopActivityService.class);
		context.startService(serviceLauncher);
	}
	
}
