/*
 * Static helpers for the download engine: creating and deleting files, checking storage and
 * network, reading streams, hex and digest encoding, mapping objects to and from JSON by
 * reflection, and controlling DownloadService. No helper keeps state of its own between calls;
 * each works on its arguments, the Context it is given, Android system services, or the Giant
 * singleton for the log path. checkExternalStorage runs the mount-and-path check before the
 * free-space check, and failures throw DownloadRuntimeException with a numeric code. Objects go
 * out through toMap and toJson and come back through the two toParse overloads; the DownloadInfo
 * overload turns the text "null" back into null. getNetIp and getNetProvider block on HTTP
 * requests, so callers must run them off the main thread.
 */
package org.zenmenex.giant.support.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bilibili.AsyncTasks;
import com.bilibili.NetworkState;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.DownloadService;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.bean.NetworkProvider;
import org.zenmenex.giant.core.bean.Segment;
import org.zenmenex.giant.core.error.DownloadRuntimeException;
import org.zenmenex.giant.core.loader.HttpLoader;

public class GiantUtils {
    private static final String TAG = "GiantUtils";

    // -----------------------------------------------文件操作.
    // -----------------------------------------------文件操作.
    // -----------------------------------------------文件操作.

    public static boolean openApplication(@NonNull Context context, @NonNull String packageName) {
        boolean success = false;
        // Looks the package up first, so a package that is not installed returns false without
        // asking for a launch intent. Any exception while resolving or starting the launch intent
        // is swallowed and also reported as false.
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
                success = true;
            } catch (Exception ignored) {

            }
        }
        return success;
    }

    public static PackageInfo getPackageInfo(@NonNull Context context, String packageName) {
        // A null or empty name skips the PackageManager query and yields null. Flag 0 asks for
        // basic info only, and NameNotFoundException becomes null, so null means not installed to
        // both callers in this class.
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager manager = context.getPackageManager();
            try {
                packageInfo = manager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return packageInfo;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        // The app's own package counts as not installed, so checking the running app's package
        // name always returns false.
        if (packageName == null) {
            return false;
        }
        if (packageName.equals(context.getPackageName())) {
            return false;
        }
        return getPackageInfo(context, packageName) != null;
    }

    public static String parseApkSignature(PackageInfo packageInfo) {
        String sign = null;
        // Hashes only the first signature of the package with signMD5, giving 32 lowercase hex
        // characters, and logs the result before returning it.
        if (packageInfo == null) {
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        sign = signMD5(signatures[0].toByteArray());
        GiantLog.i(TAG, "apk md5 = " + sign);
        return sign;
    }

    public static String getExternalFileDir(Context context, String path) {
        // getExternalFilesDir returns null when shared storage is unavailable, and that null is
        // passed on. Otherwise the directory is created if missing and its absolute path is
        // returned.
        File dir = context.getExternalFilesDir(path);
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static File getFile(String path) {
        // Creates the parent directories and an empty file when the path does not exist yet. If
        // creation throws IOException, the method returns null instead of a File.
        File file = new File(path);
        try {
            checkIfNeedCreateFile(file);
        } catch (IOException e) {
            file = null;
        }
        return file;
    }

    public static void checkIfNeedCreateFile(File file) throws IOException {
        // An existing file is left untouched, so repeated calls do nothing more. mkdirs runs only
        // when the parent is missing, and createNewFile is the call that throws on failure.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            file.createNewFile();
        }
    }

    public static void deleteFileBySync(String path) {
        // A null or empty path is ignored rather than turned into a File.
        if (!TextUtils.isEmpty(path)) {
            deleteFileBySync(new File(path));
        }
    }

    public static void deleteFileBySync(File file) {
        // Only regular files are removed; directories and missing paths fall through silently. A
        // failed delete is retried once through the absolute path, and a second failure is only
        // logged, never thrown.
        GiantLog.i(TAG, "delete " + file.toString());
        if (file.isFile() && file.exists()) {
            boolean delete = file.delete();
            if (!delete) {
                delete = file.getAbsoluteFile().delete();
                if (!delete) {
                    GiantLog.i(TAG, "delete failed " + file.toString());
                }
            }
        }
    }

    public static void deleteFileByAsync(final String path) {
        // Runs the synchronous delete inside doInBackground, so the caller returns at once and the
        // file is removed on a background thread. A null path skips scheduling entirely.
        if (path != null) {
            AsyncTasks.executeParallel(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object[] params) {
                    deleteFileBySync(path);
                    return null;
                }
            });
        }
    }

    public static void deleteFileByAsync(final File file) {
        // Works like the path variant, but a null File is filtered out here, because
        // deleteFileBySync(File) calls toString on its argument before any check.
        if (file != null) {
            AsyncTasks.executeParallel(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object[] params) {
                    deleteFileBySync(file);
                    return null;
                }
            });
        }
    }

    public static void deleteAllFilesBySync(@NonNull DownloadInfo info) {
        // Removes the main download file, then the log file whose path Giant builds from the name
        // and directory, then every segment part file. Segments without a path and a null segment
        // list are skipped.
        deleteFileBySync(info.path);
        deleteFileBySync(Giant.getInstance().getLogFilePath(info.name, info.dir));
        List<Segment> segments = info.segments;
        if (segments != null) {
            for (Segment segment : segments) {
                if (segment.path != null) {
                    deleteFileBySync(segment.path);
                }
            }
        }
    }

    public static void deleteAllFilesByAsync(@NonNull final DownloadInfo info) {
        // Wraps deleteAllFilesBySync in a background task. The info object is read later on that
        // thread, so the deletion sees any changes made to it in the meantime.
        AsyncTasks.executeParallel(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                deleteAllFilesBySync(info);
                return null;
            }
        });
    }

    public static boolean checkStorageInvalid(@NonNull String path) {
        // Returns true when storage is unusable: external storage is not in the MEDIA_MOUNTED
        // state, or the path is empty. The mount check runs first.
        return !Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || TextUtils.isEmpty(path);
    }

    public static void checkStorageInvalidAndThrowException(String path) throws DownloadRuntimeException {
        // Turns a true result from checkStorageInvalid into DownloadRuntimeException with code 1.
        if (checkStorageInvalid(path)) {
            throw new DownloadRuntimeException(1);
        }
    }

    public static boolean checkStorageSpace(long totalLength, long offset) {
        // Requires free space equal to a multiple of the file size, plus offset. Examples: a 50 MB
        // file needs more than 150 MB beyond offset, a 150 MB file more than 300 MB, and a 300 MB
        // file more than 450 MB. The comparison is strict, so exactly equal space fails.
        long gap;
        long average = 1024 * 1024 * 100; // 100M
        // Tier boundaries are inclusive: exactly 100 MB still uses the triple factor, and exactly
        // 200 MB uses the double one.
        if (totalLength <= average) {
            gap = totalLength * 3;
        } else if (totalLength <= 2 * average) {
            gap = totalLength * 2;
        } else {
            gap = (totalLength * 3) / 2;
        }
        return getAvailableLength() > gap + offset;
    }

    public static long getAvailableLength() {
        // Measures the root of primary external storage, not the directory the download is written
        // to.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs sf = new StatFs(dir);
        // Before API 18, StatFs only offers int block counts. Casting to long before multiplying
        // keeps sizes above 2 GB from overflowing.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                ? (long) sf.getAvailableBlocks() * sf.getBlockSize()
                : sf.getAvailableBytes();
    }

    public static void checkStorageSpaceAndThrowException(long totalLength, long offset) throws DownloadRuntimeException {
        boolean isStorageSpaceEnough = GiantUtils.checkStorageSpace(totalLength, offset);
        if (!isStorageSpaceEnough) {
            throw new DownloadRuntimeException(
                    2);// size of an SD card is not sufficient
        }
    }

    public static void checkExternalStorage(String path, long totalLength, long offset) throws DownloadRuntimeException {
        // The mount and path check runs first, so the StatFs query in the space check only runs on
        // mounted storage with a non-empty path.
        checkStorageInvalidAndThrowException(path);
        checkStorageSpaceAndThrowException(totalLength, offset);
    }

    public static String getString(InputStream inputStream) {
        // Decodes with the platform default charset. A null from getBytes, which signals an
        // IOException, is passed on as null.
        byte[] bytes = getBytes(inputStream);
        return bytes == null ? null : new String(bytes);
    }

    public static byte[] getBytes(InputStream inputStream) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 8];
            int count;
            // The whole stream is held in memory. The stream is always closed. An
            // IOException returns null.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
            bytes = outputStream.toByteArray();
        } catch (IOException ignored) {
        } finally {
            // This covers the exception path. On success the stream was already closed above, and
            // the second close goes through closeQuietly, which swallows any IOException.
            closeQuietly(inputStream);
        }
        return bytes;
    }

    public static void closeQuietly(InputStream inputStream) {
        // The cast selects the Closeable overload; without it, this call would resolve to itself
        // and recurse.
        closeQuietly((Closeable) inputStream);
    }

    public static void closeQuietly(OutputStream outputStream) {
        closeQuietly((Closeable) outputStream);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument does nothing, and an IOException from close is dropped, so this can run
        // in finally blocks on resources that were only half opened.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static void closeQuietly(FileLock lock) {
        // Releasing a null lock does nothing. Any exception from release, such as the one thrown
        // when the channel is already closed, is swallowed.
        if (null == lock) {
            return;
        }
        try {
            lock.release();
        } catch (Exception e) {
        }
    }

    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 4 KB chunks until end of stream and returns the byte total as a long, so
        // counts past 2 GB stay exact. Neither stream is flushed or closed here.
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static long copyLarge(InputStream input, OutputStream output,
                                 byte[] buffer)
            throws IOException {
        // Same loop with a buffer supplied by the caller, so one buffer can be reused across
        // copies; the chunk size is the buffer's length.
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    // ---------------------- 以上就是文件操作

    // 二进制转字符串
    public static String bytesToHexString(byte[] src) {
        // Each byte is masked to 0–255 and written as two lowercase hex digits, with a single
        // digit padded by a leading 0. Example: {0x0A, (byte) 0xFF} gives "0aff". Null or empty
        // input returns null, not an empty string.
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {

            int v = src[i] & 0xFF;

            String hv = Integer.toHexString(v);

            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    // 字符串转二进制
    public static byte[] hexStringToBytes(String hexString) {
        // Uppercases first, so both cases decode through charToByte's table. Each pair of digits
        // becomes one byte, with the high digit shifted left by 4: "0aff" gives {0x0A, (byte)
        // 0xFF}. With an odd length, the last character is dropped because the length is halved by
        // integer division.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            int h = charToByte(hexChars[pos]) << 4;
            int l = charToByte(hexChars[pos + 1]);
            d[i] = (byte) (h | l);
        }
        return d;
    }

    private static byte charToByte(char c) {
        // Returns the digit's value, 0–15, as its position in the uppercase table.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String convertStreamToString(InputStream is) {
        // Reads the whole stream in 1 KB chunks and decodes it as UTF-8. An IOException stops
        // reading but keeps what was already read. The stream is not closed here, so the caller
        // must close it or its connection.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int i;
        try {
            while ((i = is.read(buf)) != -1) {
                baos.write(buf, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String temp = "";
        try {
            temp = baos.toString("UTF-8"); // 将字节流转换为UTF-8的字符串
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    // -----------------------------------

    public static int getConnectedType(Context context) {
        // Returns the ConnectivityManager TYPE_ constant of the active network, or -1 when the
        // context is null or there is no available active network.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return info.getType();
            }
        }
        return -1;
    }

    public static void checkNetState(ConnectivityManager connManager) throws DownloadRuntimeException {
        // Stricter than getConnectedType: the active network must be in the CONNECTED state, not
        // merely available. Otherwise DownloadRuntimeException with code 3 is thrown.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        if (!isConnected) {
            throw new DownloadRuntimeException(3);
        }
    }

    // -----------------------------------网络操作.
    // -----------------------------------网络操作.
    // -----------------------------------网络操作.

    // http://www.alibaba.com
    public static void getNetIp(DownloadInfo downloadInfo) {
        HttpURLConnection urlConnection = null;
        // localIp is filled in before any network I/O, so it is set even when the remote request
        // fails.
        downloadInfo.localIp = NetworkState.getLocalIpAddress();
        try {
            URL url = new URL("http://www.alibaba.com");
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are off, so the Set-Cookie headers of the first response are the ones
            // read. The request is actually sent by getHeaderFields.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Cookie", "");
            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            if (headers != null) {
                List<String> header = headers.get("Set-Cookie");
                if (header != null) {
                    for (String line : header) {
                        // 从 ali_apache_id 的值中取出 IPv4 地址
                        if (line.startsWith("ali_apache_id=")) {
                            // The pattern matches a dotted quad whose four parts are each 0 to
                            // 255. find() takes the first such address in the cookie line.
                            String PATTERN = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";
                            Pattern pattern = Pattern.compile(PATTERN);
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.find()) {
                                downloadInfo.intentIp = matcher.group();
                                // A second, blocking lookup resolves the provider for the address
                                // found. netProvider stays unchanged when that lookup returns
                                // null. Exceptions from either request are only printed, and the
                                // connection is closed in finally.
                                NetworkProvider networkProvider = getNetProvider(downloadInfo.intentIp);
                                if (networkProvider != null) {
                                    downloadInfo.netProvider = networkProvider.getMsg();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HttpLoader.closeConnection(urlConnection);
        }
    }

    public static NetworkProvider getNetProvider(String intentIp) {
        // Appends the address to the lookup service's query string. Only an HTTP 200 body is
        // parsed; any other code, or any exception, returns null.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://ip.taobao.com/service/getIpInfo.php?ip=" + intentIp);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setUseCaches(false);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return toNetworkProviderParse(convertStreamToString(urlConnection.getInputStream()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HttpLoader.closeConnection(urlConnection);
        }
        return null;
    }

    // 解析 http://ip.taobao.com/service/getIpInfo.php 的返回结果
    public static NetworkProvider toNetworkProviderParse(String json) {
        org.json.JSONObject jsonObject;
        // The provider is created before the "data" object is read, so malformed data yields a
        // provider with an empty or partly filled Data rather than null; only text that is not
        // JSON at all returns null. Example: {"data":{"country":"x"}} sets country, then
        // getString("area") throws, leaving area and the remaining fields null.
        NetworkProvider networkProvider = null;
        try {
            jsonObject = new JSONObject(json);
            networkProvider = new NetworkProvider();
            networkProvider.data = new NetworkProvider.Data();
            org.json.JSONObject jsonObject2 = (org.json.JSONObject) jsonObject.get("data");
            networkProvider.data.country = jsonObject2.getString("country");
            networkProvider.data.area = jsonObject2.getString("area");
            networkProvider.data.region = jsonObject2.getString("region");
            networkProvider.data.city = jsonObject2.getString("city");
            networkProvider.data.isp = jsonObject2.getString("isp");
            networkProvider.data.ip = jsonObject2.getString("ip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkProvider;
    }

    public static void checkStartService(Context context) {
        // Starts DownloadService only when it is not already among the running services, matching
        // by its fully qualified class name.
        if (!isServiceRunning(context, DownloadService.class.getName())) {
            startService(context);
        }
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        // Asks for at most 100 running services and compares each one's class name. A service
        // beyond that list, or an empty list, gives false.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        if (runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
                if (TextUtils.equals(runningService.get(i).service.getClassName(),
                        serviceName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }

    public static void startAndBindService(Context context, ServiceConnection serviceConnection) {
        // Starting before binding makes this a started service, so it keeps running after
        // unbindService until stopService is called. BIND_AUTO_CREATE alone would only keep it
        // alive while the binding lasts.
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context, ServiceConnection serviceConnection) {
        // unbindService throws IllegalArgumentException for a connection that is not bound. It is
        // caught, so unbinding twice only prints a stack trace.
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        // Stops the started service; a service that is still bound stays alive until its last
        // client unbinds.
        Intent intent = new Intent(context, DownloadService.class);
        context.stopService(intent);
    }

    // ----------------------------------数据序列化操作.
    // ----------------------------------数据序列化操作.
    // ----------------------------------数据序列化操作.

    public static JSONObject toJson(Object object) {
        HashMap<String, Object> map = toMap(object);
        return new JSONObject(map);
    }

    public static HashMap<String, Object> toMap(Object object) {
        // Writes only public fields (from getFields, inherited ones included) that carry TCR,
        // keyed by field name. List values are rebuilt element by element through recursive toMap,
        // so a list of plain strings becomes a list of empty maps; other objects are stored as
        // they are. An IllegalAccessException stops the loop and returns the fields mapped so far.
        HashMap<String, Object> map = new HashMap<String, Object>();
        Field[] fields = object.getClass().getFields();
        Object obj;
        try {
            for (Field field : fields) {
                if (field.isAnnotationPresent(TCR.class)) {
                    obj = getValueFromObject(object, field);
                    if (obj instanceof List) {
                        List<Object> sub = new ArrayList<Object>(((List<Object>) obj).size());
                        for (Object o : (List<Object>) obj) {
                            sub.add(toMap(o));
                        }
                        obj = sub;
                    }
                    map.put(field.getName(), obj);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return map;
    }

    private static Object getValueFromObject(Object object, Field field)
            throws IllegalAccessException {
        Object obj;
        // Dispatches on the lowercased simple type name. The primitive names use the typed
        // getters, which box the result; "string" and every other name, boxed types included, fall
        // through to plain get.
        switch (field.getType().getSimpleName().toLowerCase()) {
            case "int": {
                obj = field.getInt(object);
                break;
            }
            case "float": {
                obj = field.getFloat(object);
                break;
            }
            case "double": {
                obj = field.getDouble(object);
                break;
            }
            case "byte": {
                obj = field.getByte(object);
                break;
            }
            case "short": {
                obj = field.getShort(object);
                break;
            }
            case "long": {
                obj = field.getLong(object);
                break;
            }
            case "boolean": {
                obj =field.getBoolean(object);
                break;
            }
            case "string": {
                obj = field.get(object);
                break;
            }
            default: {
                obj = field.get(object);
                break;
            }
        }
        return obj;
    }

    //TODO 还有些转类型没有处理 在casting failed,object to byte
    public static <T> T toParse(String tempJson, Class<T> tClass) {
        // Builds a new instance through the public no-argument constructor, then fills each public
        // TCR field from the JSON key of the same name. A value is stored only when a type tag
        // taken from the parsed value equals the field's lowercased type name, so a field whose
        // value does not match keeps its default. On any of the listed exceptions, it returns the
        // instance built so far, or null if construction failed.
        T t = null;
        try {
            //声明JSONObject
            JSONObject jsonObject = new JSONObject(tempJson);
            t = tClass.getConstructor().newInstance();
            //得到JavaBean的Field对象
            Field[] fields = tClass.getFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(TCR.class)) {
                    Object obj;
                    String fieldName = field.getName();
                    String fieldTypeName = field.getType().getSimpleName().toLowerCase();
                    obj = getValueFromJsonObject(jsonObject, fieldName, field);
                    if (obj != null) {
                        String value = "null";
                        // Tag trace: an int field gets an Integer from getInt, tagged "int", which
                        // matches "int". A long field gets a Long, tagged "long" from its simple
                        // name, which matches as well.
                        if (obj instanceof Integer) {
                            value = "int";
                        } else if (obj instanceof Character) {
                            value = "char";
                        } else if (obj instanceof JSONArray) {
                            // A JSON array becomes a List whose elements are parsed recursively
                            // into the field's first generic type argument. For example, a
                            // List<Segment> field turns each array entry into a Segment via
                            // toParse. The tag "list" then matches a field declared as List.
                            List<Object> objList = new ArrayList<Object>();
                            int jsonObjectLength = ((JSONArray) obj).length();
                            for (int i = 0; i < jsonObjectLength; i++) {
                                Object json = ((JSONArray) obj).get(i);
                                ParameterizedType listGeneric = (ParameterizedType) field.getGenericType();
                                if (listGeneric != null) {
                                    Type[] genericType = listGeneric.getActualTypeArguments();
                                    if (genericType != null && genericType.length != 0) {
                                        if (genericType[0] != null) {
                                            Class childClass = Class.forName(((Class) genericType[0]).getName());
                                            Object object = toParse(json.toString(), childClass);
                                            objList.add(object);
                                        }
                                    }
                                }
                            }
                            obj = objList;
                            value = "list";
                        } else {
                            value = obj.getClass().getSimpleName().toLowerCase();
                        }
                        if (TextUtils.equals(fieldTypeName, value)) {
                            field.set(t, obj);
                        }
                    }
                }
            }
            return t;
        } catch (JSONException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return t;
    }

    private static Object getValueFromJsonObject(JSONObject jsonObject, String key, Field field) {
        Object obj;
        try {
            // Reads the key with the getter that matches the field's type name, narrowing to float
            // or short where needed so the tag check in toParse matches. A missing key or a wrong
            // JSON type throws JSONException, which is printed and turned into null, so toParse
            // leaves that field untouched.
            switch (field.getType().getSimpleName().toLowerCase()) {
                case "int": {
                    obj = jsonObject.getInt(key);
                    break;
                }
                case "float": {
                    obj = (float) jsonObject.getDouble(key);
                    break;
                }
                case "double": {
                    obj = jsonObject.getDouble(key);
                    break;
                }
                case "byte": {
                    obj = jsonObject.getString(key);
                    break;
                }
                case "short": {
                    obj = (short) jsonObject.getInt(key);
                    break;
                }
                case "long": {
                    obj = jsonObject.getLong(key);
                    break;
                }
                case "boolean": {
                    obj = jsonObject.getBoolean(key);
                    break;
                }
                case "string": {
                    obj = jsonObject.getString(key);
                    break;
                }
                default: {
                    obj = jsonObject.get(key);
                    break;
                }
            }
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DownloadInfo toParse(String tempJson) {
        // Unlike the generic toParse, reads a fixed set of DownloadInfo keys in order with getters
        // that throw. The first missing or mistyped key aborts the read, and the info is returned
        // with only the earlier fields set. Text that is not JSON returns null.
        DownloadInfo resultDownloadInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(tempJson);
            resultDownloadInfo = new DownloadInfo();
            resultDownloadInfo.status = jsonObject.getInt("status");
            resultDownloadInfo.type = jsonObject.getInt("type");
            resultDownloadInfo.name = jsonObject.getString("name");
            resultDownloadInfo.url = jsonObject.getString("url");
            resultDownloadInfo.tag = jsonObject.getString("tag");
            resultDownloadInfo.dir = jsonObject.getString("dir");
            resultDownloadInfo.suffix = jsonObject.getString("suffix");
            resultDownloadInfo.path = jsonObject.getString("path");
            resultDownloadInfo.netStatus = jsonObject.getInt("netStatus");
            resultDownloadInfo.percent = jsonObject.getInt("percent");
            resultDownloadInfo.totalLength = jsonObject.getLong("totalLength");
            resultDownloadInfo.currentLength = jsonObject.getLong("currentLength");
            resultDownloadInfo.speed = jsonObject.getLong("speed");
            resultDownloadInfo.averageSgLength = jsonObject.getLong("averageSgLength");
            resultDownloadInfo.autoInstall = jsonObject.getBoolean("autoInstall");
            resultDownloadInfo.apkSign = jsonObject.getString("apkSign");
            resultDownloadInfo.apkName = jsonObject.getString("apkName");
            resultDownloadInfo.apkVersion = jsonObject.getInt("apkVersion");
            resultDownloadInfo.fileSign = jsonObject.getString("fileSign");
            resultDownloadInfo.checkLength = jsonObject.getBoolean("checkLength");
            resultDownloadInfo.multiThread = jsonObject.getBoolean("multiThread");
            resultDownloadInfo.httpDns = jsonObject.getBoolean("httpDns");
            resultDownloadInfo.mobile = jsonObject.getBoolean("mobile");
            resultDownloadInfo.mobileWarring = jsonObject.getBoolean("mobileWarring");
            resultDownloadInfo.report = jsonObject.getBoolean("report");
            resultDownloadInfo.errorMsg = jsonObject.getString("errorMsg");
            resultDownloadInfo.httpCode = jsonObject.getInt("httpCode");
            resultDownloadInfo.contentLength = jsonObject.getLong("contentLength");
            resultDownloadInfo.contentType = jsonObject.getString("contentType");
            resultDownloadInfo.localIp = jsonObject.getString("localIp");
            resultDownloadInfo.intentIp = jsonObject.getString("intentIp");
            resultDownloadInfo.netType = jsonObject.getString("netType");
            resultDownloadInfo.netProvider = jsonObject.getString("netProvider");
            resultDownloadInfo.totalTime = jsonObject.getLong("totalTime");
            resultDownloadInfo.httpDNSTime = jsonObject.getLong("httpDNSTime");
            resultDownloadInfo.httpTime = jsonObject.getLong("httpTime");
            JSONArray jsonArray = jsonObject.getJSONArray("segments");
            int jsonArrayLength = jsonArray.length();
            List<Segment> segments = new ArrayList<Segment>(jsonArrayLength);
            for (int i = 0; i < jsonArrayLength; i++) {
                Segment segment = new Segment();
                JSONObject jsonObjectOfSegments = (JSONObject) jsonArray.get(i);
                segment.path = jsonObjectOfSegments.getString("path");
                // A path read back as the text "null", which is how getString renders a JSON null,
                // is turned into a real null, so deleteAllFilesBySync skips it.
                if (TextUtils.equals(segment.path, "null")) {
                    segment.path = null;
                }
                segment.position = jsonObjectOfSegments.getInt("position");
                segment.totalLength = jsonObjectOfSegments.getLong("totalLength");
                segment.currentLength = jsonObjectOfSegments.getLong("currentLength");
                segment.startRange = jsonObjectOfSegments.getLong("startRange");
                segment.endRange = jsonObjectOfSegments.getLong("endRange");
                segments.add(segment);
            }
            resultDownloadInfo.segments = segments;
            // Clears the same "null" text from every String field declared directly on
            // DownloadInfo; inherited fields are not visited.
            Field[] fields = DownloadInfo.class.getDeclaredFields();
            for (Field field : fields) {
                String fieldTypeName = field.getType().getSimpleName().toLowerCase();
                if (TextUtils.equals(fieldTypeName, "string")) {
                    String itemContent = (String) field.get(resultDownloadInfo);
                    if (TextUtils.equals(itemContent, "null")) {
                        field.set(resultDownloadInfo, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultDownloadInfo;
    }

    public static JSONObject toByte(Object object) {
        // Produces the same JSONObject as toJson.
        HashMap<String, Object> map = toMap(object);
        return new JSONObject(map);
    }

    // ----------------------------------其他.
    // ----------------------------------其他.
    // ----------------------------------其他.

    public static void sendMessage(Handler handler, int what, Object object) {
        // Message.obtain takes a message from the shared pool instead of allocating one. The
        // message is handled on the handler's looper thread.
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }

    public static String signMD5(String string) {
        // Encodes the text with the platform default charset before hashing, so the same text
        // gives the same digest only where that charset is the same.
        return signMD5(string.getBytes());
    }

    public static String signMD5(byte[] source) {
        String str = null;
        try {
            // Returns null only when the MD5 algorithm is unavailable; otherwise the result is a
            // 32-character lowercase hex digest.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            str = signDigest(source, messageDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String signSHA1(String string) {
        return signSHA1(string.getBytes());
    }

    public static String signSHA1(byte[] source) {
        String str = null;
        try {
            // SHA1 gives a 40-character lowercase hex digest, or null when the algorithm is
            // unavailable.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            str = signDigest(source, messageDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    private static String signDigest(byte[] source, MessageDigest messageDigest) {
        // Each byte becomes two characters, high nibble first. The byte is widened to int with
        // sign extension before >>>, so the & 0xf mask is what keeps the index in 0–15. Example:
        // byte -1 gives indexes 15 and 15, "FF", lowercased to "ff".
        messageDigest.update(source);
        byte[] digest = messageDigest.digest();
        char[] str = new char[digest.length * 2];
        int k = 0;
        for (byte byte0 : digest) { // 每次循环 取一个字节 就是 8位
            str[k++] = HEX_DIGITS[(byte0 >>> 4) & 0xf];
            str[k++] = HEX_DIGITS[byte0 & 0xf];
        }
        return new String(str).toLowerCase();
    }

    public static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'}; // 字符数组 存储'0-F' 包扩字母A-F

    /**
     * 通过反射读取 R 文件中的资源 ID
     *
     * @param className R文件里面的类
     * @param resName   资源的名字
     * @param context   上下文对象
     * @return 资源 ID, 找不到时返回 -1
     */
    public static int getFieldValue(String className, String resName,
                                    Context context) {
        // Worked lookup: with package "a.b", className "drawable" and resName "icon", it reads the
        // static int field icon of class a.b.R$drawable. R is looked up under the context's
        // package name, so resources are found only when the R class lives in that package.
        int result = -1;
        String packageName = context.getPackageName();
        Class<?> R;
        try {
            R = Class.forName(packageName + ".R$" + className);
            final Field field = R.getField(resName);
            int id;
            id = field.getInt(null); // 获取int类型 获取字段, 确切的说是一个类的静态属性，根据名称进行查找，并返回一个Field对象，如果指定的名称不存在，则报异常。getInt(Object obj)
            // ,获取对象obj的这个int类型字段值，这里对象
            // obj被忽略了
            return id;
        } catch (Exception e) {
            GiantLog.e(TAG, "没有找到" + packageName + ".R$" + className + "类型资源 " + resName + "请复制相应文件到对应的目录.");
        }
        return result;
    }

    // -----------------------------------正则
    // -----------------------------------正则
    // -----------------------------------正则

    private static final String PATTERN = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";

    // 获取URL中的host
    public static String getHost(String url) {
        // URLUtil.isNetworkUrl accepts only http and https URLs; anything else returns null.
        // Uri.getHost drops the scheme, user info, port and path, whereas getHostName keeps the
        // port.
        String host = null;
        if (!URLUtil.isNetworkUrl(url)) {
            return null;
        } else {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                host = uri.getHost();
            }
        }
        return host;
    }


    public static String getHostName(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            // 不是URL链接
            return null;
        } else {
            url = url.trim();
            String temp = url.toLowerCase();
            int index = url.indexOf("/", 8);
            if (temp.startsWith("http://")) {
                if (index > 7) {
                    url = url.substring(7, index);
                } else {
                    url = url.substring(7);
                }
            } else if (temp.startsWith("https://")) {
                // The https prefix is one character longer, so the search starts at 9 and the cut
                // at 8.
                index = url.indexOf("/", 9);
                if (index > 8) {
                    url = url.substring(8, index);
                } else {
                    url = url.substring(8);
                }
            } else {
                index = url.indexOf("/", 1);
                if (index > 1) {
                    url = url.substring(0, index);
                }
            }
        }
        return url;
    }

    public static boolean isIPV4(String url) {
        long start = System.currentTimeMillis();

        // A "host:port" string keeps only the part before the colon. With more than one colon, the
        // text is left whole and then fails the pattern. The 7–15 length check applies only when
        // there is no colon.
        String ip = url.trim();

        if (ip.contains(":")) {
            String[] temp = ip.split(":");
            if (temp != null && temp.length == 2) {
                ip = temp[0].trim();
            }
        } else {
            if (ip == null || ip.length() < 7 || ip.length() > 15
                    || "".equals(ip)) {
                return false;
            }
        }

        String rexp = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

        Pattern pattern = Pattern.compile(rexp);
        Matcher matcher = pattern.matcher(ip);
        boolean result = matcher.find();

        long end = System.currentTimeMillis();
        return result;
    }


    // 读取 /proc/<pid>/cmdline 得到当前进程名
    public static String myProcName() {
        // cmdline ends with a NUL byte. trim removes characters at or below a space, NUL included,
        // which leaves the bare process name; a read failure gives "".
        return trimToEmpty(string("/proc/" + android.os.Process.myPid() + "/cmdline"));
    }

    public static String string(String filepath) {
        // Reads through a 32-byte buffer and turns each byte into one char without charset
        // decoding, so only single-byte text comes out unchanged. Any exception, including a
        // missing file, returns "".
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            final ByteBuffer bb = ByteBuffer.allocate(32);
            FileChannel fc = fis.getChannel();
            StringBuilder cpuinfo = new StringBuilder();
            while (fc.read(bb) != -1) {
                // flip switches the buffer to reading, the inner loop drains it, and compact
                // switches it back to filling. The final flip drains anything left after end of
                // file.
                bb.flip();
                while (bb.hasRemaining()) {
                    cpuinfo.append((char) bb.get());
                }
                bb.compact();
            }
            bb.flip();
            while (bb.hasRemaining()) {
                cpuinfo.append((char) bb.get());
            }
            return cpuinfo.toString();
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(fis);
        }
    }

    public static String trimToEmpty(String str) {
        // Null becomes "", so callers can chain calls without null checks.
        return str == null ? "" : str.trim();
    }

    public static boolean contains(CharSequence seq, int searchChar) {
        // A null or empty sequence returns false before any search. The non-String path compares
        // single chars, so a supplementary code point can only be found in a String.
        if (TextUtils.isEmpty(seq)) {
            return false;
        }
        return indexOf(seq, searchChar, 0) >= 0;
    }

    static int indexOf(CharSequence cs, int searchChar, int start) {
        // A String uses its built-in search. Other sequences are scanned from start, with a
        // negative start raised to 0, and -1 is returned when the char is absent.
        if (cs instanceof String) {
            return ((String) cs).indexOf(searchChar, start);
        } else {
            int sz = cs.length();
            if (start < 0) {
                start = 0;
            }
            for (int i = start; i < sz; i++) {
                if (cs.charAt(i) == searchChar) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static boolean contains(CharSequence str, CharSequence searchStr) {
        // Null on either side gives false. An empty searchStr matches at index 0, so any non-null
        // str contains "".
        if (str == null || searchStr == null) {
            return false;
        }
        return indexOf(str, searchStr, 0) >= 0;
    }


    static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        // Sequences that are not Strings are converted with toString, so String.indexOf can search
        // them.
        if (cs instanceof String && searchChar instanceof String) {
            return ((String) cs).indexOf((String) searchChar, start);
        } else {
            return cs.toString().indexOf(searchChar.toString(), start);
        }
    }

}
