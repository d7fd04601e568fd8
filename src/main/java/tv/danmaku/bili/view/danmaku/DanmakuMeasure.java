package tv.danmaku.bili.view.danmaku;

import android.graphics.Matrix;

public class DanmakuMeasure {
    /**
     * Scales the stub viewport (DanmakuConfig.sStub_wdp x sStub_hdp) to fit inside the given size,
     * centred; identity when no stub size is known.
     */
    public static Matrix createMatrixCenterInside(int width, int height) {
        Matrix matrix = new Matrix();
        if (DanmakuConfig.sStub_wdp > 0 && DanmakuConfig.sStub_hdp > 0 && width > 0 && height > 0) {
            float scale = Math.min((float) width / DanmakuConfig.sStub_wdp, (float) height / DanmakuConfig.sStub_hdp);
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - DanmakuConfig.sStub_wdp * scale) / 2, (height - DanmakuConfig.sStub_hdp * scale) / 2);
        }
        return matrix;
    }
}
