// Stand-in for the provider's backend: a small HTTP server answering the app's <domain>/dri/v2/...
// calls over in-memory state loaded from data.json.
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendStub {
  static final ObjectMapper M = new ObjectMapper();
  private static final String PREFIX = "/dri/v2/";

  /** A parsed request handed to a route: path parameters, query, body and the logged-in account. */
  static final class Req {
    String[] params;
    Map<String, String> query = new HashMap<>();
    byte[] raw;
    ObjectNode acc;

    String p(int i) { return params[i]; }
    int pi(int i) { return Api.num(params[i]); }
    String q(String k) { return query.get(k); }
    JsonNode body() {
      try {
        return raw.length == 0 ? M.createObjectNode() : M.readTree(raw);
      } catch (IOException e) {
        throw new Fail(400, "Bad request", "Unreadable JSON");
      }
    }
  }

  /** An answer with an explicit status and headers. */
  static final class Resp {
    final int code;
    final Object body;
    final Map<String, String> headers = new LinkedHashMap<>();
    Resp(int code, Object body) { this.code = code; this.body = body; }
    Resp header(String k, String v) { headers.put(k, v); return this; }
  }

  /** Answered as a ServiceError JSON body {title, message, code}. */
  static final class Fail extends RuntimeException {
    final int code;
    final String title;
    Fail(int code, String title, String message) { super(message); this.code = code; this.title = title; }
  }

  interface Handler { Object handle(Req r) throws Exception; }

  private record Route(String method, Pattern pattern, boolean open, Handler h) { }

  private final List<Route> routes = new ArrayList<>();
  final ObjectNode data;
  final Epg epg;
  private HttpServer server;
  private ExecutorService pool;
  /** Bumped on every change a long poll waits for (remote streams, token pairing). */
  long version;
  /** Each image served, by name, with the contract id its Authorization header logged in as ("" without). */
  final Map<String, String> imageLogins = new LinkedHashMap<>();

  private BackendStub(ObjectNode data) {
    this.data = data;
    this.epg = new Epg(data.path("schedules"));
    ObjectNode defaults = (ObjectNode) data.path("accountDefaults");
    for (JsonNode a : data.path("accounts")) {
      ObjectNode merged = defaults.deepCopy();
      merge(merged, (ObjectNode) a);
      ((ObjectNode) a).setAll(merged);
    }
    new Api(this).register();
  }

  private static void merge(ObjectNode into, ObjectNode from) {
    from.fields().forEachRemaining(e -> {
      if (e.getValue().isObject() && into.path(e.getKey()).isObject()) merge((ObjectNode) into.get(e.getKey()), (ObjectNode) e.getValue());
      else into.set(e.getKey(), e.getValue().deepCopy());
    });
  }

  /** Adds a route needing the Basic login; pattern is a path below /dri/v2/ where {x} matches one segment. */
  void on(String method, String pattern, Handler h) { route(method, pattern, false, h); }

  /** Adds a route answered without login. */
  void open(String method, String pattern, Handler h) { route(method, pattern, true, h); }

  private void route(String method, String pattern, boolean open, Handler h) {
    routes.add(new Route(method, Pattern.compile(pattern.replaceAll("\\{[a-zA-Z]+}", "([^/]+)")), open, h));
  }

  // --- public API ---

  /** Starts on 127.0.0.1:port (0 = a free port), with data from -Dbackendstub.data, ./stubs/backend/data.json or the class path. */
  public static BackendStub start(int port) {
    try {
      BackendStub s = new BackendStub((ObjectNode) M.readTree(loadData()));
      s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
      s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backendstub"); t.setDaemon(true); return t; });
      s.server.setExecutor(s.pool);
      s.server.createContext("/", s::serve);
      s.server.start();
      return s;
    } catch (IOException e) {
      throw new IllegalStateException("backend stand-in failed to start", e);
    }
  }

  private static byte[] loadData() throws IOException {
    String prop = System.getProperty("backendstub.data");
    for (Path p : new Path[]{prop == null ? null : Paths.get(prop), Paths.get("stubs/backend/data.json")}) {
      if (p != null && Files.isRegularFile(p)) return Files.readAllBytes(p);
    }
    for (String res : new String[]{"/backendstub/data.json", "/data.json"}) {
      try (InputStream in = BackendStub.class.getResourceAsStream(res)) {
        if (in != null) return in.readAllBytes();
      }
    }
    throw new IOException("data.json not found");
  }

  public int port() { return server.getAddress().getPort(); }

  public String domain() { return "http://127.0.0.1:" + port(); }

  public void stop() {
    server.stop(0);
    pool.shutdownNow();
  }

  /** A copy of an account's whole state (settings, recordings, devices, messages ...), by contract id. */
  public synchronized JsonNode snapshot(String contractId) { return account(contractId).deepCopy(); }

  /** Changes an account's state in place, by contract id; long polls see the change. */
  public synchronized void update(String contractId, Consumer<ObjectNode> change) {
    change.accept(account(contractId));
    changed();
  }

  /** Key codes a set-top box received through actions/sendkey, oldest first. */
  public synchronized List<Integer> keysReceived(String serial) {
    List<Integer> keys = new ArrayList<>();
    for (JsonNode a : data.path("accounts"))
      for (JsonNode d : a.path("devices"))
        if (d.path("serial").asText().equals(serial)) d.path("keys").forEach(k -> keys.add(k.asInt()));
    return keys;
  }

  /** The images served so far, by name, each with the contract id its request's Authorization logged in as ("" without). */
  public synchronized Map<String, String> imagesServed() { return new LinkedHashMap<>(imageLogins); }

  public static void main(String[] args) throws InterruptedException {
    BackendStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Backend stand-in listening on " + s.domain());
    Thread.currentThread().join();
  }

  // --- internals ---

  ObjectNode account(String contractId) {
    for (JsonNode a : data.path("accounts"))
      if (a.path("contractId").asText().equals(contractId)) return (ObjectNode) a;
    throw new IllegalArgumentException("no account " + contractId);
  }

  void changed() { version++; notifyAll(); }

  /** Long poll: waits (releasing the lock) up to `seconds` (at most 60) until something changes. */
  void await(String seconds) {
    if (seconds == null) return;
    long v = version, end = System.currentTimeMillis() + Math.min(Api.num(seconds), 60) * 1000L;
    try {
      while (v == version && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private ObjectNode basicAuth(String header) {
    if (header == null || !header.startsWith("Basic ")) return null;
    String[] up = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
    for (JsonNode a : data.path("accounts")) {
      JsonNode c = a.path("credentials");
      if (up.length == 2 && c.path("username").asText().equals(up[0]) && c.path("password").asText().equals(up[1])) return (ObjectNode) a;
    }
    return null;
  }

  private void serve(HttpExchange ex) throws IOException {
    Object out;
    try {
      out = dispatch(ex);
    } catch (Fail f) {
      ObjectNode err = M.createObjectNode().put("title", f.title).put("message", f.getMessage()).put("code", f.code);
      out = new Resp(f.code, err);
    } catch (Exception e) {
      out = new Resp(500, M.createObjectNode().put("title", "Server error").put("message", String.valueOf(e)).put("code", 500));
    }
    Resp r = out instanceof Resp ? (Resp) out : new Resp(out == null ? 204 : 200, out);
    byte[] bytes = new byte[0];
    String type = null;
    if (r.body instanceof JsonNode) { bytes = M.writeValueAsBytes(r.body); type = "application/json"; }
    else if (r.body instanceof String) { bytes = ((String) r.body).getBytes(StandardCharsets.UTF_8); type = "text/plain; charset=utf-8"; }
    else if (r.body instanceof byte[]) { bytes = (byte[]) r.body; type = "image/png"; }
    if (type != null) ex.getResponseHeaders().set("Content-Type", type);
    ex.getResponseHeaders().set("Cache-Control", "no-store");
    r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
    ex.sendResponseHeaders(r.code, r.code == 204 ? -1 : bytes.length);
    if (r.code != 204) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    ex.close();
  }

  private Object dispatch(HttpExchange ex) throws Exception {
    String raw = ex.getRequestURI().getRawPath();
    if (!raw.startsWith(PREFIX)) throw new Fail(404, "Not found", raw);
    Req r = new Req();
    String method = ex.getRequestMethod(), path = raw.substring(PREFIX.length());
    String qs = ex.getRequestURI().getRawQuery();
    if (qs != null) for (String kv : qs.split("&")) {
      String[] p = kv.split("=", 2);
      r.query.put(dec(p[0]), p.length > 1 ? dec(p[1]) : "");
    }
    try (InputStream in = ex.getRequestBody()) { r.raw = in.readAllBytes(); }
    boolean pathKnown = false;
    for (Route rt : routes) {
      Matcher m = rt.pattern.matcher(path);
      if (!m.matches()) continue;
      pathKnown = true;
      if (!rt.method.equals(method)) continue;
      r.params = new String[m.groupCount()];
      for (int i = 0; i < r.params.length; i++) r.params[i] = dec(m.group(i + 1));
      synchronized (this) {
        r.acc = basicAuth(ex.getRequestHeaders().getFirst("Authorization"));
        if (!rt.open && r.acc == null) throw new Fail(401, "Unauthorized", "Missing or wrong credentials");
        return rt.h.handle(r);
      }
    }
    throw new Fail(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found", method + " " + raw);
  }

  private static String dec(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

  /** A w x h single-colour PNG whose colour derives from seed, built without AWT. */
  static byte[] png(String seed, int w, int h) throws IOException {
    byte[] row = new byte[1 + w * 3];
    for (int x = 0; x < w * 3; x++) row[1 + x] = (byte) (0x40 | seed.hashCode() >> 8 * (x % 3) & 0x7f);
    ByteArrayOutputStream idat = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
      for (int y = 0; y < h; y++) z.write(row);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
    chunk(out, "IDAT", idat.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return bytes.toByteArray();
  }

  private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    out.writeInt(data.length);
    out.write(t);
    out.write(data);
    out.writeInt((int) crc.getValue());
  }

  static ArrayNode arr() { return M.createArrayNode(); }
  static ObjectNode obj() { return M.createObjectNode(); }
  static int i(JsonNode n, String k) { return n.path(k).asInt(); }
  static long l(JsonNode n, String k) { return n.path(k).asLong(); }
  static String t(JsonNode n, String k) { return n.path(k).asText(); }
  static boolean b(JsonNode n, String k) { return n.path(k).asBoolean(); }
}
