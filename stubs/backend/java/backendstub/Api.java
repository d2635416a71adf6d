// Stand-in for the provider's backend: the endpoint table of the app's infrastructure/*Service.kt
// interfaces and the logic behind each endpoint.
package backendstub;

import static backendstub.BackendStub.arr;
import static backendstub.BackendStub.b;
import static backendstub.BackendStub.i;
import static backendstub.BackendStub.l;
import static backendstub.BackendStub.obj;
import static backendstub.BackendStub.t;

import backendstub.BackendStub.Fail;
import backendstub.BackendStub.Req;
import backendstub.BackendStub.Resp;
import backendstub.Epg.Slot;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.IOException;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
  static final int STB = 0, MOBILE = 2;
  private static final long DAY = 86_400_000L;
  private static final Pattern INT = Pattern.compile("-?\\d+");
  private final BackendStub s;
  private final Epg epg;

  Api(BackendStub s) { this.s = s; this.epg = s.epg; }

  void register() {
    // auth, provider, rights, util
    s.open("POST", "auth/login/email-password", this::loginEmail);
    s.open("POST", "auth/token", this::loginToken);
    s.on("POST", "auth/device-infos", r -> done(r.acc.set("deviceInfo", r.body())));
    s.on("DELETE", "auth/logout", r -> done(r.acc.put("loggedOutAt", now())));
    s.on("GET", "provider/contract-infos", r -> copy(r.acc.path("contractInfos")).put("contract", t(r.acc, "contractId")));
    s.on("GET", "provider/parameters", r -> copy(s.data.path("providerParams")).put("sdFallback", t(r.acc.path("settings"), "sdFallback")));
    s.open("GET", "provider/colors", r -> s.data.path("colors"));
    s.on("GET", "provider/colors/extended", r -> s.data.path("extendedColors"));
    s.on("GET", "provider/menus", r -> s.data.path("menus"));
    s.on("POST", "provider/menus", r -> menus(s.data.path("menus"), ints(r.body().path("actionTypes"))));
    s.on("GET", "provider/widget-groups-test/{id}", r -> widgetGroup(r, null));
    s.on("POST", "provider/widget-groups-test/{id}", r -> widgetGroup(r, ints(r.body().path("widgetTypes"))));
    s.on("GET", "permissions", r -> r.acc.path("rights"));
    s.on("POST", "permissions/replay-activation", r -> done(((ObjectNode) r.acc.path("rights"))
        .put("replayActivation", b(r.body(), "activated") ? "ACTIVATED" : "DEACTIVATED").put("replayActivationChanged", now())));
    s.open("GET", "util/date-time", r -> DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(OffsetDateTime.now(ZoneOffset.UTC)));
    s.on("POST", "util/logs", r -> done(r.acc.set("lastLogs", r.body())));
    s.on("GET", "util/emission-device-type", r -> obj().put("type", t(r.acc, "deviceType")));
    // channels, EPG, images
    s.on("GET", "channels", this::channelList);
    s.on("GET", "channels/{id}", r -> channelJson(channel(r.acc, r.pi(0))));
    s.on("GET", "channels/{id}/epgentries", this::epgWindow);
    s.on("GET", "channels/{id}/epgentries/{event}/next", r -> epg.json(epg.next(slot(r))));
    s.on("GET", "channels/{id}/epgentries/{event}/prev", r -> epg.json(epg.prev(slot(r))));
    s.on("GET", "channels/{id}/epgentries/{event}/overview", r -> epg.json(slot(r)));
    s.on("GET", "channels/{id}/epgentries/{event}/details", r -> epg.details(slot(r)));
    s.on("GET", "channels/{id}/epgentries/{event}/episodes", r -> epg.episodes(slot(r), 7 * DAY));
    s.on("GET", "epgentries", r -> entriesAt(r.acc, time(r.q("date")), 0));
    s.on("GET", "epgentries/now", r -> entriesAt(r.acc, now(), 0));
    s.on("GET", "epgentries/next", r -> entriesAt(r.acc, now(), 1));
    s.on("GET", "epgentries/prev", r -> entriesAt(r.acc, now(), -1));
    s.open("GET", "images/{cache}/files/{name}", this::image);
    // messages, movies, search
    s.on("GET", "messages/all", this::messages);
    s.on("POST", "messages/{id}/confirm", r -> done(find(r.acc.path("messages"), "id", r.pi(0)).put("confirmed", true)));
    s.on("GET", "movies/genres", r -> s.data.path("movies").path("genres"));
    s.on("GET", "movies/genres/{id}/name", r -> t(find(s.data.path("movies").path("genres"), "id", r.pi(0)), "name"));
    s.on("GET", "movies/genres/{id}", r -> movies(m -> ints(m.path("genres")).contains(r.pi(0))));
    s.on("GET", "movies/subsets", this::subsets);
    s.on("GET", "movies/subsets/{id}", r -> movies(ints(find(s.data.path("movies").path("subsets"), "id", r.pi(0)).path("movies"))));
    s.on("GET", "movies/overview", r -> movie(num(r.q("movieId"))));
    s.on("GET", "movies/details", r -> movieDetail(movie(num(r.q("movieId")))));
    s.on("GET", "movies/watchlist", r -> movies(ints(r.acc.path("watchlist"))));
    s.on("POST", "movies/watchlist", this::watchlistAdd);
    s.on("DELETE", "movies/watchlist", r -> done(remove(r.acc.path("watchlist"), n -> n.asInt() == Integer.parseInt(r.q("movieId")))));
    s.on("GET", "actions/search/{value}", this::search);
    s.on("GET", "search/history", r -> r.acc.path("searchHistory"));
    s.on("DELETE", "search/history", r -> done(r.acc.putArray("searchHistory")));
    s.on("DELETE", "search/history/{value}", r -> done(remove(r.acc.path("searchHistory"), n -> n.asText().equals(r.p(0)))));
    // actions, settings
    s.on("GET", "actions/sendkey", r -> changed(stb(r.acc, r.q("snr")).withArray("keys").add(num(r.q("keyCode")))));
    s.on("POST", "actions/set-welcome-page-shown", r -> done(r.acc.put("welcomePageShown", true)));
    s.on("POST", "actions/channelsorting", this::channelSorting);
    s.on("DELETE", "actions/channelsorting", r -> done(r.acc.remove("channelOrder")));
    s.on("GET", "settings/sd-fallback", r -> obj().put("sdFallback", t(r.acc.path("settings"), "sdFallback")));
    s.on("POST", "settings/sd-fallback", this::sdFallback);
    s.on("GET", "settings/parental-control", r -> r.acc.path("parental"));
    s.on("GET", "settings/parental-control/fsk-levels", this::fskLevels);
    s.on("POST", "settings/parental-control", this::pins);
    s.on("POST", "settings/parental-control/fsk-level", this::fskLevel);
    s.on("GET", "settings/recording", r -> r.acc.path("settings").path("recording"));
    s.on("PUT", "settings/recording", this::prePostFix);
    // recordings
    s.on("GET", "recordings/single", this::recordingList);
    s.on("GET", "recordings/single/{job}", r -> recJson(rec(r.acc, r.pi(0))));
    s.on("GET", "recordings/single/{job}/details", this::recordingDetails);
    s.on("POST", "recordings/single", this::addRecording);
    s.on("POST", "recordings/manual", this::addManual);
    s.on("POST", "recordings/series", this::addSeries);
    s.on("POST", "recordings/single/{job}/watchtime", r -> done(rec(r.acc, r.pi(0)).put("watched", Math.max(0, i(r.body(), "watched")))));
    s.on("DELETE", "recordings/single/{job}", this::deleteRecording);
    s.on("GET", "recordings/series", this::seriesList);
    s.on("GET", "recordings/series/{job}/episodes", r -> arr().addAll(episodes(r)));
    s.on("DELETE", "recordings/series/{job}/job", r -> done(deleteJob(r.acc, find(r.acc.path("seriesJobs"), "jobId", r.pi(0)))));
    s.on("DELETE", "recordings/series/{job}/episodes", this::deleteEpisodes);
    s.on("DELETE", "recordings/seriesSchedule", this::deleteSchedule);
    s.on("GET", "recordings/mapping", this::mapping);
    s.on("GET", "recordings/space", this::space);
    s.on("GET", "recordings/widget-data", this::widgetData);
    // streaming
    s.on("GET", "streaming/tv/{id}", r -> streamLive(r, true));
    s.on("GET", "streaming/radio/{id}", r -> streamLive(r, false));
    s.on("GET", "streaming/tv/{id}/epgentries/{event}", r -> streamEvent(r, false));
    s.on("GET", "streaming/tv/{id}/epgentries/{event}/instant-restart", r -> streamEvent(r, true));
    s.on("GET", "streaming/recording/{job}", this::streamRecording);
    s.on("DELETE", "streaming/off", r -> { r.acc.remove("streaming"); return "OK"; });
    s.on("POST", "streaming/status", r -> done(r.acc.set("streamingStatus", r.body())));
    // remote devices
    s.on("GET", "remote/token", this::newToken);
    s.on("GET", "remote/token/{id}", this::tokenState);
    s.on("GET", "remote/devices", r -> devices(r.acc));
    s.on("GET", "remote/stream", this::remoteStream);
    s.on("DELETE", "remote/logout", this::deleteDevice);
    s.on("POST", "remote/devices/{snr}/stream/play", r -> playPause(r, true));
    s.on("POST", "remote/devices/{snr}/stream/pause", r -> playPause(r, false));
    s.on("POST", "remote/start-channel", this::startChannel);
    s.on("POST", "remote/start-recording", this::startRecording);
    s.on("GET", "remote/app-qr-code", r -> BackendStub.png("app-qr", 200, 200));
    s.on("PUT", "remote/devices/{snr}/displayname", r -> changed(device(r.acc, r.p(0)).put("name", t(r.body(), "displayname"))));
  }

  // helpers

  static long now() { return System.currentTimeMillis(); }

  static Fail notFound(String what) { return new Fail(404, "Not found", what); }

  static Fail bad(String what) { return new Fail(400, "Bad request", what); }

  /** Answers 204 after the change done while computing the argument. */
  private static Object done(Object ignored) { return null; }

  private Object changed(Object ignored) { s.changed(); return null; }

  private static ObjectNode copy(JsonNode n) { return n.deepCopy(); }

  /** The last integer in v, so "MovieId(movieId=3)" gives 3. */
  static int num(String v) {
    Matcher m = INT.matcher(v == null ? "" : v);
    String last = null;
    while (m.find()) last = m.group();
    if (last == null) throw bad("Number expected: " + v);
    return Integer.parseInt(last);
  }

  /** Epoch millis or ISO-8601 with offset, as the app sends ("2024-05-01T10:00Z", "2024-05-01T10:00:00.000Z"). */
  static long time(String v) {
    try {
      return v.matches("-?\\d+") ? Long.parseLong(v) : OffsetDateTime.parse(v).toInstant().toEpochMilli();
    } catch (Exception e) {
      throw bad("Unreadable time: " + v);
    }
  }

  static List<Integer> ints(JsonNode a) {
    List<Integer> r = new ArrayList<>();
    a.forEach(n -> r.add(n.asInt()));
    return r;
  }

  static ObjectNode find(JsonNode list, String key, int id) {
    for (JsonNode n : list) if (i(n, key) == id) return (ObjectNode) n;
    throw notFound(key + " " + id + " does not exist");
  }

  static JsonNode remove(JsonNode list, Predicate<JsonNode> p) {
    for (Iterator<JsonNode> it = list.iterator(); it.hasNext(); ) {
      JsonNode n = it.next();
      if (p.test(n)) { it.remove(); return n; }
    }
    throw notFound("No such entry");
  }

  private static String token() { return UUID.randomUUID().toString().replace("-", ""); }

  /** A stream token in JWT form (the player reads its expiry to refresh it); not signed. */
  private static String streamToken() {
    java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
    String claims = "{\"jti\":\"" + token() + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
    return b64.encodeToString("{\"alg\":\"none\"}".getBytes()) + "." + b64.encodeToString(claims.getBytes()) + ".unsigned";
  }

  // auth

  /** EmailLoginInfo {email, password, worldId, deviceName, deviceClass}: contract id + PIN, or e-mail + password. */
  private Object loginEmail(Req r) {
    JsonNode q = r.body();
    String user = q.path("email").asText(q.path("contractId").asText()), pw = q.path("password").asText(q.path("pin").asText());
    for (JsonNode a : s.data.path("accounts")) {
      if (t(a, "contractId").equals(user) && t(a, "pin").equals(pw) || t(a, "email").equals(user) && t(a, "password").equals(pw)) {
        registerMobile((ObjectNode) a, t(q, "deviceName"));
        return a.path("credentials");
      }
    }
    throw new Fail(403, "Login failed", "Contract ID or PIN is wrong.");
  }

  /** Token login {token, vendor, device}: an account's own QR token, or a pairing token from remote/token. */
  private Object loginToken(Req r) {
    JsonNode q = r.body();
    String tok = t(q, "token");
    for (JsonNode a : s.data.path("accounts")) {
      for (JsonNode p : a.path("pairing")) {
        if (t(p, "id").equals(tok) && !b(p, "used") && l(p, "exp") > now()) {
          ((ObjectNode) p).put("used", true);
          registerMobile((ObjectNode) a, q.path("device").asText("Paired device"));
          return a.path("credentials");
        }
      }
      if (!tok.isEmpty() && t(a, "token").equals(tok)) {
        registerMobile((ObjectNode) a, t(q, "device"));
        return a.path("credentials");
      }
    }
    throw new Fail(403, "Login failed", "The code is not valid.");
  }

  /** The phone that logged in becomes the account's current device, added when new. */
  private ObjectNode registerMobile(ObjectNode acc, String name) {
    if (name.isEmpty()) return null;
    ObjectNode me = null;
    for (JsonNode d : acc.withArray("devices")) {
      boolean it = i(d, "type") == MOBILE && t(d, "name").equals(name);
      if (it) me = (ObjectNode) d;
      ((ObjectNode) d).put("currentDevice", it);
    }
    if (me == null) me = acc.withArray("devices").addObject().put("serial", "MOB-" + token().substring(0, 8)).put("name", name)
        .put("type", MOBILE).put("currentDevice", true).put("deleteable", true).put("remoteAllowed", false);
    s.changed();
    return me;
  }

  // provider

  /** Menu items whose action type the app supports, recursively. */
  private static ArrayNode menus(JsonNode items, List<Integer> types) {
    ArrayNode out = arr();
    for (JsonNode m : items) {
      if (!types.contains(i(m.path("action"), "type"))) continue;
      out.add(copy(m).set("subitems", menus(m.path("subitems"), types)));
    }
    return out;
  }

  private Object widgetGroup(Req r, List<Integer> types) {
    JsonNode g = s.data.path("widgetGroups").path(r.p(0));
    if (!g.isArray()) throw notFound("Widget group " + r.p(0));
    ArrayNode out = g.deepCopy();
    if (types != null) for (JsonNode bundle : out)
      for (Iterator<JsonNode> it = bundle.path("widgets").iterator(); it.hasNext(); ) if (!types.contains(i(it.next(), "type"))) it.remove();
    return out;
  }

  // channels and EPG

  /** The account's channels of one kind, in the account's own order when it set one. */
  private List<JsonNode> channels(ObjectNode acc, boolean tv) {
    List<Integer> mine = ints(acc.path("channels")), order = ints(acc.path("channelOrder").path(tv ? "tv" : "radio"));
    List<JsonNode> r = new ArrayList<>();
    for (JsonNode c : s.data.path("channels")) if (mine.contains(i(c, "id")) && c.path("tv").asBoolean(true) == tv) r.add(c);
    r.sort(Comparator.comparingInt(c -> order.contains(i(c, "id")) ? order.indexOf(i(c, "id")) : order.size() + mine.indexOf(i(c, "id"))));
    return r;
  }

  private JsonNode channel(ObjectNode acc, int id) {
    for (JsonNode c : s.data.path("channels")) if (i(c, "id") == id && ints(acc.path("channels")).contains(id)) return c;
    throw notFound("Channel " + id + " is not available");
  }

  /** ChannelData: data.json's channelDefaults overlaid with the channel, without the stand-in's own keys. */
  private ObjectNode channelJson(JsonNode c) {
    ObjectNode o = copy(s.data.path("channelDefaults"));
    o.setAll(copy(c));
    o.remove(List.of("schedule", "shift", "rights"));
    return o;
  }

  private Object channelList(Req r) {
    String type = r.query.getOrDefault("type", "all");
    ObjectNode o = obj();
    for (String k : new String[]{"tv", "radio"}) {
      ArrayNode a = o.putArray(k);
      if (type.equals("all") || type.equals(k)) channels(r.acc, k.equals("tv")).forEach(c -> a.add(channelJson(c)));
    }
    return o;
  }

  private Slot slot(Req r) {
    Slot sl = epg.byId(channel(r.acc, r.pi(0)), r.p(1));
    if (sl == null) throw notFound("Event " + r.p(1) + " does not exist");
    return sl;
  }

  private Object epgWindow(Req r) {
    long from = time(r.q("start")), to = time(r.q("end"));
    if (to <= from || to - from > 31 * DAY) throw bad("Invalid time window");
    ArrayNode a = arr();
    epg.window(channel(r.acc, r.pi(0)), from, to, !"false".equals(r.q("overlapStart")), !"false".equals(r.q("overlapEnd"))).forEach(sl -> a.add(epg.json(sl)));
    return a;
  }

  /** A ProgramEntry per channel, TV then radio: the entry at t, or the one after (step 1) or before (-1) it. */
  private Object entriesAt(ObjectNode acc, long t, int step) {
    ArrayNode a = arr();
    for (boolean tv : new boolean[]{true, false}) for (JsonNode c : channels(acc, tv)) {
      Slot sl = epg.at(c, t);
      if (sl == null) continue;
      sl = step > 0 ? epg.next(sl) : step < 0 ? epg.prev(sl) : sl;
      a.addObject().put("ch", t(c, "sysName")).put("order", a.size() - 1).set("epg", epg.json(sl));
    }
    return a;
  }

  private Object image(Req r) throws IOException {
    int w = r.q("width") != null ? num(r.q("width")) : r.q("height") != null ? num(r.q("height")) * 16 / 9 : 160;
    w = Math.max(16, Math.min(w, 1280));
    s.imageLogins.put(r.p(1), r.acc == null ? "" : t(r.acc, "contractId"));
    return BackendStub.png(r.p(1), w, w * 9 / 16);
  }

  // messages, movies

  private Object messages(Req r) {
    List<JsonNode> m = new ArrayList<>();
    r.acc.path("messages").forEach(x -> { if (l(x, "visibleFrom") <= now()) m.add(x); });
    m.sort(Comparator.comparingLong(x -> -l(x, "visibleFrom")));
    return arr().addAll(m);
  }

  private ArrayNode movies(Predicate<JsonNode> p) {
    ArrayNode a = arr();
    for (JsonNode m : s.data.path("movies").path("movies")) if (p.test(m)) a.add(m);
    return a;
  }

  private ArrayNode movies(List<Integer> ids) { return movies(m -> ids.contains(i(m, "id"))); }

  private Object subsets(Req r) {
    ArrayNode a = arr();
    s.data.path("movies").path("subsets").forEach(x -> a.addObject().put("id", i(x, "id")).put("name", t(x, "name")));
    return a;
  }

  private JsonNode movie(int id) { return find(s.data.path("movies").path("movies"), "id", id); }

  /** Movie.Detail {until, images}: available for the movie's availableDays from today. */
  private static Object movieDetail(JsonNode m) {
    LocalDate until = LocalDate.now(ZoneOffset.UTC).plusDays(m.path("availableDays").asInt(30));
    return obj().put("until", until.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()).set("images", m.path("images"));
  }

  private Object watchlistAdd(Req r) {
    int id = num(t(r.body(), "movieId"));
    movie(id);
    if (!ints(r.acc.path("watchlist")).contains(id)) r.acc.withArray("watchlist").add(id);
    return null;
  }

  // search

  /** EPG titles from a day back (within the channel's replay) to three days ahead, and recordings by title. */
  private Object search(Req r) {
    String v = r.p(0).trim(), low = v.toLowerCase(Locale.ROOT);
    if (low.isEmpty()) throw bad("Empty search");
    ArrayNode h = r.acc.withArray("searchHistory");
    for (int k = h.size() - 1; k >= 0; k--) if (h.get(k).asText().equals(v)) h.remove(k);
    h.insert(0, v);
    if (h.size() > 20) h.remove(20);
    ObjectNode res = obj();
    ArrayNode entries = res.putArray("programEntries"), recs = res.putArray("recordings");
    for (boolean tv : new boolean[]{true, false}) for (JsonNode c : channels(r.acc, tv))
      for (Slot sl : epg.window(c, now() - Math.min(l(c, "ts") * 1000, DAY), now() + 3 * DAY, true, true))
        if (entries.size() < 100 && sl.title().toLowerCase(Locale.ROOT).contains(low))
          entries.addObject().put("ch", t(c, "id")).put("order", entries.size() - 1).set("epg", epg.json(sl));
    for (JsonNode x : r.acc.path("recordings"))
      if ((t(x, "name") + " " + t(x, "subname")).toLowerCase(Locale.ROOT).contains(low)) recs.add(recJson(x).put("order", entries.size() + recs.size()));
    return res;
  }

  // settings

  private Object channelSorting(Req r) {
    String type = r.query.getOrDefault("type", "");
    List<Integer> known = new ArrayList<>();
    if (type.equals("tv") || type.equals("radio")) channels(r.acc, type.equals("tv")).forEach(c -> known.add(i(c, "id")));
    if (known.isEmpty() || !known.containsAll(ints(r.body()))) throw bad("Unknown type or channel");
    r.acc.with("channelOrder").set(type, r.body());
    return null;
  }

  private Object sdFallback(Req r) {
    String v = t(r.body(), "sdFallback").toLowerCase(Locale.ROOT);
    if (!v.equals("yes") && !v.equals("ask")) throw bad("sdFallback must be yes or ask");
    ((ObjectNode) r.acc.path("settings")).put("sdFallback", v);
    return null;
  }

  private Object fskLevels(Req r) {
    ArrayNode a = s.data.path("fskLevels").deepCopy();
    a.forEach(f -> ((ObjectNode) f).put("selected", i(f, "id") == i(r.acc.path("parental"), "fsk")));
    return a;
  }

  /** PinObject {pin, parentalPin, adultPin}: null or empty ones stay as they are. */
  private Object pins(Req r) {
    JsonNode q = r.body();
    for (String k : new String[]{"pin", "parentalPin", "adultPin"}) {
      String v = q.path(k).isTextual() ? t(q, k) : "";
      if (!v.isEmpty() && !v.matches("\\d{4,8}")) throw new Fail(400, "Invalid PIN", "A PIN has 4 to 8 digits.");
      if (!v.isEmpty()) ((ObjectNode) r.acc.path("parental")).put(k, v);
    }
    return null;
  }

  /** {id}: an FSK level id, or -1 to switch parental control off. */
  private Object fskLevel(Req r) {
    int id = r.body().path("id").asInt(-1);
    if (id != -1) find(s.data.path("fskLevels"), "id", id);
    ((ObjectNode) r.acc.path("parental")).put("fsk", id).put("active", id != -1);
    return null;
  }

  private Object prePostFix(Req r) {
    ObjectNode p = (ObjectNode) r.acc.path("settings").path("recording");
    int pre = i(r.body(), "prefix"), post = i(r.body(), "suffix");
    if (pre < i(p, "prefixLower") || pre > i(p, "prefixUpper") || post < i(p, "postfixLower") || post > i(p, "postfixUpper"))
      throw bad("Buffer out of range");
    p.put("prefix", pre).put("postfix", post);
    return null;
  }

  // recordings
  // A recording is a copy of its EPG entry plus jobId, chId, chName, parentId (its series job or 0),
  // prefix, postfix and watched seconds. Series jobs are kept apart under "seriesJobs".

  private static boolean started(JsonNode x) { return l(x, "start") <= now(); }

  private static ObjectNode recJson(JsonNode x) {
    int watched = i(x, "watched");
    ObjectNode o = copy(x).put("recSec", (int) Math.max(0, Math.min(l(x, "dur"), (now() - l(x, "start")) / 1000)))
        .put("isNew", watched == 0).put("new", watched == 0).putNull("schedule");
    return watched > 0 ? o.put("paused", l(x, "start") + watched * 1000L) : o.putNull("paused");
  }

  /** A series job in the scheduled list: its next (else last) episode with a schedule block. */
  private ObjectNode jobJson(ObjectNode acc, JsonNode job) {
    List<JsonNode> eps = children(acc, i(job, "jobId")), done = new ArrayList<>(eps);
    done.removeIf(e -> !started(e));
    JsonNode shown = eps.stream().filter(e -> !started(e)).findFirst().orElse(eps.isEmpty() ? null : eps.get(eps.size() - 1));
    ObjectNode o = shown != null ? recJson(shown) : obj().put("start", l(job, "created")).put("dur", 0).put("pRat", 0).put("name", t(job, "name"));
    o.put("jobId", i(job, "jobId")).put("parentId", 0).put("chId", i(job, "chId")).put("chName", t(job, "chName"));
    ObjectNode sc = o.putObject("schedule").put("recorded", done.size()).put("max", eps.size())
        .put("creationDate", l(job, "created")).put("info", "Season " + i(job, "season"));
    if (done.isEmpty()) sc.putNull("date"); else sc.put("date", l(done.get(done.size() - 1), "start"));
    return o;
  }

  private static List<JsonNode> children(ObjectNode acc, int jobId) {
    List<JsonNode> r = new ArrayList<>();
    acc.path("recordings").forEach(x -> { if (i(x, "parentId") == jobId) r.add(x); });
    r.sort(Comparator.comparingLong(x -> l(x, "start")));
    return r;
  }

  private static ObjectNode rec(ObjectNode acc, int jobId) { return find(acc.path("recordings"), "jobId", jobId); }

  private static boolean has(ObjectNode acc, JsonNode ch, String eventId) {
    for (JsonNode x : acc.path("recordings")) if (i(x, "chId") == i(ch, "id") && t(x, "id").equals(eventId)) return true;
    return false;
  }

  private void checkPvr(ObjectNode acc, JsonNode ch, boolean series) {
    if (!b(acc.path("rights"), "pvr") || !ch.path("pvr").asBoolean(true) || series && !ch.path("seriesPvr").asBoolean(true))
      throw new Fail(403, "Recording not possible", "Recording is not available for " + t(ch, "dispName") + ".");
  }

  private int nextJobId() {
    int id = s.data.path("nextJobId").asInt(1000);
    s.data.put("nextJobId", id + 1);
    return id;
  }

  private ObjectNode newRecording(ObjectNode acc, JsonNode ch, ObjectNode e, int parent) {
    JsonNode pp = acc.path("settings").path("recording");
    e.put("jobId", nextJobId()).put("chId", i(ch, "id")).put("chName", t(ch, "sysName")).put("parentId", parent)
        .put("prefix", i(pp, "prefix")).put("postfix", i(pp, "postfix")).put("watched", 0);
    acc.withArray("recordings").add(e);
    return e;
  }

  /** {channelId, eventId}: records a running, coming or (within the replay time) past programme. */
  private Object addRecording(Req r) {
    JsonNode ch = channel(r.acc, i(r.body(), "channelId"));
    checkPvr(r.acc, ch, false);
    Slot sl = epg.byId(ch, t(r.body(), "eventId"));
    if (sl == null) throw notFound("Event does not exist");
    if (sl.end() < now() - l(ch, "ts") * 1000) throw new Fail(403, "Recording not possible", "The programme is too old to record.");
    if (has(r.acc, ch, sl.id())) throw new Fail(409, "Already recorded", "This programme is already recorded.");
    return obj().put("jobId", i(newRecording(r.acc, ch, epg.json(sl), 0), "jobId"));
  }

  /** {channelId, title, start, dur (s), subtitle, desc}. */
  private Object addManual(Req r) {
    JsonNode q = r.body(), ch = channel(r.acc, i(q, "channelId"));
    checkPvr(r.acc, ch, false);
    if (i(q, "dur") <= 0) throw bad("Duration must be positive");
    JsonNode st = q.path("start");
    ObjectNode e = obj().put("id", (String) null).put("start", st.isNumber() ? st.asLong() : time(st.asText())).put("dur", i(q, "dur")).put("pRat", 0)
        .put("name", t(q, "title")).put("subname", t(q, "subtitle")).put("shortDesc", t(q, "desc")).put("manual", true);
    return obj().put("jobId", i(newRecording(r.acc, ch, e.putNull("series"), 0), "jobId"));
  }

  /** {channelId, eventId}: a series job records the series' episodes on that channel from the event on, for a week. */
  private Object addSeries(Req r) {
    JsonNode ch = channel(r.acc, i(r.body(), "channelId"));
    checkPvr(r.acc, ch, true);
    Slot sl = epg.byId(ch, t(r.body(), "eventId"));
    if (sl == null || !sl.item.path("series").isObject()) throw notFound("Event is not part of a series");
    int sid = i(sl.item.path("series"), "id"), jobId = nextJobId();
    for (JsonNode j : r.acc.path("seriesJobs"))
      if (i(j, "chId") == i(ch, "id") && i(j, "seriesId") == sid) throw new Fail(409, "Already recorded", "This series is already recorded.");
    r.acc.withArray("seriesJobs").addObject().put("jobId", jobId).put("chId", i(ch, "id")).put("chName", t(ch, "sysName"))
        .put("seriesId", sid).put("season", i(sl.item.path("series"), "season")).put("name", sl.title()).put("created", now());
    for (Slot o : epg.window(ch, sl.start, sl.start + 7 * DAY, false, true))
      if (i(o.item.path("series"), "id") == sid && !has(r.acc, ch, o.id())) newRecording(r.acc, ch, epg.json(o), jobId);
    return obj().put("jobId", jobId);
  }

  /** type=content: single recordings that have started, newest first; type=schedule: coming ones and series jobs. */
  private Object recordingList(Req r) {
    boolean schedule = "schedule".equals(r.q("type"));
    List<ObjectNode> m = new ArrayList<>();
    for (JsonNode x : r.acc.path("recordings")) if (i(x, "parentId") == 0 && started(x) != schedule) m.add(recJson(x));
    if (schedule) r.acc.path("seriesJobs").forEach(j -> m.add(jobJson(r.acc, j)));
    m.sort(Comparator.comparingLong(x -> schedule ? l(x, "start") : -l(x, "start")));
    return arr().addAll(m);
  }

  private Object recordingDetails(Req r) {
    JsonNode x = rec(r.acc, r.pi(0));
    Slot sl = b(x, "manual") ? null : epg.byId(channel(r.acc, i(x, "chId")), t(x, "id"));
    return sl != null ? epg.details(sl) : obj().put("desc", t(x, "shortDesc")).putNull("image").putNull("cat").putNull("genre");
  }

  private Object deleteRecording(Req r) {
    for (JsonNode j : r.acc.path("seriesJobs")) if (i(j, "jobId") == r.pi(0)) return done(deleteJob(r.acc, j));
    return done(remove(r.acc.path("recordings"), x -> i(x, "jobId") == r.pi(0)));
  }

  /** Ends a series job: episodes still to come go, recorded ones stay as single recordings. */
  private static Object deleteJob(ObjectNode acc, JsonNode job) {
    for (Iterator<JsonNode> it = acc.path("recordings").iterator(); it.hasNext(); ) {
      JsonNode x = it.next();
      if (i(x, "parentId") != i(job, "jobId")) continue;
      if (started(x)) ((ObjectNode) x).put("parentId", 0); else it.remove();
    }
    return remove(acc.path("seriesJobs"), j -> j == job);
  }

  private Object deleteSchedule(Req r) {
    JsonNode q = r.body();
    for (JsonNode j : r.acc.path("seriesJobs"))
      if (t(j, "chName").equals(t(q, "channel")) && i(j, "seriesId") == i(q, "seriesId")) return done(deleteJob(r.acc, j));
    throw notFound("No series recording for this series");
  }

  /** A RecordingSeries per series job over its recorded episodes (the stand-in's series have one season each). */
  private Object seriesList(Req r) {
    ArrayNode a = arr();
    for (JsonNode j : r.acc.path("seriesJobs")) {
      List<JsonNode> eps = children(r.acc, i(j, "jobId"));
      eps.removeIf(e -> !started(e));
      ObjectNode o = a.addObject().put("id", i(j, "jobId")).put("chName", t(j, "chName")).put("name", t(j, "name")).put("count", eps.size())
          .put("season", i(j, "season")).put("unwatched", (int) eps.stream().filter(e -> i(e, "watched") == 0).count());
      if (eps.isEmpty()) o.putNull("lastRec").putNull("img"); else o.put("lastRec", l(eps.get(eps.size() - 1), "start")).put("img", t(eps.get(0), "img"));
      ArrayNode imgs = o.putArray("images");
      eps.forEach(e -> imgs.add(t(e, "img")));
    }
    return a;
  }

  /** Recorded episodes of a series job, of one season unless season is missing or -1. */
  private List<ObjectNode> episodes(Req r) {
    find(r.acc.path("seriesJobs"), "jobId", r.pi(0));
    int season = r.q("season") == null ? -1 : num(r.q("season"));
    List<ObjectNode> m = new ArrayList<>();
    for (JsonNode e : children(r.acc, r.pi(0)))
      if (started(e) && (season == -1 || i(e.path("series"), "relay") == season)) m.add(recJson(e));
    return m;
  }

  private Object deleteEpisodes(Req r) {
    for (JsonNode e : episodes(r)) remove(r.acc.path("recordings"), x -> i(x, "jobId") == i(e, "jobId"));
    return null;
  }

  /** RecordingMapping per channel: single recordings by event id, each series job's episodes by series id. */
  private Object mapping(Req r) {
    ArrayNode a = arr();
    for (boolean tv : new boolean[]{true, false}) for (JsonNode c : channels(r.acc, tv)) {
      ObjectNode m = obj().put("ch", t(c, "sysName")), ev = m.putObject("eventIds"), ser = m.putObject("seriesMapping");
      for (JsonNode j : r.acc.path("seriesJobs")) {
        if (i(j, "chId") != i(c, "id")) continue;
        ObjectNode ids = ser.putObject(t(j, "seriesId")).put("active", true).putObject("eventIds");
        children(r.acc, i(j, "jobId")).forEach(x -> ids.put(t(x, "id"), i(x, "jobId")));
      }
      for (JsonNode x : r.acc.path("recordings"))
        if (i(x, "chId") == i(c, "id") && i(x, "parentId") == 0 && !b(x, "manual")) ev.put(t(x, "id"), i(x, "jobId"));
      if (ev.size() + ser.size() > 0) a.add(m);
    }
    return a;
  }

  private Object space(Req r) {
    int content = 0, contentCount = 0, scheduled = 0, seriesContent = 0, all = r.acc.path("recordings").size();
    for (JsonNode x : r.acc.path("recordings")) {
      if (!started(x)) { scheduled += i(x, "dur"); continue; }
      content += i(x, "dur");
      contentCount++;
      if (i(x, "parentId") != 0) seriesContent++;
    }
    return obj().put("total", i(r.acc, "pvrSeconds")).put("totalCount", all).put("content", content).put("contentCount", contentCount)
        .put("scheduled", scheduled).put("scheduledCount", all - contentCount).put("seriesCount", r.acc.path("seriesJobs").size())
        .put("seriesContentCount", seriesContent);
  }

  /** The 10 latest recorded items; pvrType 0 (Single) singles, 1 (Series) series episodes, else both. */
  private Object widgetData(Req r) {
    int type = r.q("pvrType") == null ? 2 : num(r.q("pvrType"));
    List<ObjectNode> m = new ArrayList<>();
    for (JsonNode x : r.acc.path("recordings")) {
      boolean series = i(x, "parentId") != 0;
      if (started(x) && (type == 0 ? !series : type != 1 || series)) m.add(recJson(x));
    }
    m.sort(Comparator.comparingLong(x -> -l(x, "start")));
    return arr().addAll(m.subList(0, Math.min(10, m.size())));
  }

  // streaming

  /** The stream URL as body, with the Authorization header the player must send. */
  private Object stream(Req r, String kind, String what) {
    String auth = "Bearer " + streamToken();
    r.acc.set("streaming", obj().put("kind", kind).put("what", what).put("since", now()));
    return new Resp(200, s.domain() + "/media/" + kind + "/" + what + "/manifest.mpd").header("Authorization", auth);
  }

  private Object streamLive(Req r, boolean tv) {
    JsonNode ch = channel(r.acc, r.pi(0));
    if (ch.path("tv").asBoolean(true) != tv) throw notFound("No such " + (tv ? "TV" : "radio") + " channel");
    return stream(r, tv ? "tv" : "radio", t(ch, "sysName"));
  }

  /** Replay: a programme that started within the channel's replay time; instant restart: the running one. */
  private Object streamEvent(Req r, boolean restart) {
    Slot sl = slot(r);
    boolean running = sl.start <= now() && now() < sl.end();
    if (restart ? !running || !b(sl.ch, "instantRestart") : sl.start > now() || sl.start < now() - l(sl.ch, "ts") * 1000)
      throw new Fail(403, "Not available", "This programme can't be played " + (restart ? "from the start." : "as replay."));
    return stream(r, restart ? "restart" : "replay", t(sl.ch, "sysName") + "/" + sl.id());
  }

  private Object streamRecording(Req r) {
    JsonNode x = rec(r.acc, r.pi(0));
    if (!started(x)) throw new Fail(403, "Not available", "The recording has not started yet.");
    return stream(r, "recording", t(x, "jobId"));
  }

  // remote devices

  private static ObjectNode device(ObjectNode acc, String serial) {
    for (JsonNode d : acc.path("devices")) if (t(d, "serial").equals(serial)) return (ObjectNode) d;
    throw notFound("Device " + serial + " does not exist");
  }

  private static ObjectNode stb(ObjectNode acc, String serial) {
    ObjectNode d = device(acc, serial);
    if (i(d, "type") != STB || !b(d, "remoteAllowed")) throw new Fail(403, "Not allowed", "This device can't be remote controlled.");
    return d;
  }

  /** RemoteDevice list: the stored devices without the stand-in's keys and stream. */
  private static ArrayNode devices(ObjectNode acc) {
    ArrayNode a = arr();
    acc.path("devices").forEach(d -> a.add(copy(d).without(List.of("keys", "stream"))));
    return a;
  }

  /** RemoteToken {id, exp, image}: a QR token, valid 5 minutes, that logs another device in through auth/token. */
  private Object newToken(Req r) {
    String id = token().substring(0, 12);
    long exp = now() + 300_000;
    r.acc.withArray("pairing").addObject().put("id", id).put("exp", exp).put("used", false);
    return obj().put("id", id).put("exp", exp).put("image", id + ".png");
  }

  /** 200 once the token was used to log in, else 204 after waiting up to timeout seconds. */
  private Object tokenState(Req r) {
    JsonNode p = null;
    for (JsonNode x : r.acc.path("pairing")) if (t(x, "id").equals(r.p(0))) p = x;
    if (p == null) throw notFound("Token " + r.p(0) + " does not exist");
    if (!b(p, "used")) s.await(r.q("timeout"));
    if (b(p, "used")) return new Resp(200, obj());
    if (l(p, "exp") < now()) throw notFound("Token expired");
    return null;
  }

  /** RemoteStream: what the box plays, its position advancing with the clock while playing; a timeout waits for a change. */
  private Object remoteStream(Req r) {
    device(r.acc, r.q("snr"));
    s.await(r.q("timeout"));
    JsonNode st = device(r.acc, r.q("snr")).path("stream");
    boolean playing = b(st, "playing");
    long pos = st.path("pos").asLong(now()) + (playing ? now() - l(st, "at") : 0);
    String type = st.path("streamType").asText("None");
    ObjectNode o = obj().put("timeStamp", pos).put("isPlaying", playing).put("type", st.path("type").asText("none")).put("remoteStreamType", type);
    o.set("channelId", st.get("channelId"));
    o.set("jobId", st.get("jobId"));
    Slot sl = t(st, "type").equals("tv") ? epg.at(channel(r.acc, i(st, "channelId")), pos) : null;
    return o.put("eventId", sl == null ? null : sl.id());
  }

  private Object playPause(Req r, boolean play) {
    ObjectNode st = stb(r.acc, r.p(0)).with("stream");
    if (!st.has("type")) throw new Fail(409, "Nothing playing", "The device plays nothing.");
    st.put("pos", l(st, "pos") + (b(st, "playing") ? now() - l(st, "at") : 0)).put("at", now()).put("playing", play);
    return changed(st);
  }

  /** {channelId, timestamp}: live when the timestamp is within 30 s of now, else replay from there. */
  private Object startChannel(Req r) {
    ObjectNode d = stb(r.acc, r.q("snr"));
    JsonNode q = r.body(), ch = channel(r.acc, i(q, "channelId")), ts = q.path("timestamp");
    long at = ts.isNumber() ? ts.asLong() : ts.isTextual() ? time(ts.asText()) : now();
    boolean live = Math.abs(now() - at) < 30_000;
    d.set("stream", obj().put("type", ch.path("tv").asBoolean(true) ? "tv" : "radio").put("channelId", i(ch, "id"))
        .put("pos", live ? now() : at).put("at", now()).put("playing", true).put("streamType", live ? "Live" : "Replay"));
    return changed(d);
  }

  /** {jobId, played}: plays a recording from played seconds on. */
  private Object startRecording(Req r) {
    ObjectNode d = stb(r.acc, r.q("snr"));
    JsonNode x = rec(r.acc, i(r.body(), "jobId"));
    d.set("stream", obj().put("type", "pvr").put("jobId", i(x, "jobId")).put("pos", l(x, "start") + l(r.body(), "played") * 1000)
        .put("at", now()).put("playing", true).put("streamType", "None"));
    return changed(d);
  }

  private Object deleteDevice(Req r) {
    ObjectNode d = device(r.acc, t(r.body(), "snr"));
    if (!b(d, "deleteable")) throw new Fail(403, "Not allowed", "This device can't be removed.");
    return changed(remove(r.acc.path("devices"), x -> x == d));
  }
}
