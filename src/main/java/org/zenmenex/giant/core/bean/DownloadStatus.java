/*
 * Gives integer codes to the stages of a download task and turns a code into a lowercase label.
 */
package org.zenmenex.giant.core.bean;

public final class DownloadStatus {
    /**
     * Has no case in getStatusString, so it maps to "unknown".
     */
    public static final int SUBMIT_TASK = 100;
    /**
     * DownloadInfo.status starts at this value.
     */
    public static final int PREPARE = 1;
    public static final int WAITING = 2;
    public static final int START = 3;
    public static final int PROGRESSING = 4;
    public static final int PAUSING = 5;
    public static final int PAUSED = 6;
    public static final int MERGING = 7;
    public static final int CHECKING = 8;
    public static final int FINISHED = 9;
    public static final int ERROR = 12;
    public static final int INSTALLING = 200;
    public static final int INSTALLED = 201;

    /**
     * Any code without a case returns "unknown", e.g. 10 or a negative value; 9 gives "finished"
     * and 200 gives "installing".
     */
    public static String getStatusString(int status) {
        switch (status) {
            case PREPARE:
                return "prepare";
            case WAITING:
                return "waiting";
            case START:
                return "start";
            case PROGRESSING:
                return "progressing";
            case PAUSING:
                return "pausing";
            case PAUSED:
                return "paused";
            case MERGING:
                return "merging";
            case CHECKING:
                return "checking";
            case FINISHED:
                return "finished";
            case ERROR:
                return "error";
            case INSTALLING:
                return "installing";
            case INSTALLED:
                return "installed";
            default:
                return "unknown";
        }
    }
}
