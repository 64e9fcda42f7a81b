package cast.music.toks.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video site, which can't be had here: a server on loopback at a free port that
 * serves, for the tests, video pages embedding the item data a test gives it, and files.
 */
public class VideoSite implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

    public VideoSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The link of a path on this server. */
    public String link(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves at path a video page whose JSON holds itemStruct at props.pageProps.itemInfo.itemStruct. */
    public String page(String path, JsonObject itemStruct) {
        JsonObject itemInfo = new JsonObject();
        itemInfo.add("itemStruct", itemStruct);
        JsonObject pageProps = new JsonObject();
        pageProps.add("itemInfo", itemInfo);
        JsonObject props = new JsonObject();
        props.add("pageProps", pageProps);
        JsonObject data = new JsonObject();
        data.add("props", props);
        return file(path, ("<html><head><script id=\"__NEXT_DATA__\" type=\"application/json\">" + data
                + "</script></head><body></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Serves body at path. */
    public String file(String path, byte[] body) {
        bodies.put(path, body);
        return link(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = bodies.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override public void close() {
        server.stop(0);
    }
}
