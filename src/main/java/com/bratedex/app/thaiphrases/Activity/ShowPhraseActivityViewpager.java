/*
 * Loads one thaiphrases row by the VERB_ID extra and fills three text views and the flag button.
 * The bookmark state lives in flagged: each toggle flips it, swaps the icon and writes 1 or 0 back
 * through AppDatabase.updateFlag. Any other click this screen handles, which is the back button,
 * finishes the screen.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.thaiphrases.R;
import com.bratedex.app.thaiphrases.Utils.MyJNIService;

import base.BaseActivity;

import helper.AppDatabase;

/**
 * One phrase, opened from Bookmarks with its "VERB_ID": Thai, the language column and the
 * transcript, with a toggle that sets or clears its bookmark.
 */
public class ShowPhraseActivityViewpager extends BaseActivity implements View.OnClickListener {

    int phraseId;
    boolean flagged;
    ImageButton flagButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_phrase);

        // The chosen language names the column read beside th; Thai would only repeat th, so it
        // falls back to en.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("language_preference", "en");
        if (language.equals("th")) {
            language = "en";
        }
        // A missing extra gives id 0. When no row matches, the texts stay as laid out, and flagged
        // stays false, so the unmarked icon shows.
        phraseId = getIntent().getIntExtra("VERB_ID", 0);
        Cursor cursor = AppDatabase.getInstance().openDatabase(this).rawQuery(
                "SELECT th, " + language + ", flag, th_transcript FROM thaiphrases WHERE _id = ?", new String[]{String.valueOf(phraseId)});
        if (cursor.moveToFirst()) {
            ((TextView) findViewById(R.id.phraseThai)).setText(cursor.getString(0));
            ((TextView) findViewById(R.id.phraseOther)).setText(cursor.getString(1));
            flagged = cursor.getInt(2) == 1;
            // load() must run before PlayBuffer; the bytes it returns become text through the
            // platform default charset.
            MyJNIService.load();
            ((TextView) findViewById(R.id.phraseTranscript)).setText(new String(MyJNIService.PlayBuffer(cursor.getBlob(3))));
        }
        cursor.close();

        flagButton = findViewById(R.id.buttonToggleFlag);
        flagButton.setImageResource(flagged ? R.drawable.ic_flag_remember : R.drawable.ic_flag_unmark);
        flagButton.setOnClickListener(this);
        findViewById(R.id.backbutton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonToggleFlag) {
            flagged = !flagged;
            flagButton.setImageResource(flagged ? R.drawable.ic_flag_remember : R.drawable.ic_flag_unmark);
            // updateFlag writes through the database that openDatabase left open in the
            // AppDatabase singleton, so this relies on the query in onCreate having run first.
            AppDatabase.getInstance().updateFlag("thaiphrases", flagged ? 1 : 0, phraseId);
        } else {
            finish();
        }
    }
}
