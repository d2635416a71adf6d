// Stand-in for the provider's backend: computes EPG entries for any time window from each
// channel's repeating schedule in data.json.
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;
import java.util.List;

final class Epg {
  private static final JsonNodeFactory F = JsonNodeFactory.instance;
  static final long MIN = 60_000L;

  /** One broadcast: a schedule item placed at a start time; cycle = how many periods since the anchor. */
  static final class Slot {
    final JsonNode ch, item;
    final long start, cycle;
    Slot(JsonNode ch, JsonNode item, long start, long cycle) {
      this.ch = ch; this.item = item; this.start = start; this.cycle = cycle;
    }
    int durSec() { return item.path("min").asInt() * 60; }
    long end() { return start + durSec() * 1000L; }
    /** Decimal id that encodes start minute and channel, so it can be resolved back. */
    String id() { return Long.toString(start / MIN * 1000 + ch.path("id").asInt()); }
    String title() { return item.path("title").asText(); }
  }

  private final JsonNode schedules;

  Epg(JsonNode schedules) { this.schedules = schedules; }

  private JsonNode items(JsonNode ch) { return schedules.path(ch.path("schedule").asText()); }

  private long period(JsonNode ch) {
    long m = 0;
    for (JsonNode i : items(ch)) m += i.path("min").asLong();
    return m * MIN;
  }

  /** The slot running at time t (cycles start at the epoch plus the channel's shift in minutes). */
  Slot at(JsonNode ch, long t) {
    long p = period(ch), anchor = ch.path("shift").asLong() * MIN;
    if (p <= 0) return null;
    long cycle = Math.floorDiv(t - anchor, p), off = t - anchor - cycle * p, pos = 0;
    for (JsonNode i : items(ch)) {
      long len = i.path("min").asLong() * MIN;
      if (off < pos + len) return new Slot(ch, i, anchor + cycle * p + pos, cycle);
      pos += len;
    }
    return null;
  }

  Slot next(Slot s) { return at(s.ch, s.end()); }
  Slot prev(Slot s) { return at(s.ch, s.start - 1); }

  /** Slots overlapping [from, to); with overlapStart/overlapEnd false, cut-off slots at that edge are left out. */
  List<Slot> window(JsonNode ch, long from, long to, boolean overlapStart, boolean overlapEnd) {
    List<Slot> out = new ArrayList<>();
    for (Slot s = at(ch, from); s != null && s.start < to && out.size() < 5000; s = next(s)) {
      if (!overlapStart && s.start < from) continue;
      if (!overlapEnd && s.end() > to) break;
      out.add(s);
    }
    return out;
  }

  /** Resolves an event id of this channel; null when no broadcast starts there. */
  Slot byId(JsonNode ch, String id) {
    long v;
    try { v = Long.parseLong(id); } catch (NumberFormatException e) { return null; }
    if (v % 1000 != ch.path("id").asInt()) return null;
    Slot s = at(ch, v / 1000 * MIN);
    return s != null && s.id().equals(id) ? s : null;
  }

  ObjectNode json(Slot s) {
    JsonNode i = s.item, ser = i.path("series");
    ObjectNode e = F.objectNode();
    e.put("id", s.id());
    e.put("start", s.start);
    e.put("dur", s.durSec());
    e.put("pRat", i.path("pRat").asInt(s.ch.path("pRat").asInt(0)));
    e.put("name", s.title());
    e.put("year", i.path("year").isMissingNode() ? null : i.path("year").asText());
    e.put("img", img(s, 1));
    e.put("shortDesc", i.path("desc").asText(s.title() + " on " + s.ch.path("dispName").asText()));
    if (ser.isObject()) {
      int count = ser.path("episodes").asInt(1), numb = (int) Math.floorMod(s.cycle, (long) count) + 1;
      e.put("subname", i.path("sub").asText("Episode " + numb));
      ObjectNode so = e.putObject("series");
      so.put("id", ser.path("id").asInt());
      so.put("relay", ser.path("season").asInt());
      so.put("count", count);
      so.put("numb", numb);
      so.put("name", s.title());
    } else {
      e.put("subname", i.path("sub").isMissingNode() ? null : i.path("sub").asText());
      e.putNull("series");
    }
    e.set("rights", s.ch.path("rights").isNumber() ? s.ch.get("rights") : F.nullNode());
    return e;
  }

  ObjectNode details(Slot s) {
    JsonNode i = s.item;
    ObjectNode d = F.objectNode();
    d.put("desc", i.path("desc").asText(s.title() + " on " + s.ch.path("dispName").asText() + "."));
    d.putArray("image").add(img(s, 1)).add(img(s, 2));
    d.put("cat", i.path("cat").asText(null));
    d.put("genre", i.path("genre").asText(null));
    for (String k : new String[]{"actors", "director", "presenter"}) {
      if (i.path(k).isArray()) d.set(k, i.get(k).deepCopy());
    }
    return d;
  }

  /** EpisodesProxy: the slot's series on its channel, `range` back and ahead, and the slot itself. */
  ObjectNode episodes(Slot s, long range) {
    ObjectNode r = F.objectNode();
    ArrayNode past = r.putArray("past");
    r.set("current", json(s));
    ArrayNode future = r.putArray("future");
    int sid = s.item.path("series").path("id").asInt(-1);
    for (Slot o : window(s.ch, s.start - range, s.end() + range, false, false)) {
      if (sid < 0 || o.item.path("series").path("id").asInt(-2) != sid || o.start == s.start) continue;
      (o.start < s.start ? past : future).add(json(o));
    }
    return r;
  }

  private static String img(Slot s, int n) {
    return s.ch.path("sysName").asText() + "_" + s.title().toLowerCase().replaceAll("[^a-z0-9]+", "-") + "_" + n + ".png";
  }
}
