/*
 * Starts a local HTTP/1.0 server on a free port that serves one connection at a time and fetches
 * from it through HttpRequest. /ad replies with a 10-byte body, /drop breaks off mid-body and
 * other paths get a 404. The four fetches in order check that a failed reply leaves an empty array
 * rather than null, and that the request after it still succeeds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class HttpRequestTest {

    @Test
    public void aRequestFetchesTheWholeReplyAndAFailedOneGivesAnEmptyResultWithoutStoppingTheNext() throws Exception {
        // Port 0 lets the system pick a free port, the backlog is 2, and the socket is bound to
        // localhost only.
        final ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("localhost"));
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket client = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                        String request = in.readLine();
                        // Skips the request headers up to the blank line that ends them.
                        while (in.readLine().length() > 0) {
                        }
                        // Content-Length 10 matches the ten bytes of "wallpapers"; the "HTTP/1.0 "
                        // prefix is added when the reply is written.
                        String reply = request.startsWith("GET /ad ") ? "200 OK\r\nContent-Length: 10\r\n\r\nwallpapers"
                            : "404 Not Found\r\nContent-Length: 0\r\n\r\n";
                        if (request.startsWith("GET /drop ")) {
                            // the connection breaks in the middle of the body
                            reply = "200 OK\r\nContent-Length: 10\r\n\r\nwall";
                            // A zero linger time makes close reset the connection instead of
                            // ending it normally, so the client sees an error after 4 of the 10
                            // promised bytes.
                            client.setSoLinger(true, 0);
                        }
                        client.getOutputStream().write(("HTTP/1.0 " + reply).getBytes());
                        // Gives the client time to read the reply before the socket closes.
                        Thread.sleep(100);
                        client.close();
                    }
                } catch (Exception e) {
                    // the server socket is closed at the end of the test
                }
            }
        }.start();
        String base = "http://localhost:" + server.getLocalPort();
        assertEquals("wallpapers", new String(fetch(base + "/ad")));
        assertEquals(0, fetch(base + "/missing").length);
        assertEquals("wallpapers", new String(fetch(base + "/ad")));
        // An empty result here, not null, is what lets fetch return in time.
        assertEquals(0, fetch(base + "/drop").length);
        server.close();
    }

    private static byte[] fetch(String url) throws InterruptedException {
        HttpRequest request = new HttpRequest(url);
        request.execute();
        // Polls for up to 200 × 20 ms = 4 s; if data is never set, null is returned and the
        // caller's length check throws.
        for (int i = 0; i < 200 && request.data == null; i++) {
            Thread.sleep(20);
        }
        return request.data;
    }
}
