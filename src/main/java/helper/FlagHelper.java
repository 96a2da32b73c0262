package helper;

import android.widget.ImageView;

import com.bratedex.app.thaiphrases.R;

/**
 * Shows the flag of a language code (an entry of language_list_values) on an image view.
 */
public class FlagHelper {

    public static void setFlagImage(ImageView view, String language) {
        view.setImageResource(language.equals("th") ? R.drawable.th_flag_2 : R.drawable.en_flag);
    }
}
