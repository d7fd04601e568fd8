/*
 * Formats strings through one shared Formatter that writes into one shared StringBuilder. The
 * builder is cleared before each call so results don't accumulate. The locale overload is
 * synchronized because every caller shares that state.
 */
package com.bilibili.tv.utils;

import java.util.Formatter;
import java.util.FormatterClosedException;
import java.util.Locale;

public final class StringFormatter {
    private static StringBuilder sFormatBuilder;
    private static Formatter sFormatter;
    
    static {
        init();
    }
    
    private static void init() {
        sFormatBuilder = new StringBuilder();
        sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    }
    
    public static String format(String format, Object...args) {
        return format(Locale.getDefault(), format, args);
    }
    
    public static synchronized String format(Locale locale, String format, Object...args) {
        String str = null;
        while (true) {
            try {
                sFormatBuilder.setLength(0);
                str = sFormatter.format(locale, format, args).toString();
                break;
            } catch (FormatterClosedException ex) {
                init();
            }
        }
        
        return str;
    }
}
