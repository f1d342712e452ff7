// A stand-in for the Tidal web API written for this project: a small in-memory catalogue served over HTTP (JDK only).
package com.lordetro.captune.stubs.tidal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the endpoints the app calls under /v1 (login, logout, password recovery, subscription,
 * moods, genres, featured, rising, albums, artists, playlists, favourites, search, stream URLs)
 * and the audio under /media/{trackId}.wav. Point the app at it with the system property
 * captune.tidal.base=http://127.0.0.1:PORT, which BaseAsyncTask puts in place of the API host.
 * <p>
 * Users: demo@example.com / demo1234 (id 1001, US, LOSSLESS) and high@example.com / high1234
 * (id 1002, GB, HIGH). Every /v1 call needs token=YOUR_TIDAL_TOKEN. Favourites, user playlists
 * and sessions live in memory until the server stops.
 * <p>
 * Run: java TidalStandInServer.java [port] (default 8089). In tests: new TidalStandInServer(),
 * start(0) returns the port, stop() ends it.
 */
public class TidalStandInServer {

    /**
     * Only this one fixed value passes the check at the start of route, so a real Tidal
     * application token is refused here with 401 and sub-status 5001.
     */
    public static final String TOKEN = "YOUR_TIDAL_TOKEN";
    public static final int DEFAULT_PORT = 8089;
    private static final int DEFAULT_LIMIT = 10;
    /**
     * Every track is served at this one fixed rate as 16-bit mono, whatever soundQuality streamUrl
     * reports. LOW, HIGH and LOSSLESS therefore give the same bytes here, unlike Tidal, where the
     * quality level changes the audio delivered.
     */
    private static final int WAV_RATE = 22050;
    private static final List<String> QUALITIES = Arrays.asList("LOW", "HIGH", "LOSSLESS");

    private HttpServer mServer;
    private ExecutorService mExecutor;

    // ---------------------------------------------------------------- catalogue

    private static final class Artist {
        final long id; final String name; final String picture;
        Artist(long id, String name, String picture) { this.id = id; this.name = name; this.picture = picture; }
    }

    private static final class Album {
        final long id; final String title; final long artistId; final String type; final String cover;
        final List<Long> trackIds = new ArrayList<>();
        Album(long id, String title, long artistId, String type, String cover) {
            this.id = id; this.title = title; this.artistId = artistId; this.type = type; this.cover = cover;
        }
    }

    private static final class Track {
        final long id; final String title; final int duration; final long albumId; final long artistId;
        final int trackNumber; final boolean streamReady;
        Track(long id, String title, int duration, long albumId, long artistId, int trackNumber, boolean streamReady) {
            this.id = id; this.title = title; this.duration = duration; this.albumId = albumId;
            this.artistId = artistId; this.trackNumber = trackNumber; this.streamReady = streamReady;
        }
    }

    private static final class Playlist {
        final String uuid; String title; final String image; final long creatorId; final long created;
        final List<Long> trackIds = new ArrayList<>();
        int version = 1; long lastUpdated;
        Playlist(String uuid, String title, String image, long creatorId, long created) {
            this.uuid = uuid; this.title = title; this.image = image; this.creatorId = creatorId;
            this.created = created; this.lastUpdated = created;
        }
        String eTag() { return "\"" + version + "\""; }
    }

    private static final class User {
        final long id; final String username; final String password; final String countryCode;
        final String quality;
        /** Favourites: type (tracks, albums, playlists, artists) to id to time added. */
        final Map<String, LinkedHashMap<String, Long>> favorites = new HashMap<>();
        User(long id, String username, String password, String countryCode, String quality) {
            this.id = id; this.username = username; this.password = password;
            this.countryCode = countryCode; this.quality = quality;
            for (String type : new String[] {"tracks", "albums", "playlists", "artists"}) {
                favorites.put(type, new LinkedHashMap<String, Long>());
            }
        }
    }

    /** A named group (genre, mood, featured category) with its playlists, albums and tracks. */
    private static final class Category {
        final String name; final String path; final String image;
        final List<String> playlists; final List<Long> albums; final List<Long> tracks;
        final boolean hasPlaylists; final boolean hasAlbums; final boolean hasTracks;
        Category(String name, String path, String image, List<String> playlists, List<Long> albums, List<Long> tracks) {
            this.name = name; this.path = path; this.image = image;
            this.playlists = playlists; this.albums = albums; this.tracks = tracks;
            hasPlaylists = !playlists.isEmpty(); hasAlbums = !albums.isEmpty(); hasTracks = !tracks.isEmpty();
        }
    }

    private final Map<Long, Artist> mArtists = new LinkedHashMap<>();
    private final Map<Long, Album> mAlbums = new LinkedHashMap<>();
    private final Map<Long, Track> mTracks = new LinkedHashMap<>();
    private final Map<String, Playlist> mPlaylists = new LinkedHashMap<>();
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<String, User> mSessions = new HashMap<>();
    private final Map<String, Category> mGenres = new LinkedHashMap<>();
    private final Map<String, Category> mMoods = new LinkedHashMap<>();
    private final Map<String, Category> mFeatured = new LinkedHashMap<>();
    private Category mRising;

    public TidalStandInServer() {
        buildCatalogue();
    }

    private static String image(int n) {
        return String.format(Locale.US, "%08x-0000-4000-8000-%012d", 0x5a000000 + n, n);
    }

    private void artist(long id, String name) {
        mArtists.put(id, new Artist(id, name, image((int) id)));
    }

    private Album album(long id, String title, long artistId, String type) {
        Album album = new Album(id, title, artistId, type, image((int) id));
        mAlbums.put(id, album);
        return album;
    }

    private void track(long id, String title, int duration, Album album, long artistId, boolean streamReady) {
        album.trackIds.add(id);
        mTracks.put(id, new Track(id, title, duration, album.id, artistId, album.trackIds.size(), streamReady));
    }

    private Playlist playlist(String uuid, String title, long creatorId, Long... trackIds) {
        long now = System.currentTimeMillis();
        Playlist playlist = new Playlist(uuid, title, image(mPlaylists.size() + 100), creatorId, now);
        playlist.trackIds.addAll(Arrays.asList(trackIds));
        mPlaylists.put(uuid, playlist);
        return playlist;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }

    /**
     * The catalogue is fixed and built once by the constructor: four artists, six albums, fifteen
     * tracks and five playlists. Only ids made here resolve, and every other id gives 404 with
     * sub-status 2001, unlike Tidal's catalogue, which goes far beyond these items.
     */
    private void buildCatalogue() {
        artist(2001, "Nora Vale");
        artist(2002, "The Lanterns");
        artist(2003, "Milo Quartet");
        artist(2004, "Various Artists");

        Album blueHours = album(3001, "Blue Hours", 2001, "ALBUM");
        track(4001, "Morning Light", 201, blueHours, 2001, true);
        track(4002, "Paper Boats", 187, blueHours, 2001, true);
        track(4003, "Blue Hours", 243, blueHours, 2001, true);
        track(4004, "Slow Rivers", 226, blueHours, 2001, true);
        Album paperEp = album(3002, "Paper Lights EP", 2001, "EP");
        track(4005, "Paper Lights", 198, paperEp, 2001, true);
        track(4006, "Glass Garden", 175, paperEp, 2001, true);
        Album nightDrive = album(3003, "Night Drive", 2002, "SINGLE");
        track(4007, "Night Drive", 214, nightDrive, 2002, true);
        Album harbour = album(3004, "Harbour Lights", 2002, "ALBUM");
        track(4008, "Harbour Lights", 232, harbour, 2002, true);
        track(4009, "Dance Until Dawn", 205, harbour, 2002, true);
        track(4010, "Static Hearts", 219, harbour, 2002, true);
        Album lateSet = album(3005, "Late Set", 2003, "ALBUM");
        track(4011, "Blue In Green Room", 312, lateSet, 2003, true);
        // Listed but not streamable: the app must skip it.
        track(4012, "Unreleased Take", 288, lateSet, 2003, false);
        track(4013, "Midnight Walk", 276, lateSet, 2003, true);
        Album summer = album(3006, "Summer Sampler", 2004, "COMPILATION");
        track(4014, "Sunlit Road", 190, summer, 2001, true);
        track(4015, "Beach Party", 202, summer, 2002, true);

        playlist("5b0e5b2a-0001-4000-8000-000000000001", "Morning Calm", 0, 4001L, 4004L, 4011L, 4013L);
        playlist("5b0e5b2a-0002-4000-8000-000000000002", "Pop Party", 0, 4009L, 4007L, 4015L, 4002L, 4010L);
        playlist("5b0e5b2a-0003-4000-8000-000000000003", "Jazz Evening", 0, 4011L, 4012L, 4013L);
        playlist("5b0e5b2a-0004-4000-8000-000000000004", "Weekend Mix", 0, 4003L, 4008L, 4014L, 4005L);

        String calm = "5b0e5b2a-0001-4000-8000-000000000001";
        String party = "5b0e5b2a-0002-4000-8000-000000000002";
        String jazz = "5b0e5b2a-0003-4000-8000-000000000003";
        String weekend = "5b0e5b2a-0004-4000-8000-000000000004";

        mGenres.put("pop", new Category("Pop", "pop", image(901), list(party, weekend),
                list(3001L, 3002L, 3003L, 3004L), list(4001L, 4002L, 4005L, 4007L, 4008L, 4009L, 4014L)));
        mGenres.put("jazz", new Category("Jazz", "jazz", image(902), list(jazz),
                list(3005L), list(4011L, 4012L, 4013L)));
        // Mood paths must be keys the app maps to its row images.
        mMoods.put("relax", new Category("Relax", "relax", image(911), list(calm, jazz),
                Collections.<Long>emptyList(), Collections.<Long>emptyList()));
        mMoods.put("party", new Category("Party", "party", image(912), list(party, weekend),
                Collections.<Long>emptyList(), Collections.<Long>emptyList()));
        // The app reads the featured list by position: new, recommended, top, local, exclusive.
        mFeatured.put("new", new Category("New", "new", image(921), list(calm, party),
                list(3004L, 3003L), list(4008L, 4007L, 4009L)));
        mFeatured.put("recommended", new Category("Recommended", "recommended", image(922), list(jazz, weekend),
                list(3005L, 3001L), list(4011L, 4003L)));
        mFeatured.put("top", new Category("Top", "top", image(923), Collections.<String>emptyList(),
                list(3001L, 3004L, 3006L), list(4009L, 4001L, 4015L)));
        mFeatured.put("local", new Category("Local", "local", image(924), list(weekend),
                list(3002L), list(4005L, 4006L)));
        mFeatured.put("exclusive", new Category("Exclusive", "exclusive", image(925), list(party),
                Collections.<Long>emptyList(), Collections.<Long>emptyList()));
        mRising = new Category("Rising", "rising", image(930), Collections.<String>emptyList(),
                list(3003L, 3002L, 3006L), list(4007L, 4005L, 4014L, 4006L));

        // These two are the only accounts, with passwords kept as plain fields. Nothing in this
        // server creates another account, so any other username gets 401 with sub-status 3002 at
        // login.
        User demo = new User(1001, "demo@example.com", "demo1234", "US", "LOSSLESS");
        User high = new User(1002, "high@example.com", "high1234", "GB", "HIGH");
        mUsers.put(demo.id, demo);
        mUsers.put(high.id, high);
        long now = System.currentTimeMillis();
        demo.favorites.get("albums").put("3005", now - 60000);
        demo.favorites.get("artists").put("2003", now - 60000);
        playlist("5b0e5b2a-1001-4000-8000-000000000101", "Demo Road Trip", 1001, 4001L, 4008L);
    }

    // ---------------------------------------------------------------- server

    /**
     * Starts serving on 127.0.0.1:port (0 picks a free port) and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    /** Base to put in the captune.tidal.base property, e.g. "http://127.0.0.1:8089". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        TidalStandInServer server = new TidalStandInServer();
        server.start(port);
        System.out.println("Tidal stand-in listening on " + server.getBaseUrl()
                + " (run the app with -Dcaptune.tidal.base=" + server.getBaseUrl() + ")");
        System.out.println("Users: demo@example.com / demo1234 (LOSSLESS), high@example.com / high1234 (HIGH)");
    }

    /** An API error: the HTTP status and the body {status, subStatus, userMessage}. */
    private static final class ApiError extends Exception {
        final int status; final int subStatus;
        ApiError(int status, int subStatus, String message) {
            super(message); this.status = status; this.subStatus = subStatus;
        }
    }

    /** A reply: status, JSON body (null for none) and headers. */
    private static final class Reply {
        final int status; final String body; final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String body) { this.status = status; this.body = body; }
        Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    private static final class Request {
        String method; List<String> path; Map<String, String> params = new HashMap<>();
        String ifNoneMatch; String host;
        String param(String name) { return params.get(name); }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getPath();
            if (rawPath.startsWith("/media/")) {
                serveMedia(exchange, rawPath.substring("/media/".length()));
                return;
            }
            Reply reply;
            if (!rawPath.startsWith("/v1/") && !rawPath.equals("/v1")) {
                reply = error(new ApiError(404, 2001, "Unknown path " + rawPath));
            } else {
                Request request = parse(exchange, rawPath.substring(3));
                try {
                    synchronized (this) {
                        reply = route(request);
                    }
                } catch (ApiError e) {
                    reply = error(e);
                }
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            send(exchange, error(new ApiError(500, 999, String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private static Request parse(HttpExchange exchange, String path) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase(Locale.US);
        request.path = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) request.path.add(segment);
        }
        // Query first, then form body; the first value of a name wins.
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        request.ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        request.host = exchange.getRequestHeaders().getFirst("Host");
        if (request.host == null) {
            request.host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
            return;
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Reply error(ApiError e) {
        return new Reply(e.status, json(map("status", e.status, "subStatus", e.subStatus, "userMessage", e.getMessage())));
    }

    private static Reply ok(Object body) {
        return new Reply(200, json(body));
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Request r) throws ApiError {
        if (!TOKEN.equals(r.param("token"))) {
            throw new ApiError(401, 5001, "Invalid or missing token");
        }
        List<String> p = r.path;
        String first = p.isEmpty() ? "" : p.get(0);
        boolean get = r.method.equals("GET");
        boolean post = r.method.equals("POST");
        boolean delete = r.method.equals("DELETE");

        if (post && p.size() == 2 && first.equals("login") && p.get(1).equals("username")) return login(r);
        if (post && p.size() == 1 && first.equals("logout")) return logout(r);
        if (post && p.size() == 3 && first.equals("users") && p.get(2).equals("recoverpassword")) return recover(p.get(1));

        if (first.equals("users") && p.size() >= 3) {
            User user = session(r, p.get(1));
            String what = p.get(2);
            if (get && p.size() == 3 && what.equals("subscription")) return subscription(user);
            if (p.size() == 3 && what.equals("playlists")) {
                if (get) return ok(page(userPlaylists(user), r));
                if (post) return createPlaylist(user, r);
            }
            if (what.equals("favorites") && p.size() >= 4 && user.favorites.containsKey(p.get(3))) {
                String type = p.get(3);
                if (get && p.size() == 4) return ok(page(favorites(user, type), r));
                if (post && p.size() == 4) return addFavorite(user, type, r);
                if (delete && p.size() == 5) {
                    user.favorites.get(type).remove(p.get(4));
                    return new Reply(200, null);
                }
            }
        }

        if (get && p.size() == 1 && first.equals("genres")) return ok(categories(mGenres));
        if (get && p.size() == 1 && first.equals("moods")) return ok(categories(mMoods));
        if (get && p.size() == 1 && first.equals("featured")) return ok(featured());
        if (get && p.size() == 3 && (first.equals("genres") || first.equals("moods") || first.equals("featured"))) {
            Map<String, Category> group = first.equals("genres") ? mGenres : first.equals("moods") ? mMoods : mFeatured;
            return ok(page(categoryItems(find(group, p.get(1)), p.get(2)), r));
        }
        if (get && p.size() == 3 && first.equals("rising") && p.get(1).equals("new")) {
            return ok(page(categoryItems(mRising, p.get(2)), r));
        }
        if (get && p.size() == 3 && first.equals("albums") && p.get(2).equals("tracks")) {
            return ok(page(tracksJson(findAlbum(p.get(1)).trackIds), r));
        }
        if (get && p.size() == 3 && first.equals("artists")) {
            Artist artist = findArtist(p.get(1));
            if (p.get(2).equals("toptracks")) return ok(page(artistTracks(artist), r));
            if (p.get(2).equals("albums")) return ok(page(artistAlbums(artist, r.param("filter")), r));
        }
        if (get && p.size() == 3 && first.equals("tracks") && p.get(2).equals("streamurl")) return streamUrl(r, p.get(1));
        if (get && p.size() == 1 && first.equals("search")) return search(r);

        if (first.equals("playlists") && p.size() >= 2) {
            Playlist playlist = findPlaylist(p.get(1));
            if (p.size() == 2 && get) return ok(playlistJson(playlist)).header("ETag", playlist.eTag());
            if (p.size() == 2 && delete) return deletePlaylist(r, playlist);
            if (p.size() == 3 && p.get(2).equals("tracks") && get) return ok(page(tracksJson(playlist.trackIds), r));
            if (p.size() == 3 && p.get(2).equals("tracks") && post) return addPlaylistTracks(r, playlist);
            if (p.size() == 4 && p.get(2).equals("tracks") && delete) return removePlaylistTracks(r, playlist, p.get(3));
        }
        throw new ApiError(404, 2001, "No such resource: " + r.method + " /v1/" + String.join("/", p));
    }

    // ---------------------------------------------------------------- users and sessions

    private User userByName(String username) {
        for (User user : mUsers.values()) {
            if (user.username.equalsIgnoreCase(username)) return user;
        }
        return null;
    }

    private Reply login(Request r) throws ApiError {
        User user = userByName(r.param("username") == null ? "" : r.param("username"));
        if (user == null) throw new ApiError(401, 3002, "User does not exist");
        if (!user.password.equals(r.param("password"))) throw new ApiError(401, 3001, "Username or password is wrong");
        String sessionId = UUID.randomUUID().toString();
        mSessions.put(sessionId, user);
        // The countryCode handed back here is never read again by the stub. Both users see the
        // whole catalogue, unlike Tidal, where what is available depends on the country.
        return ok(map("userId", user.id, "sessionId", sessionId, "countryCode", user.countryCode));
    }

    private Reply logout(Request r) throws ApiError {
        if (mSessions.remove(r.param("sessionId")) == null) throw new ApiError(401, 6001, "Session is not valid");
        return new Reply(204, null);
    }

    private Reply recover(String username) throws ApiError {
        if (userByName(username) == null) throw new ApiError(404, 3002, "User does not exist");
        return ok(map("communicationChannel", "EMAIL"));
    }

    /** The session's user; with a uid, the session must belong to that user. */
    private User session(Request r, String uid) throws ApiError {
        User user = mSessions.get(r.param("sessionId"));
        if (user == null) throw new ApiError(401, 6001, "Session is not valid");
        if (uid != null && !uid.equals(String.valueOf(user.id))) {
            throw new ApiError(403, 6002, "User does not have a valid session for this resource");
        }
        return user;
    }

    private Reply subscription(User user) {
        return ok(map("type", user.quality.equals("LOSSLESS") ? "HIFI" : "PREMIUM", "status", "ACTIVE",
                "highestSoundQuality", user.quality));
    }

    // ---------------------------------------------------------------- favourites

    private static final Map<String, String> FAVORITE_KEYS = Map.of(
            "tracks", "trackId", "albums", "albumId", "playlists", "uuid", "artists", "artistId");

    private Reply addFavorite(User user, String type, Request r) throws ApiError {
        String id = r.param(FAVORITE_KEYS.get(type));
        if (id == null) throw new ApiError(400, 1002, "Missing parameter " + FAVORITE_KEYS.get(type));
        for (String one : id.split(",")) {
            itemJson(type, one.trim()); // throws 404 for an unknown id
        }
        for (String one : id.split(",")) {
            user.favorites.get(type).put(one.trim(), System.currentTimeMillis());
        }
        return new Reply(200, null);
    }

    /** Newest first, each wrapped as {created, item}. */
    private List<Object> favorites(User user, String type) throws ApiError {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(user.favorites.get(type).entrySet());
        Collections.reverse(entries);
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            items.add(map("created", Instant.ofEpochMilli(entry.getValue()).toString(),
                    "item", itemJson(type, entry.getKey())));
        }
        return items;
    }

    private Object itemJson(String type, String id) throws ApiError {
        switch (type) {
            case "tracks": return trackJson(findTrack(id));
            case "albums": return albumJson(findAlbum(id));
            case "playlists": return playlistJson(findPlaylist(id));
            default: return artistJson(findArtist(id));
        }
    }

    // ---------------------------------------------------------------- playlists

    private List<Object> userPlaylists(User user) {
        List<Object> items = new ArrayList<>();
        for (Playlist playlist : mPlaylists.values()) {
            if (playlist.creatorId == user.id) items.add(playlistJson(playlist));
        }
        return items;
    }

    private Reply createPlaylist(User user, Request r) throws ApiError {
        String title = r.param("title");
        if (title == null || title.trim().isEmpty()) throw new ApiError(400, 1002, "Missing parameter title");
        Playlist playlist = playlist(UUID.randomUUID().toString(), title, user.id);
        return new Reply(201, json(playlistJson(playlist))).header("ETag", playlist.eTag());
    }

    private void checkWrite(Request r, Playlist playlist, boolean withETag) throws ApiError {
        User user = session(r, null);
        if (playlist.creatorId != user.id) throw new ApiError(403, 7001, "User is not the owner of the playlist");
        if (withETag && (r.ifNoneMatch == null || !unquote(r.ifNoneMatch).equals(unquote(playlist.eTag())))) {
            throw new ApiError(412, 7002, "The playlist was changed; read it again for its current ETag");
        }
    }

    private static String unquote(String eTag) {
        String value = eTag.trim();
        if (value.startsWith("W/")) value = value.substring(2);
        return value.replace("\"", "");
    }

    private Reply addPlaylistTracks(Request r, Playlist playlist) throws ApiError {
        checkWrite(r, playlist, true);
        String ids = r.param("trackIds");
        if (ids == null || ids.isEmpty()) throw new ApiError(400, 1002, "Missing parameter trackIds");
        List<Long> add = new ArrayList<>();
        for (String id : ids.split(",")) {
            add.add(findTrack(id.trim()).id);
        }
        playlist.trackIds.addAll(add);
        return changed(playlist);
    }

    /** Removes the rows at the given comma-separated indexes. */
    private Reply removePlaylistTracks(Request r, Playlist playlist, String indexes) throws ApiError {
        checkWrite(r, playlist, true);
        List<Integer> rows = new ArrayList<>();
        for (String index : indexes.split(",")) {
            int row;
            try {
                row = Integer.parseInt(index.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, 1002, "Bad index " + index);
            }
            if (row < 0 || row >= playlist.trackIds.size()) throw new ApiError(400, 1002, "No row " + row);
            rows.add(row);
        }
        rows.sort(Collections.reverseOrder());
        int last = -1;
        for (int row : rows) {
            if (row != last) playlist.trackIds.remove(row);
            last = row;
        }
        return changed(playlist);
    }

    private Reply changed(Playlist playlist) {
        playlist.version++;
        playlist.lastUpdated = System.currentTimeMillis();
        return new Reply(200, null).header("ETag", playlist.eTag());
    }

    private Reply deletePlaylist(Request r, Playlist playlist) throws ApiError {
        checkWrite(r, playlist, false);
        mPlaylists.remove(playlist.uuid);
        for (User user : mUsers.values()) {
            user.favorites.get("playlists").remove(playlist.uuid);
        }
        return new Reply(204, null);
    }

    // ---------------------------------------------------------------- catalogue reads

    private Category find(Map<String, Category> group, String path) throws ApiError {
        Category category = group.get(path);
        if (category == null) throw new ApiError(404, 2001, "No such category " + path);
        return category;
    }

    private Album findAlbum(String id) throws ApiError {
        Album album = mAlbums.get(parseId(id));
        if (album == null) throw new ApiError(404, 2001, "Album not found");
        return album;
    }

    private Artist findArtist(String id) throws ApiError {
        Artist artist = mArtists.get(parseId(id));
        if (artist == null) throw new ApiError(404, 2001, "Artist not found");
        return artist;
    }

    private Track findTrack(String id) throws ApiError {
        Track track = mTracks.get(parseId(id));
        if (track == null) throw new ApiError(404, 2001, "Track not found");
        return track;
    }

    private Playlist findPlaylist(String uuid) throws ApiError {
        Playlist playlist = mPlaylists.get(uuid);
        if (playlist == null) throw new ApiError(404, 2001, "Playlist not found");
        return playlist;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private List<Object> categories(Map<String, Category> group) {
        List<Object> items = new ArrayList<>();
        for (Category category : group.values()) {
            items.add(map("name", category.name, "path", category.path, "image", category.image,
                    "hasPlaylists", category.hasPlaylists, "hasAlbums", category.hasAlbums,
                    "hasTracks", category.hasTracks));
        }
        return items;
    }

    private List<Object> featured() {
        return categories(mFeatured);
    }

    private List<Object> categoryItems(Category category, String kind) throws ApiError {
        List<Object> items = new ArrayList<>();
        switch (kind) {
            case "playlists":
                for (String uuid : category.playlists) items.add(playlistJson(mPlaylists.get(uuid)));
                return items;
            case "albums":
                for (long id : category.albums) items.add(albumJson(mAlbums.get(id)));
                return items;
            case "tracks":
                return tracksJson(category.tracks);
            default:
                throw new ApiError(404, 2001, "No such list " + kind);
        }
    }

    private List<Object> tracksJson(List<Long> ids) {
        List<Object> items = new ArrayList<>();
        for (long id : ids) items.add(trackJson(mTracks.get(id)));
        return items;
    }

    private List<Object> artistTracks(Artist artist) {
        List<Object> items = new ArrayList<>();
        for (Track track : mTracks.values()) {
            if (track.artistId == artist.id) items.add(trackJson(track));
        }
        return items;
    }

    /** No filter: the artist's albums; EPSANDSINGLES: EPs and singles; COMPILATIONS: compilations it appears on. */
    private List<Object> artistAlbums(Artist artist, String filter) {
        List<Object> items = new ArrayList<>();
        for (Album album : mAlbums.values()) {
            boolean match;
            if ("EPSANDSINGLES".equals(filter)) {
                match = album.artistId == artist.id && (album.type.equals("EP") || album.type.equals("SINGLE"));
            } else if ("COMPILATIONS".equals(filter)) {
                match = false;
                if (album.type.equals("COMPILATION")) {
                    for (long id : album.trackIds) match |= mTracks.get(id).artistId == artist.id;
                }
            } else {
                match = album.artistId == artist.id && album.type.equals("ALBUM");
            }
            if (match) items.add(albumJson(album));
        }
        return items;
    }

    private Map<String, Object> page(List<Object> all, Request r) {
        int limit = intParam(r, "limit", DEFAULT_LIMIT);
        int offset = intParam(r, "offset", 0);
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(from + Math.max(limit, 0), all.size());
        return map("limit", limit, "offset", offset, "totalNumberOfItems", all.size(),
                "items", new ArrayList<>(all.subList(from, to)));
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- search

    private Reply search(Request r) throws ApiError {
        session(r, null);
        String query = r.param("query") == null ? "" : r.param("query").toLowerCase(Locale.ROOT);
        String types = r.param("types") == null ? "ARTISTS,ALBUMS,PLAYLISTS,TRACKS" : r.param("types");
        Map<String, Object> result = new LinkedHashMap<>();
        for (String type : types.toUpperCase(Locale.ROOT).split(",")) {
            List<Object> hits = new ArrayList<>();
            switch (type.trim()) {
                case "ARTISTS":
                    for (Artist artist : mArtists.values()) {
                        if (matches(query, artist.name)) hits.add(artistJson(artist));
                    }
                    result.put("artists", page(hits, r));
                    break;
                case "ALBUMS":
                    for (Album album : mAlbums.values()) {
                        if (matches(query, album.title, mArtists.get(album.artistId).name)) hits.add(albumJson(album));
                    }
                    result.put("albums", page(hits, r));
                    break;
                case "PLAYLISTS":
                    for (Playlist playlist : mPlaylists.values()) {
                        if (playlist.creatorId == 0 && matches(query, playlist.title)) hits.add(playlistJson(playlist));
                    }
                    result.put("playlists", page(hits, r));
                    break;
                case "TRACKS":
                    for (Track track : mTracks.values()) {
                        if (matches(query, track.title, mArtists.get(track.artistId).name,
                                mAlbums.get(track.albumId).title)) {
                            hits.add(trackJson(track));
                        }
                    }
                    result.put("tracks", page(hits, r));
                    break;
                default:
                    throw new ApiError(400, 1002, "Unknown search type " + type);
            }
        }
        return ok(result);
    }

    private static boolean matches(String query, String... fields) {
        for (String field : fields) {
            if (field.toLowerCase(Locale.ROOT).contains(query)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- streaming

    private Reply streamUrl(Request r, String trackId) throws ApiError {
        User user = session(r, null);
        Track track = findTrack(trackId);
        if (!track.streamReady) throw new ApiError(401, 4005, "Asset is not ready for playback");
        // NORMAL and LOW are the same lowest level; the reply is clamped to the subscription.
        String asked = r.param("soundQuality") == null ? user.quality : r.param("soundQuality").toUpperCase(Locale.ROOT);
        if (asked.equals("NORMAL")) asked = "LOW";
        int level = QUALITIES.indexOf(asked);
        if (level < 0) throw new ApiError(400, 1002, "Unknown soundQuality " + asked);
        String quality = QUALITIES.get(Math.min(level, QUALITIES.indexOf(user.quality)));
        // The stream URL always points back at this server's /media path, built from the request's
        // Host header, and the codec is always WAV. This holds whichever quality the clamp above
        // settled on, unlike Tidal, whose stream replies differ by quality and format.
        return ok(map("url", "http://" + r.host + "/media/" + track.id + ".wav", "trackId", track.id,
                "soundQuality", quality, "codec", "WAV"));
    }

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        Track track = null;
        if (name.endsWith(".wav")) {
            synchronized (this) {
                track = mTracks.get(parseId(name.substring(0, name.length() - 4)));
            }
        }
        if (track == null || !track.streamReady) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = 44 + 2L * WAV_RATE * track.duration;
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = new BufferedOutputStream(exchange.getResponseBody())) {
            wav(out, track.id, track.duration);
        }
    }

    /**
     * A valid 16-bit mono PCM WAV as long as the track: a soft tone whose pitch depends on the
     * track, written as it goes (a player that has read enough closes the stream).
     */
    static void wav(OutputStream out, long trackId, int seconds) throws IOException {
        // A generated sine tone takes the place of the recording Tidal would stream. Its pitch is
        // 220 + 20 × (trackId mod 20) Hz; for example, track 4001 gives 4001 mod 20 = 1, so 240
        // Hz. A 201-second track gives 22050 × 201 = 4,432,050 samples, that is 8,864,100 data
        // bytes after the 44-byte header. That total, 8,864,144 bytes, matches the length
        // serveMedia announces.
        int samples = WAV_RATE * seconds;
        double frequency = 220 + 20 * (trackId % 20);
        ByteBuffer buffer = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(WAV_RATE).putInt(WAV_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        out.write(buffer.array());
        for (int i = 0; i < samples; i++) {
            short sample = (short) (Math.sin(2 * Math.PI * frequency * i / WAV_RATE) * 6000);
            out.write(sample & 0xff);
            out.write(sample >> 8 & 0xff);
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> artistJson(Artist artist) {
        return map("id", artist.id, "name", artist.name, "picture", artist.picture);
    }

    private Map<String, Object> artistRef(long id) {
        return map("id", id, "name", mArtists.get(id).name, "type", "MAIN");
    }

    private Map<String, Object> albumJson(Album album) {
        int duration = 0;
        for (long id : album.trackIds) duration += mTracks.get(id).duration;
        return map("id", album.id, "title", album.title, "numberOfTracks", album.trackIds.size(),
                "duration", duration, "cover", album.cover, "type", album.type,
                "artist", artistRef(album.artistId), "artists", list(artistRef(album.artistId)));
    }

    private Map<String, Object> trackJson(Track track) {
        Album album = mAlbums.get(track.albumId);
        return map("id", track.id, "title", track.title, "duration", track.duration,
                "trackNumber", track.trackNumber, "copyright", "(C) 2024 Stand-in Records",
                "allowStreaming", true, "streamReady", track.streamReady,
                "artist", artistRef(track.artistId), "artists", list(artistRef(track.artistId)),
                "album", map("id", album.id, "title", album.title, "cover", album.cover));
    }

    private Map<String, Object> playlistJson(Playlist playlist) {
        int duration = 0;
        for (long id : playlist.trackIds) duration += mTracks.get(id).duration;
        Map<String, Object> creator = playlist.creatorId == 0 ? map("id", 0)
                : map("id", playlist.creatorId, "name", mUsers.get(playlist.creatorId).username);
        return map("uuid", playlist.uuid, "title", playlist.title, "numberOfTracks", playlist.trackIds.size(),
                "duration", duration, "image", playlist.image, "creator", creator,
                "type", playlist.creatorId == 0 ? "EDITORIAL" : "USER",
                "created", Instant.ofEpochMilli(playlist.created).toString(),
                "lastUpdated", Instant.ofEpochMilli(playlist.lastUpdated).toString());
    }

    // ---------------------------------------------------------------- JSON writing

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) out.append(',');
                first = false;
                writeJson(out, item);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                        else out.append(c);
                }
            }
            out.append('"');
        }
    }
}
