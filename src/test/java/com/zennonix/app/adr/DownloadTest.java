/*
 * Tests that a download started from Home's WebView fetches a file from a local HTTP server and
 * retries after failed responses. serve starts a server whose handler counts requests and answers
 * 503 to the first `failures` of them. download fires the WebView's DownloadListener, then polls
 * the "Downloader" log tag until a line starting with the expected result and the URL appears. The
 * request counter then shows how many attempts the app made.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Downloading a file from a page's link. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // Clears Firebase so the next test's AppHost.splash can initialise it. Stops the server so
        // its port and thread do not outlive the test.
        FirebaseApp.clearInstancesForTest();
        if (server != null) {
            server.stop(0);
        }
    }

    /** A server on this machine that fails the first request and serves the file after. */
    private String serve(final AtomicInteger requests, final int failures) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "quarterly report".getBytes(StandardCharsets.UTF_8);
                // incrementAndGet numbers requests from 1. With failures = 1, request 1 gets 503
                // and request 2 gets 200; with 100, every request this test can make fails.
                int code = requests.incrementAndGet() <= failures ? 503 : 200;
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                // A length of -1 sends no body with the 503. For 200 it is the exact byte count,
                // 16.
                exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
                if (code == 200) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                // Closing in both branches ends the exchange, so the client sees the response
                // finish.
                exchange.close();
            }
        });
        server.start();
        // The URL uses the port the system chose, so the app talks to this server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.txt";
    }

    /** Starts a download from Home's page as its link would, and waits for the reported result. */
    private static boolean download(MainActivity main, final String url, final String result) {
        // Passes url, user agent, an empty content disposition, the MIME type and a content length
        // of 16, which is the length of "quarterly report".
        shadowOf(AppHost.webView(main.getCurrentWebFragment())).getDownloadListener()
                .onDownloadStart(url, "Mozilla/5.0 vsapp", "", "text/plain", 16);
        return AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Downloader")) {
                    if (item.msg.startsWith(result + url)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void pageDownloadIsFetchedWithARetryAndReported() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        final String url = serve(requests, 1);
        MainActivity main = AppHost.startMain();
        assertTrue(download(main, url, "downloaded "));
        // The toast appears when the download starts, before any request succeeds.
        assertEquals("开始下载 " + url, ShadowToast.getTextOfLatestToast());
        // Two requests were made: the one answered 503 and one retry that succeeded.
        assertEquals(2, requests.get());
        // The file is saved under files/download with the last segment of the URL's path as its
        // name.
        File file = new File(new File(main.getFilesDir(), "download"), "report.txt");
        assertEquals("quarterly report", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadThatKeepsFailingStopsAfterTheRetriesAndReportsTheError() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A hundred failures is more than the app ever tries, so every attempt gets 503.
        final String url = serve(requests, 100);
        assertTrue(download(AppHost.startMain(), url, "download failed: "));
        // Six requests mean a first try plus five retries before the failure is logged.
        assertEquals(6, requests.get());
    }
}
