/*
 * Shows a fixed list of eight promoted language apps and, when a row is tapped, opens that app if
 * it is installed or its store page if not. onCreate builds the AppPromo list from string and
 * drawable resources and hands it to a PhraseAdapter on the ListView. The item listener maps the
 * tapped position back into the same list to get the package id for openAppOrStore. The back
 * button just finishes the activity.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratedex.app.thaiphrases.R;

import java.util.ArrayList;

import adapter.PhraseAdapter;

import model.AppPromo;

import helper.LocaleWrapper;

public class AdsLearnEnglishActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter; its order is the row order, so the click position indexes
     * straight into it.
     */
    ArrayList<AppPromo> items;
    PhraseAdapter adapter;
    ListView listView;

    /**
     * Returns false instead of throwing when no installed activity can handle the intent, so
     * callers can try a fallback.
     */
    private boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    ImageButton backButton;

    /**
     * Tries three targets in turn: the installed app's launch intent, then a market: details URI,
     * then the web details page. A null launch intent is turned into NameNotFoundException so the
     * not-installed case falls into the catch block. If the web attempt also fails,
     * startActivitySafely swallows it and the tap does nothing.
     */
    void openAppOrStore(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            if (!startActivitySafely(intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivitySafely(intent);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate runs, means the getString calls in
        // onCreate read through the context LocaleWrapper returns.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ads_learn_english);

        TextView titleText = findViewById(R.id.header_title);
        titleText.setText("Learn English");
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        listView = findViewById(R.id.pharse_list);
        // Each AppPromo below takes name, description, company name and icon in that order, and
        // rows appear in the order they are added.
        items = new ArrayList<>();

        items.add(new AppPromo(this.getString(R.string.appLingo2)
                , this.getString(R.string.appLingo_desc)
                , this.getString(R.string.appLingo_companyname)
                , R.drawable.app_icon_lingo2));

        items.add(new AppPromo(this.getString(R.string.languageDrops)
                , this.getString(R.string.languageDrops_desc)
                , this.getString(R.string.languageDrops_companyname)
                , R.drawable.app_icon_languagedrops));

        items.add(new AppPromo(this.getString(R.string.easyLanguageLearning)
                , this.getString(R.string.easyLanguageLearning_desc)
                , this.getString(R.string.easyLanguageLearning_companyname)
                , R.drawable.app_icon_linguaflash));

        items.add(new AppPromo(this.getString(R.string.appLingo1)
                , this.getString(R.string.appLingo1_desc)
                , this.getString(R.string.appLingo1_companyname)
                , R.drawable.app_icon_japaneseapp));

        items.add(new AppPromo(this.getString(R.string.appLingo3)
                , this.getString(R.string.appLingo_desc)
                , this.getString(R.string.LearnKoreanLanguage_companyname)
                , R.drawable.app_icon_korean));

        items.add(new AppPromo(this.getString(R.string.appLingo4)
                , this.getString(R.string.appLingo4_desc)
                , this.getString(R.string.appLingo4_companyname)
                , R.drawable.app_icon_chinese));

        items.add(new AppPromo(this.getString(R.string.russian)
                , this.getString(R.string.russian_desc)
                , this.getString(R.string.russian_companyname)
                , R.drawable.app_icon_russian));

        items.add(new AppPromo(this.getString(R.string.german)
                , this.getString(R.string.german_desc)
                , this.getString(R.string.german_companyname)
                , R.drawable.app_icon_germantraining));

        // The adapter receives this same list instance, so the position passed to the click
        // listener refers to an entry of items.
        adapter = new PhraseAdapter(this, R.layout.main_ads_learn_english_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openAppOrStore(items.get(position).getPackageId());
            }
        });
    }
}
