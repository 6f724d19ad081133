/*
 * Stands in for the book API server, which can't be had here. It answers the app's
 * /api/bookapp/*.m requests on 127.0.0.1 from the books in books.json, for whatever host the
 * request names: the app reaches it through the JVM's proxy settings, so requests arrive with
 * absolute URIs and are routed by path alone.
 */
package com.quarirel.bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookServer {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final JSONObject data;
    private final byte[] cover;
    /** The books by gid; each book's "chapters" holds [name, content, time] triples. */
    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();

    private BookServer() throws Exception {
        data = new JSONObject(new String(read("books.json"), StandardCharsets.UTF_8));
        cover = read("cover.png");
        JSONArray list = data.getJSONArray("books");
        for (int i = 0; i < list.length(); i++) {
            JSONObject book = list.getJSONObject(i);
            JSONArray chapters = book.getJSONArray("chapters");
            // The chapters came out a day apart, the last one at the book's "updated" time.
            for (int j = 0; j < chapters.length(); j++) {
                chapters.getJSONArray(j).put(book.getLong("updated") - (chapters.length() - 1 - j) * DAY);
            }
            books.put(book.getInt("gid"), book);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BookServer start() throws Exception {
        return new BookServer();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("book server on 127.0.0.1:" + start().port());
    }

    /**
     * Publishes a new last chapter of the book, dated now, for novel_update.m to report.
     *
     * @return the new chapter's sort
     */
    public synchronized int publishChapter(int gid, String name, String content) {
        JSONArray chapters = books.get(gid).optJSONArray("chapters");
        chapters.put(new JSONArray().put(name).put(content).put(System.currentTimeMillis()));
        return chapters.length();
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = BookServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getRawAuthority() != null ? uri.getRawAuthority()
                : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        int code = 200;
        try {
            if (path.startsWith("/api/bookapp/img/")) {
                String gid = path.substring("/api/bookapp/img/".length()).replace(".png", "");
                if (gid.matches("\\d+") && books.containsKey(Integer.parseInt(gid))) {
                    type = "image/png";
                    body = cover;
                }
            } else if (path.startsWith("/api/bookapp/")) {
                JSONObject answer = answer(path.substring("/api/bookapp/".length()), query(uri), host);
                if (answer != null) {
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (body == null) {
                code = 404;
                type = "text/plain";
                body = ("no such resource: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain";
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's parameters, still URL-encoded. */
    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static String decode(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Splits an encoded list parameter on its separator, then decodes each entry. */
    private static List<String> list(Map<String, String> params, String name, String separator) {
        List<String> values = new ArrayList<>();
        if (params.containsKey(name)) {
            for (String value : params.get(name).split(separator, -1)) {
                values.add(decode(value));
            }
        }
        return values;
    }

    private static int number(Map<String, String> params, String name, int otherwise) {
        String value = decode(params.get(name));
        return value.matches("-?\\d+") ? Integer.parseInt(value) : otherwise;
    }

    private JSONObject answer(String endpoint, Map<String, String> params, String host) throws Exception {
        JSONObject answer = new JSONObject().put("success", true);
        switch (endpoint) {
            case "rank.m": {
                JSONArray items = new JSONArray();
                JSONArray ranks = data.getJSONArray("ranks");
                for (int i = 0; i < ranks.length(); i++) {
                    JSONObject rank = ranks.getJSONObject(i);
                    List<JSONObject> ranked = ranked(rank);
                    List<String> names = new ArrayList<>();
                    for (JSONObject book : ranked.subList(0, Math.min(3, ranked.size()))) {
                        names.add(book.getString("name"));
                    }
                    items.put(new JSONObject().put("rankName", rank.getString("rankName"))
                            .put("book_name", String.join("、", names))
                            .put("coverImgUrl", image(host, ranked.get(0).getInt("gid")))
                            .put("total", ranked.size()).put("type", rank.getString("type"))
                            .put("ranktype", rank.getString("ranktype")));
                }
                return answer.put("item", items);
            }
            case "rank_book.m": {
                List<JSONObject> ranked = new ArrayList<>();
                JSONArray ranks = data.getJSONArray("ranks");
                for (int i = 0; i < ranks.length(); i++) {
                    JSONObject rank = ranks.getJSONObject(i);
                    if (rank.getString("type").equals(decode(params.get("type")))
                            && rank.getString("ranktype").equals(decode(params.get("ranktype")))) {
                        ranked = ranked(rank);
                    }
                }
                JSONArray items = new JSONArray();
                for (JSONObject book : page(ranked, params)) {
                    JSONArray chapters = book.getJSONArray("chapters");
                    items.put(new JSONObject().put("gid", book.getInt("gid"))
                            .put("book_name", book.getString("name")).put("author", book.getString("author"))
                            .put("category", book.getString("category")).put("status", book.getInt("status"))
                            .put("coverImgUrl", image(host, book.getInt("gid")))
                            .put("lastchapter_name", chapters.getJSONArray(chapters.length() - 1).getString(0))
                            .put("subscribeCount", book.getInt("subscribe")));
                }
                return answer.put("success", !ranked.isEmpty()).put("total", ranked.size()).put("item", items);
            }
            case "cata_label.m":
                return answer.put("items", data.getJSONArray("cata"));
            case "search.m": {
                String word = decode(params.get("word"));
                String type = decode(params.get("type"));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject book : books.values()) {
                    boolean match;
                    if ("2".equals(type)) {
                        // a category header of the book city
                        match = book.getString("category").equals(word);
                    } else if ("7".equals(type)) {
                        // a label of the book city
                        match = Arrays.asList(book.getString("labels").split(",")).contains(word);
                    } else {
                        match = book.getString("name").contains(word) || book.getString("author").contains(word);
                    }
                    if (match) {
                        found.add(book);
                    }
                }
                JSONArray items = new JSONArray();
                for (JSONObject book : page(found, params)) {
                    items.put(details(book, host));
                }
                // With no match, the first books of the first ranking are offered instead.
                JSONArray guesses = new JSONArray();
                if (found.isEmpty()) {
                    List<JSONObject> ranked = ranked(data.getJSONArray("ranks").getJSONObject(0));
                    for (JSONObject book : ranked.subList(0, Math.min(6, ranked.size()))) {
                        guesses.put(details(book, host));
                    }
                }
                return answer.put("total", found.size()).put("items", items).put("guess_like_items", guesses);
            }
            case "hot_word.m":
                return answer.put("hotWord", data.getString("hot"));
            case "input_hint.m": {
                String word = decode(params.get("word"));
                Set<String> hints = new LinkedHashSet<>();
                for (JSONObject book : books.values()) {
                    for (String hint : new String[] {book.getString("name"), book.getString("author")}) {
                        if (hint.contains(word)) {
                            hints.add(hint);
                        }
                    }
                }
                return answer.put("items", new JSONArray(hints));
            }
            case "cover.m": {
                JSONObject book = books.get(number(params, "gid", 0));
                return book == null ? answer.put("success", false) : details(book, host).put("success", true);
            }
            case "chapter_list.m": {
                JSONObject book = books.get(number(params, "gid", 0));
                if (book == null) {
                    return answer.put("success", false);
                }
                JSONArray items = new JSONArray();
                for (int sort = 1; sort <= book.getJSONArray("chapters").length(); sort++) {
                    items.put(chapter(book, sort, host));
                }
                return answer.put("items", items);
            }
            case "chapter.m": {
                String content = content(number(params, "gid", 0), number(params, "sort", 0));
                return content == null ? answer.put("success", false) : answer.put("content", content);
            }
            case "batch_chapter.m": {
                // gid, sort and sequence are lists joined by "!@", one entry per chapter.
                List<String> gids = list(params, "gid", "!@");
                List<String> sorts = list(params, "sort", "!@");
                List<String> sequences = list(params, "sequence", "!@");
                JSONArray items = new JSONArray();
                for (int i = 0; i < gids.size() && i < sorts.size() && i < sequences.size(); i++) {
                    String content = content(Integer.parseInt(gids.get(i)), Integer.parseInt(sorts.get(i)));
                    if (content != null) {
                        items.put(new JSONObject().put("gid", Integer.parseInt(gids.get(i)))
                                .put("sequence", Integer.parseInt(sequences.get(i))).put("content", content));
                    }
                }
                return answer.put("success", items.length() > 0).put("items", items);
            }
            case "novel_update.m": {
                // gid and last_sort are lists joined by "-", one entry per book on the shelf;
                // only books with chapters after their last sort are answered.
                List<String> gids = list(params, "gid", "-");
                List<String> lastSorts = list(params, "last_sort", "-");
                JSONArray items = new JSONArray();
                for (int i = 0; i < gids.size() && i < lastSorts.size(); i++) {
                    JSONObject book = gids.get(i).matches("\\d+") ? books.get(Integer.parseInt(gids.get(i))) : null;
                    if (book == null || !lastSorts.get(i).matches("\\d+")) {
                        continue;
                    }
                    int count = book.getJSONArray("chapters").length();
                    JSONArray newChapters = new JSONArray();
                    for (int sort = Integer.parseInt(lastSorts.get(i)) + 1; sort <= count; sort++) {
                        newChapters.put(chapter(book, sort, host));
                    }
                    if (newChapters.length() > 0) {
                        JSONObject last = chapter(book, count, host);
                        items.put(new JSONObject().put("gid", book.getInt("gid")).put("nid", last.getInt("nid"))
                                .put("flag", 0).put("last_sort", count).put("last_gsort", count)
                                .put("last_time", last.getLong("time"))
                                .put("last_chapter_name", last.getString("chapter_name"))
                                .put("update_count", newChapters.length()).put("chpaterItems", newChapters));
                    }
                }
                return answer.put("items", items);
            }
            default:
                return null;
        }
    }

    /** The ranking's books, in its order. */
    private List<JSONObject> ranked(JSONObject rank) throws Exception {
        List<JSONObject> ranked = new ArrayList<>();
        JSONArray gids = rank.getJSONArray("gids");
        for (int i = 0; i < gids.length(); i++) {
            ranked.add(books.get(gids.getInt(i)));
        }
        return ranked;
    }

    /** The page page_id (from 1) of count books. */
    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> params) {
        int count = Math.max(1, number(params, "count", 20));
        int from = Math.min(list.size(), Math.max(0, number(params, "page_id", 1) - 1) * count);
        return list.subList(from, Math.min(list.size(), from + count));
    }

    private static String image(String host, int gid) {
        return "http://" + host + "/api/bookapp/img/" + gid + ".png";
    }

    private String content(int gid, int sort) throws Exception {
        JSONObject book = books.get(gid);
        if (book == null || sort < 1 || sort > book.getJSONArray("chapters").length()) {
            return null;
        }
        return book.getJSONArray("chapters").getJSONArray(sort - 1).getString(1);
    }

    /** A book's details, as cover.m and search.m give them. */
    private static JSONObject details(JSONObject book, String host) throws Exception {
        int gid = book.getInt("gid");
        JSONArray chapters = book.getJSONArray("chapters");
        JSONArray last = chapters.getJSONArray(chapters.length() - 1);
        return new JSONObject().put("gid", gid).put("nid", gid * 1000 + chapters.length())
                .put("name", book.getString("name")).put("author", book.getString("author"))
                .put("category", book.getString("category"))
                .put("classes", book.getString("labels").split(",")[0])
                .put("labels", book.getString("labels")).put("status", book.getInt("status"))
                .put("desc", book.getString("desc")).put("last_time", last.getLong(2))
                .put("last_chapter_name", last.getString(0)).put("last_sort", chapters.length())
                .put("chapterCount", chapters.length()).put("site", "quarirel")
                .put("img_url", image(host, gid)).put("imgUrl", image(host, gid));
    }

    /** The book's chapter of the given sort (from 1), as chapter_list.m and novel_update.m give it. */
    private static JSONObject chapter(JSONObject book, int sort, String host) throws Exception {
        int gid = book.getInt("gid");
        JSONArray chapter = book.getJSONArray("chapters").getJSONArray(sort - 1);
        return new JSONObject().put("nid", gid * 1000 + sort).put("sort", sort).put("gsort", sort)
                .put("chapter_name", chapter.getString(0)).put("time", chapter.getLong(2))
                .put("curl", "http://" + host + "/api/bookapp/chapter.m?gid=" + gid + "&sort=" + sort)
                .put("site", "quarirel").put("ctype", "txt")
                .put("accelerate", 0).put("charge", 0).put("paid", 0);
    }
}
