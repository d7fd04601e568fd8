/*
 * Checks that DanmakuSocketParser buffers a packet that arrives across two socket reads, and
 * yields its comment only once the whole packet is in. A loopback server connection gives parse a
 * real SocketChannel to read from.
 */
package tv.danmaku.bili.view.danmaku.socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DanmakuSocketParserTest {
    @Test
    public void aCommentArrivingInTwoReadsIsParsedOnce() throws Exception {
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel client = SocketChannel.open(server.getLocalAddress());
        SocketChannel peer = server.accept();
        byte[] body = "[0,1,25,16777215,0]hello".getBytes("UTF-8");
        // Layout: a 2-byte type of 2, a 2-byte total length that counts the 4 header bytes, then
        // the UTF-8 body. This body is 24 bytes, so the length field is 28.
        ByteBuffer packet = ByteBuffer.allocate(4 + body.length).putShort((short) 2).putShort((short) (4 + body.length)).put(body);
        DanmakuSocketParser parser = new DanmakuSocketParser();

        // The first 10 bytes hold the whole header but only 6 body bytes, so the pop after the
        // first parse gives null.
        peer.write(ByteBuffer.wrap(packet.array(), 0, 10));
        parser.parse(null, client);
        assertNull(parser.popFirstDanmaku());
        peer.write(ByteBuffer.wrap(packet.array(), 10, packet.capacity() - 10));
        parser.parse(null, client);
        assertEquals("[0,1,25,16777215,0]hello", parser.popFirstDanmaku());
        server.close();
    }
}
