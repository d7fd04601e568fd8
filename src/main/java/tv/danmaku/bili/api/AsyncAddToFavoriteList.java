/*
 * Adds one video to the user's favorites off the UI thread and reports the result as a short
 * toast. doInBackground calls the special-list API when the item carries special data and the
 * plain favorite API otherwise. Any failure is stored in the two exception fields instead of being
 * thrown. onPostExecute, which AsyncTask runs on the UI thread after the background step, reads
 * those fields to choose the toast text. The fields are never cleared, so each instance suits a
 * single execute call.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bilibili.tv.R;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.android.ToastHelper;
import tv.danmaku.android.util.Assure;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.android.util.PatternHelper;
import tv.danmaku.bili.api.exception.BiliApiException;

public class AsyncAddToFavoriteList extends AsyncTask<BiliVideoData, Void, Void> {
    private Context           mAppContext;

    private BiliApiException  mBiliApiStowException;
    private Exception         mException;

    public AsyncAddToFavoriteList(Context context) {
        super();
        // Keeping only the application context means the task does not hold on to the passed
        // Context while the request runs.
        mAppContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(BiliVideoData... params) {
        // Only the first element is used; extra arguments are ignored.
        Assure.checkNotEmptyArray(params);
        BiliVideoData data = params[0];

        try {
            if (data.mSpecialData == null) {
                BiliFavoriteVideoApi.add(mAppContext, data.mAvid);
            } else {
                BiliSpVideoApi.add(mAppContext, data.mSpecialData.mSpid);
            }
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            mException = e;
        } catch (HttpException e) {
            DebugLog.printStackTrace(e);
            mException = e;
        } catch (BiliApiException e) {
            DebugLog.printStackTrace(e);
            // API errors are kept apart so their code and message can pick a specific toast. Every
            // caught error also sets mException, which drives the generic failure text.
            mBiliApiStowException = e;
            mException = e;
        } catch (JSONException e) {
            DebugLog.printStackTrace(e);
            mException = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        String echoDetail;

        if (mBiliApiStowException != null) {
            switch (mBiliApiStowException.mCode) {
                case -101:
                    echoDetail = mAppContext.getString(R.string.BiliApiStowAdd_failed_not_login);
                    break;
                case -1:
                    echoDetail = mAppContext.getString(R.string.BiliApiStowAdd_failed_favorite_list_is_full);
                    break;
                default:
                    String msg = mBiliApiStowException.getMessage();
                    // The regex pulls the text out of a call of the form alert("..."); inside the
                    // message, so a message containing alert("abc"); gives "abc", which goes into
                    // the fmt1 string. With no match, the unknown-error text is shown.
                    PatternHelper patternHelper = new PatternHelper("alert\\(\"(.*?)\"\\);");
                    String rspBody = patternHelper.getFirstMatchString(msg);
                    if (TextUtils.isEmpty(rspBody)) {
                        echoDetail = mAppContext.getString(R.string.BiliApiStowAdd_failed_unknown_error);
                    } else {
                        String fmt = mAppContext.getString(R.string.BiliApiStowAdd_failed_fmt1);
                        echoDetail = String.format(fmt, rspBody);
                    }
                    break;
                }

            ToastHelper.showToastShort(mAppContext, echoDetail);
        } else if (mException != null) {
            echoDetail = mAppContext.getString(R.string.BiliApiStowAdd_failed_unknown_error);
            ToastHelper.showToastShort(mAppContext, echoDetail);
        } else {
            echoDetail = mAppContext.getString(R.string.BiliApiStowAdd_succeeded);
            ToastHelper.showToastShort(mAppContext, echoDetail);
        }
    }
}
