/*
 * Waits for the future's result and returns it, or logs the failure and returns null if the wait
 * was interrupted or the task threw.
 */
package tv.danmaku.android.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FutureHelper {

	public static Object getQuietly(Future<?> future) {
		try {
			return future.get();
		} catch (InterruptedException e) {
			DebugLog.printStackTrace(e);
		} catch (ExecutionException e) {
			DebugLog.printStackTrace(e);
		}
		return null;
	}
}
