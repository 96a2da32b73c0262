package helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

public class MessageHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The project holds no purchase, so no user is ad-free.
     */
    public static boolean isAdFree(Context context) {
        return false;
    }

    /**
     * The folder that holds the recordings, created if it is missing. The FileProvider's paths
     * (res/xml/file_paths.xml) serve this folder.
     */
    public static File getRecordDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "records");
        dir.mkdirs();
        return dir;
    }
}
