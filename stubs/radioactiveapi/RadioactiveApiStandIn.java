/*
 * Stand-in for the station's API, which cannot be had: the main API, the songs API, the adswizz
 * API, the media host and the URL shortener, all on one port of 127.0.0.1. It answers from the
 * files of a data folder, and 404 for what the folder does not hold.
 *
 *     java stubs/radioactiveapi/RadioactiveApiStandIn.java 8099 stubs/radioactiveapi/data
 */
package radioactiveapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the answer to a request in the data folder:
 * <ul>
 * <li>POST /shortener keeps the posted "longUrl" and answers its short URL as "id"; GET of the
 * short URL, /s/{code}, redirects to the long URL.</li>
 * <li>A path listed in redirects.txt, one "path target" a line, redirects to its target.</li>
 * <li>/live/{name}, when live/{name}.txt exists, streams live/audio.wav over and over at 16000
 * bytes a second. Each line of the .txt in turn is the ICY metadata for ten seconds: a song as a
 * JSON object becomes "StreamTitle='artist - track';StreamUrl='{"current_song":song}';" with the
 * StreamUrl URL-encoded, and any other line is sent as it is.</li>
 * <li>Otherwise the file {path}.json, or the file {path} itself.</li>
 * <li>Failing those, a stationId or url query parameter picks {path}/{last path segment of its
 * value}.json.</li>
 * </ul>
 * A JSON array is cut to its first n items by a limit=n query parameter.
 */
public class RadioactiveApiStandIn {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BYTES_PER_SECOND = 16000;
    private static final int SECONDS_PER_TITLE = 10;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Map<String, String> codesByLongUrl = new HashMap<>();
    private final Map<String, String> longUrlsByCode = new HashMap<>();

    private RadioactiveApiStandIn(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts answering on 127.0.0.1 at the port, or at a free port when it is 0 (see getPort).
     */
    public static RadioactiveApiStandIn start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        RadioactiveApiStandIn standIn = new RadioactiveApiStandIn(server, dataDir);
        server.createContext("/", standIn::handle);
        server.setExecutor(standIn.executor);
        server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Closes the port and every open connection, live streams too.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Arguments: the port and the data folder.
     */
    public static void main(String[] args) throws IOException {
        RadioactiveApiStandIn standIn = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Answering on http://127.0.0.1:" + standIn.getPort() + " from " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI());
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String target;
            File file;
            if (path.equals("/shortener") && exchange.getRequestMethod().equals("POST")) {
                shorten(exchange, host);
            } else if (path.startsWith("/s/") && (target = longUrl(path.substring(3))) != null) {
                redirect(exchange, target);
            } else if ((target = redirects().get(path)) != null) {
                redirect(exchange, host + target);
            } else if (path.startsWith("/live/") && (file = dataFile(path + ".txt")) != null) {
                streamLive(exchange, file);
            } else if ((file = answerFile(path, query)) != null) {
                send(exchange, file, query.get("limit"));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private File answerFile(String path, Map<String, String> query) {
        File file = dataFile(path + ".json");
        if (file == null) {
            file = dataFile(path);
        }
        String key = query.containsKey("stationId") ? query.get("stationId") : query.get("url");
        if (file == null && key != null) {
            file = dataFile(path + "/" + key.substring(key.lastIndexOf('/') + 1) + ".json");
        }
        return file;
    }

    /**
     * The file at the path in the data folder, or null when there is none.
     */
    private File dataFile(String path) {
        File file = new File(dataDir, path);
        try {
            boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
            return inside && file.isFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private Map<String, String> redirects() throws IOException {
        Map<String, String> redirects = new HashMap<>();
        File file = dataFile("redirects.txt");
        if (file != null) {
            for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
                String[] fromTo = line.trim().split("\\s+");
                if (fromTo.length == 2) {
                    redirects.put(fromTo[0], fromTo[1]);
                }
            }
        }
        return redirects;
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String parameter : uri.getRawQuery().split("&")) {
                int equals = parameter.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(parameter.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(parameter.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, File file, String limit) throws IOException {
        byte[] body = Files.readAllBytes(file.toPath());
        if (limit != null && file.getName().endsWith(".json")) {
            body = firstItems(new String(body, UTF_8), Integer.parseInt(limit)).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * The JSON array cut after its first limit items; any other JSON as it is.
     */
    private static String firstItems(String json, int limit) {
        String trimmed = json.trim();
        if (!trimmed.startsWith("[")) {
            return json;
        }
        if (limit <= 0) {
            return "[]";
        }
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
            } else if (c == ',' && depth == 1 && --limit == 0) {
                return trimmed.substring(0, i) + "]";
            }
        }
        return trimmed;
    }

    private static String contentType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        switch (extension) {
            case "json":
                return "application/json; charset=UTF-8";
            case "html":
                return "text/html; charset=UTF-8";
            case "xml":
                return "text/xml; charset=UTF-8";
            case "png":
                return "image/png";
            case "wav":
                return "audio/wav";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    /**
     * Sends a second of audio, then the metadata block when the client asked for ICY metadata,
     * until the client goes away or the stand-in stops.
     */
    private void streamLive(HttpExchange exchange, File titlesFile) throws IOException {
        List<String> titles = new ArrayList<>();
        for (String line : Files.readAllLines(titlesFile.toPath(), UTF_8)) {
            if (!line.trim().isEmpty()) {
                titles.add(line.trim());
            }
        }
        byte[] audio = Files.readAllBytes(new File(dataDir, "live/audio.wav").toPath());
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));

        exchange.getResponseHeaders().set("Content-Type", contentType("audio.wav"));
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(BYTES_PER_SECOND));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        int offset = 0;
        long nextSecond = System.currentTimeMillis();
        try {
            while (true) {
                for (int sent = 0; sent < BYTES_PER_SECOND; ) {
                    int count = Math.min(BYTES_PER_SECOND - sent, audio.length - offset);
                    out.write(audio, offset, count);
                    sent += count;
                    offset = (offset + count) % audio.length;
                }
                if (icy) {
                    long title = System.currentTimeMillis() / 1000 / SECONDS_PER_TITLE % titles.size();
                    out.write(metadataBlock(titles.get((int) title)));
                }
                out.flush();
                nextSecond += 1000;
                Thread.sleep(Math.max(0, nextSecond - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            // stop() ended the stream.
        }
    }

    /**
     * An ICY metadata block: its length in 16-byte units, then the text padded with zero bytes.
     */
    private static byte[] metadataBlock(String line) throws IOException {
        String text = line;
        if (line.startsWith("{")) {
            text = "StreamTitle='" + jsonString(line, "artist") + " - " + jsonString(line, "track") + "';"
                    + "StreamUrl='" + URLEncoder.encode("{\"current_song\":" + line + "}", "UTF-8") + "';";
        }
        byte[] bytes = text.getBytes(UTF_8);
        int units = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    /**
     * Answers {"kind": "urlshortener#url", "id": short URL, "longUrl": long URL}; the same long URL
     * always gets the same short one.
     */
    private void shorten(HttpExchange exchange, String host) throws IOException {
        String longUrl = jsonString(new String(readAll(exchange.getRequestBody()), UTF_8), "longUrl");
        if (longUrl == null) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        String code;
        synchronized (this) {
            code = codesByLongUrl.get(longUrl);
            if (code == null) {
                code = Integer.toString(codesByLongUrl.size() + 1, 36);
                codesByLongUrl.put(longUrl, code);
                longUrlsByCode.put(code, longUrl);
            }
        }
        byte[] body = ("{\"kind\":\"urlshortener#url\",\"id\":\"" + host + "/s/" + code + "\",\"longUrl\":\""
                + longUrl.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType("reply.json"));
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private synchronized String longUrl(String code) {
        return longUrlsByCode.get(code);
    }

    /**
     * The string value of the first "key": "..." in the JSON text, or null; escapes are undone
     * (\\uXXXX, and a backslash before any other character stands for that character).
     */
    private static String jsonString(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!matcher.find()) {
            return null;
        }
        String escaped = matcher.group(1);
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '\\' && escaped.charAt(i + 1) == 'u') {
                value.append((char) Integer.parseInt(escaped.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (c == '\\') {
                value.append(escaped.charAt(++i));
            } else {
                value.append(c);
            }
        }
        return value.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
