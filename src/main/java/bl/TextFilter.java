package bl;

/**
 * Text from the server as the screens show it: control characters other than line breaks and
 * tabs are dropped.
 */
public class TextFilter {
    public static String filter(String text) {
        return text.replaceAll("[\\p{Cntrl}&&[^\\n\\r\\t]]", "");
    }
}
