/*
 * Wraps a regex compiled once in the constructor and pulls the first match out of input strings.
 */
package tv.danmaku.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternHelper {
    private final Pattern mPattern;

    public PatternHelper(String regex) {
        mPattern = Pattern.compile(regex);
    }

    /**
     * The first group of the first match, or null.
     */
    public String getFirstMatchString(String input) {
        if (input == null)
            return null;
        Matcher matcher = mPattern.matcher(input);
        if (!matcher.find())
            return null;
        // With a capture group, the first group is returned; without one, the whole match is. For
        // example, the regex id=(\d+) on "x id=42" gives "42". An optional group that took no part
        // in the match gives null.
        return matcher.group(matcher.groupCount() > 0 ? 1 : 0);
    }

    public int getFirstMatchInt(String input, int defValue) {
        String match = getFirstMatchString(input);
        if (match == null)
            return defValue;
        // A match that isn't a base-10 int, or that overflows one, falls back to defValue just as
        // no match does.
        try {
            return Integer.parseInt(match);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
