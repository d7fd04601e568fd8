/*
 * Small static helpers: reading system properties through reflection, checking the current process
 * name, detecting ROMs by whether a property is set, picking the largest or smallest Integer from
 * mixed arguments and reading a file's first line. I/O and reflection failures are caught and
 * turned into default results ("" or false) rather than thrown.
 */
package tv.danmaku.bili.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MiscHelper {

    public static String getprop(String name) {
        String ret = "";
        try {
            // android.os.SystemProperties is not public SDK API, so it is reached by reflection;
            // any failure, including the class being absent, leaves the result "", and a null
            // value also becomes "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            String value = (String) method.invoke(null, name);
            if (value == null)
                value = "";
            ret = value.trim();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 判断是不是运行在独立进程,通过判断进程名称做粗略判断
     */
    public static boolean isMeService() {

        int pid = android.os.Process.myPid();
        InputStream is = null;
        StringBuffer buffer = new StringBuffer();
        try {
            is = new FileInputStream("/proc/" + pid + "/cmdline");
            while (true) {
                int c = is.read();
                if (0 > c) {
                    break;
                }
                buffer.append((char) c);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }

        return buffer.indexOf(":", 0) != -1;
    }

    public static boolean isCyanogenMod() {
        // Any non-blank value counts as present, since getprop trims and returns "" when the
        // property is unset or cannot be read.
        String test = getprop("ro.cm.version");
        if (test.length() > 0)
            return true;
        return false;
    }

    public static boolean isMIUI() {
        String test = getprop("ro.miui.ui.version.code");
        if (test.length() > 0)
            return true;
        return false;
    }

    /**
     * Non-Integer arguments are ignored; with no Integer at all the result is Integer.MIN_VALUE,
     * e.g. max("a", 3L) returns MIN_VALUE because 3L is a Long.
     */
    public static int max(Object... args) {
        int tmp = Integer.MIN_VALUE;
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) {
                Integer x = (Integer) args[i];
                if (x > tmp)
                    tmp = x;
            }
        }
        return tmp;
    }

    /**
     * Mirror of max: ignores non-Integers and returns Integer.MAX_VALUE when none are given.
     */
    public static int min(Object... args) {
        int tmp = Integer.MAX_VALUE;
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) {
                Integer x = (Integer) args[i];
                if (x < tmp)
                    tmp = x;
            }
        }
        return tmp;
    }
    
    /**
     * Returns the first line trimmed, "" for an empty file, and "" after printing the stack trace
     * when the file cannot be opened or read.
     */
    public static String fileGetLine(File f) {
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(f.getAbsolutePath());
            br = new BufferedReader(new InputStreamReader(fis));
            String s = br.readLine();
            if (s != null)
                s = s.trim();
            else
                s = "";
            return s;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
    
}
