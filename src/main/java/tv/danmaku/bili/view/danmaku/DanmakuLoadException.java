/*
 * A checked exception for danmaku loading, built either around a cause or from a message.
 */
package tv.danmaku.bili.view.danmaku;

public class DanmakuLoadException extends Exception {
  private static final long serialVersionUID = 3776799643468146601L;

  public DanmakuLoadException(Throwable cause) {
    super(cause);
  }

  public DanmakuLoadException(String message) {
    super(message);
  }
}
