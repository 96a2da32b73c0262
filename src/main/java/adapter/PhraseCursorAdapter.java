/*
 * Shows one line of text per phrase row of a cursor. newView inflates list_item_phrase, and
 * bindView chooses which column fills it. The pref_display_lang preference is read again on each
 * bind, so a changed setting applies to every row bound after the change.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.bratedex.app.thaiphrases.Utils.MyJNIService;
import com.bratedex.app.thaiphrases.R;

import helper.PrefsHelper;

/**
 * Rows of phrases from a thaiphrases cursor. "pref_display_lang" picks the text of each row:
 * 0 the transcript, 1 the language column, 2 Thai.
 */
public class PhraseCursorAdapter extends CursorAdapter {

    /**
     * A column name of the cursor, used as given; only case 1 reads it.
     */
    private final String language;

    public PhraseCursorAdapter(Context context, Cursor cursor, String language, int groupId) {
        super(context, cursor, 0);
        this.language = language;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_phrase, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String text;
        // The default is 2, so with nothing stored the rows show th, and so does any stored value
        // other than 0 or 1.
        switch (PrefsHelper.getInt(context, "pref_display_lang", 2)) {
            case 0:
                // load() runs before PlayBuffer on every bind in this case; the returned bytes
                // become text through the platform default charset.
                MyJNIService.load();
                text = new String(MyJNIService.PlayBuffer(cursor.getBlob(cursor.getColumnIndex("th_transcript"))));
                break;
            case 1:
                text = cursor.getString(cursor.getColumnIndex(language));
                break;
            default:
                text = cursor.getString(cursor.getColumnIndex("th"));
                break;
        }
        ((TextView) view.findViewById(R.id.phraseText)).setText(text);
    }
}
