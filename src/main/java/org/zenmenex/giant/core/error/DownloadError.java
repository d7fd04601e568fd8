/*
 * Defines the download error codes as public int constants grouped by thousands: 1xxx for
 * client-side checks, 2xxx for service init, 3xxx for service add, 4xxx for prepare, 5xxx for HTTP
 * loading, 6xxx for writing to file, 7xxx for finishing and 8xxx for finish checks. Within the
 * service groups, the x0xx codes are the generic forms and the x1xx and x2xx codes are their
 * single and multi forms. getErrorCodeFieldName reads the class's public fields by reflection.
 * getErrorMsg resolves a field name to a string resource. deleteCache tests whether a code falls
 * in the generic finish-check range.
 */
package org.zenmenex.giant.core.error;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

import org.zenmenex.giant.support.util.GiantUtils;

public class DownloadError {
    /**
     * 0 and 10000 sit outside every grouped range below, the first below all of them and the
     * second above.
     */
    public static final int UN_KNOWN_ERROR = 0;
    public static final int OTHER = 10000;

    //offset
    public static final int SINGLE_OFFSET = 100;
    /**
     * These two offsets equal the gap between each generic code and its single and multi variants
     * below, e.g. SERVICE_HTTP_LOADER_SSL_ERROR 5006 + 100 = 5106 and 5006 + 200 = 5206.
     */
    public static final int MULTI_OFFSET = 200;

    // client add
    public static final int CLIENT_ACTION_CHECK_NAME_IS_EMPTY = 1001;
    public static final int CLIENT_ACTION_CHECK_NETWORK_IS_NOT_CONNECTION = 1002;
    public static final int CLIENT_ACTION_CHECK_URL_INVALID = 1003;
    public static final int CLIENT_ACTION_CHECK_PATH_IS_EMPTY = 1004;
    public static final int CLIENT_ACTION_CHECK_FILE_LENGTH_IS_ZERO = 1005;

    // service add
    public static final int SERVICE_ADD_NAME_IS_EMPTY = 3001;
    public static final int SERVICE_ADD_URL_INVALID = 3002;
    public static final int SERVICE_ADD_PATH_INVALID = 3003;

    public static final int SERVICE_ADD_SEGMENTS_IS_NULL = 3005;
    public static final int SERVICE_ADD_CHECK_FILE_LENGTH_IS_ZERO = 3006;
    public static final int SERVICE_ADD_DISK_SPACE_NOT_ENOUGH = 3007;
    public static final int SERVICE_ADD_NETWORK_DISCONNECTION = 3008;

    // service_init
    public static final int SERVICE_INIT_NAME_IS_EMPTY = 2001;
    /**
     * Init codes use the 2xxx range even though they are declared after the 3xxx add codes.
     */
    public static final int SERVICE_INIT_DIR_IS_EMPTY = 2002;
    public static final int SERVICE_INIT_URL_IS_EMPTY = 2003;
    public static final int SERVICE_INIT_LOG_PATH_IS_EMPTY = 2004;

    // service_prepare
    public static final int SERVICE_PREPARE_GET_FILE_ERROR = 4001;

    // single
    public static final int SERVICE_PREPARE_SINGLE_GET_FILE_ERROR = 4101;

    // multi
    public static final int SERVICE_PREPARE_MULTI_GET_FILE_ERROR = 4201;

    // service_write_to_file
    public static final int SERVICE_WRITE_TO_FILE_DISCONNECTION = 6001;
    public static final int SERVICE_WRITE_TO_FILE_FAILED = 6002;

    // single and multi
    public static final int SERVICE_WRITE_TO_FILE_SINGLE_DISCONNECTION = 6101;
    public static final int SERVICE_WRITE_TO_FILE_SINGLE_FAILED = 6102;

    public static final int SERVICE_WRITE_TO_FILE_MULTI_DISCONNECTION = 6201;
    public static final int SERVICE_WRITE_TO_FILE_MULTI_FAILED = 6202;

    //service_finish
    public static final int SERVICE_FINISH_HIT_FILE_FAILED = 7001;

    // single and multi
    public static final int SERVICE_FINISH_SINGLE_FILE_FAILED = 7101;
    public static final int SERVICE_FINISH_MULTI_FILE_FAILED = 7201;

    //service_finish_check
    public static final int SERVICE_CHECK_FINISH_LENGTH_IS_ZERO = 8001;
    public static final int SERVICE_CHECK_TOTAL_LENGTH_IS_ZERO = 8002;
    public static final int SERVICE_CHECK_FINISH_LENGTH_IS_WRONG = 8003;
    public static final int SERVICE_CHECK_INVALID_APK_FILE = 8004;

    /**
     * The APK checks 8005 to 8007 still fall inside the 8001..8007 range that deleteCache accepts,
     * while their single and multi forms at 81xx and 82xx do not.
     */
    public static final int SERVICE_CHECK_APK_PACKAGE_NAME_ERROR = 8005;
    public static final int SERVICE_CHECK_APK_VERSION_CODE_ERROR = 8006;
    public static final int SERVICE_CHECK_APK_SIGN_ERROR = 8007;

    public static final int SERVICE_CHECK_SINGLE_FINISH_LENGTH_IS_ZERO = 8101;
    public static final int SERVICE_CHECK_SINGLE_TOTAL_LENGTH_IS_ZERO = 8102;
    public static final int SERVICE_CHECK_SINGLE_FINISH_LENGTH_IS_WRONG = 8103;
    public static final int SERVICE_CHECK_SINGLE_INVALID_APK_FILE = 8104;

    public static final int SERVICE_CHECK_SINGLE_APK_PACKAGE_NAME_ERROR = 8105;
    public static final int SERVICE_CHECK_SINGLE_APK_VERSION_CODE_ERROR = 8106;
    public static final int SERVICE_CHECK_SINGLE_APK_SIGN_ERROR = 8107;

    public static final int SERVICE_CHECK_MULTI_FINISH_LENGTH_IS_ZERO = 8201;
    public static final int SERVICE_CHECK_MULTI_TOTAL_LENGTH_IS_ZERO = 8202;
    public static final int SERVICE_CHECK_MULTI_FINISH_LENGTH_IS_WRONG = 8203;
    public static final int SERVICE_CHECK_MULTI_INVALID_APK_FILE = 8204;

    public static final int SERVICE_CHECK_MULTI_APK_PACKAGE_NAME_ERROR = 8205;
    public static final int SERVICE_CHECK_MULTI_APK_VERSION_CODE_ERROR = 8206;
    public static final int SERVICE_CHECK_MULTI_APK_SIGN_ERROR = 8207;

    //service http loader

    public static final int SERVICE_HTTP_LOADER_DISCONNECTION = 5001;
    public static final int SERVICE_HTTP_LOADER_REQUEST_URL_MALFORMED = 5002;
    public static final int SERVICE_HTTP_LOADER_URL_CONNECTION_IS_NULL = 5003;
    public static final int SERVICE_HTTP_LOADER_HTTP_DNS_URL_MALFORMED = 5004;
    public static final int SERVICE_HTTP_LOADER_SOCKET_TIME_OUT = 5005;
    public static final int SERVICE_HTTP_LOADER_SSL_ERROR = 5006;
    public static final int SERVICE_HTTP_LOADER_IO_UNKNOWN_ERROR = 5007;
    public static final int SERVICE_HTTP_LOADER_REDIRECT_TOO_MUCH = 5008;
    public static final int SERVICE_HTTP_LOADER_REDIRECT_URL_MALFORMED = 5009;
    public static final int SERVICE_HTTP_LOADER_CONTENT_TYPE_INVALID = 5010;
    public static final int SERVICE_HTTP_LOADER_HTTP_STATUS_ILLEGAL = 5011;
    public static final int SERVICE_HTTP_LOADER_CONTENT_LENGTH_MISMATCH = 5012;
    public static final int SERVICE_HTTP_LOADER_GET_INPUT_STREAM_FAILED = 5013;

    // single
    public static final int SERVICE_HTTP_LOADER_SINGLE_DISCONNECTION = 5101;
    public static final int SERVICE_HTTP_LOADER_SINGLE_REQUEST_URL_MALFORMED = 5102;
    public static final int SERVICE_HTTP_LOADER_SINGLE_URL_CONNECTION_IS_NULL = 5103;
    public static final int SERVICE_HTTP_LOADER_SINGLE_HTTP_DNS_URL_MALFORMED = 5104;
    public static final int SERVICE_HTTP_LOADER_SINGLE_SOCKET_TIME_OUT = 5105;
    public static final int SERVICE_HTTP_LOADER_SINGLE_SSL_ERROR = 5106;
    public static final int SERVICE_HTTP_LOADER_SINGLE_IO_UNKNOWN_ERROR = 5107;
    public static final int SERVICE_HTTP_LOADER_SINGLE_REDIRECT_TOO_MUCH = 5108;
    public static final int SERVICE_HTTP_LOADER_SINGLE_REDIRECT_URL_MALFORMED = 5109;
    public static final int SERVICE_HTTP_LOADER_SINGLE_CONTENT_TYPE_INVALID = 5110;
    public static final int SERVICE_HTTP_LOADER_SINGLE_HTTP_STATUS_ILLEGAL = 5111;
    public static final int SERVICE_HTTP_LOADER_SINGLE_CONTENT_LENGTH_MISMATCH = 5112;
    public static final int SERVICE_HTTP_LOADER_SINGLE_GET_INPUT_STREAM_FAILED = 5113;

    // multi
    public static final int SERVICE_HTTP_LOADER_MULTI_DISCONNECTION = 5201;
    public static final int SERVICE_HTTP_LOADER_MULTI_REQUEST_URL_MALFORMED = 5202;
    public static final int SERVICE_HTTP_LOADER_MULTI_URL_CONNECTION_IS_NULL = 5203;
    public static final int SERVICE_HTTP_LOADER_MULTI_HTTP_DNS_URL_MALFORMED = 5204;
    public static final int SERVICE_HTTP_LOADER_MULTI_SOCKET_TIME_OUT = 5205;
    public static final int SERVICE_HTTP_LOADER_MULTI_SSL_ERROR = 5206;
    public static final int SERVICE_HTTP_LOADER_MULTI_IO_UNKNOWN_ERROR = 5207;
    public static final int SERVICE_HTTP_LOADER_MULTI_REDIRECT_TOO_MUCH = 5208;
    public static final int SERVICE_HTTP_LOADER_MULTI_REDIRECT_URL_MALFORMED = 5209;
    public static final int SERVICE_HTTP_LOADER_MULTI_CONTENT_TYPE_INVALID = 5210;
    public static final int SERVICE_HTTP_LOADER_MULTI_HTTP_STATUS_ILLEGAL = 5211;
    public static final int SERVICE_HTTP_LOADER_MULTI_CONTENT_LENGTH_MISMATCH = 5212;
    public static final int SERVICE_HTTP_LOADER_MULTI_GET_INPUT_STREAM_FAILED = 5213;


    /**
     * getFields returns only public fields, so these public constants are what the reflection
     * sees; the "WTF!" returned at the end is the sentinel that getErrorMsg(Context, String)
     * checks for before any resource lookup, and any exception thrown in the loop is printed and
     * also ends at that sentinel.
     */
    public static String getErrorCodeFieldName(int errorCode) {
        Field[] fields = DownloadError.class.getFields();
        try {
            for (Field field : fields) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "WTF!";
    }

    /**
     * Builds the resource name by putting giant_ in front of the field name, e.g.
     * SERVICE_ADD_URL_INVALID becomes giant_SERVICE_ADD_URL_INVALID, and resolves its string id
     * through GiantUtils.getFieldValue. The sentinel "WTF!" returns "WTF!!" at once without a
     * lookup. Any failure in the lookup or in getString is printed and yields "WTF!!!", so callers
     * get a string back rather than an exception.
     */
    public static String getErrorMsg(Context context, String fieldName) {
        String errorMsg;
        if (TextUtils.equals(fieldName, "WTF!")) {
            errorMsg = fieldName + "!";
        } else {
            try {
                int resId = GiantUtils.getFieldValue("string", "giant_" + fieldName, context);
                errorMsg = context.getString(resId);
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = "WTF!!!";
            }
        }
        return errorMsg;
    }

    /**
     * Chains the two lookups, code to field name and then field name to message text, so the
     * result is whatever the String overload returns for the name produced.
     */
    public static String getErrorMsg(Context context, int errorCode) {
        return getErrorMsg(context, getErrorCodeFieldName(errorCode));
    }

    /**
     * True only for 8001 to 8007 inclusive, the generic finish-check codes; for example 8004 gives
     * true, while its single form 8104, its multi form 8204, and 8000 or 8008 all give false.
     */
    public static boolean deleteCache(int errorCode) {
        return errorCode >= 8001 && errorCode <= 8007;
    }
}
