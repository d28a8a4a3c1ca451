// Stand-in for the firmware web server (see the class comment below); runs on 127.0.0.1 only.
package firmwareserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the firmware web server the app asks for updates (webservice_url), run on
 * 127.0.0.1. It serves the catalogue in stubs/firmwareserver/catalog.json, read from the classpath
 * (per device serial the newest version, its change log and its firmware file):
 * <ul>
 * <li>GET /firmware/info?serial=..&amp;version=.. : FirmwareInfo JSON, "Update" 1 when the catalogue
 * holds a newer version than the one asked;</li>
 * <li>GET /firmware/update?serial=..&amp;version=.. : FirmwareUpdate JSON of that version, the firmware
 * in base64 and a FirmwareHash made with a fresh salt (404 when the catalogue has no such
 * version).</li>
 * </ul>
 * Start it with {@link #main} (optional argument: the port) or {@link #start(int)}.
 */
public class FirmwareServer {

    public static final int PORT = 8099;

    private final ObjectMapper mMapper = new ObjectMapper();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, JsonNode> mCatalog = new HashMap<String, JsonNode>();
    private final HttpServer mServer;

    private FirmwareServer(int port) throws IOException {
        for (JsonNode entry : mMapper.readTree(resource("catalog.json"))) {
            mCatalog.put(entry.get("serial").getTextValue(), entry);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/firmware/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, true);
            }
        });
        mServer.createContext("/firmware/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, false);
            }
        });
        mServer.start();
    }

    public static FirmwareServer start(int port) throws IOException {
        return new FirmwareServer(port);
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Firmware server listening on http://127.0.0.1:" + port + "/firmware/");
    }

    private void answer(HttpExchange exchange, boolean info) throws IOException {
        int status = 200;
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String serial = query.get("serial");
            long version = Long.parseLong(query.get("version"));
            JsonNode entry = mCatalog.get(serial);
            if (info) {
                info(body, serial, version, entry);
            } else if (entry == null || Long.parseLong(entry.get("version").getTextValue()) != version) {
                status = 404;
                body.put("Result", 1);
            } else {
                update(body, entry);
            }
        } catch (Exception e) {
            status = 400;
            body.clear();
            body.put("Result", 1);
        }
        byte[] bytes = mMapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void info(Map<String, Object> body, String serial, long version, JsonNode entry) {
        if (entry == null) {
            // unknown device
            body.put("Result", 1);
            body.put("Update", 0);
            body.put("Serial", serial);
            return;
        }
        String newest = entry.get("version").getTextValue();
        body.put("Result", 0);
        body.put("Update", Long.parseLong(newest) > version ? 1 : 0);
        body.put("Serial", serial);
        body.put("Version", newest);
        body.put("ChangeLog", entry.get("changeLog").getTextValue());
    }

    private void update(Map<String, Object> body, JsonNode entry) throws Exception {
        byte[] firmware = read(resource(entry.get("file").getTextValue()));
        body.put("Firmware", Base64.getEncoder().encodeToString(firmware));
        body.put("Serial", entry.get("serial").getTextValue());
        body.put("Version", Integer.parseInt(entry.get("version").getTextValue()));
        body.put("Result", 0);
        body.put("FirmwareHash", Base64.getEncoder().encodeToString(hash(firmware)));
    }

    /**
     * 64 bytes: SHA-1 of (firmware + salt) on the even places 0..38, the 20 salt bytes on the odd
     * places 1..39, random filler after that.
     */
    private byte[] hash(byte[] firmware) throws Exception {
        byte[] salt = new byte[20];
        mRandom.nextBytes(salt);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(firmware);
        sha1.update(salt);
        byte[] digest = sha1.digest();

        byte[] hash = new byte[64];
        mRandom.nextBytes(hash);
        for (int i = 0; i < 20; i++) {
            hash[2 * i] = digest[i];
            hash[2 * i + 1] = salt[i];
        }
        return hash;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = FirmwareServer.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("missing " + name);
        }
        return in;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
