// Stand-in for the app's REST server: answers the signed form POSTs of resources/HttpRequests from
// an in-memory copy of stubs/server/seed.json (apps, accounts, installed packages, follows), serves
// the daily deal feed (/recommended.php) and plain placeholder PNGs for the image URLs it hands out.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class RestServer {
  private static final int PAGE_SIZE = 4;
  private final HttpServer http;
  private final List<JsonObject> apps = new ArrayList<>();
  private final List<JsonObject> accounts = new ArrayList<>();

  private RestServer(int port, JsonObject seed) throws IOException {
    seed.getAsJsonArray("apps").forEach(e -> apps.add(e.getAsJsonObject()));
    seed.getAsJsonArray("accounts").forEach(e -> accounts.add(e.getAsJsonObject()));
    http = HttpServer.create(new InetSocketAddress(port), 0); // the JDK sets SO_REUSEADDR on Linux
    http.createContext("/", ex -> {
      try { handle(ex); } finally { ex.close(); }
    });
  }

  /** Starts on the port with fresh state from the seed file (system property stubserver.seed overrides). */
  public static RestServer start(int port) {
    try {
      Path seed = Path.of(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
      RestServer server = new RestServer(port, JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
      server.http.start();
      return server;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void stop() {
    http.stop(0);
  }

  public static void main(String[] args) {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
    start(port);
    System.out.println("REST server stand-in listening on port " + port);
  }

  // ---- HTTP plumbing ----

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.startsWith("/img/")) {
      sendPng(ex, path);
      return;
    }
    if (!"POST".equals(ex.getRequestMethod())) {
      send(ex, 405, "{}");
      return;
    }
    String data = null;
    JsonObject params;
    try {
      String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      // HttpClient's UrlEncodedFormEntity encodes with ISO-8859-1 unless a charset is named.
      Charset cs = type.contains("charset=") ? Charset.forName(type.split("charset=")[1].trim())
          : StandardCharsets.ISO_8859_1;
      data = field(new String(ex.getRequestBody().readAllBytes(), cs), "data", cs);
      params = JsonParser.parseString(data).getAsJsonObject();
    } catch (RuntimeException e) {
      send(ex, 400, "{\"error\":\"no data\"}");
      return;
    }
    // The client signs with "SIGNING_KEY_PLACEHOLDER" + deviceId, so a missing device id reads "null".
    String deviceId = params.has("device_id") ? str(params, "device_id") : "null";
    if (!sign(data, deviceId).equals(field(ex.getRequestURI().getRawQuery(), "s", StandardCharsets.UTF_8))) {
      send(ex, 403, "{\"error\":\"bad signature\"}");
      return;
    }
    JsonElement answer = answer(path, params);
    if (answer == null) {
      send(ex, 404, "{\"error\":\"not found\"}");
      return;
    }
    JsonObject body = new JsonObject();
    body.add("data", answer);
    send(ex, 200, body.toString());
  }

  /** HMAC-SHA1 of data, URL-safe Base64 with padding, trimmed, plus "." (as HttpRequests/HmacSigner). */
  static String sign(String data, String deviceId) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(("SIGNING_KEY_PLACEHOLDER" + deviceId).getBytes(), "HmacSHA1"));
      return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes())).trim() + ".";
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String field(String form, String name, Charset cs) {
    if (form == null) return null;
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), cs).equals(name)) {
        return URLDecoder.decode(pair.substring(eq + 1), cs);
      }
    }
    return null;
  }

  private static void send(HttpExchange ex, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length);
    ex.getResponseBody().write(bytes);
  }

  /** A solid-colour PNG: 120x200 for screenshots, 48x48 for anything else (icons). */
  private static void sendPng(HttpExchange ex, String path) throws IOException {
    boolean shot = path.contains("screenshot");
    BufferedImage img = new BufferedImage(shot ? 120 : 48, shot ? 200 : 48, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(path.hashCode() & 0xFFFFFF));
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);
    ex.getResponseHeaders().set("Content-Type", "image/png");
    ex.sendResponseHeaders(200, png.size());
    png.writeTo(ex.getResponseBody());
  }

  // ---- Endpoints ----

  private JsonElement answer(String path, JsonObject p) {
    JsonObject me = find("account_id", str(p, "account_id"));
    String search = str(p, "search_input").toLowerCase();
    switch (path) {
      case "/api/sign_up_with_email": return signUp(p);
      case "/api/login_with": return p.has("facebook_id") ? facebookLogin(p) : emailLogin(p);
      case "/api/forgot_password": return result(find("email", str(p, "email")) != null);
      case "/api/change_pwd": {
        String old = me == null ? "" : str(me, "password");
        boolean ok = me != null && !str(p, "new_password").isEmpty()
            && (old.isEmpty() || old.equals(str(p, "old_password")));
        if (ok) me.addProperty("password", str(p, "new_password"));
        return result(ok);
      }
      case "/api/user_account_details": return accountDetails(me, p);
      case "/api/app_description": return app(str(p, "bundle_id"));
      case "/api/all_recommendations": {
        int n = number(p, "limit", 5);
        JsonObject all = new JsonObject();
        all.add("recommended_for_you", array(first(recommended(me), n)));
        all.add("deals", array(first(deals(), n)));
        all.add("trending", array(first(trending(), n)));
        return all;
      }
      case "/api/recommended_for_you": return page(p, recommended(me));
      case "/api/deals": return page(p, deals());
      case "/api/trending": return page(p, trending());
      case "/api/search_apps":
        return array(first(filter(apps, a -> str(a, "app_name").toLowerCase().contains(search)), number(p, "limit", 36)));
      case "/api/user_apps": return me == null ? new JsonArray() : array(filter(apps, a -> installed(me).contains(str(a, "bundle_id"))));
      case "/api/following": return users(filter(accounts, a -> follows(me).contains(str(a, "account_id"))));
      case "/api/unfollow_person": return result(me != null && remove(me.getAsJsonArray("following"), str(p, "following_account_id")));
      case "/api/suggested_followers": {
        JsonArray people = users(filter(accounts, a -> a != me && !follows(me).contains(str(a, "account_id"))));
        JsonArray flagged = new JsonArray(); // SuggestedPeopleTask reads a boolean flag at index 0
        flagged.add(!people.isEmpty());
        flagged.addAll(people);
        return flagged;
      }
      case "/api/search_followers": return users(filter(accounts, a -> a != me && str(a, "name").toLowerCase().contains(search)));
      case "/recommended.php": return array(first(deals(), number(p, "limit", 36)));
      default: return null;
    }
  }

  private JsonObject signUp(JsonObject p) {
    String email = str(p, "email").trim();
    String facebookId = str(p, "facebook_id");
    JsonObject answer = new JsonObject();
    String refusal = email.isEmpty() ? "Please enter an e-mail address."
        : find("email", email) != null ? "An account with this e-mail already exists."
        : find("facebook_id", facebookId) != null ? "This Facebook account is already registered." : null;
    if (refusal != null) {
      answer.addProperty("response", false);
      answer.addProperty("message", refusal);
      return answer;
    }
    JsonObject account = new JsonObject();
    int id = accounts.stream().mapToInt(a -> Integer.parseInt(str(a, "account_id"))).max().orElse(0) + 1;
    account.addProperty("account_id", String.valueOf(id));
    account.addProperty("email", email);
    account.addProperty("name", email.contains("@") ? email.substring(0, email.indexOf('@')) : email);
    account.addProperty("password", str(p, "password"));
    account.addProperty("facebook_id", facebookId);
    account.addProperty("gcm_regid", str(p, "gcm_regid"));
    account.addProperty("privacy_settings", str(p, "privacy_settings"));
    account.add("applications", new JsonArray());
    account.add("following", new JsonArray());
    addApplications(account, p);
    accounts.add(account);
    answer.addProperty("account_id", String.valueOf(id));
    return answer;
  }

  private JsonObject emailLogin(JsonObject p) {
    JsonObject account = find("email", str(p, "email"));
    JsonObject answer = new JsonObject();
    if (account == null || str(account, "password").isEmpty() || !str(account, "password").equals(str(p, "password"))) {
      answer.addProperty("response", false);
      return answer;
    }
    seen(account, p);
    answer.addProperty("account_id", str(account, "account_id"));
    if (!str(account, "facebook_id").isEmpty()) answer.addProperty("facebook_id", str(account, "facebook_id"));
    return answer;
  }

  private JsonObject facebookLogin(JsonObject p) {
    JsonObject account = find("facebook_id", str(p, "facebook_id"));
    JsonObject answer = new JsonObject();
    if (account == null) {
      answer.addProperty("new_device", true);
      return answer;
    }
    seen(account, p);
    answer.addProperty("account_id", str(account, "account_id"));
    answer.addProperty("has_password", !str(account, "password").isEmpty());
    return answer;
  }

  private JsonObject accountDetails(JsonObject me, JsonObject p) {
    if (me == null) return result(false);
    if ("get".equals(str(p, "action_type"))) {
      JsonObject details = new JsonObject();
      details.addProperty("email", str(me, "email"));
      details.addProperty("name", str(me, "name"));
      return details;
    }
    String email = str(p, "email").trim();
    JsonObject owner = find("email", email);
    if (email.isEmpty() || owner != null && owner != me) return result(false);
    me.addProperty("email", email);
    if (p.has("name")) me.addProperty("name", str(p, "name").trim());
    return result(true);
  }

  /** A login records the device's registration id and adds the applications it reports. */
  private void seen(JsonObject account, JsonObject p) {
    if (!str(p, "gcm_regid").isEmpty()) account.addProperty("gcm_regid", str(p, "gcm_regid"));
    addApplications(account, p);
  }

  /** "applications" holds package names or app labels joined with ", "; labels of known apps become bundle ids. */
  private void addApplications(JsonObject account, JsonObject p) {
    JsonArray installed = account.getAsJsonArray("applications");
    for (String item : str(p, "applications").split(",")) {
      String name = item.trim();
      String bundle = apps.stream().filter(a -> str(a, "app_name").equalsIgnoreCase(name))
          .map(a -> str(a, "bundle_id")).findFirst().orElse(name);
      if (!bundle.isEmpty() && !installed.contains(new JsonPrimitive(bundle))) installed.add(bundle);
    }
  }

  // ---- Data ----

  private List<JsonObject> recommended(JsonObject me) {
    List<String> mine = installed(me);
    return filter(apps, a -> !mine.contains(str(a, "bundle_id")));
  }

  private List<JsonObject> deals() {
    return filter(apps, a -> !str(a, "old_price").isEmpty());
  }

  /** Apps that at least one account has, the most installed first. */
  private List<JsonObject> trending() {
    return apps.stream().filter(a -> owners(a) > 0)
        .sorted(Comparator.comparingLong(this::owners).reversed()).collect(Collectors.toList());
  }

  private long owners(JsonObject app) {
    return accounts.stream().filter(a -> installed(a).contains(str(app, "bundle_id"))).count();
  }

  private JsonObject app(String bundleId) {
    return apps.stream().filter(a -> str(a, "bundle_id").equals(bundleId)).findFirst().orElse(null);
  }

  private JsonObject find(String key, String value) {
    if (value.isEmpty()) return null;
    return accounts.stream().filter(a -> str(a, key).equalsIgnoreCase(value)).findFirst().orElse(null);
  }

  private static List<String> installed(JsonObject account) {
    return strings(account == null ? null : account.getAsJsonArray("applications"));
  }

  private static List<String> follows(JsonObject account) {
    return strings(account == null ? null : account.getAsJsonArray("following"));
  }

  /** User rows: snake_case keys for User(JSONObject), camelCase ones for Gson into User. */
  private static JsonArray users(List<JsonObject> list) {
    JsonArray out = new JsonArray();
    for (JsonObject a : list) {
      JsonObject u = new JsonObject();
      u.addProperty("account_id", str(a, "account_id"));
      u.addProperty("installed_apps", installed(a).size());
      u.addProperty("email", str(a, "email"));
      u.addProperty("name", str(a, "name"));
      u.addProperty("accountId", str(a, "account_id"));
      u.addProperty("installedApps", installed(a).size());
      out.add(u);
    }
    return out;
  }

  /** Page numbers start at 1; "limit", when sent, is the page size. Past the end the page is empty. */
  private static JsonArray page(JsonObject p, List<JsonObject> list) {
    int size = number(p, "limit", PAGE_SIZE);
    int from = Math.min(list.size(), Math.max(0, number(p, "page", 1) - 1) * size);
    return array(list.subList(from, Math.min(list.size(), from + size)));
  }

  private static JsonObject result(boolean ok) {
    JsonObject o = new JsonObject();
    o.addProperty("response", ok);
    return o;
  }

  private static boolean remove(JsonArray array, String value) {
    return array.remove(new JsonPrimitive(value));
  }

  private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
    return list.stream().filter(keep).collect(Collectors.toList());
  }

  private static List<JsonObject> first(List<JsonObject> list, int n) {
    return list.subList(0, Math.min(list.size(), Math.max(0, n)));
  }

  private static JsonArray array(List<JsonObject> list) {
    JsonArray out = new JsonArray();
    list.forEach(out::add);
    return out;
  }

  private static List<String> strings(JsonArray array) {
    List<String> out = new ArrayList<>();
    if (array != null) array.forEach(e -> out.add(e.getAsString()));
    return out;
  }

  private static int number(JsonObject o, String key, int fallback) {
    try {
      return Integer.parseInt(str(o, key).trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? "" : e.getAsString();
  }
}
