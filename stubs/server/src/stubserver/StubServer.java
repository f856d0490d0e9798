package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stub server: the stand-in backend of the CarNeeds app, a small HTTP server on 127.0.0.1 for
 * runs and tests (no real backend is ever contacted).
 * <ul>
 * <li>POST /csm/index.php/user, form fields m (method) and p (Base64 of DESede/ECB/PKCS5Padding,
 * key "carneeds3desrequestkey24", of a JSON object), or multipart m, p, img for Image.upload.
 * Answer: {"resCode":1,"data":{..}} or {"resCode":0,"error":{"errCode":"E..","errMsg":".."}}.</li>
 * <li>GET /csm/Public/Images/&lt;file&gt; (images/ and uploads), GET /csm/html/&lt;page&gt;.html (html/,
 * and articleN.html made from the article data).</li>
 * </ul>
 * Data lives in &lt;carneeds.stub.dir, default stubs/server&gt;/data; users, cars, favourites and
 * appointments live in memory for the run. Login.code stands in for the SMS service: see smsCode.
 */
public final class StubServer {
    private static final byte[] KEY = "carneeds3desrequestkey24".getBytes(StandardCharsets.US_ASCII);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mHttp;
    private volatile Api mApi;
    private final Path mDir;

    private StubServer(HttpServer http, Path dir) {
        mHttp = http;
        mDir = dir;
        mApi = new Api(dir.resolve("data"));
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer server = new StubServer(http, Paths.get(System.getProperty("carneeds.stub.dir", "stubs/server")));
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Forgets what earlier requests stored: users, cars, favourites and bookings start again from the data files. */
    public void reset() {
        mApi = new Api(mDir.resolve("data"));
    }

    /** The last code Login.code sent to this phone (null if none). */
    public String smsCode(String phone) {
        return mApi.code(phone);
    }

    /** The stored account of this phone as JSON (its fields, password, device token and channel, cars), or null. */
    public String account(String phone) {
        Api api = mApi;
        synchronized (api) {
            return api.stored(phone);
        }
    }

    /** What Push.pushAppointment told the shops, in order: "positionId type" (type "1" booked, "2" cancelled). */
    public List<String> pushes() {
        return mApi.pushes();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        server.mApi.printCodes = true;
        System.out.println("Stub server at " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            if ("POST".equals(ex.getRequestMethod()) && "/csm/index.php/user".equals(path)) {
                send(ex, 200, "application/json; charset=utf-8", answer(ex).getBytes(StandardCharsets.UTF_8));
            } else if (get && path.startsWith("/csm/Public/Images/")) {
                String name = path.substring(19);
                byte[] img = mApi.upload(name);
                if (img == null) img = read("images", name);
                if (img == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", img);
            } else if (get && path.startsWith("/csm/html/")) {
                String name = path.substring(10);
                byte[] page = read("html", name);
                if (page == null && name.matches("article\\d+\\.html")) page = mApi.article(name);
                if (page == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/html; charset=utf-8", page);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private byte[] read(String folder, String name) throws IOException {
        Path file = mDir.resolve(folder).resolve(name);
        return name.matches("[A-Za-z0-9_.-]+") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Decodes the form, calls the method and wraps the envelope; never throws. */
    private String answer(HttpExchange ex) {
        JsonObject out = new JsonObject();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> form = type != null && type.startsWith("multipart/form-data") ? multipart(body, type) : form(body);
            if (form.get("m") == null || form.get("p") == null) throw new Api.Fail("E00001", "请求参数错误");
            String m = new String(form.get("m"), StandardCharsets.UTF_8);
            JsonObject p = decode(new String(form.get("p"), StandardCharsets.UTF_8));
            String host = ex.getRequestHeaders().getFirst("Host");
            JsonObject data;
            synchronized (mApi) {
                data = mApi.call(m, p, form.get("img"), host == null ? url() : "http://" + host);
            }
            out.addProperty("resCode", 1);
            out.add("data", data);
        } catch (Api.Fail f) {
            out = fail(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("E00099", "服务器错误");
        }
        return GSON.toJson(out);
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("errCode", code);
        error.addProperty("errMsg", msg);
        JsonObject out = new JsonObject();
        out.addProperty("resCode", 0);
        out.add("error", error);
        return out;
    }

    /** p: Base64 (whitespace stripped) of the 3DES-encrypted UTF-8 JSON object. */
    private static JsonObject decode(String p) throws Api.Fail {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(p.replaceAll("\\s", "")));
            JsonElement json = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8));
            if (json.isJsonObject()) return json.getAsJsonObject();
        } catch (Exception e) {
            // falls through to the failure below
        }
        throw new Api.Fail("E00001", "请求参数错误");
    }

    private static Map<String, byte[]> form(byte[] body) throws IOException {
        Map<String, byte[]> map = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value.getBytes(StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** multipart/form-data parts by name (bytes kept 1:1 through ISO-8859-1). */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> map = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            map.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return map;
    }
}
