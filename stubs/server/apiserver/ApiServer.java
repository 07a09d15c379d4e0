// Stand-in for the app's remote API (not to be had here): a small HTTP server that does the work of
// every endpoint in api/ApiService.java on data it keeps, seeded from stubs/server/data.json and
// changed as the app writes. It listens on a free local port and serves three bases, /api/
// (primary), /apps/ (secondary, the other apps) and /upload/ (tertiary), and its media under /media/.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * All state lives in memory: seeded JSON lists plus media bytes keyed by file name. Every route
 * runs inside synchronized(this), so the plain lists and the session counter change under one
 * lock. The three synchronized lists can still be read from outside that lock while requests run.
 */
public class ApiServer {
    /**
     * The ask endpoint accepts only this string's ASCII bytes in hex, compared ignoring case, as
     * its token.
     */
    static final String ASK = "appmedia-ask";
    /**
     * The page length used by list; for example, 12 matching videos give (12 + 4) / 5 = 3 pages.
     */
    static final int PAGE_SIZE = 5;

    private final Gson gson = new Gson();
    /**
     * Bound to loopback on port 0, so the system picks a free port, which base then records.
     */
    private final HttpServer server;
    private final String base;
    /**
     * Sent whole as appData in each daily answer.
     */
    public final JsonObject config;
    /** Requests whose path starts with this are answered by dropping the connection. */
    public volatile String failing;
    /** Requests whose path starts with this are refused with status 500. */
    public volatile String refusing;
    /** The number of requests being answered now. */
    public final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    /** Requests whose path starts with this are answered two seconds late. */
    public volatile String slow;
    /**
     * Served as they are, after addImage has rewritten their image fields to absolute addresses.
     */
    private final JsonArray apps;
    private final JsonArray categories;
    /**
     * Read and changed only from synchronized code: route runs under the lock, and video and user
     * are synchronized.
     */
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> videos = new ArrayList<>();
    /**
     * Filled by storeRequest, reportVideo and updateUser, and by registerUpload for pendingVideos.
     */
    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    /**
     * Registered uploads land here and never in videos, so listings, profiles and counts do not
     * include them.
     */
    public final List<JsonObject> pendingVideos = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys are the part of a request path after /media/, such as thumb-7.png.
     */
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    /**
     * Each successful ask answers the hex of this number's decimal text, then moves it up by one.
     */
    private long nextSession = 100000;

    /**
     * base must be set before the loops, because addImage and the video urls build absolute
     * addresses from it.
     */
    public ApiServer(String dataFile) throws IOException {
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        config = data.getAsJsonObject("config");
        apps = data.getAsJsonArray("apps");
        categories = data.getAsJsonArray("categories");
        for (JsonElement app : apps) {
            addImage(app.getAsJsonObject(), "img");
        }
        for (JsonElement category : categories) {
            addImage(category.getAsJsonObject(), "image");
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(addImage(user.getAsJsonObject(), "profile"));
        }
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            String id = video.get("id").getAsString();
            // The data file's thumb is replaced by a name built from the id; for id 7 that becomes
            // media/thumb-7.png, then addImage makes it an absolute address.
            video.addProperty("thumb", "media/thumb-" + id + ".png");
            video.addProperty("url", base + "media/video-" + id + ".mp4");
            addImage(video, "thumb");
            media.put("video-" + id + ".mp4", placeholderVideo(id));
            videos.add(video);
        }
        server.createContext("/", this::handle);
        // Four threads take requests at once, but only route holds the lock, so the delay and the
        // sending do not block others.
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the system properties that point the app's ApiClient at this server. */
    public ApiServer pointAppHere() {
        // Each base ends in a slash, as the app's relative endpoint paths need.
        System.setProperty("api.primary", base + "api/");
        System.setProperty("api.secondary", base + "apps/");
        System.setProperty("api.tertiary", base + "upload/");
        return this;
    }

    public String base() {
        return base;
    }

    /** A video as the app gets it. */
    public synchronized JsonObject video(String id) {
        return full(find(videos, "id", id));
    }

    /**
     * Returns the stored object itself, not a copy; the username matches ignoring case, and an
     * unknown one gives null.
     */
    public synchronized JsonObject user(String username) {
        return find(users, "username", username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Counted before anything else and released in finally, so inFlight reaches zero only once
        // every answer is finished.
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getRawPath();
            // The delay comes before the other checks, so a path that is both slow and failing is
            // delayed and then dropped.
            if (slow != null && path.startsWith(slow)) {
                Thread.sleep(2000);
            }
            if (failing != null && path.startsWith(failing)) {
                // Closing without sending headers gives the client a dropped connection, not an
                // HTTP status.
                exchange.close();
                return;
            }
            if (refusing != null && path.startsWith(refusing)) {
                // Thrown to reach the HttpError branch below, which answers 500 with a JSON
                // message.
                throw new HttpError(500, "Refused");
            }
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Object answer;
            synchronized (this) {
                answer = route(exchange, path, query);
            }
            // Only media answers are byte arrays: .png paths are sent as image/png, and every
            // other file, uploads included, as video/mp4.
            if (answer instanceof byte[]) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "video/mp4", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json", gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError e) {
            JsonObject message = new JsonObject();
            message.addProperty("message", e.getMessage());
            send(exchange, e.status, "application/json", gson.toJson(message).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private Object route(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String method = exchange.getRequestMethod();
        // Media is matched first, whatever the method, and before any body is read.
        if (path.startsWith("/media/")) {
            byte[] bytes = media.get(path.substring("/media/".length()));
            if (bytes == null) {
                throw new HttpError(404, "No such file");
            }
            return bytes;
        }
        // Only POST bodies are read; any other method gets an empty map, so required fields then
        // answer 400.
        Map<String, Part> body = "POST".equals(method) ? parseBody(exchange) : new LinkedHashMap<>();
        if (path.equals("/apps/") && "POST".equals(method)) {
            return otherApps(text(body, "target"));
        }
        if (path.equals("/upload/video") && "POST".equals(method)) {
            return storeUpload(body);
        }
        if (!path.startsWith("/api/")) {
            throw new HttpError(404, "No such endpoint");
        }
        // For /api/category/4/search this gives category, 4 and search; a trailing slash adds no
        // empty element, and /api/ alone gives one empty string, which reaches default.
        String[] s = path.substring("/api/".length()).split("/");
        String page = query.get("page");
        String rand = query.get("rand");
        String sort = query.get("sort");
        switch (s[0]) {
            case "ask":
                return ask(query.get("token"));
            case "daily":
                return daily(query.get("category"), query.get("userId"));
            case "request":
                return storeRequest(body);
            case "category":
                // /api/category with nothing after it lists the categories.
                if (s.length == 1) {
                    return categories;
                }
                if (s.length == 3 && s[2].equals("search")) {
                    // Searches ignore page, rand and sort: they always give page 1 in id order.
                    return list(v -> inCategory(v, s[1]) && matches(v, query.get("q")), "1", null, null, false);
                }
                if (s.length == 3) {
                    // Any other third segment is taken as a video id, giving the rest of that
                    // category.
                    return related(s[1], s[2]);
                }
                return list(v -> inCategory(v, s[1]), page, rand, sort, false);
            case "videos":
                if (s.length == 2 && s[1].equals("search")) {
                    return list(v -> matches(v, query.get("q")), "1", null, null, false);
                }
                if (s.length == 3 && s[2].equals("report")) {
                    return reportVideo(s[1], body);
                }
                if (s.length == 3) {
                    return videoAction(s[1], s[2]);
                }
                // Without a sort, or with the literal text null, the list is shuffled with rand as
                // its seed.
                return list(v -> true, page, rand, sort == null || sort.equals("null") ? "shuffle" : sort, true);
            case "popular":
                return list(v -> true, page, rand, "popularnew", false);
            case "trending":
                return list(v -> true, page, rand, "loved", false);
            case "user":
                if (s.length == 2 && s[1].equals("login")) {
                    return login(text(body, "username"), text(body, "password"));
                }
                if (s.length == 2 && s[1].equals("register")) {
                    return register(body);
                }
                // The poster is compared as exact text here, unlike find, which ignores case.
                if (s.length == 3 && s[2].equals("post")) {
                    return list(v -> v.get("poster").getAsString().equals(s[1]), page, rand, sort, false);
                }
                // Any other user path is an update or a report on the user whose id is the second
                // segment.
                return updateUser(s[1], body);
            case "video":
                // Every path under video registers an upload, whatever follows.
                return registerUpload(body);
            default:
                throw new HttpError(404, "No such endpoint");
        }
    }

    private JsonObject ask(String token) {
        // A missing token becomes the text null through String.valueOf, which does not match, so
        // it gets 403.
        if (!hex(ASK.getBytes(StandardCharsets.US_ASCII)).equalsIgnoreCase(String.valueOf(token))) {
            throw new HttpError(403, "Unknown client");
        }
        JsonObject answer = new JsonObject();
        // For session 100000 the digits' ASCII bytes give the token 313030303030.
        answer.addProperty("token", hex(String.valueOf(nextSession++).getBytes(StandardCharsets.US_ASCII)));
        return answer;
    }

    /** The video of the day, from the named category when there is one, with its poster, the asking user and the app config. */
    private JsonObject daily(String category, String userId) {
        // An absent or unknown category leaves the pool empty, so the choice falls back to all
        // videos.
        List<JsonObject> pool = videos.stream().filter(v -> inCategory(v, category)).collect(Collectors.toList());
        if (pool.isEmpty()) {
            pool = videos;
        }
        // The pick depends only on the local date; for example, epoch day 19000 with 7 videos
        // gives 19000 % 7 = 2, the third video, all that day.
        JsonObject video = full(pool.get((int) (java.time.LocalDate.now().toEpochDay() % pool.size())));
        // An absent userId becomes the text null, which matches no user unless one has that id.
        JsonObject user = find(users, "id", String.valueOf(userId));
        if (user != null) {
            video.add("user", profile(user));
        }
        video.add("appData", config);
        return video;
    }

    private JsonArray otherApps(String target) {
        JsonArray others = new JsonArray();
        for (JsonElement app : apps) {
            // Only the app whose packageName equals target exactly is left out; an empty target
            // leaves all of them in.
            if (!app.getAsJsonObject().get("packageName").getAsString().equals(target)) {
                others.add(app);
            }
        }
        return others;
    }

    private JsonObject storeRequest(Map<String, Part> body) {
        JsonObject request = new JsonObject();
        // username and name answer 400 when absent or empty; category may be missing and is then
        // stored as empty text.
        request.addProperty("username", required(body, "username"));
        request.addProperty("name", required(body, "name"));
        request.addProperty("category", text(body, "category"));
        requests.add(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Request received");
        return answer;
    }

    /** A page of the videos that pass the filter, in the given order, rotated by rand. */
    private JsonObject list(Predicate<JsonObject> filter, String page, String rand, String sort, boolean withPortrait) {
        List<JsonObject> found = videos.stream().filter(filter).collect(Collectors.toList());
        if (found.isEmpty()) {
            // An empty result is a 404, also for a search, not an empty page.
            throw new HttpError(404, "No videos found.");
        }
        // A rand that is missing or not a number counts as 0.
        int offset = parse(rand, 0);
        if ("shuffle".equals(sort)) {
            // A fixed seed gives the same shuffle for the same rand, so successive pages do not
            // overlap.
            Collections.shuffle(found, new Random(offset));
        } else {
            found.sort(order(sort));
            // Rotates left by rand modulo the size; for 7 videos and rand 9 the one at index 2
            // comes first.
            Collections.rotate(found, -(offset % found.size()));
        }
        int total = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // A page that is missing, not a number or below 1 becomes 1.
        int current = Math.max(1, parse(page, 1));
        JsonArray data = new JsonArray();
        // A page past the end gives empty data, and current is then reported as total.
        for (int i = (current - 1) * PAGE_SIZE; i < Math.min(found.size(), current * PAGE_SIZE); i++) {
            data.add(full(found.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("items", PAGE_SIZE);
        pageInfo.addProperty("current", Math.min(current, total));
        pageInfo.addProperty("total", total);
        answer.add("page", pageInfo);
        // The first page of the videos listing also carries the Portrait category, with all its
        // videos and no paging.
        if (withPortrait && current == 1) {
            JsonObject portrait = find(categories, "name", "Portrait");
            JsonArray portraitVideos = new JsonArray();
            videos.stream().filter(v -> inCategory(v, portrait.get("id").getAsString())).forEach(v -> portraitVideos.add(full(v)));
            answer.addProperty("id", portrait.get("id").getAsInt());
            answer.addProperty("name", portrait.get("name").getAsString());
            answer.add("portrait", portraitVideos);
        }
        return answer;
    }

    private static Comparator<JsonObject> order(String sort) {
        // Dates compare as text, which orders ISO dates such as 2020-01-31 correctly.
        Comparator<JsonObject> byDate = Comparator.comparing(v -> v.get("date").getAsString());
        Comparator<JsonObject> byViews = Comparator.comparingLong(v -> v.get("views").getAsLong());
        if ("newest".equals(sort)) {
            return byDate.reversed();
        } else if ("oldest".equals(sort)) {
            return byDate;
        } else if ("popularnew".equals(sort)) {
            return byViews.reversed();
        } else if ("popularold".equals(sort)) {
            return byViews;
        } else if ("loved".equals(sort)) {
            return Comparator.comparingLong((JsonObject v) -> v.get("likes").getAsLong()).reversed();
        }
        // A null or unknown sort orders by id as text, so 10 comes before 9.
        return Comparator.comparing(v -> v.get("id").getAsString());
    }

    /**
     * Gives the whole category except the given video, with no paging, and an empty array rather
     * than 404 when none are left.
     */
    private JsonArray related(String categoryId, String videoId) {
        JsonArray answer = new JsonArray();
        videos.stream().filter(v -> inCategory(v, categoryId) && !v.get("id").getAsString().equals(videoId)).forEach(v -> answer.add(full(v)));
        return answer;
    }

    private JsonObject videoAction(String id, String action) {
        JsonObject video = existing(videos, id, "No such video");
        if (action.equals("like")) {
            // Counters change on the stored video, so later listings and profile like totals show
            // them.
            video.addProperty("likes", video.get("likes").getAsLong() + 1);
        } else if (action.equals("download")) {
            video.addProperty("downloads", video.get("downloads").getAsLong() + 1);
        } else {
            throw new HttpError(404, "No such action");
        }
        return full(video);
    }

    private JsonObject reportVideo(String id, Map<String, Part> body) {
        JsonObject video = existing(videos, id, "No such video");
        JsonObject report = new JsonObject();
        report.addProperty("video", id);
        // type and reason are both required; the video itself is left unchanged and returned.
        report.addProperty("type", required(body, "type"));
        report.addProperty("reason", required(body, "reason"));
        reports.add(report);
        return full(video);
    }

    private JsonObject login(String username, String password) {
        JsonObject user = find(users, "username", username);
        // The username matches ignoring case and the password exactly; both failures give the same
        // 401.
        if (user == null || !user.get("password").getAsString().equals(password)) {
            throw new HttpError(401, "Wrong email or password.");
        }
        return profile(user);
    }

    /**
     * As a form (Google and Facebook sign-in) it signs in the user of that account, making it the
     * first time; as multipart (email sign-up) it makes a new user, refusing a taken username.
     */
    private JsonObject register(Map<String, Part> body) {
        String username = required(body, "username");
        String type = required(body, "type");
        JsonObject user = find(users, "username", username);
        // The body is a form when no part came from a multipart body; an empty body counts as a
        // form, but required has already failed for it.
        boolean form = body.values().stream().noneMatch(p -> p.multipart);
        // A form sign-in with a known username and the same type returns that user, with no
        // change.
        if (form && user != null && user.get("type").getAsString().equals(type)) {
            return profile(user);
        }
        if (user != null) {
            throw new HttpError(409, "This username is already taken.");
        }
        user = new JsonObject();
        // The new id is one above the highest; with ids 1, 2 and 5 it is 6, and with no users it
        // is 1.
        user.addProperty("id", users.stream().mapToInt(u -> u.get("id").getAsInt()).max().orElse(0) + 1);
        user.addProperty("username", username);
        user.addProperty("type", type);
        user.addProperty("view", 0);
        user.addProperty("bio", "");
        // Set first from the image part's text; for a file part storeImage then replaces it with a
        // media address.
        user.addProperty("profile", text(body, "image"));
        for (String field : new String[]{"name", "password", "yt_link", "insta_link", "sc_link"}) {
            user.addProperty(field, text(body, field));
        }
        storeImage(user, body.get("image"));
        users.add(user);
        return profile(user);
    }

    /** Stores a report on the user when the parts hold one, else updates the profile from the parts it gets. */
    private JsonObject updateUser(String id, Map<String, Part> body) {
        JsonObject user = existing(users, id, "No such user");
        // A report part takes priority: the report is stored and the profile is left as it was.
        if (body.containsKey("report")) {
            JsonObject report = new JsonObject();
            report.addProperty("user", id);
            report.addProperty("type", text(body, "report"));
            reports.add(report);
            return profile(user);
        }
        for (String field : new String[]{"name", "bio", "yt_link", "insta_link", "sc_link"}) {
            // Only fields that are present change, so a present but empty part clears the field.
            if (body.containsKey(field)) {
                user.addProperty(field, text(body, field));
            }
        }
        storeImage(user, body.get("image"));
        return profile(user);
    }

    private JsonObject storeUpload(Map<String, Part> body) {
        Part video = body.get("video");
        // Only a multipart part with a filename counts as a file; anything else gives 400.
        if (video == null || video.filename == null) {
            throw new HttpError(400, "No video file.");
        }
        JsonObject answer = new JsonObject();
        // Named from the media count before this upload is stored; with 30 entries it becomes
        // upload-31.
        String name = "upload-" + (media.size() + 1);
        media.put(name + ".mp4", video.bytes);
        answer.addProperty("url", base + "media/" + name + ".mp4");
        // Without a thumbnail part the upload gets a placeholder one.
        Part thumb = body.get("thumb");
        media.put(name + ".png", thumb != null ? thumb.bytes : png(0xFF607D8B));
        answer.addProperty("thumb", base + "media/" + name + ".png");
        return answer;
    }

    private JsonObject registerUpload(Map<String, Part> body) {
        JsonObject user = existing(users, required(body, "uid"), "No such user");
        JsonObject video = new JsonObject();
        // Ids start at 1000 and go up by one per registered upload.
        video.addProperty("id", String.valueOf(1000 + pendingVideos.size()));
        video.addProperty("title", required(body, "name"));
        // The category is matched by name ignoring case; an unknown name is stored as the raw
        // text.
        JsonObject category = find(categories, "name", text(body, "category"));
        video.addProperty("category", category != null ? category.get("id").getAsString() : text(body, "category"));
        video.addProperty("poster", user.get("id").getAsInt());
        video.addProperty("thumb", text(body, "thumb"));
        video.addProperty("url", required(body, "video"));
        video.addProperty("views", 0);
        video.addProperty("likes", 0);
        video.addProperty("downloads", 0);
        video.addProperty("date", java.time.LocalDate.now().toString());
        pendingVideos.add(video);
        return full(video);
    }

    /** A video as the app reads it: its category and poster in full, its media as addresses. */
    private JsonObject full(JsonObject video) {
        // Works on a deep copy, so removing date and poster leaves the stored video as it was.
        JsonObject answer = video.deepCopy();
        answer.remove("date");
        answer.remove("poster");
        // A category id that matches none leaves the answer with no category field.
        JsonObject category = find(categories, "id", video.get("category").getAsString());
        answer.remove("category");
        if (category != null) {
            answer.add("category", category);
        }
        // post holds the poster's profile, with its post and like counts.
        answer.add("post", profile(find(users, "id", video.get("poster").getAsString())));
        return answer;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject answer = user.deepCopy();
        // The password never leaves the server.
        answer.remove("password");
        String id = user.get("id").getAsString();
        // Counts only listed videos, not pendingVideos.
        List<JsonObject> posts = videos.stream().filter(v -> v.get("poster").getAsString().equals(id)).collect(Collectors.toList());
        answer.addProperty("post", posts.size());
        answer.addProperty("like", posts.stream().mapToLong(v -> v.get("likes").getAsLong()).sum());
        return answer;
    }

    private void storeImage(JsonObject user, Part image) {
        // Only file parts are stored; the media count in the name keeps each stored image under a
        // new key.
        if (image != null && image.filename != null) {
            String name = "user-" + user.get("id").getAsString() + "-" + (media.size() + 1) + ".png";
            media.put(name, image.bytes);
            user.addProperty("profile", base + "media/" + name);
        }
    }

    /** Makes the placeholder image that the item's field names and points the field at it. */
    private JsonObject addImage(JsonObject item, String field) {
        // The field must start with media/; the rest becomes the media key.
        String path = item.get(field).getAsString();
        String name = path.substring("media/".length());
        CRC32 crc = new CRC32();
        crc.update(name.getBytes(StandardCharsets.UTF_8));
        // The colour comes from the CRC32 of the name with the alpha forced to full, so the same
        // name gives the same colour on every run.
        media.put(name, png((int) crc.getValue() | 0xFF000000));
        item.addProperty(field, base + path);
        return item;
    }

    private static boolean inCategory(JsonObject video, String category) {
        return video.get("category").getAsString().equals(category);
    }

    private static boolean matches(JsonObject video, String query) {
        // A missing query matches nothing, so the search answers 404; an empty one matches every
        // title.
        return query != null && video.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, String field, String value) {
        for (JsonElement item : items) {
            JsonElement f = item.getAsJsonObject().get(field);
            // Values compare as text ignoring case, and a null value as the text null; items
            // without the field are skipped and the first match wins.
            if (f != null && f.getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject existing(List<JsonObject> items, String id, String message) {
        JsonObject item = find(items, "id", id);
        if (item == null) {
            throw new HttpError(404, message);
        }
        return item;
    }

    private static String text(Map<String, Part> body, String name) {
        Part part = body.get(name);
        // An absent part reads as empty text, never null.
        return part == null ? "" : new String(part.bytes, StandardCharsets.UTF_8);
    }

    private static String required(Map<String, Part> body, String name) {
        String value = text(body, name);
        if (value.isEmpty()) {
            throw new HttpError(400, "Missing " + name + ".");
        }
        return value;
    }

    private static int parse(String number, int otherwise) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing value also
            // gives otherwise.
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps negative bytes from printing as eight hex digits.
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            // A pair without = gets an empty value, and a key given twice keeps its last value.
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(decode(key), decode(value));
            }
        }
        return form;
    }

    private static String decode(String text) {
        try {
            // URLDecoder also turns + into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a form or multipart body, by name. */
    private static Map<String, Part> parseBody(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        // A missing Content-Type becomes the text null and is read as a form.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Part> parts = new LinkedHashMap<>();
        if (!type.startsWith("multipart/")) {
            parseForm(new String(bytes, StandardCharsets.UTF_8)).forEach((k, v) -> parts.put(k, new Part(v.getBytes(StandardCharsets.UTF_8), null, false)));
            return parts;
        }
        // The delimiter is -- followed by whatever comes after boundary= in the header.
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(bytes, boundary, 0);
        while (at >= 0) {
            // Skips the delimiter and the CRLF after it to reach the part's headers.
            int headerStart = at + boundary.length + 2;
            int headerEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(bytes, boundary, headerStart);
            // The closing --boundary-- has no later delimiter, which ends the loop.
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(bytes, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            // Content runs from after the blank line up to the CRLF that comes before the next
            // delimiter.
            byte[] content = java.util.Arrays.copyOfRange(bytes, headerEnd + 4, next - 2);
            // A name given twice keeps its last part.
            parts.put(name, new Part(content, attribute(headers, "filename"), true));
            at = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        // The ; or space before the name stops name from matching the tail of filename.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Announces the exact length; closing the stream then ends the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A placeholder video file: a few kilobytes of bytes derived from its id, not a real clip. */
    private static byte[] placeholderVideo(String id) {
        byte[] bytes = new byte[16 * 1024];
        // Seeded with the id's hash, so an id gives the same 16384 bytes on every run.
        new Random(id.hashCode()).nextBytes(bytes);
        return bytes;
    }

    /** A 16x16 PNG of one solid colour. */
    public static byte[] png(int argb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            // Each scanline starts with filter byte 0, then 3 bytes per pixel: 16 × 49 = 784 raw
            // bytes, and the alpha byte is never written.
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(argb >> 16);
                raw.write(argb >> 8);
                raw.write(argb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        // A single deflate call is enough, since 784 bytes of one repeated colour compress well
        // inside the 4096-byte buffer.
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        // Width 16 and height 16, bit depth 8, colour type 2 (RGB), then default compression and
        // filter and no interlace.
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        // The PNG CRC covers the type and the data but not the length.
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long value) {
        // Writes the low 32 bits big-endian, which is how PNG stores lengths and CRCs.
        out.write((int) (value >> 24));
        out.write((int) (value >> 16));
        out.write((int) (value >> 8));
        out.write((int) value);
    }

    /**
     * filename is null for form fields and for multipart parts that have none; multipart drives
     * register's choice between form and multipart.
     */
    static class Part {
        final byte[] bytes;
        final String filename;
        final boolean multipart;

        Part(byte[] bytes, String filename, boolean multipart) {
            this.bytes = bytes;
            this.filename = filename;
            this.multipart = multipart;
        }
    }

    /**
     * Caught in handle and answered with its status and a JSON message.
     */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
