package helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratedex.app.thaiphrases.R;

/**
 * The popup that shows a phrase and its transcript over a row of the list.
 */
public class PhraseDisplayHelper {

    private final Activity activity;
    private PopupWindow popup;

    public PhraseDisplayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the popup below the row, or above it when reachEnd says the row is at the bottom of
     * the list.
     */
    public void show(View row, String text, String transcript, boolean reachEnd) {
        hide();
        View content = activity.getLayoutInflater().inflate(R.layout.popup_phrase, null);
        ((TextView) content.findViewById(R.id.popupText)).setText(text);
        ((TextView) content.findViewById(R.id.popupTranscript)).setText(transcript);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        if (reachEnd) {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(row, 0, -(row.getHeight() + content.getMeasuredHeight()));
        } else {
            popup.showAsDropDown(row);
        }
    }

    public void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void release() {
        hide();
        popup = null;
    }
}
