package tv.danmaku.bili.player;

import android.media.MediaPlayer;

/**
 * Messages for the media player's error codes.
 */
public class PlayerErrorCodes {
    /**
     * Null for a code that has no message.
     */
    public static String getMediaPlayerErrorMessage(int code) {
        switch (code) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return "网络或文件读取错误";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "视频格式错误";
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "不支持的视频格式";
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "连接超时";
            default:
                return null;
        }
    }
}
