package com.renvozo.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the app's API server ({@code https://api.app.example}), its statistics host
 * ({@code https://statistics.app.example}) and the web host whose paths the pages' JS proxy calls
 * ({@code https://www.webapp.example}); the hosts reach it through {@link TlsTunnel}. Data is kept
 * in memory; every answer is computed from it.
 * <p>Requests: GET with the query, POST as a form (multipart text parts are read, file parts are
 * not kept); the common parameters and sig/sigVersion/sigTime are accepted and not checked. The
 * caller is the app user linked to the account of the {@code access-token} header (or an
 * {@code access_token} parameter), an access token of {@link AccountHandlers}. Answers are the
 * beans' JSON (users and media with their page's {@code url} on the web host), lists as arrays; an error is HTTP 400 {@code {"error":"...","error_code":N}}:
 * 10109 no or unknown token where login is needed, 20003 no such user, 20401 no such media,
 * 20402 not the owner (on /like/create.json: already liked), 20403 on /like/destroy.json: not liked,
 * 20501 no such comment, 20104 user already registered, 10001 bad parameter.
 * Lists page by {@code count} (default 20) and {@code page} (from 1), newest first; {@code max_id}
 * (ids below it, page then left aside) and {@code since_id} (ids above it) where the app sends them.
 * <p>API: {@code /user/show.json} (id or name), {@code /user/show_current.json},
 * {@code /user/update.json}, {@code /user/update_privacy.json}, {@code /user/get_privacy.json},
 * {@code /friendship/{create,destroy}.json} (id), {@code /friendship/{follower,friend}.json} (uid),
 * {@code /media/show.json} (id), {@code /media/destroy.json} (id, own media),
 * {@code /media/anonymous_feeds_timeline.json} (all media), {@code /feed/friend.json} (own and
 * followed users' media), {@code /feed/user_media.json} (uid or screen_name),
 * {@code /like/{create,destroy}.json} (id), {@code /comment/create.json} (id, comment,
 * root_comment_id, reply_comment_id, media_time, timing), {@code /comment/destroy.json} (id; its
 * author or the media's owner), {@code /comment/show.json} (media id: comment[] top-level with up
 * to 3 sub_comment each, hot_comment[] up to 3 liked ones on the first page), {@code /comment/sub.json}
 * (root comment id), {@code /comment/{create,destroy}_{like,dislike}.json} (comment_id),
 * {@code /message/android.json} (type: the message's category, else its type; answered messages count as read),
 * {@code /remind/unread_count.json} (unread follow, like, comment, at messages; friendfeed: followed
 * users' media since the last first page of /feed/friend.json), {@code /search/user.json} (q in the
 * screen name), {@code /home/show.json} (banners), {@code /hot/recommend.json} (media by likes, each
 * {id, unlike_params, media}), {@code /recommend/set_unlike.json} (unlike_params: the caller, or the
 * device_id, gets that media no more), {@code /common/interact.json} (interval, and the upgrade when
 * one was set whose version is above the client's), {@code /oauth/verify_credentials.json} and
 * {@code /user/account_create.json} (sdk_token: {access_token, uid, user, need_register}).
 * Following, liking and commenting leave the owner a message of type follow, like or comment.
 * <p>Statistics host: {@code /share/video.json}, {@code /share/external.json}, {@code /video/play.json},
 * {@code /push/callback.json} keep the posted parameters; the share_count of a media counts its
 * /share/video.json posts.
 * <p>Test data ({@code /stand-in/app/...}, answering what was made):
 * <ul>
 * <li>{@code user} (screen_name, avatar, gender, description, birthday, country, province, city,
 * account_id: the {@link AccountHandlers} account whose tokens log this user in).</li>
 * <li>{@code follow} (uid follows id), {@code like} (uid likes media id).</li>
 * <li>{@code media} (uid, caption, video: its URL, cover_pic, time in seconds, pic_size).</li>
 * <li>{@code comment} (uid, id: the media, comment, root_comment_id, reply_comment_id).</li>
 * <li>{@code message} (uid: to whom, type, from_uid, media_id, comment, comment_id, caption,
 * description, url, thumbnail_pic, category: the list it is in when not its type).</li>
 * <li>{@code banner} (pic, scheme), {@code banner_remove} (pic: the banners with that picture go), {@code upgrade} (version, url, description, open_alert, caption),
 * {@code interact} (interval in seconds, 180 at first).</li>
 * <li>{@code statistics?path=/video/play.json}: the parameter maps posted to that path.</li>
 * <li>{@code error} (path, error_code, error, redirect_url): the next request on that API path answers
 * that error instead (HTTP 400), or with redirect_url its usual answer with
 * {@code trigger_redirect: {redirect_url}}.</li>
 * <li>{@code web?path=/some/path} (POST, body = the answer): a GET or POST of that path (any path no
 * other handler serves) answers it, with the Content-Type given; other paths answer 404.</li>
 * </ul>
 */
public final class AppApiHandlers {

    static final int BAD_PARAMETER = 10001;
    static final int NOT_LOGGED_IN = 10109;
    static final int NO_USER = 20003;
    static final int ALREADY_REGISTERED = 20104;
    static final int NO_MEDIA = 20401;
    static final int NOT_OWNER = 20402;
    static final int ALREADY_LIKED = 20402;
    static final int NOT_LIKED = 20403;
    static final int NO_COMMENT = 20501;
    private static final int DEFAULT_COUNT = 20;
    private static final String[] USER_FIELDS = {"screen_name", "avatar", "gender", "description", "birthday",
            "country", "province", "city", "relate_meipai"};
    private static final String[] MESSAGE_FIELDS = {"type", "comment", "comment_id", "caption", "description",
            "url", "thumbnail_pic"};
    private static final String[] STATISTICS_PATHS = {"/share/video.json", "/share/external.json",
            "/video/play.json", "/push/callback.json"};
    private static final Set<String> NUMBERS = new HashSet<>(Arrays.asList("country", "province", "city", "relate_meipai",
            "time", "media_time", "allow_save_medias", "forbid_stranger_comment", "open_alert", "comment_id"));
    private static final Comparator<Map<String, Object>> NEWEST = Comparator.comparingLong(item -> -id(item));

    private static final AtomicLong NEXT_ID = new AtomicLong(100);
    private static final Map<Long, Map<String, Object>> USERS = new ConcurrentSkipListMap<>();
    /** follower -> (followed -> when, seconds) */
    private static final Map<Long, Map<Long, Long>> FOLLOWS = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> MEDIA = new ConcurrentSkipListMap<>();
    private static final Map<Long, Set<Long>> LIKES = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> COMMENTS = new ConcurrentSkipListMap<>();
    private static final Map<Long, Set<Long>> COMMENT_LIKES = new ConcurrentHashMap<>();
    private static final Map<Long, Set<Long>> COMMENT_DISLIKES = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> MESSAGES = new ConcurrentSkipListMap<>();
    /** user -> the newest friend feed media id seen */
    private static final Map<Long, Long> FRIEND_FEED_SEEN = new ConcurrentHashMap<>();
    /** user id or device id -> media it does not want recommended */
    private static final Map<String, Set<Long>> UNLIKED = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> BANNERS = new CopyOnWriteArrayList<>();
    private static final Map<String, List<Map<String, String>>> STATISTICS = new ConcurrentHashMap<>();
    /** path -> {content type, body} */
    private static final Map<String, String[]> WEB = new ConcurrentHashMap<>();
    /** API path -> the parameters of the error its next request answers */
    private static final Map<String, Map<String, String>> ERRORS = new ConcurrentHashMap<>();
    private static volatile Map<String, Object> upgrade;
    private static volatile int interval = 180;

    private AppApiHandlers() {
    }

    public static void install(StandInServer server) {
        installUsers(server);
        installMedia(server);
        installComments(server);
        installCommon(server);
        installStandIn(server);
    }

    private static void installUsers(StandInServer server) {
        on(server, "/user/show.json", (p, caller) -> {
            Map<String, Object> user = USERS.get(number(p, "id", 0));
            if (user == null && p.get("name") != null) {
                user = USERS.values().stream().filter(u -> p.get("name").equals(u.get("screen_name"))).findFirst().orElse(null);
            }
            return user(required(user, NO_USER, "user does not exist"), caller);
        });
        on(server, "/user/show_current.json", (p, caller) -> user(USERS.get(me(caller)), caller));
        on(server, "/user/update.json", (p, caller) -> {
            Map<String, Object> user = USERS.get(me(caller));
            setFields(user, p, USER_FIELDS);
            return user(user, caller);
        });
        on(server, "/user/update_privacy.json", (p, caller) -> {
            setFields(USERS.get(me(caller)), p, "direct_messages_limit", "allow_save_medias", "forbid_stranger_comment");
            return result(caller);
        });
        on(server, "/user/get_privacy.json", (p, caller) -> {
            Map<String, Object> user = USERS.get(me(caller));
            return map("direct_messages_limit", user.get("direct_messages_limit"), "allow_save_medias",
                    user.get("allow_save_medias"), "forbid_stranger_comment", user.get("forbid_stranger_comment"));
        });
        on(server, "/oauth/verify_credentials.json", (p, caller) -> {
            Map<String, String> account = account(p);
            return oauth(p.get("sdk_token"), userOfAccount(account.get("id")));
        });
        on(server, "/user/account_create.json", (p, caller) -> {
            Map<String, String> account = account(p);
            if (userOfAccount(account.get("id")) != null) {
                throw new ApiError(ALREADY_REGISTERED, "user already registered");
            }
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("screen_name", account.get("screen_name"));
            fields.put("account_id", account.get("id"));
            return oauth(p.get("sdk_token"), newUser(fields));
        });
        on(server, "/friendship/create.json", (p, caller) -> user(follow(me(caller), userId(p, "id")), caller));
        on(server, "/friendship/destroy.json", (p, caller) -> {
            long id = userId(p, "id");
            FOLLOWS.getOrDefault(me(caller), Collections.emptyMap()).remove(id);
            return user(USERS.get(id), caller);
        });
        on(server, "/friendship/follower.json", (p, caller) -> {
            long uid = userId(p, "uid");
            return page(FOLLOWS.entrySet().stream().filter(e -> e.getValue().containsKey(uid))
                    .sorted(Comparator.comparingLong(e -> -e.getValue().get(uid)))
                    .map(e -> user(USERS.get(e.getKey()), caller)).collect(Collectors.toList()), p);
        });
        on(server, "/friendship/friend.json", (p, caller) -> page(FOLLOWS.getOrDefault(userId(p, "uid"), Collections.emptyMap())
                .entrySet().stream().sorted(Comparator.comparingLong(e -> -e.getValue()))
                .map(e -> user(USERS.get(e.getKey()), caller)).collect(Collectors.toList()), p));
        on(server, "/search/user.json", (p, caller) -> {
            String query = String.valueOf(p.get("q")).toLowerCase();
            return page(USERS.values().stream().filter(u -> String.valueOf(u.get("screen_name")).toLowerCase().contains(query))
                    .map(u -> user(u, caller)).collect(Collectors.toList()), p);
        });
    }

    private static void installMedia(StandInServer server) {
        on(server, "/media/show.json", (p, caller) -> media(media(p, "id"), caller));
        on(server, "/media/destroy.json", (p, caller) -> {
            Map<String, Object> media = media(p, "id");
            if (!media.get("uid").equals(me(caller))) {
                throw new ApiError(NOT_OWNER, "not your media");
            }
            MEDIA.remove(id(media));
            COMMENTS.values().removeIf(c -> c.get("media_id").equals(media.get("id")));
            return result(media.get("id"));
        });
        on(server, "/media/anonymous_feeds_timeline.json", (p, caller) -> window(MEDIA.values().stream(), p, caller));
        on(server, "/feed/friend.json", (p, caller) -> {
            long me = me(caller);
            Set<Long> followed = FOLLOWS.getOrDefault(me, Collections.emptyMap()).keySet();
            if (number(p, "max_id", 0) <= 0) {
                FRIEND_FEED_SEEN.put(me, NEXT_ID.get());
            }
            return window(MEDIA.values().stream().filter(m -> m.get("uid").equals(me) || followed.contains(m.get("uid"))), p, caller);
        });
        on(server, "/feed/user_media.json", (p, caller) -> {
            Object uid = p.containsKey("uid") ? userId(p, "uid") : id(required(USERS.values().stream()
                    .filter(u -> u.get("screen_name") != null && u.get("screen_name").equals(p.get("screen_name")))
                    .findFirst().orElse(null), NO_USER, "user does not exist"));
            return window(MEDIA.values().stream().filter(m -> m.get("uid").equals(uid)), p, caller);
        });
        on(server, "/like/create.json", (p, caller) -> {
            Map<String, Object> media = media(p, "id");
            if (likers(LIKES, id(media)).contains(me(caller))) {
                throw new ApiError(ALREADY_LIKED, "already liked");
            }
            return result(like(me(caller), media).get("id"));
        });
        on(server, "/like/destroy.json", (p, caller) -> {
            Map<String, Object> media = media(p, "id");
            if (!LIKES.getOrDefault(id(media), Collections.emptySet()).remove(me(caller))) {
                throw new ApiError(NOT_LIKED, "not liked");
            }
            return result(media.get("id"));
        });
        on(server, "/hot/recommend.json", (p, caller) -> {
            Set<Long> unliked = UNLIKED.getOrDefault(unlikeKey(p, caller), Collections.emptySet());
            return page(MEDIA.values().stream().filter(m -> !unliked.contains(id(m)))
                    .sorted(Comparator.comparingInt((Map<String, Object> m) -> -likers(LIKES, id(m)).size()).thenComparing(NEWEST))
                    .map(m -> map("id", m.get("id"), "unlike_params", "media_id=" + m.get("id"), "media", media(m, caller)))
                    .collect(Collectors.toList()), p);
        });
        on(server, "/recommend/set_unlike.json", (p, caller) -> {
            String params = String.valueOf(p.get("unlike_params"));
            long id = params.startsWith("media_id=") ? parse(params.substring(9)) : 0;
            UNLIKED.computeIfAbsent(unlikeKey(p, caller), k -> ConcurrentHashMap.newKeySet()).add(id);
            return result(id);
        });
    }

    private static void installComments(StandInServer server) {
        on(server, "/comment/create.json", (p, caller) -> comment(newComment(me(caller), p), caller, false));
        on(server, "/comment/destroy.json", (p, caller) -> {
            Map<String, Object> comment = comment(p, "id");
            long me = me(caller);
            Map<String, Object> media = MEDIA.get((Long) comment.get("media_id"));
            if (!comment.get("uid").equals(me) && (media == null || !media.get("uid").equals(me))) {
                throw new ApiError(NOT_OWNER, "not your comment");
            }
            COMMENTS.values().removeIf(c -> c == comment || comment.get("id").equals(c.get("root_id")));
            return result(comment.get("id"));
        });
        on(server, "/comment/show.json", (p, caller) -> {
            Object mediaId = media(p, "id").get("id");
            List<Map<String, Object>> top = COMMENTS.values().stream()
                    .filter(c -> c.get("media_id").equals(mediaId) && c.get("root_id") == null).collect(Collectors.toList());
            boolean first = number(p, "max_id", 0) <= 0 && number(p, "page", 1) <= 1;
            return map("comment", window(top.stream(), p, caller, (c, viewer) -> comment(c, viewer, true)), "hot_comment", first
                    ? top.stream().filter(c -> likers(COMMENT_LIKES, id(c)).size() > 0)
                    .sorted(Comparator.comparingInt((Map<String, Object> c) -> -likers(COMMENT_LIKES, id(c)).size()).thenComparing(NEWEST))
                    .limit(3).map(c -> comment(c, caller, true)).collect(Collectors.toList()) : Collections.emptyList());
        });
        on(server, "/comment/sub.json", (p, caller) -> {
            Object rootId = comment(p, "id").get("id");
            return map("comment", window(COMMENTS.values().stream().filter(c -> rootId.equals(c.get("root_id"))), p, caller,
                    (c, viewer) -> comment(c, viewer, false)), "hot_comment", Collections.emptyList());
        });
        for (String action : new String[]{"create_like", "destroy_like", "create_dislike", "destroy_dislike"}) {
            on(server, "/comment/" + action + ".json", (p, caller) -> {
                long id = id(comment(p, "comment_id"));
                long me = me(caller);
                boolean like = action.endsWith("_like");
                Set<Long> set = (like ? COMMENT_LIKES : COMMENT_DISLIKES).computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
                if (action.startsWith("create")) {
                    set.add(me);
                    likers(like ? COMMENT_DISLIKES : COMMENT_LIKES, id).remove(me);
                } else {
                    set.remove(me);
                }
                return result(id);
            });
        }
    }

    private static void installCommon(StandInServer server) {
        on(server, "/message/android.json", (p, caller) -> {
            long me = me(caller);
            List<Map<String, Object>> mine = MESSAGES.values().stream().filter(m -> m.get("uid").equals(me)
                    && (p.get("type") == null || p.get("type").equals(m.getOrDefault("category", m.get("type"))))).sorted(NEWEST).collect(Collectors.toList());
            List<Map<String, Object>> answered = window(mine.stream(), p, caller, (m, viewer) -> m);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> message : answered) {
                message.put("read", true);
                Map<String, Object> item = map("id", message.get("id"), "created_at", message.get("created_at"));
                for (String field : MESSAGE_FIELDS) {
                    item.put(field, message.get(field));
                }
                Map<String, Object> media = message.get("media_id") == null ? null : MEDIA.get((Long) message.get("media_id"));
                item.put("media", media == null ? null : map("id", media.get("id"), "cover_pic", media.get("cover_pic"), "uid", media.get("uid")));
                item.put("user", message.get("from_uid") == null ? null : user(USERS.get((Long) message.get("from_uid")), caller));
                out.add(item);
            }
            return out;
        });
        on(server, "/remind/unread_count.json", (p, caller) -> {
            long me = me(caller);
            Map<String, Object> counts = map("follow", 0, "like", 0, "comment", 0, "at", 0);
            MESSAGES.values().stream().filter(m -> m.get("uid").equals(me) && m.get("read") == null && counts.containsKey(m.get("type")))
                    .forEach(m -> counts.put((String) m.get("type"), (Integer) counts.get(m.get("type")) + 1));
            Set<Long> followed = FOLLOWS.getOrDefault(me, Collections.emptyMap()).keySet();
            long seen = FRIEND_FEED_SEEN.getOrDefault(me, 0L);
            counts.put("friendfeed", MEDIA.values().stream().filter(m -> followed.contains(m.get("uid")) && id(m) > seen).count());
            return counts;
        });
        on(server, "/home/show.json", (p, caller) -> map("banners", new ArrayList<>(BANNERS)));
        on(server, "/common/interact.json", (p, caller) -> {
            Map<String, Object> version = upgrade;
            long client = number(p, "version", 0);
            boolean newer = version != null && (client <= 0 || !String.valueOf(version.get("version")).matches("\\d+")
                    || Long.parseLong((String) version.get("version")) > client);
            return map("interval", interval, "upgrade", newer ? version : null);
        });
        for (String path : STATISTICS_PATHS) {
            on(server, path, (p, caller) -> {
                STATISTICS.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(p);
                return result(p.get("id"));
            });
        }
    }

    private static void installStandIn(StandInServer server) {
        on(server, "/stand-in/app/user", (p, caller) -> user(newUser(p), null));
        on(server, "/stand-in/app/follow", (p, caller) -> user(follow(userId(p, "uid"), userId(p, "id")), userId(p, "uid")));
        on(server, "/stand-in/app/like", (p, caller) -> media(like(userId(p, "uid"), media(p, "id")), null));
        on(server, "/stand-in/app/media", (p, caller) -> {
            Map<String, Object> media = map("id", NEXT_ID.incrementAndGet(), "uid", userId(p, "uid"), "created_at", now());
            setFields(media, p, "caption", "video", "cover_pic", "time", "pic_size");
            MEDIA.put(id(media), media);
            return media(media, null);
        });
        on(server, "/stand-in/app/comment", (p, caller) -> comment(newComment(userId(p, "uid"), p), null, false));
        on(server, "/stand-in/app/message", (p, caller) -> {
            Map<String, Object> message = map("uid", userId(p, "uid"));
            if (p.containsKey("from_uid")) {
                message.put("from_uid", userId(p, "from_uid"));
            }
            if (p.containsKey("media_id")) {
                message.put("media_id", id(media(p, "media_id")));
            }
            setFields(message, p, MESSAGE_FIELDS);
            // The list a message is in when its row type is another (an @ in a comment, a notice).
            setFields(message, p, "category");
            return message(message);
        });
        on(server, "/stand-in/app/banner", (p, caller) -> {
            BANNERS.add(map("pic", p.get("pic"), "scheme", p.get("scheme")));
            return new ArrayList<>(BANNERS);
        });
        on(server, "/stand-in/app/banner_remove", (p, caller) -> {
            BANNERS.removeIf(banner -> String.valueOf(p.get("pic")).equals(banner.get("pic")));
            return new ArrayList<>(BANNERS);
        });
        on(server, "/stand-in/app/upgrade", (p, caller) -> {
            Map<String, Object> version = new LinkedHashMap<>();
            setFields(version, p, "version", "url", "description", "open_alert", "caption");
            upgrade = version;
            return version;
        });
        on(server, "/stand-in/app/interact", (p, caller) -> {
            interval = (int) number(p, "interval", interval);
            return map("interval", interval);
        });
        on(server, "/stand-in/app/error", (p, caller) -> {
            ERRORS.put(p.get("path"), p);
            return p;
        });
        on(server, "/stand-in/app/statistics", (p, caller) -> STATISTICS.getOrDefault(p.get("path"), Collections.emptyList()));
        server.handle("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/stand-in/app/web")) {
                Map<String, String> query = new LinkedHashMap<>();
                parse(exchange.getRequestURI().getRawQuery(), query);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                WEB.put(String.valueOf(query.get("path")), new String[]{type == null ? "application/json" : type,
                        new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8)});
                StandInServer.send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] page = WEB.get(path);
            StandInServer.readBody(exchange);
            StandInServer.send(exchange, page == null ? 404 : 200, page == null ? "text/plain" : page[0],
                    page == null ? new byte[0] : page[1].getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- making and changing data

    private static Map<String, Object> newUser(Map<String, String> p) {
        Map<String, Object> user = map("id", NEXT_ID.incrementAndGet(), "created_at", now());
        setFields(user, p, USER_FIELDS);
        if (p.get("account_id") != null) {
            user.put("account_id", p.get("account_id"));
        }
        USERS.put(id(user), user);
        return user;
    }

    private static Map<String, Object> follow(long follower, long followed) {
        if (follower == followed) {
            throw new ApiError(BAD_PARAMETER, "cannot follow oneself");
        }
        if (FOLLOWS.computeIfAbsent(follower, k -> new ConcurrentHashMap<>()).putIfAbsent(followed, now()) == null) {
            message(map("uid", followed, "type", "follow", "from_uid", follower));
        }
        return USERS.get(followed);
    }

    private static Map<String, Object> like(long uid, Map<String, Object> media) {
        if (LIKES.computeIfAbsent(id(media), k -> ConcurrentHashMap.newKeySet()).add(uid) && !media.get("uid").equals(uid)) {
            message(map("uid", media.get("uid"), "type", "like", "from_uid", uid, "media_id", media.get("id"),
                    "caption", media.get("caption")));
        }
        return media;
    }

    private static Map<String, Object> newComment(long uid, Map<String, String> p) {
        Map<String, Object> media = media(p, "id");
        String text = p.get("comment");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(BAD_PARAMETER, "comment is empty");
        }
        Map<String, Object> reply = p.containsKey("reply_comment_id") ? comment(p, "reply_comment_id") : null;
        Map<String, Object> root = p.containsKey("root_comment_id") ? comment(p, "root_comment_id") : reply;
        if (root != null && root.get("root_id") != null) {
            root = COMMENTS.get((Long) root.get("root_id"));
        }
        if (root != null && !root.get("media_id").equals(media.get("id"))) {
            throw new ApiError(NO_COMMENT, "comment is not on this media");
        }
        Map<String, Object> comment = map("id", NEXT_ID.incrementAndGet(), "media_id", media.get("id"), "uid", uid,
                "content", text, "created_at", now(), "root_id", root == null ? null : root.get("id"),
                "reply_comment_id", reply == null ? null : reply.get("id"));
        setFields(comment, p, "media_time", "timing");
        COMMENTS.put(id(comment), comment);
        for (Object to : new Object[]{media.get("uid"), reply == null ? null : reply.get("uid")}) {
            if (to != null && !to.equals(uid)) {
                message(map("uid", to, "type", "comment", "from_uid", uid, "media_id", media.get("id"),
                        "comment", text, "comment_id", comment.get("id")));
            }
        }
        return comment;
    }

    private static Map<String, Object> message(Map<String, Object> message) {
        message.put("id", NEXT_ID.incrementAndGet());
        message.put("created_at", now());
        MESSAGES.put(id(message), message);
        return message;
    }

    private static void setFields(Map<String, Object> into, Map<String, String> p, String... fields) {
        for (String field : fields) {
            String value = p.get(field);
            if (value != null) {
                into.put(field, field.equals("timing") ? (Object) decimal(value) : NUMBERS.contains(field) ? (Object) parse(value) : value);
            }
        }
    }

    // ---- answers

    private static Map<String, Object> user(Map<String, Object> user, Long viewer) {
        long id = id(user);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        for (String field : USER_FIELDS) {
            out.put(field, user.get(field));
        }
        out.put("created_at", user.get("created_at"));
        out.put("url", "https://www.webapp.example/user/" + id);
        Map<Long, Long> friends = FOLLOWS.getOrDefault(id, Collections.emptyMap());
        out.put("friend_count", friends.size());
        out.put("follower_count", FOLLOWS.values().stream().filter(f -> f.containsKey(id)).count());
        out.put("video_count", MEDIA.values().stream().filter(m -> m.get("uid").equals(id)).count());
        out.put("be_liked_count", MEDIA.values().stream().filter(m -> m.get("uid").equals(id)).mapToInt(m -> likers(LIKES, id(m)).size()).sum());
        if (viewer != null && viewer != id) {
            Long following = FOLLOWS.getOrDefault(viewer, Collections.emptyMap()).get(id);
            out.put("following", following != null);
            out.put("following_at", following);
            out.put("followed_by", friends.containsKey(viewer));
            out.put("followed_by_at", friends.get(viewer));
        }
        return out;
    }

    private static Map<String, Object> media(Map<String, Object> media, Long viewer) {
        long id = id(media);
        Map<String, Object> out = new LinkedHashMap<>(media);
        Map<String, Object> owner = USERS.get((Long) media.get("uid"));
        out.put("like_count", likers(LIKES, id).size());
        out.put("liked", viewer != null && likers(LIKES, id).contains(viewer));
        out.put("comment_count", COMMENTS.values().stream().filter(c -> c.get("media_id").equals(id)).count());
        out.put("share_count", STATISTICS.getOrDefault("/share/video.json", Collections.emptyList()).stream()
                .filter(s -> String.valueOf(id).equals(s.get("id"))).count());
        out.put("user", owner == null ? null : user(owner, viewer));
        out.put("url", "https://www.webapp.example/media/" + id);
        out.put("privacy_config", owner == null ? null : map("forbid_stranger_comment", owner.get("forbid_stranger_comment"),
                "allow_save_medias", owner.get("allow_save_medias")));
        return out;
    }

    private static Map<String, Object> comment(Map<String, Object> comment, Long viewer, boolean withSubs) {
        long id = id(comment);
        Map<String, Object> out = map("id", id, "media_id", comment.get("media_id"), "content", comment.get("content"),
                "created_at", comment.get("created_at"), "user", user(USERS.get((Long) comment.get("uid")), viewer),
                "like_count", likers(COMMENT_LIKES, id).size(), "liked", viewer != null && likers(COMMENT_LIKES, id).contains(viewer),
                "disliked", viewer != null && likers(COMMENT_DISLIKES, id).contains(viewer));
        if (comment.get("root_id") == null) {
            List<Map<String, Object>> subs = COMMENTS.values().stream().filter(c -> comment.get("id").equals(c.get("root_id")))
                    .sorted(NEWEST).collect(Collectors.toList());
            out.put("sub_count", subs.size());
            if (withSubs) {
                out.put("sub_comment", subs.stream().limit(3).map(c -> comment(c, viewer, false)).collect(Collectors.toList()));
            }
        }
        return out;
    }

    private static Map<String, Object> oauth(String token, Map<String, Object> user) {
        return map("access_token", token, "uid", user == null ? null : user.get("id"), "need_register", user == null,
                "user", user == null ? null : user(user, null));
    }

    private static Map<String, Object> result(Object id) {
        return map("result", true, "id", id == null ? null : String.valueOf(id));
    }

    // ---- lookups

    /** The caller's user id, or 10109. */
    private static long me(Long caller) {
        if (caller == null) {
            throw new ApiError(NOT_LOGGED_IN, "access token expired or unknown");
        }
        return caller;
    }

    private static Long caller(HttpExchange exchange, Map<String, String> p) {
        String token = exchange.getRequestHeaders().getFirst("access-token");
        Map<String, String> account = AccountHandlers.accountOf(token != null ? token : p.get("access_token"));
        Map<String, Object> user = account == null ? null : userOfAccount(account.get("id"));
        return user == null ? null : id(user);
    }

    private static Map<String, String> account(Map<String, String> p) {
        return required(AccountHandlers.accountOf(p.get("sdk_token")), NOT_LOGGED_IN, "sdk_token expired or unknown");
    }

    private static Map<String, Object> userOfAccount(String accountId) {
        return USERS.values().stream().filter(u -> accountId.equals(u.get("account_id"))).findFirst().orElse(null);
    }

    private static long userId(Map<String, String> p, String key) {
        return id(required(USERS.get(number(p, key, 0)), NO_USER, "user does not exist"));
    }

    private static Map<String, Object> media(Map<String, String> p, String key) {
        return required(MEDIA.get(number(p, key, 0)), NO_MEDIA, "media does not exist or was deleted");
    }

    private static Map<String, Object> comment(Map<String, String> p, String key) {
        return required(COMMENTS.get(number(p, key, 0)), NO_COMMENT, "comment does not exist or was deleted");
    }

    private static String unlikeKey(Map<String, String> p, Long caller) {
        return caller != null ? "user " + caller : "device " + p.get("device_id");
    }

    private static Set<Long> likers(Map<Long, Set<Long>> sets, long id) {
        return sets.getOrDefault(id, Collections.emptySet());
    }

    private static <T> T required(T value, int code, String error) {
        if (value == null) {
            throw new ApiError(code, error);
        }
        return value;
    }

    // ---- paging

    private static List<Map<String, Object>> window(Stream<Map<String, Object>> items, Map<String, String> p, Long viewer) {
        return window(items, p, viewer, AppApiHandlers::media);
    }

    /** Newest first; ids below max_id (then no page offset) and above since_id; count a page. */
    private static List<Map<String, Object>> window(Stream<Map<String, Object>> items, Map<String, String> p, Long viewer,
                                                    View view) {
        long maxId = number(p, "max_id", 0);
        long sinceId = number(p, "since_id", 0);
        Map<String, String> paging = new LinkedHashMap<>(p);
        if (maxId > 0) {
            paging.remove("page");
        }
        return page(items.filter(i -> (maxId <= 0 || id(i) < maxId) && id(i) > sinceId).sorted(NEWEST)
                .map(i -> view.of(i, viewer)).collect(Collectors.toList()), paging);
    }

    private static <T> List<T> page(List<T> items, Map<String, String> p) {
        long count = number(p, "count", DEFAULT_COUNT);
        count = count > 0 ? count : DEFAULT_COUNT;
        long from = Math.min(items.size(), (Math.max(1, number(p, "page", 1)) - 1) * count);
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + count)));
    }

    // ---- requests and JSON

    private interface View {
        Map<String, Object> of(Map<String, Object> item, Long viewer);
    }

    private interface Answer {
        Object answer(Map<String, String> params, Long caller);
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String error) {
            super(error);
            this.code = code;
        }
    }

    @SuppressWarnings("unchecked")
    private static void on(StandInServer server, String path, Answer answer) {
        server.handle(path, exchange -> {
            Map<String, String> params = params(exchange);
            int status = 200;
            Object body;
            try {
                Map<String, String> error = ERRORS.remove(path);
                if (error != null && error.get("error_code") != null) {
                    throw new ApiError((int) parse(error.get("error_code")), error.get("error"));
                }
                body = answer.answer(params, caller(exchange, params));
                if (error != null && body instanceof Map) {
                    ((Map<String, Object>) body).put("trigger_redirect", map("redirect_url", error.get("redirect_url")));
                }
            } catch (ApiError e) {
                status = 400;
                body = map("error", e.getMessage(), "error_code", e.code);
            }
            StandInServer.send(exchange, status, "application/json", json(body).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = StandInServer.readBody(exchange);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
            return params;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find() && !part.substring(0, split).contains("filename=") && part.endsWith("\r\n")) {
                params.put(name.group(1), new String(part.substring(split + 4, part.length() - 2)
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static long number(Map<String, String> p, String key, long otherwise) {
        String value = p.get(key);
        return value == null ? otherwise : parse(value);
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAMETER, "not a number: " + value);
        }
    }

    private static double decimal(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAMETER, "not a number: " + value);
        }
    }

    private static long id(Map<String, Object> item) {
        return ((Number) item.get("id")).longValue();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Null members are left out. */
    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    out.append(out.length() > 1 ? "," : "").append(StandInServer.quote(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
                }
            }
            return out.append('}').toString();
        }
        if (value instanceof Collection) {
            return "[" + ((Collection<?>) value).stream().map(AppApiHandlers::json).collect(Collectors.joining(",")) + "]";
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return StandInServer.quote(value.toString());
    }
}
