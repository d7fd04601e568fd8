/*
 * Stand-in for the video site's web API, for the stand-in server (StandInServer). Every answer
 * is computed from stubs/server/data.json and the request: lists filtered by category and paged,
 * sort orders, search by keyword, topics with seasons and episodes, promos, the timetable, and
 * per-user favourites, follows and history that change when the app adds to them. Login checks
 * the users of the data file; the RSA key it hands out is real, and the password is decrypted
 * with it. Signatures (appkey, sign) are not checked.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Every answer comes from a JSON object read once from the data file, plus maps that last only as
 * long as this instance. handle is synchronized, so request threads take turns on that shared
 * state: access keys, favourites, follows, history, wrong-password counts, QR keys and the
 * captcha. It tries path prefixes and patterns first, then exact paths, and most branches filter,
 * sort and page lists read fresh from the data. Favourite, follow and view calls write the
 * per-user maps that the list calls read back. liveComments runs on its own socket channel and
 * holds the lock only while it reads its room's comments.
 */
public class SiteApi implements StandInServer.Endpoint {
    public static final String DATA_FILE = "stubs/server/data.json";
    private static final String USER_SCRIPT = "src/main/res/raw/bili.lua";
    /**
     * Once a mid has this many wrong passwords in a row, login refuses it for as long as this
     * instance lives.
     */
    private static final int MAX_WRONG_PASSWORDS = 5;

    /**
     * Parsed once in the constructor, so edits to the data file show up only when a new SiteApi is
     * made.
     */
    private final JSONObject mData;
    /**
     * Made fresh for each instance, so a key the app fetched from an earlier server run cannot
     * decrypt here.
     */
    private final KeyPair mKeyPair;
    /**
     * Random hex that the decrypted password must start with; the getkey answer hands it to the
     * client with the key.
     */
    private final String mHash;
    /**
     * Access key to mid; login, QR login and logout change it, and nothing else removes an entry.
     */
    private final Map<String, String> mTokens = new HashMap<String, String>();
    /**
     * Per mid, the aids added through the favourites API, in the order they were first added; a
     * repeated aid is kept once.
     */
    private final Map<String, Set<Integer>> mFavourites = new HashMap<String, Set<Integer>>();
    /**
     * Per mid, the spids of followed topics, in the order they were first followed.
     */
    private final Map<String, Set<Integer>> mFollows = new HashMap<String, Set<Integer>>();
    /**
     * Per mid, aid to the Unix time in seconds of its last view; insertion order is the order of
     * first view.
     */
    private final Map<String, Map<Integer, Long>> mHistory = new HashMap<String, Map<Integer, Long>>();
    /**
     * Per mid, wrong passwords since the last correct one.
     */
    private final Map<String, Integer> mWrongPasswords = new HashMap<String, Integer>();
    /** Issued QR login keys, each with the mid that confirmed it, or "" while unconfirmed. */
    public final Map<String, String> mQrKeys = new LinkedHashMap<String, String>();
    /** The code on the last captcha image served; a user marked "captcha" must send it. */
    public String mCaptcha;
    private final SecureRandom mRandom = new SecureRandom();

    public SiteApi() throws Exception {
        // The path is relative to the working directory, so the server must start from the
        // directory that holds stubs/.
        FileInputStream in = new FileInputStream(new File(DATA_FILE));
        try {
            mData = new JSONObject(new String(StandInServer.readAll(in), "UTF-8"));
        } finally {
            in.close();
        }
        // A 1024-bit RSA pair; login hands out its public half as PEM, and password decrypts with
        // the private half.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        mKeyPair = generator.generateKeyPair();
        mHash = Long.toHexString(mRandom.nextLong());
    }

    /** Registers the site's paths on the server. */
    public static StandInServer register(StandInServer server) throws Exception {
        // Builds a SiteApi from the data file, so a missing or malformed file fails here, before
        // any path is routed.
        return register(server, new SiteApi());
    }

    /** Registers the paths of the given site on the server. */
    public static StandInServer register(StandInServer server, SiteApi api) throws Exception {
        // Each of these paths goes to the same instance, so all of them share its state and its
        // lock.
        for (String path : new String[] {"/list", "/view", "/search", "/suggest", "/promo/", "/sp", "/spview",
                "/timeline", "/sp/attention", "/sp/list", "/favourite", "/favourite/add", "/history", "/login",
                "/myinfo", "/img/", "/playurl", "/media/", "/mdata/android/", "/update", "/files/", "/log/infoeyes",
                "/captcha", "/tags/hot_tags", "/x/v2/search", "/x/v2/search/", "/x/v2/rank", "/x/v2/rank/region",
                "/x/app/favourite/folder", "/x/favourite/video", "/x/v2/history", "/api/get_concerned_season", "/api/myinfo", "/api/login/logout", "/qrcode/getLoginUrl", "/qrcode/getLoginInfo", "/qrcode/confirm",
                "/dns_test", "/x/v2/view"}) {
            server.route(path, api);
        }
        // The comment host's "/<cid>.xml", after every other path.
        server.route("/", api);
        // Live comments use their own socket channel; each connection is handed to liveComments,
        // which holds the lock only while it reads the room's comments.
        final SiteApi chat = api;
        return server.channel(new StandInServer.Channel() {
            @Override
            public void serve(Socket socket) throws Exception {
                chat.liveComments(socket);
            }
        });
    }

    /**
     * Prefix and pattern paths are tested before the switch, because their paths carry a variable
     * part. For example "/media/77-2.mp4" never reaches an exact case, and "/123.xml" matches the
     * digits-only pattern. Any path left over is a 404. Raw branches return bytes; the rest are
     * turned into UTF-8 JSON.
     */
    @Override
    public synchronized byte[] handle(StandInServer.Request request) throws Exception {
        // The base that images, media and files are linked under is the Host header of this
        // request, so links point back at whatever address the client used.
        String base = "http://" + request.host;
        if (request.path.startsWith("/img/"))
            return image(request.path);
        if (request.path.startsWith("/promo/"))
            return json(promo(base, request.path));
        if (request.path.startsWith("/media/"))
            return media(request);
        if (request.path.equals("/dns_test"))
            return dnsTest(request);
        if (request.path.startsWith("/files/"))
            return file(request);
        // The body must be a JSON array of objects; each one is kept in mReports, in the order
        // received.
        if (request.path.equals("/log/infoeyes")) {
            JSONArray events = new JSONArray(new String(request.body, "UTF-8"));
            for (int i = 0; i < events.length(); i++)
                mReports.add(events.getJSONObject(i));
            return json(new JSONObject().put("code", 0));
        }
        if (request.path.equals("/captcha"))
            return captcha();
        if (request.path.startsWith("/mdata/android/"))
            return mediaData(base, request.path);
        // Only a path of digits then ".xml" is a comment file; the digits are the cid, so
        // "/4411.xml" gives cid "4411".
        if (request.path.matches("/\\d+\\.xml"))
            return comments(request.path.substring(1, request.path.length() - ".xml".length()));
        JSONObject result;
        switch (request.path) {
            case "/list": result = list(base, request); break;
            case "/view": result = view(base, request); break;
            case "/search": result = search(base, request); break;
            case "/suggest": result = suggest(request); break;
            case "/sp": result = topic(base, request); break;
            case "/spview": result = episodes(base, request); break;
            case "/timeline": result = timeline(base); break;
            case "/sp/attention": result = follow(request); break;
            case "/sp/list": result = follows(base, request); break;
            case "/favourite/add": result = addFavourite(request); break;
            case "/favourite": result = favourites(base, request); break;
            case "/history": result = history(base, request); break;
            case "/login": result = login(request); break;
            case "/myinfo": result = myInfo(base, request); break;
            case "/playurl": result = playUrl(base, request); break;
            case "/update": result = update(request); break;
            case "/qrcode/getLoginUrl": result = qrKey(base); break;
            case "/api/myinfo": result = accountInfo(base, request); break;
            case "/tags/hot_tags": result = hotTags(); break;
            case "/x/v2/search": result = searchV2(base, request); break;
            case "/x/v2/rank": result = rank(base, request, null); break;
            case "/x/v2/rank/region": result = rank(base, request, categoryTree(request.intParam("rid", 0))); break;
            case "/x/app/favourite/folder": result = folders(request); break;
            case "/x/favourite/video": result = folderVideos(base, request); break;
            case "/x/v2/history": result = historyV2(base, request); break;
            case "/api/get_concerned_season": result = followedSeasons(base, request); break;
            case "/x/v2/search/suggest": result = suggestV2(request); break;
            case "/x/v2/search/hot": result = hotKeywords(request); break;
            case "/api/login/logout": result = logout(request); break;
            case "/qrcode/getLoginInfo": result = qrStatus(request); break;
            case "/qrcode/confirm": result = qrConfirm(request); break;
            case "/x/v2/view": result = viewV2(base, request); break;
            default: throw new StandInServer.Status(404, "no endpoint " + request.path);
        }
        return json(result);
    }

    private static byte[] json(JSONObject object) throws IOException {
        return object.toString().getBytes("UTF-8");
    }

    /**
     * The same text goes under error, message and msg, so a client that reads any one of these
     * keys gets it.
     */
    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("error", message).put("message", message).put("msg", message);
    }

    // ---------------------------------------------------------------- videos

    private List<JSONObject> videos() {
        // Builds a new list each call, so sorting or filtering it leaves the data file's array
        // order as it is. The video objects are still the data file's own.
        List<JSONObject> videos = new ArrayList<JSONObject>();
        JSONArray array = mData.optJSONArray("videos");
        for (int i = 0; i < array.length(); i++)
            videos.add(array.optJSONObject(i));
        return videos;
    }

    private JSONObject findVideo(int aid) {
        for (JSONObject video : videos()) {
            if (video.optInt("aid") == aid)
                return video;
        }
        return null;
    }

    /** The category and all categories under it. */
    private Set<Integer> categoryTree(int tid) {
        // The tid itself always comes first, even if no category has it. Only one level of
        // children is added: with category 1 listing children [24, 25], tid 1 gives {1, 24, 25}.
        Set<Integer> tids = new LinkedHashSet<Integer>();
        tids.add(tid);
        JSONArray categories = mData.optJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            // A category with this tid must carry a children array.
            if (category.optInt("tid") == tid) {
                JSONArray children = category.optJSONArray("children");
                for (int c = 0; c < children.length(); c++)
                    tids.add(children.optInt(c));
            }
        }
        return tids;
    }

    /**
     * Only the listed keys that the video has are copied, so the answer never contains data-file
     * keys outside this list.
     */
    private static JSONObject item(String base, JSONObject video) throws JSONException {
        JSONObject item = new JSONObject();
        for (String key : new String[] {"aid", "typeid", "title", "author", "mid", "play", "video_review", "favorites",
                "review", "coins", "duration", "description", "tag", "pubdate", "spid", "season_id", "episode"}) {
            if (video.has(key))
                item.put(key, video.get(key));
        }
        // credit mirrors review, so both names carry the same count.
        item.put("credit", video.optInt("review"));
        // pubdate is in seconds and %tF %<tR wants milliseconds; the result is "yyyy-MM-dd HH:mm"
        // in the JVM's default time zone.
        item.put("create", String.format(Locale.US, "%tF %<tR", video.optLong("pubdate") * 1000));
        // Cover images are generated by image(); the name only picks the colour.
        item.put("pic", base + "/img/av" + video.optInt("aid") + ".png");
        return item;
    }

    private static void sort(List<JSONObject> videos, String order) {
        final String key;
        // Several order names share one field, largest first; an unknown order such as "default"
        // returns early and leaves the data file's order.
        if ("hot".equals(order) || "click".equals(order))
            key = "play";
        else if ("new".equals(order) || "pubdate".equals(order) || "senddate".equals(order))
            key = "pubdate";
        else if ("damku".equals(order) || "dm".equals(order))
            key = "video_review";
        else if ("stow".equals(order))
            key = "favorites";
        else if ("promote".equals(order))
            key = "coins";
        else if ("comment".equals(order) || "review".equals(order) || "scores".equals(order))
            key = "review";
        else
            return;
        // Collections.sort is stable, so videos with equal counts keep their data-file order.
        Collections.sort(videos, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // rhs before lhs gives descending order, and a missing field counts as 0, so such
                // videos sink to the end.
                return Long.compare(rhs.optLong(key), lhs.optLong(key));
            }
        });
    }

    /** The page of items, with "pages" and "results". */
    private static JSONObject page(String base, List<JSONObject> videos, StandInServer.Request request,
            String listName) throws JSONException {
        // Page and page size below 1 become 1. For 45 entries, pagesize 20 and page 3, indices 40
        // to 44 are returned and pages is (45 + 19) / 20 = 3.
        int page = Math.max(1, request.intParam("page", 1));
        int pageSize = Math.max(1, request.intParam("pagesize", 20));
        JSONArray list = new JSONArray();
        // A page past the end gives an empty list, but results and pages still describe the whole
        // list.
        for (int i = (page - 1) * pageSize; i < Math.min(videos.size(), page * pageSize); i++)
            list.put(videos.get(i).has("aid") ? item(base, videos.get(i)) : videos.get(i));
        // An empty list still reports one page and zero results.
        return new JSONObject().put("code", 0).put("results", videos.size())
                .put("pages", Math.max(1, (videos.size() + pageSize - 1) / pageSize)).put(listName, list);
    }

    private JSONObject list(String base, StandInServer.Request request) throws JSONException {
        List<JSONObject> videos = new ArrayList<JSONObject>();
        // Without a tid parameter, every category passes; with one, the category and its direct
        // children pass.
        Set<Integer> tids = request.params.containsKey("tid") ? categoryTree(request.intParam("tid", 0)) : null;
        for (JSONObject video : videos()) {
            // Removed videos are dropped from every list this method builds, whatever the filters
            // are.
            if (video.optBoolean("removed") || tids != null && !tids.contains(video.optInt("typeid")))
                continue;
            if (request.params.containsKey("mid") && video.optInt("mid") != request.intParam("mid", 0))
                continue;
            if ("1".equals(request.param("original", null)) && !video.optBoolean("original"))
                continue;
            videos.add(video);
        }
        // Sorting happens after filtering and before paging, so a page holds the top entries of
        // the filtered list.
        sort(videos, request.param("order", "default"));
        return page(base, videos, request, "list");
    }

    private JSONObject view(String base, StandInServer.Request request) throws JSONException {
        // An unknown id gives -404, and a removed video gives -403 even though it still exists in
        // the data file.
        JSONObject video = findVideo(request.intParam("id", 0));
        if (video == null)
            return error(-404, "no such video");
        if (video.optBoolean("removed"))
            return error(-403, "video removed");
        String mid = user(request);
        // History is kept only for a logged-in caller that asks with batch=1; a plain view call
        // records nothing.
        if (mid != null && "1".equals(request.param("batch", null))) {
            if (!mHistory.containsKey(mid))
                mHistory.put(mid, new LinkedHashMap<Integer, Long>());
            // Viewing an aid again updates its time but keeps its first position, since
            // LinkedHashMap keeps insertion order on a re-put.
            mHistory.get(mid).put(video.optInt("aid"), System.currentTimeMillis() / 1000);
        }
        JSONObject result = item(base, video).put("code", 0);
        // batch=1 adds the owner, category, created time and the page list on top of the item
        // fields.
        if ("1".equals(request.param("batch", null))) {
            result.put("mid", String.valueOf(video.optInt("mid"))).put("tid", video.optInt("typeid"))
                    .put("created_at", result.optString("create"));
            result.put("list", pageList(video));
        }
        return result;
    }

    private static JSONArray pageList(JSONObject video) throws JSONException {
        JSONArray pages = video.optJSONArray("pages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            // page numbers start at 1; a page with no type is "vupload", and vid is the cid as a
            // string.
            list.put(new JSONObject().put("page", i + 1).put("type", page.optString("type", "vupload")).put("cid", page.optInt("cid"))
                    .put("part", page.optString("part")).put("has_alias", false)
                    .put("vid", String.valueOf(page.optInt("cid"))));
        }
        return list;
    }

    /** The newer view API: {code, message, data: {aid, tid, title, desc, pic, pages, rights}}. */
    private JSONObject viewV2(String base, StandInServer.Request request) throws JSONException {
        JSONObject video = findVideo(request.intParam("aid", 0));
        if (video == null)
            return error(-404, "no such video");
        JSONObject data = new JSONObject().put("aid", video.optInt("aid")).put("tid", video.optInt("typeid"))
                .put("title", video.optString("title")).put("desc", video.optString("description"))
                .put("pic", base + "/img/av" + video.optInt("aid") + ".png").put("pages", pageList(video))
                .put("rights", new JSONObject().put("download", true));
        return new JSONObject().put("code", 0).put("message", "0").put("data", data);
    }

    /** The caller's address as JSONP: callback({"ip": ..., "geo": ...}). */
    private static byte[] dnsTest(StandInServer.Request request) throws Exception {
        // The geo label depends only on whether the caller's address is loopback.
        String geo = java.net.InetAddress.getByName(request.remoteAddress).isLoopbackAddress() ? "本机" : "局域网";
        JSONObject answer = new JSONObject().put("ip", request.remoteAddress).put("geo", geo);
        // The answer is JSONP: the callback parameter, or "callback" when it is absent, wraps the
        // JSON.
        return (request.param("callback", "callback") + "(" + answer + ");").getBytes("UTF-8");
    }

    /**
     * Topics are tested before videos, so in every search topics come first. An empty keyword
     * matches everything, because contains("") is true.
     */
    private List<JSONObject> matching(String keyword) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        // Lower-casing under Locale.US makes the match case-insensitive the same way on any
        // default locale.
        String lower = keyword.toLowerCase(Locale.US);
        for (JSONObject special : specials()) {
            if (special.optString("title").toLowerCase(Locale.US).contains(lower))
                found.add(special);
        }
        for (JSONObject video : videos()) {
            // Videos match on title and tag together, so a keyword found only in the tag still
            // matches.
            if ((video.optString("title") + " " + video.optString("tag")).toLowerCase(Locale.US).contains(lower))
                found.add(video);
        }
        return found;
    }

    private JSONObject search(String base, StandInServer.Request request) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject match : matching(request.param("keyword", ""))) {
            // Topics become entries of type special without an aid, so page() passes them through
            // unchanged. Videos keep their aid and are turned into items there.
            found.add(match.has("aid") ? match : new JSONObject().put("type", "special").put("spid", match.optInt("spid"))
                    .put("title", match.optString("title")).put("pic", base + "/img/sp" + match.optInt("spid") + ".png"));
        }
        JSONObject result = page(base, found, request, "result");
        JSONArray items = result.optJSONArray("result");
        // Items built by page() carry no type, so every entry still without one is marked as a
        // video after paging.
        for (int i = 0; i < items.length(); i++) {
            if (!items.optJSONObject(i).has("type"))
                items.optJSONObject(i).put("type", "video");
        }
        return result;
    }

    /** The newer search: videos by keyword, in a top category (rid) if given, paged (pn, ps). */
    private JSONObject searchV2(String base, StandInServer.Request request) throws JSONException {
        // An rid of 0 or below means every category; a positive rid means that category and its
        // direct children.
        int rid = request.intParam("rid", 0);
        Set<Integer> tids = rid > 0 ? categoryTree(rid) : null;
        List<JSONObject> videos = new ArrayList<JSONObject>();
        for (JSONObject match : matching(request.param("keyword", ""))) {
            // Unlike the older search, only videos are returned, and removed ones are dropped.
            if (match.has("aid") && !match.optBoolean("removed") && (tids == null || tids.contains(match.optInt("typeid"))))
                videos.add(match);
        }
        int page = Math.max(1, request.intParam("pn", 1));
        int pageSize = Math.max(1, request.intParam("ps", 20));
        JSONArray archive = new JSONArray();
        // pn and ps below 1 become 1; the archive holds only the requested slice, while nav
        // reports the total and the page count.
        for (int i = (page - 1) * pageSize; i < Math.min(videos.size(), page * pageSize); i++) {
            JSONObject video = videos.get(i);
            archive.put(new JSONObject().put("aid", video.optInt("aid")).put("title", video.optString("title"))
                    .put("author", video.optString("author")).put("cover", base + "/img/av" + video.optInt("aid") + ".png")
                    .put("play", video.optInt("play")).put("danmaku", video.optInt("video_review")));
        }
        JSONObject nav = new JSONObject().put("name", "视频").put("total", videos.size()).put("type", 3)
                .put("pages", Math.max(1, (videos.size() + pageSize - 1) / pageSize));
        // trackid is new random hex on every call, so two identical searches never share it.
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("trackid", Long.toHexString(mRandom.nextLong()))
                .put("page", page).put("items", new JSONObject().put("archive", archive)).put("nav", new JSONArray().put(nav)));
    }

    /** The most played videos, of the given categories if any, paged (pn, ps). */
    private JSONObject rank(String base, StandInServer.Request request, Set<Integer> tids) throws JSONException {
        // A null tids means the whole ranking; the regional path passes the rid's category tree.
        List<JSONObject> videos = new ArrayList<JSONObject>();
        for (JSONObject video : videos()) {
            if (!video.optBoolean("removed") && (tids == null || tids.contains(video.optInt("typeid"))))
                videos.add(video);
        }
        sort(videos, "hot");
        int page = Math.max(1, request.intParam("pn", 1));
        int pageSize = Math.max(1, request.intParam("ps", 20));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(videos.size(), page * pageSize); i++) {
            JSONObject video = videos.get(i);
            list.put(new JSONObject().put("aid", video.optInt("aid")).put("title", video.optString("title"))
                    .put("name", video.optString("author")).put("cover", base + "/img/av" + video.optInt("aid") + ".png")
                    .put("play", video.optInt("play")).put("danmaku", video.optInt("video_review")));
        }
        return new JSONObject().put("code", 0).put("data", list);
    }

    /**
     * A user's favourite folders (vmid): the default one (fid 1) holds what the favourites API
     * added; the others come from the data file.
     */
    private List<JSONObject> folderList(String mid) throws JSONException {
        List<JSONObject> folders = new ArrayList<JSONObject>();
        // Folder 1 is built from mFavourites at each call. set() creates an empty entry for a mid
        // that has none, so even a read adds it.
        folders.add(new JSONObject().put("fid", 1).put("name", "默认收藏夹").put("videos", new JSONArray(set(mFavourites, mid))));
        // vmid is matched as a string against each user's mid, and no access key is needed to read
        // another user's folders.
        JSONObject user = findUser("mid", mid);
        JSONArray more = user == null ? null : user.optJSONArray("folders");
        // Folders from the data file come after the default one; each must carry a videos array.
        for (int i = 0; more != null && i < more.length(); i++)
            folders.add(more.getJSONObject(i));
        return folders;
    }

    private JSONObject folders(StandInServer.Request request) throws JSONException {
        JSONArray list = new JSONArray();
        // count is the length of the folder's aid list, including aids that the data file has no
        // video for.
        for (JSONObject folder : folderList(request.param("vmid", "")))
            list.put(new JSONObject().put("fid", folder.optInt("fid")).put("name", folder.optString("name"))
                    .put("count", folder.optJSONArray("videos").length()));
        return new JSONObject().put("code", 0).put("data", list);
    }

    /** One folder's videos (vmid, fid), paged (pn, ps; ps 0 is 20). */
    private JSONObject folderVideos(String base, StandInServer.Request request) throws JSONException {
        JSONArray aids = null;
        // The last folder with the fid wins, so a data-file folder with fid 1 hides the default
        // folder built from favourites.
        for (JSONObject folder : folderList(request.param("vmid", ""))) {
            if (folder.optInt("fid") == request.intParam("fid", 0))
                aids = folder.optJSONArray("videos");
        }
        if (aids == null)
            return error(-404, "no such folder");
        int page = Math.max(1, request.intParam("pn", 1));
        // Unlike the other pagers, a ps of 0 or below becomes 20 instead of 1.
        int pageSize = request.intParam("ps", 0) > 0 ? request.intParam("ps", 0) : 20;
        JSONArray videos = new JSONArray();
        // Aids without a video are skipped, so a page can hold fewer than ps items while total
        // still counts them.
        for (int i = (page - 1) * pageSize; i < Math.min(aids.length(), page * pageSize); i++) {
            JSONObject video = findVideo(aids.getInt(i));
            if (video != null)
                videos.put(item(base, video));
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("total", aids.length())
                .put("pagecount", Math.max(1, (aids.length() + pageSize - 1) / pageSize)).put("videos", videos));
    }

    /** The titles of up to ten videos matching the keyword. */
    private JSONObject suggestV2(StandInServer.Request request) throws JSONException {
        // The set drops repeated titles and stops growing at ten; matches come topics first, then
        // videos.
        Set<String> titles = new LinkedHashSet<String>();
        for (JSONObject match : matching(request.param("keyword", ""))) {
            if (titles.size() < 10)
                titles.add(match.optString("title"));
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("suggest", new JSONArray(titles)));
    }

    /** The first tags of the most played videos, up to limit. */
    private JSONObject hotKeywords(StandInServer.Request request) throws JSONException {
        List<JSONObject> videos = videos();
        sort(videos, "hot");
        Set<String> tags = new LinkedHashSet<String>();
        for (JSONObject video : videos) {
            // limit defaults to 50, and a limit of 0 or below gives an empty list. Only the text
            // before the first comma of each tag is used, and repeats are kept once.
            if (video.has("tag") && tags.size() < request.intParam("limit", 50))
                tags.add(video.optString("tag").split(",")[0]);
        }
        JSONArray list = new JSONArray();
        for (String tag : tags)
            list.put(new JSONObject().put("keyword", tag));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("list", list));
    }

    private JSONObject suggest(StandInServer.Request request) throws JSONException {
        JSONArray list = new JSONArray();
        // Unlike suggestV2, the term parameter is read, and repeated titles are kept, up to ten
        // entries.
        for (JSONObject match : matching(request.param("term", ""))) {
            if (list.length() < 10)
                list.put(new JSONObject().put("value", match.optString("title")));
        }
        return new JSONObject().put("code", 0).put("list", list);
    }

    // ---------------------------------------------------------------- promos and topics

    private JSONObject promo(String base, String path) throws Exception {
        JSONObject promo = mData.optJSONObject("promo");
        // A version probe such as "/promo/android3/ver.android3.x.ver" answers only the data's ver
        // and where to fetch the list.
        if (path.matches("/promo/android3/ver\\.android3\\.\\w+\\.ver")) {
            return new JSONObject().put("bangumi", new JSONObject().put("ver", promo.optInt("ver"))
                    .put("url", base + "/promo/android3/bangumi.json"));
        }
        // Any other promo path except the list itself is a 404.
        if (!path.equals("/promo/android3/bangumi.json"))
            throw new StandInServer.Status(404, "no promo " + path);
        JSONArray list = new JSONArray();
        JSONArray promos = promo.optJSONArray("list");
        for (int i = 0; i < promos.length(); i++) {
            // Each promo is copied through its text before imageurl is added, so the data file's
            // objects stay unchanged between calls.
            JSONObject item = new JSONObject(promos.optJSONObject(i).toString());
            item.put("imageurl", base + "/img/promo" + i + ".png");
            list.put(item);
        }
        return new JSONObject().put("version", 0).put("ver", promo.optInt("ver")).put("list", list);
    }

    private List<JSONObject> specials() {
        List<JSONObject> specials = new ArrayList<JSONObject>();
        JSONArray array = mData.optJSONArray("specials");
        for (int i = 0; i < array.length(); i++)
            specials.add(array.optJSONObject(i));
        return specials;
    }

    private JSONObject findSpecial(int spid) {
        for (JSONObject special : specials()) {
            if (special.optInt("spid") == spid)
                return special;
        }
        return null;
    }

    private static JSONObject spItem(String base, JSONObject special) throws JSONException {
        return new JSONObject().put("spid", special.optInt("spid")).put("title", special.optString("title"))
                .put("cover", base + "/img/sp" + special.optInt("spid") + ".png");
    }

    private JSONObject topic(String base, StandInServer.Request request) throws JSONException {
        // An unknown topic is answered with spid -1 and an error key, not with a code like the
        // other methods.
        JSONObject special = findSpecial(request.intParam("spid", 0));
        if (special == null)
            return new JSONObject().put("spid", -1).put("error", "no such topic");
        JSONObject result = spItem(base, special).put("description", special.optString("description"))
                .put("view", special.optInt("view")).put("attention", special.optInt("attention"));
        JSONArray seasons = new JSONArray();
        JSONArray given = special.optJSONArray("seasons");
        for (int i = 0; i < given.length(); i++) {
            JSONObject season = given.optJSONObject(i);
            // The first season listed in the data file is the default one.
            seasons.put(new JSONObject().put("season_id", season.optInt("season_id"))
                    .put("season_name", season.optString("season_name")).put("default", i == 0));
        }
        return result.put("season", seasons);
    }

    private JSONObject episodes(String base, StandInServer.Request request) throws JSONException {
        // season_id 0 means every season. A missing spid is 0, which matches every video that has
        // no spid.
        int spid = request.intParam("spid", 0);
        int seasonId = request.intParam("season_id", 0);
        JSONArray list = new JSONArray();
        for (JSONObject video : videos()) {
            if (video.optInt("spid") == spid && (seasonId == 0 || video.optInt("season_id") == seasonId))
                list.put(item(base, video));
        }
        return new JSONObject().put("code", 0).put("list", list);
    }

    private JSONObject timeline(String base) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONArray list = new JSONArray();
        for (JSONObject special : specials()) {
            // lastupdate is now minus days_ago days in seconds: days_ago 2 gives now - 172800. The
            // long constant keeps the product from overflowing int.
            list.put(spItem(base, special).put("bgmcount", special.optString("bgmcount"))
                    .put("lastupdate", now - special.optInt("days_ago") * 86400L).put("attention", special.optInt("attention")));
        }
        return new JSONObject().put("code", 0).put("server_time", now).put("list", list);
    }

    // ---------------------------------------------------------------- accounts

    /** The mid of the request's access_key, or null. */
    private String user(StandInServer.Request request) {
        // Without an access key, or with one that is not in mTokens, the caller counts as not
        // logged in.
        String accessKey = request.param("access_key", null);
        return accessKey == null ? null : mTokens.get(accessKey);
    }

    private JSONObject findUser(String key, String value) {
        JSONArray users = mData.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            // Values are compared as strings and a missing key reads as "", so looking up "" finds
            // the first user without that key.
            if (users.optJSONObject(i).optString(key).equals(value))
                return users.optJSONObject(i);
        }
        return null;
    }

    private JSONObject login(StandInServer.Request request) throws Exception {
        // The getkey step returns the per-instance hash and the public key as PEM, base64 in
        // 64-character lines. The client must fetch these before a password can be sent encrypted.
        if ("getkey".equals(request.param("act", null))) {
            String pem = Base64.getMimeEncoder(64, "\n".getBytes("UTF-8")).encodeToString(mKeyPair.getPublic().getEncoded());
            return new JSONObject().put("hash", mHash)
                    .put("key", "-----BEGIN PUBLIC KEY-----\n" + pem + "\n-----END PUBLIC KEY-----\n");
        }
        // A missing userid parameter is looked up as "".
        JSONObject user = findUser("userid", request.param("userid", ""));
        if (user == null)
            return error(-626, "no such user");
        String mid = user.optString("mid");
        Integer wrong = mWrongPasswords.get(mid);
        // The lock is checked before the password, so once a mid has five wrong passwords even the
        // right one is refused. The reset below is never reached after that.
        if (wrong != null && wrong >= MAX_WRONG_PASSWORDS)
            return error(-625, "too many wrong passwords");
        // Every wrong password, plain or encrypted, raises this mid's count by one.
        if (!user.optString("password").equals(password(request.param("pwd", "")))) {
            mWrongPasswords.put(mid, wrong == null ? 1 : wrong + 1);
            return error(-627, "wrong password");
        }
        // A correct password clears the count before the captcha is checked, so a wrong captcha
        // never adds to it.
        mWrongPasswords.remove(mid);
        // A user flagged captcha needs the code of the last image served. Before any image has
        // been served, such a user cannot log in.
        if (user.optBoolean("captcha") && (mCaptcha == null || !mCaptcha.equals(request.param("captcha", null))))
            return error(-105, "captcha needed");
        // expires is 30 days ahead, in Unix seconds; the key itself stays valid in mTokens until
        // logout.
        return new JSONObject().put("mid", mid).put("access_key", newAccessKey(mid)).put("expires", System.currentTimeMillis() / 1000 + 86400 * 30);
    }

    private String newAccessKey(String mid) {
        // Two random longs in hex; toHexString drops leading zeros, so keys are up to 32
        // characters and can be shorter.
        String accessKey = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
        mTokens.put(accessKey, mid);
        return accessKey;
    }

    /** A new captcha: its code drawn as digits on a PNG. */
    private byte[] captcha() throws IOException {
        // A four-digit code padded with zeros, 7 giving "0007". Each request replaces the previous
        // code, and login does not clear it.
        mCaptcha = String.format(Locale.US, "%04d", mRandom.nextInt(10000));
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        graphics.drawString(mCaptcha, 24, 34);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JSONObject qrKey(String base) throws JSONException {
        // The key starts unconfirmed (""), and it is printed so someone at the console can confirm
        // it through /qrcode/confirm.
        String key = Long.toHexString(mRandom.nextLong());
        mQrKeys.put(key, "");
        System.out.println("stand-in: QR login key " + key);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("oauthKey", key)
                .put("url", base + "/qrcode/h5/login?oauthKey=" + key));
    }

    /** -626 until the phone's side confirms the key; then the account's access key, once. */
    private JSONObject qrStatus(StandInServer.Request request) throws JSONException {
        String key = request.param("oauthKey", "");
        // Unknown keys give -2, unconfirmed ones -626. The key is removed on success, so a second
        // poll after a confirmed one gives -2.
        String mid = mQrKeys.get(key);
        if (mid == null)
            return error(-2, "no such key");
        if (mid.isEmpty())
            return error(-626, "not confirmed yet");
        mQrKeys.remove(key);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("mid", mid).put("access_key", newAccessKey(mid)));
    }

    /** The phone's side: a user, by name and password, confirms a key. */
    private JSONObject qrConfirm(StandInServer.Request request) throws JSONException {
        String key = request.param("oauthKey", "");
        JSONObject user = findUser("userid", request.param("userid", ""));
        // The key is checked before the user, so an unknown key gives -2 even when the user and
        // password are also wrong.
        if (!mQrKeys.containsKey(key))
            return error(-2, "no such key");
        // The password is compared as sent, without password(), so this side takes it in plain
        // text.
        if (user == null || !user.optString("password").equals(request.param("pwd", "")))
            return error(-627, "wrong user or password");
        // Confirming again with another user replaces the mid, as long as no status poll has
        // consumed the key.
        mQrKeys.put(key, user.optString("mid"));
        return new JSONObject().put("code", 0);
    }

    /** The password from base64 RSA of hash + password, or the text itself when it is not that. */
    private String password(String pwd) {
        try {
            // PKCS#1 padding, matching what a client encrypting with the published PEM key would
            // use.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKeyPair.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(pwd)), "UTF-8");
            // With hash "ab12", a decrypted "ab12secret" gives "secret". Text without the hash
            // gives null, which no stored password equals.
            return plain.startsWith(mHash) ? plain.substring(mHash.length()) : null;
        } catch (Exception e) {
            // Text that is not base64 RSA, or fails to decrypt, is compared as it is, so a plain
            // password also works.
            return pwd;
        }
    }

    private JSONObject myInfo(String base, StandInServer.Request request) throws JSONException {
        String mid = user(request);
        if (mid == null)
            return error(-101, "not logged in");
        JSONObject user = findUser("mid", mid);
        JSONObject attentions = new JSONObject();
        int i = 0;
        // Followed topics become an object keyed "0", "1" and so on, in follow order.
        for (Integer spid : set(mFollows, mid))
            attentions.put(String.valueOf(i++), spid);
        return new JSONObject().put("mid", mid).put("uname", user.optString("uname")).put("rank", user.optString("rank"))
                .put("coins", user.optString("coins")).put("scores", user.optString("scores"))
                .put("face", base + "/img/face" + mid + ".png").put("s_face", base + "/img/face" + mid + ".png")
                .put("sex", user.optString("sex")).put("level_info", new JSONObject().put("current_level", user.optInt("level")))
                .put("dynamic", new JSONObject().put("sp", set(mFollows, mid).size())).put("attentions", attentions);
    }

    /** Per top category (by tid), the tags of its videos, most played first. */
    private JSONObject hotTags() throws JSONException {
        JSONObject result = new JSONObject().put("ts", System.currentTimeMillis() / 1000);
        JSONArray categories = mData.optJSONArray("categories");
        List<JSONObject> videos = videos();
        sort(videos, "hot");
        for (int i = 0; i < categories.length(); i++) {
            int tid = categories.optJSONObject(i).optInt("tid");
            Set<String> tags = new LinkedHashSet<String>();
            Set<Integer> tids = categoryTree(tid);
            for (JSONObject video : videos) {
                if (tids.contains(video.optInt("typeid")) && video.has("tag"))
                    tags.addAll(java.util.Arrays.asList(video.optString("tag").split(",")));
            }
            result.put(String.valueOf(tid), new JSONArray(tags));
        }
        return result;
    }

    /** The account host's my-info: {code, data} with the account's details. */
    private JSONObject accountInfo(String base, StandInServer.Request request) throws JSONException {
        JSONObject info = myInfo(base, request);
        // myInfo's success answer has no code and its errors do, so code tells them apart. A
        // success is wrapped as data under code 0.
        return info.has("code") ? info : new JSONObject().put("code", 0).put("data", info);
    }

    private JSONObject logout(StandInServer.Request request) throws JSONException {
        // remove returns null for an unknown or missing key, so logging out twice gives -101 the
        // second time.
        if (mTokens.remove(request.param("access_key", "")) == null)
            return error(-101, "not logged in");
        return new JSONObject().put("code", 0);
    }

    /**
     * Creates and stores an empty set for an unknown mid, so every reader through this method also
     * leaves an entry behind.
     */
    private static Set<Integer> set(Map<String, Set<Integer>> sets, String mid) {
        Set<Integer> set = sets.get(mid);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            sets.put(mid, set);
        }
        return set;
    }

    private JSONObject follow(StandInServer.Request request) throws JSONException {
        String mid = user(request);
        if (mid == null)
            return error(-101, "not logged in");
        // The topic must exist in the data file; following it again adds nothing, since the set
        // keeps each spid once.
        if (findSpecial(request.intParam("spid", 0)) == null)
            return error(-404, "no such topic");
        set(mFollows, mid).add(request.intParam("spid", 0));
        return new JSONObject().put("code", 0);
    }

    private JSONObject follows(String base, StandInServer.Request request) throws JSONException {
        String mid = user(request);
        // Unlike the other not-logged-in answers, this one also carries pages 0.
        if (mid == null)
            return error(-101, "not logged in").put("pages", 0);
        List<JSONObject> specials = new ArrayList<JSONObject>();
        // Each spid was checked to exist by follow, so findSpecial finds it here.
        for (Integer spid : set(mFollows, mid))
            specials.add(spItem(base, findSpecial(spid)));
        return page(base, specials, request, "list");
    }

    private JSONObject addFavourite(StandInServer.Request request) throws JSONException {
        String mid = user(request);
        if (mid == null)
            return error(-101, "not logged in");
        // The aid must exist in the data file; adding it twice keeps a single entry.
        if (findVideo(request.intParam("aid", 0)) == null)
            return error(-404, "no such video");
        set(mFavourites, mid).add(request.intParam("aid", 0));
        return new JSONObject().put("code", 0);
    }

    private JSONObject favourites(String base, StandInServer.Request request) throws JSONException {
        String mid = user(request);
        if (mid == null)
            return error(-101, "not logged in");
        List<JSONObject> videos = new ArrayList<JSONObject>();
        // Favourites go through page(), so page and pagesize apply and each video is turned into
        // an item.
        for (Integer aid : set(mFavourites, mid))
            videos.add(findVideo(aid));
        return page(base, videos, request, "list");
    }

    private JSONObject history(String base, StandInServer.Request request) throws JSONException {
        String mid = user(request);
        if (mid == null)
            return error(-101, "not logged in");
        JSONArray list = new JSONArray();
        Map<Integer, Long> history = mHistory.get(mid);
        if (history != null) {
            // The history list is not paged, and it runs in first-view order with each video's
            // last view time.
            for (Map.Entry<Integer, Long> entry : history.entrySet())
                list.put(item(base, findVideo(entry.getKey())).put("view", entry.getValue()));
        }
        return new JSONObject().put("code", 0).put("list", list);
    }

    /** The seasons the user follows (the data file's), paged (page, pagesize). */
    private JSONObject followedSeasons(String base, StandInServer.Request request) throws JSONException {
        String mid = user(request);
        if (mid == null)
            return error(-101, "not logged in");
        // The user is found by the mid that the access key maps to, so it is always a user of the
        // data file.
        JSONArray seasons = findUser("mid", mid).optJSONArray("seasons");
        int total = seasons == null ? 0 : seasons.length();
        int page = Math.max(1, request.intParam("page", 1));
        int pageSize = Math.max(1, request.intParam("pagesize", 20));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(total, page * pageSize); i++) {
            // Each season is copied before cover is added, so the data file's entries stay as they
            // were.
            JSONObject season = new JSONObject(seasons.getJSONObject(i).toString());
            list.put(season.put("cover", base + "/img/season" + season.optString("season_id") + ".png"));
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("list", list)
                .put("pages", Math.max(1, (total + pageSize - 1) / pageSize)));
    }

    /** The newer history: the data file's entries of the user, then what the user played here. */
    private JSONObject historyV2(String base, StandInServer.Request request) throws JSONException {
        String mid = user(request);
        if (mid == null)
            return error(-101, "not logged in");
        // Seeded entries go in first; putAll then overwrites the time of an aid also viewed here,
        // while that aid keeps its seeded position.
        Map<Integer, Long> viewed = new LinkedHashMap<Integer, Long>();
        JSONArray seeded = findUser("mid", mid).optJSONArray("history");
        for (int i = 0; seeded != null && i < seeded.length(); i++)
            viewed.put(seeded.getJSONObject(i).optInt("aid"), seeded.getJSONObject(i).optLong("view_at"));
        if (mHistory.get(mid) != null)
            viewed.putAll(mHistory.get(mid));
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> entry : viewed.entrySet()) {
            JSONObject video = findVideo(entry.getKey());
            list.put(new JSONObject().put("aid", entry.getKey()).put("title", video.optString("title"))
                    .put("pic", base + "/img/av" + entry.getKey() + ".png").put("view_at", entry.getValue()));
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("list", list));
    }

    // ---------------------------------------------------------------- playback

    private JSONObject findPage(String cid) throws JSONException {
        for (JSONObject video : videos()) {
            JSONArray pages = video.optJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                // cids are compared as strings. The data file's own page object is returned with
                // duration_text written into it, so the data in memory changes on first use.
                if (String.valueOf(pages.optJSONObject(i).optInt("cid")).equals(cid))
                    return pages.optJSONObject(i).put("duration_text", video.optString("duration"));
            }
        }
        return null;
    }

    /** The play URL of a page at a quality (1 or 2; another gives the best). */
    private JSONObject playUrl(String base, StandInServer.Request request) throws JSONException {
        String cid = request.param("cid", "");
        JSONObject page = findPage(cid);
        if (page == null || page.optBoolean("no_media"))
            return error(-404, "no media for cid " + cid);
        int quality = request.intParam("quality", 0);
        // Any quality other than 1 or 2, including none, becomes 2, the higher one.
        if (quality != 1 && quality != 2)
            quality = 2;
        String[] time = page.optString("duration_text", "0:10").split(":");
        // The duration is read as "minutes:seconds": "3:25" gives (3 * 60 + 25) * 1000 = 205000
        // ms.
        long length = (Integer.parseInt(time[0]) * 60L + Integer.parseInt(time[1])) * 1000;
        JSONObject segment = new JSONObject().put("order", 1).put("length", length).put("size", mediaSize(quality))
                .put("url", base + "/media/" + cid + "-" + quality + ".mp4");
        return new JSONObject().put("quality", quality).put("format", "mp4").put("timelength", length)
                .put("accept_quality", new JSONArray().put(2).put(1)).put("durl", new JSONArray().put(segment));
    }

    /**
     * Media bytes of "/media/CID-QUALITY.mp4", as long as the play URL's size says; a Range answers
     * 206 with that part. The host's media player stand-in plays any.
     */
    private static byte[] media(StandInServer.Request request) throws Exception {
        // "/media/77-2.mp4" gives name "77-2"; the number after the last dash is the quality, here
        // 2, so 400000 bytes are served.
        String name = request.path.substring("/media/".length()).replace(".mp4", "");
        request.responseHeaders.put("Content-Type", "video/mp4");
        return ranged(request, mediaSize(Integer.parseInt(name.substring(name.lastIndexOf('-') + 1))));
    }

    /** The size of a media file of a quality, as the play URL gives it and /media/ serves it. */
    private static int mediaSize(int quality) {
        // Quality 1 is 200000 bytes and quality 2 is 400000; the play URL's size and the served
        // bytes both come from here, so they agree.
        return 200000 * quality;
    }

    /** The media-data upgrade: an index and a newer user script with its version file. */
    private byte[] mediaData(String base, String path) throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        FileInputStream in = new FileInputStream(new File(USER_SCRIPT));
        try {
            // The script is read from the working directory on every request and its version lines
            // are raised from 1 to 2. If those exact lines are missing, the script is served
            // unchanged.
            files.put("bili.lua", new String(StandInServer.readAll(in), "UTF-8")
                    .replace("VERSION_NAME = \"bili-1\"", "VERSION_NAME = \"bili-2\"")
                    .replace("VERSION_CODE = 1", "VERSION_CODE = 2").getBytes("UTF-8"));
        } finally {
            in.close();
        }
        // The version file names the same raised code as the script.
        files.put("luaverinfo", "VERCODE_MINI=1\nVERCODE_BILI=2\n".getBytes("UTF-8"));
        String name = path.substring("/mdata/android/".length());
        if (files.containsKey(name))
            return files.get(name);
        if (!name.equals("upgrade.json"))
            throw new StandInServer.Status(404, "no media data " + name);
        JSONObject jFiles = new JSONObject();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            StringBuilder md5 = new StringBuilder();
            // Each digest byte is masked to 0..255 and written as two lowercase hex digits, giving
            // the usual 32-character MD5 text.
            for (byte b : MessageDigest.getInstance("MD5").digest(file.getValue()))
                md5.append(String.format(Locale.US, "%02x", b & 0xff));
            jFiles.put(file.getKey(), new JSONObject().put("url", base + "/mdata/android/" + file.getKey())
                    .put("md5", md5.toString()).put("size", file.getValue().length).put("version", 2));
        }
        return json(new JSONObject().put("version", 2).put("files", jFiles));
    }

    /** The app update check: the release of the data file when it is newer than the caller's. */
    private JSONObject update(StandInServer.Request request) throws JSONException {
        JSONObject release = mData.optJSONObject("release");
        // The update is offered only when the data file's version_code is greater than the
        // caller's; a missing caller code counts as 0.
        boolean newer = release.optInt("version_code") > request.intParam("version_code", 0);
        JSONObject result = new JSONObject().put("update", newer);
        return newer ? result.put("version", release.optString("version_name")) : result;
    }

    // ---------------------------------------------------------------- files

    /** The telemetry events received, in order. */
    public final List<JSONObject> mReports = java.util.Collections.synchronizedList(new ArrayList<JSONObject>());

    /** The Range headers that file requests carried, in order. */
    public final List<String> mRanges = new ArrayList<String>();

    /**
     * A file to download: its length from the data file, byte i being content(i); a "bytes=a-b"
     * Range answers 206 with that part. Sent a chunk each 5 ms. An entry with "served" sends that
     * many bytes while the listing gives "size": the wrong-length case.
     */
    private byte[] file(StandInServer.Request request) throws Exception {
        JSONObject file = mData.optJSONObject("files").optJSONObject(request.path.substring("/files/".length()));
        if (file == null)
            throw new StandInServer.Status(404, "no file " + request.path);
        // A request without Range is recorded as the text "null", so mRanges holds one entry per
        // file request.
        mRanges.add(String.valueOf(request.range));
        request.responseHeaders.put("Content-Type", request.path.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream");
        // served, when present, replaces size as the byte count, so the body can be shorter or
        // longer than what the listing gives.
        return ranged(request, file.optInt("served", file.optInt("size")));
    }

    /**
     * Bytes content(i) of a length, sent a chunk each 5 ms; a "bytes=a-b" Range answers 206 with
     * that part.
     */
    private static byte[] ranged(StandInServer.Request request, int length) throws Exception {
        // Without a Range header the whole length goes out with the default status; a length of 0
        // gives end -1 and an empty body.
        int start = 0;
        int end = length - 1;
        if (request.range != null && request.range.startsWith("bytes=")) {
            String[] range = request.range.substring("bytes=".length()).split("-");
            start = Integer.parseInt(range[0]);
            // An open end such as "bytes=100-" runs to the last byte, and an end past the length
            // is cut: for length 150, "bytes=100-199" serves bytes 100 to 149.
            if (range.length > 1 && !range[1].isEmpty())
                end = Math.min(end, Integer.parseInt(range[1]));
            // A start beyond the end, as "bytes=200-" on a length of 150, gives 416.
            if (start > end)
                throw new StandInServer.Status(416, "range " + request.range);
            request.status = 206;
            request.responseHeaders.put("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        request.chunkDelayMillis = 5;
        // For length 1000 and "bytes=200-299", the body is 100 bytes, content(200) to
        // content(299), with Content-Range "bytes 200-299/1000".
        byte[] body = new byte[end - start + 1];
        for (int i = 0; i < body.length; i++)
            body[i] = content(start + i);
        return body;
    }

    public static byte content(int index) {
        // Each byte depends only on its position, so any part of a download can be checked without
        // the file. The cast keeps the low eight bits: index 1 gives 31, and index 256 gives 7937,
        // whose low byte is 1.
        return (byte) (index * 31 + index / 256);
    }

    // ---------------------------------------------------------------- comments

    /** The comment XML of a cid: one d element a comment, "time,mode,size,color,date,pool,user,id". */
    private byte[] comments(String cid) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i><chatid>")
                .append(cid).append("</chatid>\n");
        // Each comment is an array [time, mode, size, color, user, text]; a cid with no comments
        // gives an empty i element.
        JSONArray comments = mData.optJSONObject("comments").optJSONArray(cid);
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONArray comment = comments.optJSONArray(i);
            // The date and pool are fixed, and the id is the comment's 1-based position; only the
            // text is escaped.
            xml.append(String.format(Locale.US, "<d p=\"%s,%d,%d,%d,1425175200,0,%s,%d\">%s</d>\n",
                    comment.optString(0), comment.optInt(1), comment.optInt(2), comment.optInt(3), comment.optString(4),
                    i + 1, escape(comment.optString(5))));
        }
        return xml.append("</i>").toString().getBytes("UTF-8");
    }

    /**
     * The live comment socket of a room: after the 8-byte hello (room id, user id) an online count
     * packet, then the room's live comments half a second apart as DM packets, each a JSON array
     * of the comment's attributes and text, round and round until the client closes.
     */
    void liveComments(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The hello is two big-endian ints: the room id, read as the key into the live data, and a
        // user id that is read and dropped.
        String room = String.valueOf(in.readInt());
        in.readInt();
        // The first packet is type 1 followed by the int 1.
        out.writeShort(1);
        out.writeInt(1);
        out.flush();
        JSONArray comments;
        // Only the lookup takes the lock; the endless send loop below runs outside it, so request
        // handling is not held up.
        synchronized (this) {
            comments = mData.optJSONObject("live").optJSONArray(room);
        }
        // An unknown or empty room returns right after the first packet. Otherwise the index wraps
        // round with modulo, so the loop ends only when a write fails.
        for (int i = 0; comments != null && comments.length() > 0; i = (i + 1) % comments.length()) {
            Thread.sleep(500);
            JSONArray comment = comments.optJSONArray(i);
            // Each live comment is [mode, size, color, user, text]; the attribute line gets the
            // current time in seconds and a 1-based id.
            String attr = String.format(Locale.US, "0,%d,%d,%d,%d,0,%s,%d", comment.optInt(0), comment.optInt(1),
                    comment.optInt(2), System.currentTimeMillis() / 1000, comment.optString(3), i + 1);
            byte[] body = new JSONArray().put(attr).put(comment.optString(4)).toString().getBytes("UTF-8");
            // A DM packet is type 2, then a short length that counts its own four header bytes
            // plus the UTF-8 JSON body.
            out.writeShort(2);
            out.writeShort(4 + body.length);
            out.write(body);
            out.flush();
        }
    }

    private static String escape(String text) {
        // Ampersands are replaced first, so the entities added for < and > are not escaped a
        // second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- images

    /** A small solid image whose colour follows from its name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        // The low eight bits of the path's hash pick the hue, so the same path always gives the
        // same colour and different names usually differ.
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
