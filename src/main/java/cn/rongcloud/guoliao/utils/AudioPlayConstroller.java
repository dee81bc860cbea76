package cn.rongcloud.guoliao.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice clip at a time (the favourites' voice messages) through a MediaPlayer.
 */
public class AudioPlayConstroller {
    private static final AudioPlayConstroller INSTANCE = new AudioPlayConstroller();
    private MediaPlayer mediaPlayer;

    public static AudioPlayConstroller getMediaPlayer() {
        return INSTANCE;
    }

    /** Stops any clip, then plays the one at url (a stored server path or address); throws when it cannot. */
    public void player(String url, final MediaPlayer.OnCompletionListener listener) throws IOException {
        stopPlay();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(SavePicUtils.getImageUrl(url));
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
                listener.onCompletion(mp);
            }
        });
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
