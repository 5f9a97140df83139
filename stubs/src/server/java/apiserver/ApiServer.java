/*
 * Replacement of the app's API server, for tests and local runs only (the real server can't be
 * had). It answers on 127.0.0.1 from the small catalogue in Catalogue; the app reaches it when the
 * system property zennenex.api.url is set to getBaseUrl(). Endpoints under /api/:
 *   settings.php                      {"settings":{...}}
 *   explore.php?country=CC            {"settings":{...},"tracks":[...],"playlists":[{"title","tracks"}]}
 *   search.php?q=KEYWORD&page=N       {"settings":{...},"tracks":[...]}  (5 tracks a page)
 *   keywords.php                      {"keywords":[...]}
 *   banner.php?width=W&height=H       {"banner":{"id","html","width","height"}} or {"banner":null}
 *   stream.php?id=N                   a short WAV tone for track N (404 for an unknown id)
 *   artwork.png                       a plain placeholder image
 * Run alone: java -cp CLASSES apiserver.ApiServer PORT [FORCE_REDIRECT_URL]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final int SAMPLE_RATE = 22050;
    private static final int TONE_SECONDS = 4;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Catalogue mCatalogue = new Catalogue();
    private final byte[] mArtwork;
    private volatile String mForceRedirectUrl;

    private ApiServer(int port) throws IOException {
        mArtwork = placeholderPng();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/api/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    /** A non-null URL puts forceRedirectUrl into the settings, which shows the app's redirect dialog. */
    public void setForceRedirectUrl(String url) {
        mForceRedirectUrl = url;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            server.setForceRedirectUrl(args[1]);
        }
        System.out.println("API replacement at " + server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            // artwork URLs use the address the client used, so they work wherever it came from
            String host = ex.getRequestHeaders().getFirst("Host");
            String artworkUrl = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/api/artwork.png";
            String settings = mCatalogue.settingsJson(mForceRedirectUrl);
            switch (path) {
                case "settings.php" -> send(ex, 200, JSON, utf8("{\"settings\":" + settings + "}"));
                case "explore.php" -> send(ex, 200, JSON,
                        utf8(mCatalogue.exploreJson(query.getOrDefault("country", ""), settings, artworkUrl)));
                case "search.php" -> {
                    int page = Integer.parseInt(query.getOrDefault("page", "1"));
                    if (page < 1) {
                        throw new NumberFormatException();
                    }
                    send(ex, 200, JSON,
                            utf8(mCatalogue.searchJson(query.getOrDefault("q", ""), page, settings, artworkUrl)));
                }
                case "keywords.php" -> send(ex, 200, JSON, utf8(mCatalogue.keywordsJson()));
                case "banner.php" -> send(ex, 200, JSON, utf8(mCatalogue.bannerJson(
                        Integer.parseInt(query.get("width")), Integer.parseInt(query.get("height")))));
                case "stream.php" -> {
                    long id = Long.parseLong(query.get("id"));
                    if (mCatalogue.hasTrack(id)) {
                        send(ex, 200, "audio/wav", toneWav(id));
                    } else {
                        send(ex, 404, TEXT, utf8("unknown track"));
                    }
                }
                case "artwork.png" -> send(ex, 200, "image/png", mArtwork);
                default -> send(ex, 404, TEXT, utf8("not found"));
            }
        } catch (NumberFormatException e) {
            send(ex, 400, TEXT, utf8("bad request"));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 16-bit mono WAV sine tone whose pitch depends on the track id. */
    static byte[] toneWav(long id) {
        int samples = SAMPLE_RATE * TONE_SECONDS;
        double freq = 220 * Math.pow(2, (id % 12) / 12.0);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // short fades at both ends avoid clicks
            double fade = Math.min(1, Math.min(i, samples - 1 - i) / (SAMPLE_RATE * 0.05));
            b.putShort((short) (Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE) * 12000 * fade));
        }
        return b.array();
    }

    /** A one-colour 300x300 PNG. */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, 0x607d8b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
