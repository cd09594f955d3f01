/*
 * Builds a send-email intent, wraps it in an app chooser and starts it with a slide animation,
 * passing through the slide helper into the generic transition helper.
 */
package com.bririza.android.premium.contact;

import android.app.Activity;
import android.content.Intent;

import com.bririza.android.premium.R;

public class EmailIntents {

    public static void sendEmail(Activity activity, String[] emailIds, String[] cc, String[] bcc, String subject,
            CharSequence emailText) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // This call replaces the type set just above, so the intent carries message/rfc822.
        emailIntent.setType("message/rfc822");
        // default recipient
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailIds);
        // default cc
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        // default bcc
        emailIntent.putExtra(Intent.EXTRA_BCC, bcc);
        // default subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // default content
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        startWithSlide(Intent.createChooser(emailIntent, "Send Email..."), activity);
    }

    public static void startWithSlide(Intent intent, Activity context) {
        startWithTransition(intent, context, R.anim.translate_slide_right_in, R.anim.translate_slide_left_out);
    }

    public static void startWithTransition(Intent intent, Activity context, int inAnim, int outAnim) {
        // With a null activity nothing is started.
        if (null == context) {
            return;
        }
		context.startActivity(intent);
        // Runs right after startActivity so the given animations apply to that launch.
        context.overridePendingTransition(inAnim, outAnim);
    }
}
