/*
 * Serves a fixed four-variant HLS master playlist from a local JDK HttpServer and checks how
 * RateUtil.getStreamInfo turns it into StreamInfo entries, one per variant in file order. The
 * variants cover three ways a URI can be written: relative to the playlist's folder, absolute from
 * the host root, and a full URL, which is kept as is. A variant with no RESOLUTION attribute keeps
 * a null resolution and reports width 0.
 */
package com.velvera.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateUtilTest {

    @Test
    public void readsEachVariantOfAMasterPlaylist() throws Exception {
        byte[] playlist = ("#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=300000\n"
                + "low/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n"
                + "hd/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000\n"
                + "/cdn/sd/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=5000000\n"
                + "http://127.0.0.1/cdn/fhd/index.m3u8\n").getBytes(StandardCharsets.UTF_8);
        // Port 0 picks a free port and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/match7/master.m3u8", exchange -> {
            // The length is given up front, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, playlist.length);
            exchange.getResponseBody().write(playlist);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/match7/";
            List<StreamInfo> streams = RateUtil.getStreamInfo(base + "master.m3u8");

            assertEquals(4, streams.size());
            assertEquals(base + "low/index.m3u8", streams.get(0).url);
            assertNull(streams.get(0).resolution);
            assertEquals(0, streams.get(0).getWidth());
            assertEquals(base + "hd/index.m3u8", streams.get(1).url);
            assertEquals("1280x720", streams.get(1).resolution);
            assertEquals(1280, streams.get(1).getWidth());
            assertEquals(720, streams.get(1).getHeight());
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/cdn/sd/index.m3u8", streams.get(2).url);
            assertNull(streams.get(2).resolution);
            assertEquals("http://127.0.0.1/cdn/fhd/index.m3u8", streams.get(3).url);
        } finally {
            // stop(0) closes at once, without waiting for exchanges to finish.
            server.stop(0);
        }
    }
}
