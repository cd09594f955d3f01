/*
 * Polls the clock once per second on a background thread and posts a notification that opens
 * MainActivity. It posts only during the second 09:00:00, and only when the foreground task
 * belongs to another package. onStartCommand uses the running flag so that repeated start requests
 * reuse the single worker. onDestroy clears that flag, so the loop ends after its current sleep
 * and the worker then calls stopSelf.
 */
package com.bririza.android.premium;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class CheckTopActivityService extends Service {

	/**
	 * The sleep below wakes on whole-second boundaries. For example, at a time ending in 1250 ms
	 * it sleeps 1000 - 250 = 750 ms and wakes at 2000.
	 */
	private static final long checkIntervalMillis = TimeUnit.SECONDS.toMillis(1);
	private static final String logTag = CheckTopActivityService.class.getSimpleName();
	private Thread worker = null;
	private Context context = null;
	/**
	 * Set by the first start and cleared in onDestroy; the worker loop runs while it is true.
	 */
	private boolean running = false;
	Timer timer;
	private NotificationManager notificationManager;
    Notification notification;

	
	
	/**
	 * Reads the top running task and compares its top activity's package with this app's package,
	 * returning true when they differ. It takes get(0), so it relies on the list holding at least
	 * one task.
	 */
	private boolean isAnotherAppOnTop() {
    	
    	ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        ActivityManager.RunningTaskInfo topTask = am.getRunningTasks(1).get(0);


        boolean anotherAppOnTop = false;

        ComponentName currentActivity;
        currentActivity = topTask.topActivity;

        Log.i("Activity", currentActivity.getPackageName());
        if (!context.getApplicationContext().getPackageName().equals(currentActivity.getPackageName())) {
            anotherAppOnTop = true;
        }
        return anotherAppOnTop;

    }
	
	@Override
	public IBinder onBind( Intent arg0 ) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i( logTag, "Stopping service 'CheckTopActivityService'" );
		running = false;
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		Log.i( logTag, "Starting service 'CheckTopActivityService'" );
		// A repeated start while the worker is alive returns at once, so no second thread is
		// created; START_STICKY asks the system to recreate the service if it is killed.
		if (running) return START_STICKY;
		running = true;
		// This must be set before the worker starts, because both the loop and isAnotherAppOnTop
		// read it.
		context	= this;
		timer	= new Timer();
		worker = new Thread( new Runnable() {
			@Override
			public void run() {
				do {
					
					// The builder is rebuilt every tick, although it is only used in the one
					// matching second.
					notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			         Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
			         Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			         PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(),0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			         Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
			         builder.setContentTitle("Chat Adda");
			         builder.setContentText("Time to make new Friends!");
			         builder.setSmallIcon(R.drawable.notify);
			         builder.setContentIntent(pi);
			         builder.setSound(uri);
			         builder.setAutoCancel(true);
			         Calendar calendar = Calendar.getInstance();
			         int hour = calendar.get(Calendar.HOUR_OF_DAY);
			         int minutes = calendar.get(Calendar.MINUTE);
			         int seconds = calendar.get(Calendar.SECOND);
			         // Notify only at 9 o'clock sharp, and only while another app is in front
			         if(hour == 9 && minutes == 0 && seconds == 0){	        	 
			        	 // The foreground check runs only inside the matching second, so it costs
			        	 // one query per day rather than one per tick.
			        	 if(isAnotherAppOnTop()){
					         notification = builder.getNotification();
					         // The fixed id 11 replaces any earlier copy that is still showing.
					         notificationManager.notify(11, notification);
			        	 }
			         }

					// Wait for next execution
					try { Thread.sleep( checkIntervalMillis - System.currentTimeMillis() % checkIntervalMillis ); }
					catch ( InterruptedException ex ) {
						// An interruption only cuts the sleep short, and the loop continues while
						// running is true.
						Log.i( logTag, "Thread interrupted: 'CheckTopActivityService'" );
					}
				} while( running );
				// This is reached only after onDestroy has cleared running.
				stopSelf();
			}
		});
		worker.start();
		return START_STICKY;
	}
}
