/*
 * Holds one page of parsed feedback entries plus the page count and whether more pages remain.
 */
package tv.danmaku.bili.api;

import java.util.ArrayList;

public class BiliFeedbackList {
    public ArrayList<BiliFeedback> mList;
    public boolean mHasMoreData;
    public int mPages;

    public BiliFeedbackList() {
        mList = new ArrayList<BiliFeedback>();
    }

    public boolean isValidResult() {
        return (mList != null);
    }
}
