/*
 * Runs a local HTTP server that records every request and answers each one with vimeoConfig, and
 * points the Vimeo extractor at it through a system property. Each test opens a one-page PDF with
 * link annotations through ReaderTest's helpers, taps a link, then checks the analytics request
 * the reader sent and the activity it started. YouTube and Vimeo links are followed into their
 * player activities, and the test checks what those activities load or show.
 */
package com.artifex.mupdf.mini;

import static com.artifex.mupdf.mini.ReaderTest.idle;
import static com.artifex.mupdf.mini.ReaderTest.open;
import static com.artifex.mupdf.mini.ReaderTest.page;
import static com.artifex.mupdf.mini.ReaderTest.pdf;
import static com.artifex.mupdf.mini.ReaderTest.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    static final String WEB = "https://racecar.example/news?id=7", MAIL = "mailto:desk@racecar.example",
            YOUTUBE = "https://www.youtube.com/watch?v=pT68FS3YbQ4", VIMEO = "https://player.vimeo.com/video/76979871";

    HttpServer server;
    String base;
    final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * The body served for every path; an empty one is sent with length -1, which tells HttpServer
     * that no body follows.
     */
    String vimeoConfig = "";

    /** The magazine's server and the Vimeo player, on this machine. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back after start to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Logs method, raw path and raw query; a request without a query logs "?null", as the
            // Vimeo config check expects.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            byte[] body = vimeoConfig.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sends the Vimeo config fetch to this server, as the GET asserted in playVimeo shows.
        System.setProperty("vimeoextractor.baseUrl", base);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String request() throws InterruptedException {
        // Requests arrive on a server thread, so this waits up to 10 seconds and returns null on a
        // timeout, failing the comparison; idle then runs whatever the reader posted to the main
        // looper.
        String request = requests.poll(10, TimeUnit.SECONDS);
        idle();
        return request;
    }

    @Test
    public void externalLinksAreReportedAndOpened() throws Exception {
        DocumentActivity reader = open(pdf(null, new String[]{WEB, MAIL}, "one"), base + "/");
        tapLink(page(reader, 0, R.id.page_view), 0);
        // The analytics POST carries the userKey, guid and pushToken extras, magId as productId,
        // and the tapped link URI-encoded.
        assertEquals("POST /updateAnalyticsLinks.php?userKey=U1&guid=G1&pushToken=T1&linkType=LinkTapped&productId=42&link="
                + Uri.encode(WEB), request());
        Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(WEB, view.getDataString());

        tapLink(page(reader, 0, R.id.page_view), 1);
        assertTrue(request().contains("&linkType=Mail&"));
        assertEquals(MAIL, shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void youtubeLinksPlayTheirVideo() throws Exception {
        DocumentActivity reader = open(pdf(null, new String[]{YOUTUBE}, "one"), base + "/");
        tapLink(page(reader, 0, R.id.page_view), 0);
        assertTrue(request().contains("&linkType=Watch_Youtube&"));
        Intent play = shadowOf(reader).getNextStartedActivity();
        assertEquals(VideoFeedActivity.class.getName(), play.getComponent().getClassName());

        // A 7 by 5 PNG saved as masthead.png in the files directory; a logo 7 pixels wide proves
        // the video screen loads its logo from that file.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png",
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "masthead.png"));
        VideoFeedActivity video = Robolectric.buildActivity(VideoFeedActivity.class, play).setup().get();
        assertEquals(7, ((ImageView) video.findViewById(R.id.apazineLogo)).getDrawable().getIntrinsicWidth());
        // The YouTube view shows the video id taken from the link's v parameter.
        assertEquals("pT68FS3YbQ4", ((TextView) video.findViewById(R.id.youtube_view)).getText().toString());
        video.findViewById(R.id.closeBtn).performClick();
        assertTrue(video.isFinishing());
    }

    YoutubeViewerActivity playVimeo(String link, String config) throws Exception {
        vimeoConfig = config;
        DocumentActivity reader = open(pdf(null, new String[]{link}, "one"), base + "/");
        tapLink(page(reader, 0, R.id.page_view), 0);
        // Builds the player activity from the intent that the tap started, as Android would.
        Intent play = shadowOf(reader).getNextStartedActivity();
        YoutubeViewerActivity viewer = Robolectric.buildActivity(YoutubeViewerActivity.class, play).setup().get();
        assertEquals("GET /video/76979871/config?null", request());
        // Gives the background config fetch time to complete before idle runs the work it posted
        // to the main looper.
        Thread.sleep(200);
        idle();
        return viewer;
    }

    @Test
    public void vimeoLinksPlayTheBestStream() throws Exception {
        YoutubeViewerActivity viewer = playVimeo(VIMEO, "{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"" + base + "/360.mp4\"},{\"quality\":\"720p\",\"url\":\"" + base + "/720.mp4\"}]}}}");
        assertEquals(base + "/720.mp4", shadowOf(viewer.mWebView).getLastLoadedUrl());
        viewer.findViewById(R.id.btnClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aVimeoVideoWithoutAKnownStreamLoadsNothing() throws Exception {
        // A link with another scheme still reaches the Vimeo player because it contains "vimeo",
        // and a config whose only stream is 4k leaves the WebView without a URL.
        YoutubeViewerActivity viewer = playVimeo("embeds://player.vimeo.com/video/76979871",
                "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"4k\",\"url\":\"x\"}]}}}");
        assertNull(shadowOf(viewer.mWebView).getLastLoadedUrl());
    }
}
