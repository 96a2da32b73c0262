package helper;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import callbacks.PlaybackCallback;

/**
 * Plays one phrase clip at a time. The bytes go through a cache file to MediaPlayer.
 */
public class AudioPlayer {

    private static AudioPlayer instance;
    private MediaPlayer mediaPlayer;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Stops the clip playing, then plays data. The callback, when not null, is told when the clip
     * completes.
     */
    public void play(byte[] data, Activity activity, final PlaybackCallback callback) {
        stop();
        try {
            File file = new File(activity.getCacheDir(), "phrase_audio");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
