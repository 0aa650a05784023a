/*
 * Stand-in for the web API the app talks to through CommonConfig's three hosts, which can't be had
 * here: the helper API host (catalogue, search, account, play list, plugins, play URLs, upgrade,
 * statistics, help page), the app-rank "store" host (/tv/v1/app/assist/rank) and the www host
 * (/service/hfeed feedback page). One server answers all three; their paths don't overlap.
 * Every answer is computed from the request and from webapi-data.json; logins, history, favourites,
 * synced play lists and the statis/crash/feedback reports are kept in memory.
 *
 * Run:  java -cp <classes>:fastjson-1.2.83.jar standin.WebApiServer <port> [data file]
 * then start the app/tests with -Dassistant.api.host=http://127.0.0.1:<port> (and the same for
 * assistant.store.host and assistant.www.host). Tests: WebApiServer.start(0, null) ... stop().
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each request passes through handle, which merges the query string and any form-encoded body into
 * one parameter map (a body starting with "{" or "[" is ignored), looks up the logged-in user from
 * the helper_token cookie in the sessions map, and dispatches by path. The paths lead to generated
 * binaries (a zip under an APK name, a fixed PNG, an m3u8 playlist), HTML pages, the rank list,
 * report recording, account operations or the catalogue switch; an exception thrown while handling
 * gives a 500 carrying the exception text. JSON answers other than rank are wrapped in an ordered
 * code/msg/data envelope, and list answers are paged through slice from pg and pz. Sessions point
 * at the user objects inside the loaded data, so uploaded history changes that data in place for
 * as long as the server runs.
 */
public class WebApiServer {

    public static final String DEFAULT_DATA = "stubs/standin/webapi-data.json";
    private static final Pattern COOKIE = Pattern.compile("helper_token=([^;\\s]+)");

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, JSONArray> playLists = new ConcurrentHashMap<String, JSONArray>();
    /** Statis, crash and feedback requests, each as its parameters (with "path"), in arrival order. */
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public WebApiServer(int port, String dataFile) throws Exception {
        File f = new File(dataFile == null ? DEFAULT_DATA : dataFile);
        data = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public static WebApiServer start(int port, String dataFile) throws Exception {
        WebApiServer s = new WebApiServer(port, dataFile);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<Map<String, String>>(reports);
        }
    }

    public static void main(String[] args) throws Exception {
        WebApiServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("web API stand-in on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JSONObject user = user(ex);
        if (path.startsWith("/apk/")) {
            send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(5)));
        } else if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        } else if (path.startsWith("/media/")) {
            JSONObject ep = episode(path.substring(7).replaceAll("\\..*", ""));
            if (ep == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String m3u8 = "#EXTM3U\n#EXT-X-TARGETDURATION:" + ep.getIntValue("seconds") + "\n#EXTINF:"
                    + ep.getIntValue("seconds") + ",\n" + ep.getString("videoid") + "-" + p.get("fmt") + ".ts\n#EXT-X-ENDLIST\n";
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/helper/help/index") || path.equals("/service/hfeed")) {
            page(ex, path, p, user);
        } else if (path.equals("/tv/v1/app/assist/rank")) {
            json(ex, rank(p, base));
        } else if (path.equals("/helper/statis")) {
            record(path, p);
            json(ex, envelope(0, "ok", null));
        } else if (path.startsWith("/helper/user/")) {
            json(ex, userApi(ex, path.substring(13), p, user, base));
        } else {
            json(ex, catalogue(path, p, user, base));
        }
    }

    private Object catalogue(String path, Map<String, String> p, JSONObject user, String base) {
        switch (path) {
            case "/helper/initial":
                JSONObject init = new JSONObject();
                init.put("uuid", p.get("uuid"));
                init.put("server_time", System.currentTimeMillis() / 1000);
                return envelope(0, "ok", init);
            case "/helper/channels":
                return envelope(0, "ok", data.getJSONArray("channels"));
            case "/helper/channel/items":
                JSONObject channel = channel(intOf(p.get("cid"), 0));
                if (channel == null) {
                    return envelope(1, "频道不存在", null);
                }
                return page(filter(shows(channel.getIntValue("id")), p.get("filters")), p, base, 20);
            case "/helper/selection":
                List<JSONObject> chosen = new ArrayList<JSONObject>();
                for (Object id : data.getJSONArray("selection")) {
                    chosen.add(show((String) id));
                }
                return page(chosen, p, base, 20);
            case "/helper/show/detail":
                JSONObject show = show(p.get("id"));
                return show == null ? envelope(1, "节目不存在", null) : envelope(0, "ok", showInfo(show, base));
            case "/helper/show/videos":
                return videos(p, base);
            case "/helper/show/recommend":
                return related(p, base);
            case "/helper/keyword/recommend":
                return keywords(p.get("keyword"));
            case "/helper/search":
                String kw = lower(p.get("keyword"));
                JSONArray found = new JSONArray();
                for (JSONObject s : shows(0)) {
                    if (!kw.isEmpty() && (lower(s.getString("showname")).contains(kw)
                            || lower(String.valueOf(s.get("performer"))).contains(kw)
                            || lower(String.valueOf(s.get("director"))).contains(kw))) {
                        found.add(showInfo(s, base));
                    }
                }
                return envelope(0, found.isEmpty() ? "没有找到相关节目" : "ok", found);
            case "/helper/update/info":
                JSONObject up = data.getJSONObject("upgrade");
                if (compareVersions(up.getString("version"), p.get("ver")) <= 0) {
                    return envelope(0, "已是最新版本", null);
                }
                JSONObject info = (JSONObject) up.clone();
                info.remove("file");
                info.put("download", base + "/apk/" + up.getString("file"));
                return envelope(0, "ok", info);
            case "/helper/playlist/default":
                JSONArray defaults = new JSONArray();
                for (Object id : data.getJSONArray("default_playlist")) {
                    defaults.add(showInfo(show((String) id), base));
                }
                return envelope(0, "ok", defaults);
            case "/helper/playlist/sync":
                return sync(p, base);
            case "/helper/plugin/new-release":
                return plugin(newReleases(intOf(p.get("pre"), 0)), p.get("showids"), base);
            case "/helper/plugin/reputation":
                return plugin(byReputation(shows(0), data.getIntValue("reputation_count")), p.get("showids"), base);
            case "/helper/play":
                return play(p.get("id"), base);
            default:
                return envelope(404, "no such endpoint: " + path, null);
        }
    }

    // ------------------------------------------------------------------ catalogue

    private JSONObject channel(int id) {
        for (Object c : data.getJSONArray("channels")) {
            if (((JSONObject) c).getIntValue("id") == id) {
                return (JSONObject) c;
            }
        }
        return null;
    }

    /** The shows of a channel (0 = all), in data order. */
    private List<JSONObject> shows(int cid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object s : data.getJSONArray("shows")) {
            if (cid == 0 || ((JSONObject) s).getIntValue("cid") == cid) {
                list.add((JSONObject) s);
            }
        }
        return list;
    }

    private JSONObject show(String showid) {
        for (JSONObject s : shows(0)) {
            if (s.getString("showid").equals(showid)) {
                return s;
            }
        }
        return null;
    }

    private JSONObject episode(String vid) {
        for (JSONObject s : shows(0)) {
            for (Object e : s.getJSONArray("episodes")) {
                if (((JSONObject) e).getString("videoid").equals(vid)) {
                    JSONObject ep = (JSONObject) ((JSONObject) e).clone();
                    ep.put("show", s);
                    ep.put("seq", s.getJSONArray("episodes").indexOf(e) + 1);
                    return ep;
                }
            }
        }
        return null;
    }

    /** "cat:value|cat:value": a show passes when, for each non-empty value, its field cat holds it. */
    private List<JSONObject> filter(List<JSONObject> shows, String filters) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : shows) {
            boolean ok = true;
            for (String f : filters == null ? new String[0] : filters.split("\\|")) {
                int colon = f.indexOf(':');
                String cat = colon < 0 ? f : f.substring(0, colon), value = colon < 0 ? "" : f.substring(colon + 1);
                Object field = s.get(cat);
                if (!value.isEmpty() && !(field instanceof JSONArray ? ((JSONArray) field).contains(value)
                        : String.valueOf(field).startsWith(value))) {
                    ok = false;
                }
            }
            if (ok) {
                out.add(s);
            }
        }
        return out;
    }

    private JSONObject page(List<JSONObject> shows, Map<String, String> p, String base, int defaultSize) {
        JSONObject d = new JSONObject();
        d.put("total", shows.size());
        JSONArray items = new JSONArray();
        for (JSONObject s : slice(shows, p, defaultSize)) {
            items.add(showInfo(s, base));
        }
        d.put("items", items);
        return envelope(0, "ok", d);
    }

    private static <T> List<T> slice(List<T> list, Map<String, String> p, int defaultSize) {
        int pg = Math.max(1, intOf(p.get("pg"), 1)), pz = Math.max(1, intOf(p.get("pz"), defaultSize));
        int from = Math.min(list.size(), (pg - 1) * pz);
        return list.subList(from, Math.min(list.size(), from + pz));
    }

    /** A show as the app's ShowInfo / ProgramInfo / PlayInfoBean read it. */
    private JSONObject showInfo(JSONObject s, String base) {
        JSONObject o = (JSONObject) s.clone();
        JSONArray eps = (JSONArray) o.remove("episodes");
        o.remove("cid");
        o.remove("signed");
        o.remove("formats");
        String id = s.getString("showid");
        int total = s.containsKey("episode_total") ? s.getIntValue("episode_total") : eps.size();
        o.put("showcategory", channel(s.getIntValue("cid")).getString("name"));
        o.put("episode_total", total);
        o.put("episode_last", eps.size());
        o.put("firstepisode_videoid", eps.getJSONObject(0).getString("videoid"));
        o.put("lastepisode_videoid", eps.getJSONObject(eps.size() - 1).getString("videoid"));
        o.put("episode_lastappend", eps.getJSONObject(eps.size() - 1).getString("date"));
        o.put("text_state", total == 1 ? "正片" : s.getIntValue("completed") == 1 ? total + "集全" : "更新至" + eps.size() + "集");
        o.put("show_thumburl", base + "/img/" + id + ".png");
        o.put("show_vthumburl", base + "/img/" + id + "_v.png");
        o.put("show_mid_vthumburl", base + "/img/" + id + "_mv.png");
        return o;
    }

    private Object videos(Map<String, String> p, String base) {
        JSONObject s = show(p.get("id"));
        if (s == null) {
            return envelope(1, "节目不存在", null);
        }
        List<Object> eps = s.getJSONArray("episodes");
        JSONArray items = new JSONArray();
        for (Object e : slice(eps, p, 20)) {
            JSONObject ep = (JSONObject) e, v = new JSONObject();
            int seq = eps.indexOf(e) + 1;
            v.put("videoid", ep.getString("videoid"));
            v.put("title", ep.getString("title"));
            v.put("rc_title", ep.getString("title"));
            v.put("seconds", ep.getFloatValue("seconds"));
            v.put("total_vv", ep.getString("vv"));
            v.put("state", "normal");
            v.put("show_videoseq", seq);
            v.put("show_videostage", String.valueOf(seq));
            v.put("thumburl", base + "/img/" + ep.getString("videoid") + ".png");
            items.add(v);
        }
        JSONObject d = new JSONObject();
        d.put("showcategory", channel(s.getIntValue("cid")).getString("name"));
        d.put("orderby", "asc");
        d.put("total", eps.size());
        d.put("items", items);
        return envelope(0, "ok", d);
    }

    /** Other shows, most shared genres first, then by reputation. */
    private Object related(Map<String, String> p, String base) {
        final JSONObject s = show(p.get("id"));
        if (s == null) {
            return envelope(1, "节目不存在", null);
        }
        List<JSONObject> others = byReputation(shows(0), 0);
        others.remove(s);
        Collections.sort(others, Comparator.comparingInt((JSONObject o) -> -shared(s, o)));
        JSONArray items = new JSONArray();
        for (JSONObject o : others.subList(0, Math.min(others.size(), intOf(p.get("pz"), 24)))) {
            items.add(showInfo(o, base));
        }
        JSONObject d = new JSONObject();
        d.put("items", items);
        return envelope(0, "ok", d);
    }

    private static int shared(JSONObject a, JSONObject b) {
        Set<Object> genres = new HashSet<Object>(a.getJSONArray("genre"));
        genres.retainAll(b.getJSONArray("genre"));
        return genres.size() + (a.getIntValue("cid") == b.getIntValue("cid") ? 1 : 0);
    }

    private static List<JSONObject> byReputation(List<JSONObject> shows, int limit) {
        List<JSONObject> list = new ArrayList<JSONObject>(shows);
        Collections.sort(list, Comparator.comparingDouble((JSONObject o) -> -o.getDoubleValue("reputation")));
        return limit > 0 ? list.subList(0, Math.min(limit, list.size())) : list;
    }

    /** Suggestions containing the text: the data's keywords and the show names, heaviest first. */
    private Object keywords(String q) {
        Map<String, Integer> weights = new HashMap<String, Integer>();
        for (JSONObject s : shows(0)) {
            weights.put(s.getString("showname"), (int) (s.getDoubleValue("reputation") * 10));
        }
        for (Object k : data.getJSONArray("keywords")) {
            weights.put(((JSONObject) k).getString("keyword"), ((JSONObject) k).getIntValue("weight"));
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Map.Entry<String, Integer> e : weights.entrySet()) {
            if (!lower(q).isEmpty() && lower(e.getKey()).contains(lower(q))) {
                JSONObject k = new JSONObject();
                k.put("keyword", e.getKey());
                k.put("weight", e.getValue());
                out.add(k);
            }
        }
        Collections.sort(out, Comparator.comparingInt((JSONObject o) -> -o.getIntValue("weight")));
        return envelope(0, "ok", out);
    }

    /** Newest first (by release date of the last episode), four a page, page 0 the newest. */
    private List<JSONObject> newReleases(int pre) {
        List<JSONObject> list = new ArrayList<JSONObject>(shows(0));
        Collections.sort(list, Comparator.comparing((JSONObject o) -> {
            JSONArray eps = o.getJSONArray("episodes");
            return eps.getJSONObject(eps.size() - 1).getString("date");
        }).reversed());
        Map<String, String> pg = new HashMap<String, String>();
        pg.put("pg", String.valueOf(pre + 1));
        return slice(list, pg, 4);
    }

    /** New-release / reputation plugin answer, grouped by channel; update = 1 when a show is not among the known ones. */
    private Object plugin(List<JSONObject> shows, String known, String base) {
        Set<String> knownIds = new HashSet<String>();
        Collections.addAll(knownIds, known == null ? new String[0] : known.split(","));
        Map<String, JSONObject> groups = new java.util.LinkedHashMap<String, JSONObject>();
        int fresh = 0;
        for (JSONObject s : shows) {
            JSONObject item = showInfo(s, base);
            String name = item.getString("showcategory");
            if (!groups.containsKey(name)) {
                JSONObject g = new JSONObject();
                g.put("name", name);
                g.put("items", new JSONArray());
                groups.put(name, g);
            }
            JSONArray items = groups.get(name).getJSONArray("items");
            item.put("preTitle", item.getString("text_state"));
            item.put("categorySum", shows(s.getIntValue("cid")).size());
            items.add(item);
            groups.get(name).put("count", items.size());
            fresh += knownIds.contains(s.getString("pk_odshow")) ? 0 : 1;
        }
        JSONObject d = new JSONObject();
        d.put("update", fresh > 0 ? 1 : 0);
        d.put("count", fresh);
        d.put("channel_shows", new ArrayList<JSONObject>(groups.values()));
        return envelope(0, "ok", d);
    }

    private Object play(String vid, String base) {
        JSONObject ep = episode(vid);
        if (ep == null) {
            return envelope(1, "视频不存在", null);
        }
        JSONObject s = ep.getJSONObject("show"), bean = new JSONObject(), url = new JSONObject(), sid = new JSONObject();
        JSONArray eps = s.getJSONArray("episodes");
        int seq = ep.getIntValue("seq");
        bean.put("showid", s.getString("showid"));
        bean.put("vid", vid);
        bean.put("title", ep.getString("title"));
        bean.put("stage", seq);
        bean.put("pre", seq > 1 ? neighbour(eps.getJSONObject(seq - 2), seq - 1) : null);
        bean.put("next", seq < eps.size() ? neighbour(eps.getJSONObject(seq), seq + 1) : null);
        JSONObject lang = new JSONObject();
        lang.put("lang", s.getString("lang"));
        lang.put("langcode", s.getString("langcode"));
        lang.put("vid", vid);
        bean.put("language", Collections.singletonList(lang));
        boolean signed = s.getBooleanValue("signed");
        sid.put("sid", signed ? UUID.randomUUID().toString() : "");
        sid.put("token", signed ? md5(vid + sid.getString("sid")).substring(0, 8) : "");
        sid.put("oip", signed ? "2130706433" : "");
        bean.put("sid", sid);
        String media = ep.getString("url").startsWith("/") ? base + ep.getString("url") : ep.getString("url");
        for (Object fmt : s.getJSONArray("formats")) {
            JSONObject seg = new JSONObject();
            seg.put("fileid", vid + "-" + fmt);
            seg.put("id", 0);
            seg.put("seconds", ep.getIntValue("seconds"));
            seg.put("size", ep.getIntValue("seconds") * 1000);
            seg.put("url", media + (media.contains("?") ? "&" : "?") + "fmt=" + fmt);
            url.put("m3u8" + ("m3u8".equals(fmt) ? "" : "_" + fmt), Collections.singletonList(seg));
        }
        bean.put("url", url);
        return envelope(0, "ok", bean);
    }

    private static JSONObject neighbour(JSONObject ep, int seq) {
        JSONObject n = new JSONObject();
        n.put("vid", ep.getString("videoid"));
        n.put("title", ep.getString("title"));
        n.put("vv", ep.getString("vv"));
        n.put("seq", String.valueOf(seq));
        return n;
    }

    /** Stores the guid's play list and answers the shows whose last episode is newer than the one sent. */
    private Object sync(Map<String, String> p, String base) {
        JSONArray local = JSON.parseArray(p.get("local_data") == null ? "[]" : p.get("local_data"));
        playLists.put(String.valueOf(p.get("guid")), local);
        JSONArray updated = new JSONArray();
        for (Object o : local) {
            JSONObject entry = (JSONObject) o, s = show(entry.getString("id"));
            if (s != null) {
                JSONObject info = showInfo(s, base);
                if (!info.getString("lastepisode_videoid").equals(entry.getString("lvid"))) {
                    info.put("updateTime", System.currentTimeMillis());
                    info.put("hasUpdate", true);
                    updated.add(info);
                }
            }
        }
        return envelope(0, updated.isEmpty() ? "没有更新" : "ok", updated);
    }

    public JSONArray playList(String guid) {
        return playLists.get(guid);
    }

    private Object rank(Map<String, String> p, String base) {
        List<Object> apps = data.getJSONArray("apps");
        int pg = Math.max(1, intOf(p.get("pg"), 1)), pl = Math.max(1, intOf(p.get("pl"), 20));
        JSONArray results = new JSONArray();
        for (Object a : apps.subList(Math.min(apps.size(), (pg - 1) * pl), Math.min(apps.size(), pg * pl))) {
            JSONObject app = (JSONObject) ((JSONObject) a).clone();
            app.put("url", base + "/apk/" + app.getString("package_name") + ".apk");
            app.put("icon", base + "/img/" + app.getString("package_name") + ".png");
            results.add(app);
        }
        JSONObject r = new JSONObject();
        r.put("status", "success");
        r.put("total", results.size());
        r.put("results", results);
        return r;
    }

    // ------------------------------------------------------------------ account

    private Object userApi(HttpExchange ex, String op, Map<String, String> p, JSONObject user, String base) {
        switch (op) {
            case "login":
                JSONObject u = findUser("login_name", p.get("uname"));
                if (u == null) {
                    return envelope(1, "用户不存在", null);
                }
                if (!md5(u.getString("password")).equalsIgnoreCase(String.valueOf(p.get("pwd")))) {
                    return envelope(1, "密码错误", null);
                }
                return logon(ex, u, "登录成功");
            case "third_login":
                JSONObject third = "qq".equals(p.get("third_name")) ? findUser("qq_openid", p.get("openid")) : null;
                if (third != null && !third.getString("qq_token").equals(p.get("access_token"))) {
                    third = null;
                }
                if ("wechat".equals(p.get("third_name"))) {
                    third = findUser("wechat_code", p.get("code"));
                }
                return third == null ? envelope(1, "授权失败", null) : logon(ex, third, "登录成功");
            case "cookie/update":
                if (user == null) {
                    return envelope(1, "登录已失效", null);
                }
                sessions.remove(token(ex));
                return logon(ex, user, "ok");
        }
        if (user == null) {
            return envelope(1, "未登录", null);
        }
        switch (op) {
            case "upload_history":
                JSONObject ep = episode(p.get("v"));
                if (ep == null) {
                    return envelope(1, "视频不存在", null);
                }
                JSONArray history = user.getJSONArray("history");
                String showid = ep.getJSONObject("show").getString("showid");
                history.removeIf(h -> showid.equals(episode(((JSONObject) h).getString("v")).getJSONObject("show").getString("showid")));
                JSONObject h = new JSONObject();
                h.put("v", p.get("v"));
                h.put("po", intOf(p.get("po"), 0));
                h.put("lastupdate", System.currentTimeMillis() / 1000);
                h.put("did", p.get("guid"));
                history.add(0, h);
                return envelope(0, "ok", null);
            case "history":
                List<JSONObject> records = new ArrayList<JSONObject>();
                for (Object o : user.getJSONArray("history")) {
                    JSONObject rec = (JSONObject) o, e = episode(rec.getString("v")), item = showInfo(e.getJSONObject("show"), base);
                    JSONObject hist = (JSONObject) rec.clone();
                    hist.put("stg", e.getIntValue("seq"));
                    hist.put("seconds", e.getIntValue("seconds"));
                    hist.put("lang", 1);
                    hist.put("source", 1);
                    hist.put("hwclass", 2);
                    hist.put("hd", 1);
                    hist.put("devicename", "phone");
                    item.put("history", hist);
                    records.add(item);
                }
                return envelope(0, "ok", list(records, p));
            case "favor":
                List<JSONObject> favours = new ArrayList<JSONObject>();
                for (Object id : user.getJSONArray("favourites")) {
                    favours.add(showInfo(show((String) id), base));
                }
                return envelope(0, "ok", list(favours, p));
            case "recommend":
                return envelope(0, "ok", guess(user, base));
            default:
                return envelope(404, "no such endpoint: /helper/user/" + op, null);
        }
    }

    private JSONObject list(List<JSONObject> all, Map<String, String> p) {
        JSONObject d = new JSONObject();
        d.put("total", all.size());
        d.put("items", slice(all, p, 20));
        return d;
    }

    /** Shows the user has neither watched nor kept, sharing most genres with those, then by reputation. */
    private JSONArray guess(JSONObject user, String base) {
        final List<JSONObject> seen = new ArrayList<JSONObject>();
        for (Object id : user.getJSONArray("favourites")) {
            seen.add(show((String) id));
        }
        for (Object h : user.getJSONArray("history")) {
            seen.add(episode(((JSONObject) h).getString("v")).getJSONObject("show"));
        }
        List<JSONObject> others = byReputation(shows(0), 0);
        others.removeAll(seen);
        Collections.sort(others, Comparator.comparingInt((JSONObject o) -> {
            int score = 0;
            for (JSONObject s : seen) {
                score += shared(s, o);
            }
            return -score;
        }));
        JSONArray out = new JSONArray();
        for (JSONObject o : others.subList(0, Math.min(6, others.size()))) {
            JSONObject item = showInfo(o, base);
            item.put("categorySum", shows(o.getIntValue("cid")).size());
            out.add(item);
        }
        return out;
    }

    private JSONObject findUser(String key, String value) {
        for (Object u : data.getJSONArray("users")) {
            if (value != null && value.equals(((JSONObject) u).getString(key))) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    /** Issues a new cookie for the user and answers the user's UserInfo. */
    private Object logon(HttpExchange ex, JSONObject u, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        ex.getResponseHeaders().add("Set-Cookie", "helper_token=" + token + "; Path=/");
        JSONObject info = (JSONObject) u.clone();
        for (String secret : new String[]{"password", "qq_openid", "qq_token", "wechat_code", "history", "favourites"}) {
            info.remove(secret);
        }
        info.put("favorites_count", u.getJSONArray("favourites").size());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        info.put("avatar", base + "/img/avatar-" + u.getString("id") + ".png");
        info.put("avatar_large", base + "/img/avatar-" + u.getString("id") + "_l.png");
        return envelope(0, msg, info);
    }

    private JSONObject user(HttpExchange ex) {
        return sessions.get(token(ex));
    }

    private static String token(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = COOKIE.matcher(cookie == null ? "" : cookie);
        return m.find() ? m.group(1) : "";
    }

    // ------------------------------------------------------------------ pages, reports, files

    private void page(HttpExchange ex, String path, Map<String, String> p, JSONObject user) throws Exception {
        if ("POST".equals(ex.getRequestMethod())) {
            record(path, p);
        }
        String appinfo = p.get("appinfo") == null ? "" : new String(
                Base64.getMimeDecoder().decode(p.get("appinfo").replace(' ', '+')), StandardCharsets.UTF_8);
        String html = data.getJSONObject("pages").getString(path.equals("/service/hfeed") ? "feedback" : "help")
                .replace("{uid}", String.valueOf(p.get("uid"))).replace("{device}", appinfo)
                .replace("{sent}", "POST".equals(ex.getRequestMethod()) ? "已收到您的反馈" : "");
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void record(String path, Map<String, String> p) {
        Map<String, String> r = new HashMap<String, String>(p);
        r.put("path", path);
        reports.add(r);
    }

    /** A small valid zip under the APK name: a manifest text and the name it was asked for. */
    private static byte[] apk(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + name.replaceAll("\\.apk$", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ plumbing

    private static JSONObject envelope(int code, String msg, Object d) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", d);
        return o;
    }

    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            body = buf.toString("UTF-8").trim();
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + (body.startsWith("{") || body.startsWith("[") ? "" : body)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void json(HttpExchange ex, Object o) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = intOf(i < x.length ? x[i] : "0", 0) - intOf(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
