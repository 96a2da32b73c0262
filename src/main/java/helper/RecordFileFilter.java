/*
 * Narrows file listings to recordings. Directories and other non-files are refused, and the
 * lower-cased name is then matched against each extension, so RECORD.MP3 passes but record.mp3.txt
 * does not.
 */
package helper;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts plain files whose name ends with an audio extension.
 */
public class RecordFileFilter implements FileFilter {

    private static final String[] EXTENSIONS = {".3gp", ".aac", ".amr", ".m4a", ".mp3", ".ogg", ".wav"};

    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName().toLowerCase();
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
