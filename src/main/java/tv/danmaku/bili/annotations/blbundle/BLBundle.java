/*
 * Marks types whose annotated fields BLBundleHelper copies, and defines the NULL_VALUE string
 * constant.
 */
package tv.danmaku.bili.annotations.blbundle;

public interface BLBundle {
	public static final String NULL_VALUE = "F00E8CB3-07CA-4461-B7F2-942C99322A14";
}
