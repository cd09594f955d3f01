/*
 * Robolectric tests for boot start-up, the hourly notification, the email chooser and the contact
 * list. The notification tests place another app's or this app's task on top and shift the default
 * time zone so the service starts half a second before a chosen hour, then wait for notification
 * id 11. The email tests check the extras and slide animations of the chooser, and the list test
 * feeds a fake contacts cursor, checks one row and presses send. The default zone and the running
 * service are shared state, restored in tearDown after every test and before each helper run.
 */
package com.bririza.android.premium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.ListView;

import com.bririza.android.premium.contact.ContactViewHolder;
import com.bririza.android.premium.contact.EmailIntents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PremiumAppTest {

	/**
	 * Two rows; the end-to-end test checks only the last one.
	 */
	private static final String[][] CONTACTS = { { "Ann", "ann@example.org" }, { "Bob", "bob@example.org" } };
	private static final String[] TO = { "to@example.org" }, CC = { "cc@example.org" }, BCC = { "bcc@example.org" };
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone defaultZone = TimeZone.getDefault();
	/**
	 * Kept so tearDown can destroy the service the helper started.
	 */
	private ServiceController<CheckTopActivityService> service;

	@After
	public void tearDown() {
		if (service != null) service.destroy();
		TimeZone.setDefault(defaultZone);
	}

	@Test
	public void bootBroadcastStartsTheService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the queued broadcast on the main looper before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CheckTopActivityService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Runs the service from half a second before the hour. */
	private Notification notificationWithOnTop(String topPackage, int hour) throws InterruptedException {
		// Resets the zone and the previous service first, so one test can call this helper twice.
		tearDown();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(topPackage, "Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		long day = TimeUnit.DAYS.toMillis(1);
		// The offset makes local time equal hour:00 minus 500 ms. With currentTimeMillis % day at
		// 3,600,000 and hour 9, the offset is 32,400,000 - 500 - 3,600,000 = 28,799,500, so local
		// time is 08:59:59.5.
		TimeZone.setDefault(new SimpleTimeZone(
				(int) (TimeUnit.HOURS.toMillis(hour) - 500 - System.currentTimeMillis() % day), "test"));
		service = Robolectric.buildService(CheckTopActivityService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 30 times, 100 ms apart (about 3 s), and returns null if no notification
		// appears.
		for (int i = 0; i < 30 && shadowOf(manager).getNotification(11) == null; i++) Thread.sleep(100);
		return shadowOf(manager).getNotification(11);
	}

	@Test
	public void notifiesAtNineWhileAnotherAppIsOnTop() throws InterruptedException {
		Notification notification = notificationWithOnTop("com.example.other", 9);
		assertEquals("Time to make new Friends!", shadowOf(notification).getContentText());
		// The notification's pending intent must open MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void staysQuietWhileThisAppIsOnTopOrAtNinePm() throws InterruptedException {
		// Expects silence both when this package is on top and when the hour is 21.
		assertNull(notificationWithOnTop(app.getPackageName(), 9));
		assertNull(notificationWithOnTop("com.example.other", 21));
	}

	@Test
	public void sendEmailOpensChooserWithSlide() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EmailIntents.sendEmail(activity, TO, CC, BCC, "Subject", "Text");
		ShadowActivity shadow = shadowOf(activity);
		// The started activity wraps the email intent in EXTRA_INTENT.
		Intent email = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(TO, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(CC, email.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(BCC, email.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(R.anim.translate_slide_right_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.translate_slide_left_out, shadow.getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void nullActivityStartsNothing() {
		// A null activity must neither throw nor start anything.
		EmailIntents.sendEmail(null, TO, null, null, null, null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void listsContactsAndEmailsTheCheckedOne() {
		RoboCursor contacts = new RoboCursor(); // the device's contacts, the host's part
		contacts.setColumnNames(Arrays.asList(Email.DISPLAY_NAME, Email.ADDRESS));
		contacts.setResults(CONTACTS);
		// Makes MainActivity's query on Email.CONTENT_URI return this cursor.
		shadowOf(app.getContentResolver()).setCursor(Email.CONTENT_URI, contacts);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(CheckTopActivityService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ListView list = activity.findViewById(R.id.ListView_contacts);
		// Forces the list to create its child rows so getChildAt returns them.
		shadowOf(list).populateItems();
		ContactViewHolder holder = null;
		for (int i = 0; i < CONTACTS.length; i++) {
			holder = (ContactViewHolder) list.getChildAt(i).getTag();
			assertEquals(CONTACTS[i][0], holder.nameView.getText().toString());
			assertEquals(CONTACTS[i][1], holder.emailView.getText().toString());
		}
		// After the loop, holder belongs to the last row, so only the second contact gets checked.
		holder.selectBox.performClick();
		activity.findViewById(R.id.Button_send).performClick();
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { CONTACTS[1][1] }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
