/**
 * Stand-in for the promo SDK's ad server, written for this project on okhttp's MockWebServer.
 * POST /promote answers promote.json (each "{server}" in it replaced by this server's URL), GET
 * /files/NAME serves files/NAME with its Content-Length, a tracking link of an ad in promote.json
 * answers 302 to that ad's "redirect", and POST /referrer answers {"code":200}. Anything else is
 * a 404. Every request is recorded (server.takeRequest()).
 */
package promoserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class PromoServer {

    /**
     * Folder of promote.json and files/, relative to the project root.
     */
    public static final String DATA_DIR = "stubs/promoserver";

    public final MockWebServer server = new MockWebServer();
    public final File dataDir;
    /**
     * Base URL once started, e.g. http://127.0.0.1:45678; the value for -Dbratelio.server.
     */
    public String url;

    public PromoServer() {
        this(new File(DATA_DIR));
    }

    public PromoServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return reply(request);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        url = "http://127.0.0.1:" + server.getPort();
        return url;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    MockResponse reply(RecordedRequest request) throws IOException {
        String path = request.getRequestUrl().encodedPath();
        String promote = new String(Files.readAllBytes(new File(dataDir, "promote.json").toPath()),
                StandardCharsets.UTF_8).replace("{server}", url);
        if (path.equals("/promote") && request.getMethod().equals("POST")) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(promote);
        }
        if (path.equals("/referrer") && request.getMethod().equals("POST")) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"code\":200}");
        }
        if (path.startsWith("/files/")) {
            File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
            if (file.isFile()) {
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            }
        }
        // A tracking link: the ad whose tracking_link is this URL, query left out.
        JsonObject root = JsonParser.parseString(promote).getAsJsonObject();
        for (String list : new String[]{"icon_ad_list", "video_ad_list"}) {
            if (root.has(list)) {
                for (JsonElement ad : root.getAsJsonArray(list)) {
                    JsonObject o = ad.getAsJsonObject();
                    if (o.has("tracking_link") && o.has("redirect")
                            && o.get("tracking_link").getAsString().equals(url + path)) {
                        return new MockResponse().setResponseCode(302)
                                .setHeader("Location", o.get("redirect").getAsString());
                    }
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * Command line: PromoServer [port]. Run from the project root; prints the base URL and serves
     * until killed.
     */
    public static void main(String[] args) throws IOException {
        PromoServer promoServer = new PromoServer();
        System.out.println(promoServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
