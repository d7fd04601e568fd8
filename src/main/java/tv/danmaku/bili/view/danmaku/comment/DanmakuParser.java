/*
 * Builds one BaseDanmaku for each valid comment of a document. It walks the document's comment
 * storage bucket by bucket, so the output follows the storage's iteration order. parseItem copies
 * the type, start time, duration, text, colour and size across, and skips invalid comments by
 * returning null.
 */
package tv.danmaku.bili.view.danmaku.comment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import tv.danmaku.bili.view.danmaku.DanmakuConfig;
import tv.danmaku.bili.view.danmaku.DanmakuDocument;

/**
 * Turns the comments of a document into DanmakuFlameMaster danmakus.
 */
public class DanmakuParser extends BaseDanmakuParser {
    private final DanmakuDocument mDocument;

    public DanmakuParser(DanmakuDocument document) {
        mDocument = document;
    }

    @Override
    public List<BaseDanmaku> parse() {
        List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
        // With no document, the parser yields an empty list rather than failing.
        if (mDocument == null)
            return danmakus;
        int index = 0;
        for (Collection<CommentItem> bucket : mDocument.mCommentStorage.values()) {
            for (CommentItem item : bucket) {
                BaseDanmaku danmaku = parseItem(item, index++);
                if (danmaku != null)
                    danmakus.add(danmaku);
            }
        }
        return danmakus;
    }

    /**
     * Null for a comment that cannot be shown.
     */
    public BaseDanmaku parseItem(CommentItem item, int index) {
        if (!item.isValid())
            return null;
        BaseDanmaku danmaku = new BaseDanmaku();
        danmaku.type = item.getCommentType();
        danmaku.time = item.mTimeMilli;
        danmaku.duration = item.getDuration();
        danmaku.text = item.getBody();
        danmaku.textColor = item.getTextColor();
        danmaku.textSize = item.getSize();
        // Guest comments get DanmakuConfig.DEFULAT_GUEST_ID. Every other comment gets the same id,
        // 1, so only guest comments can be told apart by this field.
        danmaku.userId = item.isGuestItem() ? DanmakuConfig.DEFULAT_GUEST_ID : 1;
        return danmaku;
    }

    public DanmakuTimer getDanmakuTimer() {
        return getTimer();
    }
}
