/*
 * Defines two option enums: Quality, whose levels carry ids 0 to 3 in rising order, and UserAgent,
 * whose None value holds no header string. The static helpers treat null, and for UserAgent an
 * empty name as well, as unset.
 */
package tv.danmaku.bili.api.mediaresource;

import android.text.TextUtils;

public class MediaOptions {
    public static enum Quality {
        Any(0),
        Low(1),
        Middle(2),
        High(3);

        private Quality(int i)
        {
            mId = i;
        }

        public static boolean isMissing(Quality quality)
        {
            return quality == null;
        }

        public final int mId;
    }

    /* User-Agent Header */
    public static enum UserAgent {

        None(null),
        Ios("AppleCoreMedia/1.0.0.9A405 (iPod; U; CPU OS 5_0_1 like Mac OS X; zh_cn)");

        public final String mName;

        private UserAgent(String s)
        {
            mName = s;
        }

        /**
         * None counts as unset because its name is null, so of the two values only Ios passes.
         */
        public static boolean isUnset(UserAgent useragent)
        {
            return useragent == null || TextUtils.isEmpty(useragent.mName);
        }
    }

}
