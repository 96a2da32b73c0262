package base;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bratedex.app.thaiphrases.R;

import helper.LocaleWrapper;
import helper.MessageHelper;

/**
 * The screens that play phrase audio and show the ad banner.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Lets the volume keys set the music stream, which plays the phrase audio.
     */
    public void setupActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Shows the ad banner unless the user is ad-free.
     */
    public void setupViews() {
        View adView = findViewById(R.id.adView);
        if (adView != null && !MessageHelper.isAdFree(this)) {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
