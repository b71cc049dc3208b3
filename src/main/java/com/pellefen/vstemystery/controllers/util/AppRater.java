/*
 * Runs a two-step rating prompt and keeps its bookkeeping in the apprater SharedPreferences.
 * Unless the dontshowagain flag is set, recordLaunch counts the launch, notes the first launch
 * time, opens the first dialog and commits. That dialog hands the same editor on to the second
 * one, so later choices are written through it. Each final button reports back through
 * RatingCallback.onFinished. The feedback path opens a mail chooser and the rating path opens the
 * store page.
 */
package com.pellefen.vstemystery.controllers.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellefen.vstemystery.FreshAiR;

public class AppRater {

    public static void recordLaunch(final Context context, final RatingCallback callback) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            final SharedPreferences.Editor editor = prefs.edit();
            // Counts from 1, since a missing key reads as 0.
            final long launchCount = prefs.getLong("launch_count", 0) + 1L;
            editor.putLong("launch_count", launchCount);
            final Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means no first-launch time has been stored yet, so the current time is written
            // only once.
            if (dateFirstLaunch == 0L) {
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
            }
            // The dialog shows without blocking, so the commit below runs at once and the same
            // editor is committed again from the buttons.
            showFirstPrompt(context, editor, callback);
            editor.commit();
        }
    }

    public static boolean shouldPrompt(){
    	// Reads the same flag as recordLaunch, through the context returned by getCurrent() rather
    	// than a passed one.
    	return !FreshAiR.getCurrent().getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false);
    }
    
    public static void showFirstPrompt(final Context context, final SharedPreferences.Editor editor, final RatingCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Did you enjoy using FreshAiR?");
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final Button yesButton = new Button(context);
        yesButton.setText("Yes");
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
                showRatePrompt(context, editor, callback);
            }
        });
        ll.addView(yesButton);
        final Button noButton = new Button(context);
        noButton.setText("No");
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FreshAiR Support");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Please tell us what you think about FreshAiR. Thank you!");
                // If no app can handle the send intent, a toast is shown instead and the flow
                // still finishes.
                try {
                    context.startActivity(Intent.createChooser(sendIntent, "Give FreshAiR Feedback"));
                }
                catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                // Commits the shared editor again, then ends the flow with no rating step.
                editor.commit();
                callback.onFinished();
            }
        });
        ll.addView(noButton);
        dialog.setContentView(ll);
        dialog.show();
    }

    public static void showRatePrompt(final Context context, final SharedPreferences.Editor editor, final RatingCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate FreshAiR");
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final TextView tv = new TextView(context);
        tv.setText("Great, would you mind rating it? We appreciate your support.");
        // The width and padding are raw pixels, not dp.
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);
        final Button rateButton = new Button(context);
        rateButton.setText("Rate FreshAiR");
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // If no store handler is found, a toast is shown instead; either way the dialog
                // closes and the callback fires.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pellefen.vstemystery")));
                }
                catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There is no app store installed.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                callback.onFinished();
            }
        });
        ll.addView(rateButton);
        final Button laterButton = new Button(context);
        laterButton.setText("Remind me later");
        // Leaves dontshowagain unset, so the next recordLaunch shows the prompts again.
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
                callback.onFinished();
            }
        });
        ll.addView(laterButton);
        final Button noThanksButton = new Button(context);
        noThanksButton.setText("No, thanks");
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // editor may be null here; then the flag is not stored and the prompt stays
                // enabled.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
                callback.onFinished();
            }
        });
        ll.addView(noThanksButton);
        dialog.setContentView(ll);
        dialog.show();
    }

}
