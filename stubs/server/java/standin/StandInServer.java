/*
 * Stand-in for the internet services the app talks to: the chart backend (/hot100?<query>), the
 * news search page (/news/search?q=), the store's app pages (/store/apps/details?id=), the wiki and
 * news links its rows hand out, and the images (/img/<name>.png, small solid PNGs made on the fly).
 * Every answer is computed from the data files in stubs/server/data.
 *
 * Run alone from the project folder:  java stubs/server/java/standin/StandInServer.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Answers the app's requests from a local port with pages shaped like those of the chart backend,
 * news search and app store, but every answer is built from the rows of the local data files
 * rather than from live data, so counts, rankings and news only ever reflect what those files
 * hold.
 */
public class StandInServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final HttpServer mServer;
    private final String mBase;
    private final List<String[]> mSongs, mArtists, mTeasers, mNews, mStore;

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StandInServer start(int port, Path dataDir) throws IOException {
        return new StandInServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get("stubs/server/data"));
        System.out.println("Stand-in server at " + server.base());
    }

    private StandInServer(int port, Path dataDir) throws IOException {
        mSongs = read(dataDir.resolve("songs.tsv"));
        mArtists = read(dataDir.resolve("artists.tsv"));
        mTeasers = read(dataDir.resolve("teasers.tsv"));
        mNews = read(dataDir.resolve("news.tsv"));
        mStore = read(dataDir.resolve("store.tsv"));
        System.setProperty("sun.net.httpserver.nodelay", "true");   // small answers, no waiting for ACKs
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address the app's settings point at, ending in "/". */
    public String base() {
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static List<String[]> read(Path file) throws IOException {
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .map(line -> line.split("\t"))
                .collect(Collectors.toList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/hot100")) {
                send(exchange, 200, "text/html", page(chart(query)));
            } else if (path.equals("/news/search")) {
                send(exchange, 200, "text/html", page(newsCards(query.getOrDefault("q", ""))));
            } else if (path.equals("/store/apps/details") && mStore.stream().anyMatch(p -> p[0].equals(query.get("id")))) {
                // Unlike a real store listing, which carries the app's name, description and
                // install details, this page holds only the requested id as a heading, and the id
                // must appear in the first column of the store data for a 200 answer.
                send(exchange, 200, "text/html", page("<h1>" + esc(query.get("id")) + "</h1>"));
            } else if (path.startsWith("/wiki/") && artist(path.substring(6)) != null) {
                String[] artist = artist(path.substring(6));
                send(exchange, 200, "text/html", page("<h1>" + esc(artist[0]) + "</h1><p>" + esc(artist[4]) + "</p>"));
            } else if (path.startsWith("/news/") && path.substring(6).matches("\\d+")
                    && Integer.parseInt(path.substring(6)) < mNews.size()) {
                String[] item = mNews.get(Integer.parseInt(path.substring(6)));
                send(exchange, 200, "text/html", page("<h1>" + esc(item[0]) + "</h1><p>" + esc(item[1]) + "</p>"));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path.substring(5)));
            } else {
                send(exchange, 404, "text/html", page("not found"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] page(String content) {
        return ("<html><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- the chart backend ----

    /** One row of the page CloudProcessCls parses; extra cells (listID, rank_status, ...) follow. */
    private static String row(int rank, String videoID, String thumbDef, String thumbStd, String title, String artist,
                              long favorite, String date, String... extra) {
        StringBuilder tr = new StringBuilder("<tr>");
        cell(tr, "rank", String.valueOf(rank));
        cell(tr, "videoID", videoID);
        cell(tr, "thumbDef", thumbDef);
        cell(tr, "thumbStd", thumbStd);
        cell(tr, "title", title);
        cell(tr, "artist", artist);
        cell(tr, "favorite", String.valueOf(favorite));
        cell(tr, "date", date);
        for (int i = 0; i + 1 < extra.length; i += 2) cell(tr, extra[i], extra[i + 1]);
        return tr.append("</tr>\n").toString();
    }

    private static void cell(StringBuilder tr, String name, String value) {
        tr.append("<td class=\"").append(name).append("\">").append(esc(value)).append("</td>");
    }

    private String chart(Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        if (q.containsKey("hot30") || q.containsKey("hotAll")) {
            songRows(rows, bySort(Comparator.comparingInt(StandInServer::rise).reversed()), q.containsKey("hot30") ? 30 : 100);
        } else if (q.containsKey("newRelease30") || q.containsKey("newRelease100")) {
            songRows(rows, bySort(Comparator.comparing((String[] s) -> s[4]).reversed()), q.containsKey("newRelease30") ? 30 : 100);
        } else if (q.containsKey("hot100AllChnID")) {
            songRows(rows, bySort(Comparator.comparingInt(StandInServer::rank)), 100);
        } else if (q.containsKey("hot100SinglechnID")) {
            int rank = Integer.parseInt(q.get("hot100SingleRank"));
            for (String[] s : mSongs) if (rank(s) == rank) rows.add(songRow(rank, s, s[2]));
        } else if (q.containsKey("teaser")) {
            int i = 0;
            for (String[] t : mTeasers) rows.add(row(++i, t[0], img(t[0] + "_def"), img(t[0]), t[1], t[2], 0, t[3]));
        } else if (q.containsKey("artist30Locale") || q.containsKey("artistAll")) {
            artistRows(rows, a -> true, false, q.containsKey("artist30Locale") ? 30 : Integer.MAX_VALUE);
        } else if (q.containsKey("idol")) {
            artistRows(rows, a -> a[3].equals("yes"), true, Integer.MAX_VALUE);
        } else if (q.containsKey("idolSong30") || q.containsKey("idolSongAll") || q.containsKey("artistAllSongName")) {
            String artist = first(q, "idolSong30", "idolSongAll", "artistAllSongName");
            songRows(rows, bySort(Comparator.comparing((String[] s) -> s[4]).reversed()).stream()
                    .filter(s -> s[2].equalsIgnoreCase(artist)).collect(Collectors.toList()), q.containsKey("idolSong30") ? 30 : 100);
        } else if (q.containsKey("idolMV30") || q.containsKey("idolMVAll")) {
            String artist = first(q, "idolMV30", "idolMVAll");
            int i = 0;
            for (String[] s : mSongs) {
                if (s[2].equalsIgnoreCase(artist) && i < (q.containsKey("idolMV30") ? 30 : 100))
                    rows.add(row(++i, s[0], img(s[0] + "_def"), img(s[0]), s[1] + " M/V", s[2], views(s), s[4]));
            }
        } else if (q.containsKey("idolAlbumAll") || q.containsKey("artistAllAlbumName")) {
            albumRows(rows, first(q, "idolAlbumAll", "artistAllAlbumName"));
        } else if (q.containsKey("hot100HistorychnID")) {
            historyRows(rows, q.get("hot100HistoryTitle"));
        } else if (q.containsKey("getRankStatusChnID")) {
            for (String[] s : mSongs) {
                if (s[1].equalsIgnoreCase(q.get("getRankStatusTitle"))) {
                    rows.add(songRow(rank(s), s, s[2], "rank_status", String.valueOf(Integer.signum(rise(s))),
                            "absolute_val", String.valueOf(Math.abs(rise(s)))));
                }
            }
        } else if (q.containsKey("YTSearch")) {
            String word = q.get("YTSearch").toLowerCase(Locale.ROOT);
            int i = 0;
            for (String[] s : mSongs) {
                if (s[1].toLowerCase(Locale.ROOT).contains(word) || s[2].toLowerCase(Locale.ROOT).contains(word))
                    rows.add(songRow(++i, s, ""));
            }
        } else if (q.containsKey("YTGetDetailInfoVideoID")) {
            for (String[] s : mSongs) if (s[0].equals(q.get("YTGetDetailInfoVideoID"))) rows.add(songRow(rank(s), s, s[2]));
        } else if (q.containsKey("idolGroupPhoto")) {
            String[] idol = artist(q.get("idolGroupPhoto"));
            if (idol != null && idol[3].equals("yes"))
                rows.add(row(1, "", "", "", img("group_" + idol[1]), idol[0], 0, now(0)));
        }
        return "<table class=\"chart_list\"><tbody>\n" + String.join("", rows) + "</tbody></table>";
    }

    private List<String[]> bySort(Comparator<String[]> order) {
        return mSongs.stream().sorted(order).collect(Collectors.toList());
    }

    private void songRows(List<String> rows, List<String[]> songs, int limit) {
        for (String[] s : songs) {
            if (rows.size() >= limit) break;
            rows.add(songRow(rows.size() + 1, s, s[2]));
        }
    }

    private String songRow(int rank, String[] s, String artist, String... extra) {
        return row(rank, s[0], img(s[0] + "_def"), img(s[0]), s[1], artist, views(s), s[4], extra);
    }

    /** Artist rows as MainFragment reads them: title is the genre, videoID the description. */
    private void artistRows(List<String> rows, Predicate<String[]> which, boolean idolLink, int limit) {
        int i = 0;
        for (String[] a : mArtists) {
            if (!which.test(a) || i >= limit) continue;
            String wiki = mBase + "wiki/" + a[1].replace(" ", "_");
            rows.add(row(++i, a[4], idolLink ? a[1] + "@" + wiki : wiki, img("artist_" + a[1]), a[2], a[0], 0, now(0)));
        }
    }

    /** An artist's albums, grouped from its songs; listID names the album. */
    private void albumRows(List<String> rows, String artist) {
        Map<String, List<String[]>> albums = new LinkedHashMap<>();
        for (String[] s : mSongs) if (s[2].equalsIgnoreCase(artist)) albums.computeIfAbsent(s[3], k -> new ArrayList<>()).add(s);
        int i = 0;
        for (Map.Entry<String, List<String[]>> album : albums.entrySet()) {
            String[] s = album.getValue().get(0);
            String id = "album_" + album.getKey().replaceAll("[^A-Za-z0-9]", "_");
            rows.add(row(++i, s[0], img(id + "_def"), img(id), album.getKey(), s[2], album.getValue().size(), s[4], "listID", id));
        }
    }

    /** One row per point of the song's rank history, newest first, an hour apart. */
    private void historyRows(List<String> rows, String title) {
        for (String[] s : mSongs) {
            if (!s[1].equalsIgnoreCase(title)) continue;
            String[] history = s[6].split(",");
            for (int i = history.length - 1, hoursAgo = 0; i >= 0; i--, hoursAgo++)
                rows.add(row(Integer.parseInt(history[i]), s[0], img(s[0] + "_def"), img(s[0]), s[1], s[2], views(s), now(hoursAgo)));
        }
    }

    private static int rank(String[] song) {
        String[] history = song[6].split(",");
        return Integer.parseInt(history[history.length - 1]);
    }

    /** Places gained between the last two points of the history; 0 for a new entry. */
    private static int rise(String[] song) {
        String[] history = song[6].split(",");
        return history.length < 2 ? 0 : Integer.parseInt(history[history.length - 2]) - rank(song);
    }

    private static long views(String[] song) {
        return Long.parseLong(song[5]);
    }

    private String[] artist(String name) {
        for (String[] a : mArtists) {
            if (a[0].equalsIgnoreCase(name) || a[1].replace(" ", "_").equalsIgnoreCase(name.replace(" ", "_"))) return a;
        }
        return null;
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String key : keys) if (q.containsKey(key)) return q.get(key);
        return null;
    }

    private static String now(int hoursAgo) {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS).minusHours(hoursAgo).format(DATE);
    }

    private String img(String name) {
        return mBase + "img/" + name.replace(" ", "_") + ".png";
    }

    // ---- the news page, in the card form IdolNewsCls reads ----

    private String newsCards(String q) {
        StringBuilder cards = new StringBuilder();
        String word = q.toLowerCase(Locale.ROOT);
        for (int i = 0; i < mNews.size(); i++) {
            String[] n = mNews.get(i);
            if (!(n[0] + " " + n[1] + " " + n[4]).toLowerCase(Locale.ROOT).contains(word)) continue;
            cards.append("<div class=\"news-card newsitem cardcommon b_cards2\"><div class=\"caption\">")
                    .append("<div class=\"t_t\"><a href=\"").append(mBase).append("news/").append(i).append("\">")
                    .append(esc(n[0])).append("</a></div>")
                    .append("<div class=\"snippet\">").append(esc(n[1])).append("</div>")
                    .append("<div class=\"source\"><span></span><a>").append(esc(n[2])).append("</a><span>·</span><span>")
                    .append(esc(n[3])).append("</span></div></div></div>\n");
        }
        return cards.toString();
    }

    // ---- images ----

    private static byte[] image(String name) throws IOException {
        // Every image is a 32 by 32 square of one flat colour taken from the hash of the requested
        // name, so any path ending in .png gets a 200 answer, whereas a real image server sends
        // the stored picture.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
