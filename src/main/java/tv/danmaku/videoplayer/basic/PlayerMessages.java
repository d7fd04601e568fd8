/*
 * Integer codes for the player's message stages (context, SDK, media resource, danmaku and
 * parameter resolution, load, prepare, buffering, danmaku append results) plus a small toast
 * payload type. Codes are grouped by leading digits, so each stage has its own numeric block.
 * ToastMessage carries a text, a duration and a bottom-placement flag, and hands out one shared
 * instance through obtain.
 */
package tv.danmaku.videoplayer.basic;

public class PlayerMessages {

    public static final int DANMAKU_APPEND_NEW = 60001;
    public static final int DANMAKU_APPEND_NEW_DMID_FROM_ME = 60002;
    public static final int DANMAKU_APPEND_FAILED = 60003;
    public static final int DANMAKU_APPEND_SUCESS = 60004;

    public static final int CHECK_BUFFERING = 20100;

    public static final int PLAYER_CONTEXT_RESOLVE_BEGIN = 10001;

    public static final int PLAYER_SDK_RESOLVE_BEGIN = 10011;
    public static final int PLAYER_SDK_RESOLVE_PROGRESS = 10012;
    public static final int PLAYER_SDK_RESOLVE_SUCCESS = 10013;
    public static final int PLAYER_SDK_RESOLVE_FAIL = 10014;
    public static final int PLAYER_SDK_RESOLVE_FAIL_TIP = 10015;

    public static final int MEDIA_RESOURCE_RESOLVE_BEGIN = 10100;
    public static final int MEDIA_RESOURCE_RESOLVE_SUCCESS = 10101;
    public static final int MEDIA_RESOURCE_RESOLVE_FAIL = 10102;

    public static final int DANMAKU_RESOLVE_BEGIN = 10203;
    public static final int DANMAKU_RESOLVE_SUCCESS = 10204;
    public static final int DANMAKU_RESOLVE_FAILED = 10205;


    /**
     * These two share the 102xx block with the danmaku and parameter codes, so a new code in that
     * range must avoid 10201 through 10212.
     */
    public static final int PLAYER_CONTEXT_RESOLVE_SUCCEEDED = 10201;
    public static final int PLAYER_CONTEXT_RESOLVE_FAILED = 10202;

    public static final int MEDIA_PLAYER_PREPARED = 50100;
    public static final int MEDIA_PLAYER_COMPLETION = 50101;

    public static final int RESOLVE_PARAMS_BEGIN = 10210;
    public static final int RESOLVE_PARAMS_SUCCESS = 10211;
    public static final int RESOLVE_PARAMS_FAILED = 10212;
    /**
     * This value lies outside the five-digit blocks used by every other code here, so range checks
     * on 10xxx will not match it.
     */
    public static final int FAKE_DANMAKU_RESOLVED_TIMEOUT = 10202233;


    public static final int READY_FOR_NEXT_SEGMENT = 20201;
    public static final int SAVE_BREAK_POINT = 20202;

    public static final int MEDIA_PLAYER_LOAD_BEGIN = 10300;
    public static final int MEDIA_PLAYER_LOAD_SUCCEED = 10301;
    public static final int MEDIA_PLAYER_LOAD_FAILED = 10302;

    public static final int MEDIA_PLAYER_SWITCHING_PAGE = 10400;

    public static class ToastMessage {

        /**
         * Duration presets stored into the duration field; no unit conversion is applied by this
         * class.
         */
        public static final int LENGTH_COMMON = 100;
        public static final int LENGTH_SHORT = 1000;
        public static final int LENGTH_LONG = 5000;
        public static final int LENGTH_LONG_30SEC = 30000;
        public static final int LENGTH_UNLIMITED = 500000;

        /**
         * Single shared instance that obtain overwrites and returns on every call.
         */
        static ToastMessage msg = new ToastMessage();

        public int duration;
        public String text;
        public boolean showAtBottom;

        /**
         * Leaves duration at 0, text null and showAtBottom false.
         */
        public ToastMessage() {

        }

        public ToastMessage(String text, int duration) {
            this.text = text;
            this.duration = duration;
            this.showAtBottom = false;
        }

        /**
         * Mutates and returns the shared static instance rather than allocating, so a caller
         * keeping an earlier result sees it change: obtain("a", 1000, true) then obtain("b", 100,
         * false) leaves both references pointing at text "b".
         */
        public static ToastMessage obtain(String text, int duration, boolean showAtBottom) {
            msg.text = text;
            msg.duration = duration;
            msg.showAtBottom = showAtBottom;
            return msg;
        }

    }

}
