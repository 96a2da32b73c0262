/*
 * Info screen with a version label and three actions: rate, share and send feedback. Taps on the
 * back button and on the three option layouts all go to the single onClick. onClick switches on
 * the view id and launches the matching intent through startActivitySafely, so a missing handler
 * is ignored rather than thrown.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratedex.app.thaiphrases.R;

import helper.LocaleWrapper;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener {

    TextView versionText;
    ImageButton backButton;
    LinearLayout rateLayout, shareLayout, feedbackLayout;

    /**
     * Reports false when no activity resolves the intent instead of letting
     * ActivityNotFoundException escape.
     */
    private boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.optionshare_layout:
                // The share text embeds the store page URL built from the package name held in
                // R.string.side_2, and the chooser lets the user pick the sending app.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Good application about Thai");
                intent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application to study Thai\n\n" + "https://play.google.com/store/apps/details?id=" + getString(R.string.side_2) + "\n\n");
                startActivitySafely(Intent.createChooser(intent, "choose one"));
                break;
            case R.id.optionfeedback_layout:

                // EXTRA_EMAIL must be a String array even for one address read from resources; the
                // subject is the custom title in square brackets followed by the word Feedback.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/email");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.info_getString_2)});
                intent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.custtom_title) + "]Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "Dear Larkspur!, Below are my feedback: \n");
                startActivitySafely(Intent.createChooser(intent, "Feedback:"));
                break;
            case R.id.rate_layout:
                // Tries the market: scheme first and only falls back to the web page when no app
                // handles it; a second failure is silently dropped.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getString(R.string.side_2)));
                if (!startActivitySafely(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.side_2)));
                    startActivitySafely(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_info);
        versionText = findViewById(R.id.version_textview);
        // The label is the localized prefix followed by a fixed string, not a value read from the
        // package info.
        versionText.setText(getString(R.string.version) + " 3.2.14");

        rateLayout = findViewById(R.id.rate_layout);
        shareLayout = findViewById(R.id.optionshare_layout);
        feedbackLayout = findViewById(R.id.optionfeedback_layout);

        TextView titleText = findViewById(R.id.header_title);
        titleText.setText(getString(R.string.info));
        // All four clickable views share this activity as their listener, which is why onClick
        // dispatches on the view id.
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }
}
