package com.cylanor.client.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Util methods wrapping APIs deprecated in newer Android versions
 */
public class DeprecatedUtils {

    /**
     * Set stream for media player, with the deprecated method below API 21
     *
     * @param mediaPlayer
     */
    public static void setStreamMusicForMediaPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
                audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                mediaPlayer.setAudioAttributes(audioAttributesBuilder.build());
            } else {
                setStreamMusicForMediaPlayerDeprecated(mediaPlayer);
            }
        }
    }

    /**
     * Set music stream type with the deprecated method, used below API 21
     *
     * @param mediaPlayer
     */
    @SuppressWarnings("deprecation")
    public static void setStreamMusicForMediaPlayerDeprecated(MediaPlayer mediaPlayer) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Convert string with HTML tags with different Android version
     *
     * @param text
     * @return
     */
    public static Spanned getResultFromHTML(String text) {
        Spanned result = null;
        if (text != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                result = getResultFromHTMLDeprecated(text);
            }
        }
        return result;
    }

    /**
     * Convert string with HTML tags with different Android version deprecated method
     *
     * @param text
     * @return
     */
    @SuppressWarnings("deprecation")
    public static Spanned getResultFromHTMLDeprecated(String text) {
        return Html.fromHtml(text);
    }
}
