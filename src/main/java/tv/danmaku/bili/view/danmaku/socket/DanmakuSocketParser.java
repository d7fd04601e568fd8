/*
 * Decodes the chat server's binary stream into danmaku strings. Each parse call appends one read
 * to a 64 KiB buffer, then decodes at most the one packet at its front. A packet is a 2-byte type
 * index followed by either a fixed total length or a 2-byte length field, then the body. DM bodies
 * are decoded as UTF-8 onto a queue that popFirstDanmaku drains, and an incomplete packet stays
 * buffered for the next call. Error packets end the parse with an exception and, for two codes,
 * clear the flag that canReconnect reports.
 */
package tv.danmaku.bili.view.danmaku.socket;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.Locale;

import tv.danmaku.android.util.DebugLog;

public class DanmakuSocketParser {
    private static final String TAG = "DanmakuSocketParser";

    private static final boolean ENABLE_VERBOSE = false;

    /**
     * Packet type indices, read as the first two bytes of each packet.
     */
    private static final int PKT_IDX_ONLINE = 1;
    private static final int PKT_IDX_DM = 2;
    private static final int PKT_IDX_JSACTION = 8;
    private static final int PKT_IDX_ERROR = 16;
    private static final int PKT_IDX_UPGRADE = 17;

    /**
     * Codes carried in the body of an error packet. OBSOLETE and USER_DATA_ERROR stop any further
     * reconnect.
     */
    private static final int ERR_SYSTEM_ERROR = 1;     //系统错误
    private static final int ERR_OBSOLETE = 2;               //历史包（过期包）
    private static final int ERR_USER_DATA_ERROR = 3;     //用户包（建立连接的数据包错误）
    private static final int ERR_UNKNOWN_ERROR = 4;       //未知包（不明数据包）

    private boolean mCanReconnect = true;

    private LinkedList<String> mDanmakuList;
    private ByteBuffer mPacketBuffer;

    public boolean canReconnect() {
        return mCanReconnect;
    }

    public DanmakuSocketParser() {
        mDanmakuList = new LinkedList<String>();
        // Between calls the buffer is in write mode: position marks the end of the buffered, not
        // yet decoded bytes.
        mPacketBuffer = ByteBuffer.allocate(65536);
    }

    /**
     * Skips null and empty entries and returns null once the queue is drained.
     */
    public String popFirstDanmaku() {
        String danmaku = null;
        while (!mDanmakuList.isEmpty()) {
            danmaku = mDanmakuList.removeFirst();
            if (!TextUtils.isEmpty(danmaku)) {
                return danmaku;
            }
        }
        return null;
    }

    public void parse(Selector socketSelector, SocketChannel socketChannel) throws DanmakuIOException {
        try {
            // The incomplete-packet path leaves the limit at the old data end. Without this reset
            // the next read would have no room.
            mPacketBuffer.limit(mPacketBuffer.capacity());
            // A negative count means end of stream. Zero bytes is allowed and just goes on to
            // decode whatever is buffered.
            if (socketChannel.read(mPacketBuffer) < 0) {
                throw new DanmakuIOException("SocketChannel read < 0");
            }
        } catch (IOException e) {
            throw new DanmakuIOException(e);
        }

        int consumerEnd = mPacketBuffer.position();

        // Fewer than 4 bytes cannot yet hold the longest header, so nothing is decoded and the
        // buffer stays in write mode.
        if (consumerEnd >= 4) {
            // flip()
            mPacketBuffer.limit(consumerEnd);
            mPacketBuffer.position(0);

            short index = mPacketBuffer.getShort();
            int pktLen = 0, extLen = 2;

            // The result is -1 for an unknown index, 0 when a length field follows, and otherwise
            // the fixed total length including the 2 index bytes.
            pktLen = getPacketLength(index);
            if (pktLen == -1) {
                //异常
                throw new DanmakuIOException(String.format(Locale.US, "invalid pkt[%d] index", index));
            } else if (pktLen == 0) {
                // The length field counts the whole packet including its 4 header bytes. For
                // example, a DM with length 10 has a 6-byte body.
                pktLen = mPacketBuffer.getShort();
                extLen += 2;
            }

            // A length field of 0x8000 or above reads as a negative short and is rejected here.
            if (pktLen < 0) {
                throw new DanmakuIOException(String.format(Locale.US, "invalid pkt[%d] length [%d]", index, pktLen));
            } else if (pktLen == 0) {
                // A zero length drops the 4 header bytes already read and keeps the rest of the
                // buffer for the next call.
                mPacketBuffer.compact();
                return;
            }

            // Example: ONLINE has a fixed length of 6 and extLen 2, so its body is 4 bytes.
            int bodyLen = Math.max(0, pktLen - extLen);
            if (mPacketBuffer.remaining() < bodyLen) {
                // Returns the position to the end of the buffered data while the packet is still
                // incomplete.
                mPacketBuffer.position(consumerEnd);
                return;
            }

            switch (index) {
                case PKT_IDX_ONLINE: {
                    LogPacketFormat("pkt[%d]: ONLINE", index);
                }
                break;
                case PKT_IDX_DM: {
                    LogPacketFormat("pkt[%d]: DM", index);
                    try {
                        // Decodes straight from the backing array at the current position. This
                        // relies on allocate() giving a heap buffer with array offset 0.
                        String dm = new String(
                                mPacketBuffer.array(),
                                mPacketBuffer.position(),
                                bodyLen,
                                "UTF-8");
                        mDanmakuList.addLast(dm);
                        LogPacketFormat("pkt[%d]: DM: %s", index, dm);
                    } catch (UnsupportedEncodingException e) {
                        DebugLog.printStackTrace(e);
                    }
                }
                break;
                case PKT_IDX_JSACTION: {
                    LogPacketFormat("pkt[%d]: JSACTION", index);
                }
                break;
                case PKT_IDX_ERROR: {
                    int errCode = 0;
                    if (bodyLen > 0) {
                        // The error code is the single signed byte at the start of the body.
                        errCode = mPacketBuffer.get();
                        mPacketBuffer.position(mPacketBuffer.position() - 2);
                    }
                    LogPacketFormat("pkt[%d]: ERROR(%d)", index, errCode);
                    switch (errCode) {
                        case ERR_USER_DATA_ERROR:
                        case ERR_OBSOLETE:
                            mCanReconnect = false;
                            break;
                    }
                    // Every error packet throws, whatever its code. The flag only decides whether
                    // a later OPEN goes ahead.
                    throw new DanmakuIOException(String.format(Locale.US, "server error"));
                }
                case PKT_IDX_UPGRADE: {
                    LogPacketFormat("pkt[%d]: UPGRADE", index);
                }
                break;
                default: {
                    LogPacketFormat("pkt[%d]: UNKNOWN", index);
                }
                break;
            }
            // Skips the body, then compact() moves any following bytes to the front and returns
            // the buffer to write mode, so the next call decodes them.
            mPacketBuffer.position(mPacketBuffer.position() + bodyLen);
            mPacketBuffer.compact();
        }
    }

    private static final void LogPacketFormat(String messageFormat, Object... args) {
        if (ENABLE_VERBOSE) {
            DebugLog.vfmt(TAG, messageFormat, args);
        }
    }

    /**
     * Fixed total lengths: index 1 is 6, 16 is 3, 17 is 2 and 8 is 4. Indices 0 and 2 to 7 carry a
     * length field, and any other index is invalid.
     */
    private int getPacketLength(short index) {
        int packetLength;
        switch (index) {
            case 1:
                packetLength = 6;
                break;
            case 16:
                packetLength = 3;
                break;
            case 17:
                packetLength = 2;
                break;
            case 8:
                packetLength = 4;
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                packetLength = 0;
                break;
            default:
                packetLength = -1;
        }
        return packetLength;
    }
}
