/*
 * Stand-in for the app's own backend (the HTTP server behind
 * lover.heart.date.sweet.sweetdate.net.api.Api), which can't be had here. It answers the endpoints
 * that the app's code calls with the JSON its Gson models parse, keeps state per device (the
 * clientId, or deviceId, parameter of each request), reads its girls, videos, incoming video
 * calls, coin packages and costs from stubserver/data.json, and serves solid-colour PNGs and tiny
 * MP4 files for the relative media paths of that file.
 *
 * In-process: StubServer.start(0).baseUrl(). From a shell:
 *   java -cp stubs/server/target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar \
 *        stubserver.StubServer 8080
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

/**
 * Serves an HTTP API on the loopback address from data read out of data.json. handle sends /img/
 * paths a solid-colour 96x96 PNG and /video/ paths a fixed MP4 header; for any other path it
 * merges query and POST form parameters into a Request and dispatches on method plus path to one
 * endpoint method, or to detail for GET /p/ paths. Endpoints run under the server's lock and share
 * per-device state, which is created the first time a clientId or deviceId is seen, with the
 * configured starting coins and any girls' first messages. Messages take ids from one server-wide
 * counter, so chat ordering and unread counts both compare ids. Bad or missing parameters answer
 * 400, unknown routes or ids answer 404, and other runtime failures answer 500.
 */
public final class StubServer {

  private static final Gson GSON = new Gson();
  /** An MP4 holding only its file-type box: enough bytes for a download or a cache. */
  private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
      'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

  private final HttpServer http;
  private final JsonObject config;
  private final Map<Integer, JsonObject> tags = new HashMap<>();
  private final Map<Integer, JsonObject> girls = new LinkedHashMap<>();
  private final Map<Integer, JsonObject> videos = new HashMap<>();
  private final List<JsonObject> videoCalls = new ArrayList<>();
  private final Map<String, Function<Request, Object>> routes = new HashMap<>();
  private final Map<String, Device> devices = new HashMap<>();
  private long nextMsgId = 1;
  private int nextChatId = 1;

  /** What the server knows of one device. */
  private static final class Device {
    final String id;
    int coins;
    String pushToken;
    final Set<Integer> unlocked = new HashSet<>();
    final Set<Integer> blocked = new HashSet<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Set<String> orders = new HashSet<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    final JsonObject config = new JsonObject();

    Device(String id) {
      this.id = id;
    }
  }

  /** One device's conversation with one girl; messages oldest first. */
  private static final class Chat {
    final int chatId;
    final int girlId;
    long readMark;
    final List<JsonObject> messages = new ArrayList<>();

    Chat(int chatId, int girlId) {
      this.chatId = chatId;
      this.girlId = girlId;
    }
  }

  /** The parameters of one request: query, then form fields; the first value of a name wins. */
  private static final class Request {
    final Map<String, String> params = new HashMap<>();
    String host;

    String str(String name) {
      String v = params.get(name);
      if (v == null) throw new IllegalArgumentException("missing parameter " + name);
      return v;
    }

    int num(String name) {
      return Integer.parseInt(str(name));
    }

    long lng(String name) {
      return Long.parseLong(str(name));
    }

    String device() {
      return params.getOrDefault("clientId", params.getOrDefault("deviceId", ""));
    }
  }

  private static final class NotFound extends RuntimeException {
    NotFound(String msg) {
      super(msg);
    }
  }

  private StubServer(int port) throws IOException {
    JsonObject data;
    try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
      data = GSON.fromJson(r, JsonObject.class);
    }
    config = data.getAsJsonObject("config");
    for (JsonElement t : data.getAsJsonArray("tags")) tags.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject());
    for (JsonElement e : data.getAsJsonArray("girls")) {
      JsonObject g = e.getAsJsonObject();
      girls.put(g.get("authorId").getAsInt(), g);
      for (JsonElement v : g.getAsJsonArray("videos")) videos.put(v.getAsJsonObject().get("id").getAsInt(), g);
    }
    for (JsonElement c : data.getAsJsonArray("videoCalls")) videoCalls.add(c.getAsJsonObject());
    routes.put("POST /api/v1/device/token/dateU/refresh", this::refreshToken);
    routes.put("GET /api/v1/device/chat/load", this::config);
    routes.put("GET /api/v1/chat/girl/list", this::girlList);
    routes.put("GET /api/v1/girl/info", this::girlInfo);
    routes.put("POST /api/v1/chat/girl/unlock", this::unlock);
    routes.put("POST /api/v1/chat/block/author", this::block);
    routes.put("POST /api/v1/chat/update/num", this::updateNum);
    routes.put("GET /api/v1/chat/girl/videoCall", this::videoCall);
    routes.put("GET /api/v1/chat/video/list", this::videoCallList);
    routes.put("GET /api/v1/message/list", this::chatList);
    routes.put("GET /api/v1/message/user/latestMsg", this::latestMsg);
    routes.put("POST /api/v1/message/user/sendMsg", this::sendMsg);
    routes.put("POST /api/v1/message/user/readMsg", this::readMsg);
    routes.put("GET /stub/device", this::deviceState);
    routes.put("POST /stub/config", this::setConfig);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
  }

  /** Starts a server on the port (0 = a free one). */
  public static StubServer start(int port) throws IOException {
    StubServer server = new StubServer(port);
    server.http.start();
    return server;
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public void stop() {
    http.stop(0);
  }

  public static void main(String[] args) throws IOException {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
  }

  // ---- HTTP plumbing

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if (path.startsWith("/img/")) {
        send(ex, 200, "image/png", png(path));
      } else if (path.startsWith("/video/")) {
        send(ex, 200, "video/mp4", MP4);
      } else {
        Request req = new Request();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host != null ? host : "127.0.0.1:" + http.getAddress().getPort();
        parse(ex.getRequestURI().getRawQuery(), req.params);
        if ("POST".equals(ex.getRequestMethod())) {
          parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req.params);
        }
        Object body;
        synchronized (this) {
          if (path.startsWith("/p/") && "GET".equals(ex.getRequestMethod())) {
            body = detail(req, path);
          } else {
            Function<Request, Object> route = routes.get(ex.getRequestMethod() + " " + path);
            if (route == null) throw new NotFound("no endpoint " + ex.getRequestMethod() + " " + path);
            body = route.apply(req);
          }
        }
        sendJson(ex, 200, body);
      }
    } catch (NotFound e) {
      sendJson(ex, 404, result(404, e.getMessage()));
    } catch (IllegalArgumentException e) {
      sendJson(ex, 400, result(400, String.valueOf(e.getMessage())));
    } catch (RuntimeException e) {
      sendJson(ex, 500, result(500, String.valueOf(e)));
    } finally {
      ex.close();
    }
  }

  private static void parse(String encoded, Map<String, String> into) {
    if (encoded == null || encoded.isEmpty()) return;
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      into.putIfAbsent(name, value);
    }
  }

  private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
    send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** A 96x96 PNG in the colour the path names: /img/RRGGBB/name.png. */
  private static byte[] png(String path) throws IOException {
    String[] parts = path.split("/");
    if (parts.length < 4 || !parts[2].matches("[0-9a-fA-F]{6}")) throw new NotFound("no image " + path);
    BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
    int rgb = new Color(Integer.parseInt(parts[2], 16)).getRGB();
    for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) image.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  // ---- state helpers

  private Device device(Request req) {
    return devices.computeIfAbsent(req.device(), id -> {
      Device d = new Device(id);
      d.coins = config.get("coinsWhenLogin").getAsInt();
      // Girls with first messages in the data file open a conversation with each new device.
      for (JsonObject g : girls.values()) {
        JsonArray first = g.getAsJsonArray("firstMessages");
        if (first.size() == 0) continue;
        Chat chat = chat(d, g.get("authorId").getAsInt());
        for (JsonElement m : first) {
          JsonObject content = new JsonObject();
          content.addProperty("type", m.getAsJsonObject().get("msgType").getAsString());
          content.addProperty("text", m.getAsJsonObject().get("text").getAsString());
          addMessage(chat, g.get("authorId").getAsString(), content.get("type").getAsString(), GSON.toJson(content));
        }
      }
      return d;
    });
  }

  private JsonObject girl(int authorId) {
    JsonObject g = girls.get(authorId);
    if (g == null) throw new NotFound("no author " + authorId);
    return g;
  }

  /** The girl's video with this id (null if she has none). */
  private static JsonObject video(JsonObject g, int id) {
    for (JsonElement e : g.getAsJsonArray("videos")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
    return null;
  }

  private Chat chat(Device d, int girlId) {
    return d.chats.computeIfAbsent(girlId, id -> new Chat(nextChatId++, id));
  }

  private JsonObject addMessage(Chat chat, String fromId, String msgType, String content) {
    JsonObject m = new JsonObject();
    m.addProperty("id", nextMsgId++);
    m.addProperty("chatId", chat.chatId);
    m.addProperty("fromId", fromId);
    m.addProperty("msgType", msgType);
    m.addProperty("content", content);
    m.addProperty("sendTime", System.currentTimeMillis());
    chat.messages.add(m);
    return m;
  }

  private static JsonObject result(int code, String msg) {
    JsonObject r = new JsonObject();
    r.addProperty("code", code);
    r.addProperty("msg", msg);
    return r;
  }

  private static JsonObject ok() {
    return result(0, "success");
  }

  private static String url(Request req, String path) {
    return "http://" + req.host + path;
  }

  /** Items start..start+num-1 of the list. */
  private static <T> List<T> page(List<T> list, int start, int num) {
    int from = Math.min(Math.max(start, 0), list.size());
    return list.subList(from, Math.min(list.size(), from + Math.max(num, 0)));
  }

  // ---- JSON of the app's models

  /** model.Girl.ResourceListBean of one of a girl's videos. */
  private JsonObject resource(Request req, JsonObject v) {
    JsonObject r = new JsonObject();
    r.addProperty("id", v.get("id").getAsInt());
    r.addProperty("type", v.get("type").getAsString());
    r.addProperty("width", v.get("width").getAsInt());
    r.addProperty("height", v.get("height").getAsInt());
    r.addProperty("duration", v.get("duration").getAsInt());
    r.addProperty("cover", url(req, v.get("cover").getAsString()));
    r.addProperty("originPlayUrl", url(req, v.get("url").getAsString()));
    r.addProperty("link", url(req, "/p/" + v.get("id").getAsInt() + "/"));
    return r;
  }

  /** model.Girl as this device sees her. */
  private JsonObject girlJson(Request req, Device d, JsonObject g) {
    int id = g.get("authorId").getAsInt();
    JsonObject r = new JsonObject();
    r.addProperty("authorId", id);
    r.addProperty("avatar", url(req, g.get("avatar").getAsString()));
    r.addProperty("nickname", g.get("nickname").getAsString());
    r.addProperty("age", g.get("age").getAsInt());
    r.addProperty("status", g.get("status").getAsString());
    r.addProperty("activeTime", g.get("activeTime").getAsLong());
    r.addProperty("distance", g.get("distance").getAsInt());
    r.addProperty("likeCount", g.get("likeCount").getAsInt());
    r.addProperty("locked", g.get("locked").getAsBoolean() && !d.unlocked.contains(id));
    r.addProperty("coverReady", true);
    JsonArray resources = new JsonArray();
    for (JsonElement v : g.getAsJsonArray("videos")) {
      if ("video".equals(v.getAsJsonObject().get("type").getAsString())) resources.add(resource(req, v.getAsJsonObject()));
    }
    r.addProperty("video", resources.size() > 0);
    r.add("resourceList", resources);
    return r;
  }

  /** model.Video. */
  private JsonObject videoJson(Request req, JsonObject g, JsonObject v) {
    JsonObject author = new JsonObject();
    author.addProperty("nickname", g.get("nickname").getAsString());
    author.addProperty("username", g.get("username").getAsString());
    JsonObject r = resource(req, v);
    r.add("author", author);
    r.addProperty("channel", "stub");
    r.addProperty("description", v.get("description").getAsString());
    r.addProperty("library", "");
    r.addProperty("liked", false);
    r.addProperty("likeCount", v.get("likeCount").getAsInt());
    r.addProperty("playCount", v.get("playCount").getAsInt());
    r.addProperty("commentCount", 0);
    r.addProperty("downloadCount", 0);
    r.addProperty("shareCount", 0);
    JsonArray urls = new JsonArray();
    urls.add(r.get("originPlayUrl"));
    r.add("playUrlList", urls);
    JsonArray tagList = new JsonArray();
    for (JsonElement t : v.getAsJsonArray("tags")) tagList.add(tags.get(t.getAsInt()));
    r.add("tagList", tagList);
    return r;
  }

  // ---- endpoints

  private Object refreshToken(Request req) {
    device(req).pushToken = req.str("token");
    return ok();
  }

  /** ConfigModel: the data file's economy plus this device's balance. */
  private Object config(Request req) {
    JsonObject data = config.deepCopy();
    data.addProperty("availableNum", device(req).coins);
    for (Map.Entry<String, JsonElement> e : device(req).config.entrySet()) data.add(e.getKey(), e.getValue());
    JsonObject r = ok();
    r.add("data", data);
    return r;
  }

  /** GirlList: the girls this device has not blocked, paged. */
  private Object girlList(Request req) {
    Device d = device(req);
    List<JsonObject> visible = new ArrayList<>();
    for (JsonObject g : girls.values()) if (!d.blocked.contains(g.get("authorId").getAsInt())) visible.add(g);
    JsonArray items = new JsonArray();
    for (JsonObject g : page(visible, req.num("start"), req.num("num"))) items.add(girlJson(req, d, g));
    JsonObject r = new JsonObject();
    r.addProperty("count", visible.size());
    r.add("itemList", items);
    return r;
  }

  /** VideoListModel: an author's videos (the one named by videoId first), paged, and the author. */
  private Object girlInfo(Request req) {
    JsonObject g = girl(req.num("authorId"));
    int first = req.num("videoId");
    List<JsonObject> list = new ArrayList<>();
    for (JsonElement v : g.getAsJsonArray("videos")) {
      if (v.getAsJsonObject().get("id").getAsInt() == first) list.add(0, v.getAsJsonObject());
      else list.add(v.getAsJsonObject());
    }
    JsonArray items = new JsonArray();
    for (JsonObject v : page(list, req.num("start"), req.num("num"))) items.add(videoJson(req, g, v));
    JsonObject r = new JsonObject();
    r.addProperty("count", list.size());
    r.add("itemList", items);
    r.add("girlInfo", girlJson(req, device(req), g));
    return r;
  }

  private Object unlock(Request req) {
    int id = req.num("authorId");
    girl(id);
    device(req).unlocked.add(id);
    return ok();
  }

  private Object block(Request req) {
    int id = req.num("authorId");
    girl(id);
    Device d = device(req);
    JsonObject report = new JsonObject();
    report.addProperty("authorId", id);
    report.addProperty("blockType", req.str("blockType"));
    report.addProperty("msg", req.params.getOrDefault("msg", ""));
    d.reports.add(report);
    d.blocked.add(id);
    return ok();
  }

  /** Credits or debits the balance; an order id is credited once; a debit stops at 0 as the app's does. */
  private Object updateNum(Request req) {
    Device d = device(req);
    int num = req.num("num");
    String action = req.str("action");
    String orderId = req.params.getOrDefault("orderId", "");
    if (num < 0) throw new IllegalArgumentException("negative num");
    if ("increase".equals(action)) {
      if (orderId.isEmpty() || d.orders.add(orderId)) d.coins += num;
    } else if ("decrease".equals(action)) {
      d.coins = Math.max(0, d.coins - num);
    } else {
      throw new IllegalArgumentException("unknown action " + action);
    }
    return ok();
  }

  /** Girl.ResourceListBean: the girl's video named by outerVideoId, else her first video. */
  private Object videoCall(Request req) {
    JsonObject g = girl(req.num("authorId"));
    int wanted = req.num("outerVideoId");
    JsonObject pick = null;
    for (JsonElement e : g.getAsJsonArray("videos")) {
      JsonObject v = e.getAsJsonObject();
      if (!"video".equals(v.get("type").getAsString())) continue;
      if (pick == null || v.get("id").getAsInt() == wanted) pick = v;
    }
    if (pick == null) throw new NotFound("no call video for " + g.get("authorId"));
    return resource(req, pick);
  }

  /** VideoCallListModel: the data file's incoming calls (one of a girl's videos and a delay), paged. */
  private Object videoCallList(Request req) {
    Device d = device(req);
    JsonArray items = new JsonArray();
    for (JsonObject call : page(videoCalls, req.num("start"), req.num("num"))) {
      int id = call.get("videoId").getAsInt();
      JsonObject g = videos.get(id);
      JsonObject v = video(g, id);
      JsonObject item = new JsonObject();
      item.addProperty("videoId", id);
      item.add("delayTime", call.get("delayTime"));
      item.add("duration", v.get("duration"));
      item.add("width", v.get("width"));
      item.add("height", v.get("height"));
      item.addProperty("cover", url(req, v.get("cover").getAsString()));
      item.addProperty("playUrl", url(req, v.get("url").getAsString()));
      item.add("girlInfo", girlJson(req, d, g));
      items.add(item);
    }
    JsonObject r = new JsonObject();
    r.addProperty("count", videoCalls.size());
    r.add("itemList", items);
    return r;
  }

  /** MsgListModel: this device's conversations, latest message first, with their unread counts. */
  private Object chatList(Request req) {
    Device d = device(req);
    List<Chat> chats = new ArrayList<>();
    for (Chat c : d.chats.values()) if (!c.messages.isEmpty() && !d.blocked.contains(c.girlId)) chats.add(c);
    chats.sort((a, b) -> Long.compare(last(b).get("id").getAsLong(), last(a).get("id").getAsLong()));
    int unreadAll = 0;
    for (Chat c : chats) unreadAll += unread(d, c);
    JsonArray items = new JsonArray();
    for (Chat c : page(chats, req.num("start"), req.num("num"))) {
      JsonObject m = last(c);
      JsonObject g = girls.get(c.girlId);
      JsonObject user = new JsonObject();
      user.addProperty("id", c.girlId);
      user.addProperty("nickname", g.get("nickname").getAsString());
      user.addProperty("avatar", url(req, g.get("avatar").getAsString()));
      JsonObject item = new JsonObject();
      item.addProperty("chatId", c.chatId);
      item.addProperty("msgId", m.get("id").getAsLong());
      item.add("content", m.get("content"));
      item.add("type", m.get("msgType"));
      item.add("sendTime", m.get("sendTime"));
      item.addProperty("unread", unread(d, c));
      item.add("user", user);
      items.add(item);
    }
    JsonObject r = new JsonObject();
    r.addProperty("count", chats.size());
    r.addProperty("unread", unreadAll);
    r.add("itemList", items);
    return r;
  }

  private static JsonObject last(Chat c) {
    return c.messages.get(c.messages.size() - 1);
  }

  private static int unread(Device d, Chat c) {
    int n = 0;
    for (JsonObject m : c.messages) {
      if (m.get("id").getAsLong() > c.readMark && !d.id.equals(m.get("fromId").getAsString())) n++;
    }
    return n;
  }

  /**
   * HistoryListModel, newest first. With lastMsgId 0: the whole conversation, paged by start/num.
   * With a lastMsgId: the num oldest messages after it (start is the client's running count and
   * is not applied, so a poll never skips a message).
   */
  private Object latestMsg(Request req) {
    Device d = device(req);
    int girlId = req.num("anotherId");
    girl(girlId);
    long after = req.lng("lastMsgId");
    int num = req.num("num");
    Chat chat = d.chats.get(girlId);
    List<JsonObject> list = new ArrayList<>();
    if (chat != null) {
      for (JsonObject m : chat.messages) if (m.get("id").getAsLong() > after) list.add(m);
    }
    int count = list.size();
    if (after > 0) {
      list = new ArrayList<>(page(list, 0, num));
      Collections.reverse(list);
    } else {
      Collections.reverse(list);
      list = page(list, req.num("start"), num);
    }
    JsonArray items = new JsonArray();
    list.forEach(items::add);
    JsonObject r = new JsonObject();
    r.addProperty("count", count);
    r.add("itemList", items);
    return r;
  }

  /** SendModel: the stored message with its new id. */
  private Object sendMsg(Request req) {
    Device d = device(req);
    int girlId = req.num("anotherId");
    girl(girlId);
    JsonObject r = ok();
    r.add("data", addMessage(chat(d, girlId), d.id, req.str("type"), req.str("content")));
    return r;
  }

  private Object readMsg(Request req) {
    Device d = device(req);
    Chat chat = d.chats.get(req.num("anotherId"));
    if (chat == null) throw new NotFound("no conversation with " + req.str("anotherId"));
    chat.readMark = Math.max(chat.readMark, req.lng("latestMsgId"));
    return ok();
  }

  /** Stand-in only (no app endpoint): what the server keeps of the device, for tests to read. */
  /** Test route: config fields (JSON values) that this device's later config loads answer with. */
  private Object setConfig(Request req) {
    Device d = device(req);
    for (Map.Entry<String, String> e : req.params.entrySet()) {
      if (!e.getKey().equals("clientId")) d.config.add(e.getKey(), new JsonParser().parse(e.getValue()));
    }
    return ok();
  }

  private Object deviceState(Request req) {
    Device d = device(req);
    JsonObject r = ok();
    r.addProperty("pushToken", d.pushToken);
    return r;
  }

  /** DetailRequest for /p/VIDEO_ID/: a GraphVideo with its play URL, or a GraphImage. */
  private Object detail(Request req, String path) {
    int id;
    try {
      id = Integer.parseInt(path.split("/")[2]);
    } catch (RuntimeException e) {
      throw new NotFound("no post " + path);
    }
    JsonObject g = videos.get(id);
    if (g == null) throw new NotFound("no post " + path);
    JsonObject v = video(g, id);
    boolean isVideo = "video".equals(v.get("type").getAsString());
    JsonObject media = new JsonObject();
    media.addProperty("__typename", isVideo ? "GraphVideo" : "GraphImage");
    media.addProperty("is_video", isVideo);
    media.addProperty("display_url", url(req, v.get("cover").getAsString()));
    if (isVideo) {
      media.addProperty("video_url", url(req, v.get("url").getAsString()));
      media.addProperty("thumbnail_src", url(req, v.get("cover").getAsString()));
      media.addProperty("video_duration", v.get("duration").getAsDouble());
      media.addProperty("video_view_count", v.get("playCount").getAsInt());
    }
    JsonObject graphql = new JsonObject();
    graphql.add("shortcode_media", media);
    JsonObject r = new JsonObject();
    r.add("graphql", graphql);
    return r;
  }
}
