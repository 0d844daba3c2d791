/*
 * Stand-in for the app's own backend server, which can't be had here. A small HTTP server (the
 * JDK's HttpServer and Gson) that serves the endpoints the app's jobs call (CommandService) from
 * state held in memory: app and user tokens, networks, sign-up and sign-in with a password, the
 * current user, feeds, posts, comments, cheers, poll answers, RSVPs, members and follows,
 * conversations and messages, notifications, search, assets, account states, invites, confirmation
 * mail, maintenance (503) and the payment endpoints (which answer unpaid; only markPaid, called by a
 * test, marks a purchase paid).
 *
 * Start:  java ... com.syrino.backend.Backend [port] [network title]...   (port 8089 by default)
 * The app id and secret that app tokens are issued for come from -Dbackend.appId and
 * -Dbackend.appSecret (the app's R.string.app_id and app_secret); the host of the communities' web
 * pages, whose addresses deep_link resolves to app links, from -Dbackend.webHost (R.string.link_host).
 */
package com.syrino.backend;

import com.google.gson.Gson;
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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class Backend
{
    //********************************************************************************************
    // State
    //********************************************************************************************

    private static final Gson GSON = new Gson();
    private static final String DEFAULT_BACKGROUND = "backgrounds/default.png";
    private static final Map<String, String> CREATOR_CATEGORIES = Map.of("coach", "Coach", "teacher", "Teacher",
            "organizer", "Event organizer", "creator", "Creator");

    private final String mAppId;
    private final String mAppSecret;
    private final String mWebHost = System.getProperty("backend.webHost", "community.localhost");
    private final HttpServer mServer;
    private final List<Route> mRoutes = new ArrayList<>();

    private final Set<String> mAppTokens = new LinkedHashSet<>();
    private final Map<String, JsonObject> mUserTokens = new HashMap<>();     // token -> user
    private final Map<Long, JsonObject> mNetworks = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<Long, String> mPasswords = new HashMap<>();
    private final Map<Long, JsonObject> mPosts = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mComments = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> mPostCheers = new HashMap<>();       // post -> user ids
    private final Map<Long, Set<Long>> mCommentCheers = new HashMap<>();    // comment -> user ids
    private final Map<Long, Map<Long, Long>> mAnswers = new HashMap<>();    // post -> user -> choice
    private final Map<Long, Map<Long, String>> mRsvps = new HashMap<>();    // post -> user -> status
    private final Map<Long, Set<Long>> mFollows = new HashMap<>();          // user -> followed ids
    private final List<JsonObject> mMessages = new ArrayList<>();
    private final Map<Long, Map<Long, Long>> mArchived = new HashMap<>();   // user -> member -> last message archived
    private final List<JsonObject> mNotifications = new ArrayList<>();
    private final Map<Long, Set<Long>> mPaidBundles = new HashMap<>();      // user -> bundle ids
    private final List<JsonObject> mSentMail = new ArrayList<>();
    private final Map<Long, List<JsonObject>> mQuestions = new HashMap<>();   // network -> request-access questions
    private final List<JsonObject> mInviteRequests = new ArrayList<>();
    private String mBootMessage = null;                                     // set: an upgrade is forced
    private final Map<Long, JsonObject> mSpaces = new LinkedHashMap<>();    // circles, courses, topics
    private final Map<Long, Set<Long>> mSpaceMembers = new HashMap<>();     // space -> members (followers of a topic)
    private final Map<Long, JsonObject> mBundles = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> mCards = new HashMap<>();     // user -> cards on file
    private final Map<String, JsonObject> mMobileTokens = new HashMap<>();  // MUAT -> user
    private final Map<String, JsonObject> mInvites = new HashMap<>();       // token -> invite
    private final Map<String, JsonObject> mSubscriptions = new HashMap<>(); // "user:bundle" -> subscription
    private final Map<Long, List<Long>> mBundleSpaces = new HashMap<>();    // bundle -> spaces it opens
    private boolean mStrictPrivacy = false;
    private String mMaintenance = null;                                     // set: every call answers 503
    private long mNextId = 1;
    private long mNextPosition = 1;

    public Backend(int port, String appId, String appSecret) throws IOException
    {
        mAppId = appId;
        mAppSecret = appSecret;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        routes();
    }

    public static void main(String[] args) throws IOException
    {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                                      System.getProperty("backend.appId", ""),
                                      System.getProperty("backend.appSecret", ""));
        for (int i = 1; i < args.length; i++)
        {
            backend.addNetwork(args[i]);
        }
        backend.start();
        System.out.println("backend listening on http://localhost:" + backend.port() + "/");
    }

    public void start()
    {
        mServer.start();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    public int port()
    {
        return mServer.getAddress().getPort();
    }

    /** Seeds a network (community) that members can sign up to. */
    public synchronized long addNetwork(String title)
    {
        JsonObject network = new JsonObject();
        long id = nextId();
        network.addProperty("id", id);
        describe(network, id);
        network.addProperty("title", title);
        network.addProperty("name", title);
        network.addProperty("slug", title.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        network.addProperty("privacy", "public");
        network.addProperty("is_public", true);
        network.addProperty("primary_color", "#2E7D32");
        network.addProperty("secondary_color", "#1565C0");
        network.addProperty("channel_name", "private-network-" + id);
        network.addProperty("presence_channel_name", "presence-network-" + id);
        JsonArray menu = new JsonArray();
        for (String[] item : new String[][] {{"Circles", "circles"}, {"Courses", "courses"}, {"Events", "spaces/" + id + "/events"}})
        {
            JsonObject link = obj("id", item[1]);
            link.addProperty("type", "link");
            link.addProperty("name", item[0]);
            link.addProperty("url", "https://" + mWebHost + "/spaces/" + id + "/" + item[1]);
            menu.add(link);
        }
        network.add("navigation_menu_items", menu);
        network.addProperty("last_activity_at", Instant.now().toString());
        mNetworks.put(id, network);
        enableFeatures(id, "circles", "courses");
        return id;
    }

    /**
     * Seeds a circle, course or topic (kind) in a network, as its hosts make them on the web; privacy
     * is public, private or paid.
     */
    public synchronized long addSpace(long networkId, String kind, String name, String description, String privacy)
    {
        long id = nextId();
        JsonObject space = obj("id", id);
        space.addProperty("network_id", network(networkId).get("id").getAsLong());
        describe(space, networkId);
        space.addProperty("kind", kind);
        space.addProperty("name", name);
        space.addProperty("description", description);
        if (!"topic".equals(kind))
        {
            space.addProperty("color", "#8E24AA");
        }
        space.addProperty("privacy", privacy);
        space.addProperty("is_public", "public".equals(privacy));
        space.addProperty("last_activity_at", Instant.now().toString());
        mSpaces.put(id, space);
        return id;
    }

    /** Seeds a bundle for sale on a network, with one plan: a price in cents, billed once ("one_time"), by "month" or by "year". */
    public synchronized long addBundle(long networkId, String name, int amount, String interval)
    {
        JsonObject bundle = obj("id", nextId());
        bundle.addProperty("network_id", networkId);
        bundle.addProperty("name", name);
        bundle.addProperty("bundle_type", "internal_multiple");
        bundle.addProperty("external", false);
        bundle.addProperty("can_buy", true);
        JsonObject plan = obj("id", nextId());
        plan.add("bundle_id", bundle.get("id"));
        plan.addProperty("name", name);
        plan.addProperty("amount", amount);
        plan.addProperty("total", amount);
        plan.addProperty("currency", "USD");
        plan.addProperty("interval", interval);
        bundle.add("plans", page(new Request(), List.of(plan)));
        bundle.add("products", page(new Request(), List.of()));
        bundle.add("product_types", new JsonArray());
        mBundles.put(bundle.get("id").getAsLong(), bundle);
        network(networkId).addProperty("has_bundles", true);
        network(networkId).addProperty("stripe_api_key", "pk_test_local_" + networkId);    // a network that sells anything takes cards
        return bundle.get("id").getAsLong();
    }

    /** Puts a card on file for a member, as the billing service would keep it: for tests only. Paying with it is still declined. */
    public synchronized void addCard(long userId, String brand, String last4)
    {
        JsonObject card = obj("id", "card_" + nextId());
        card.addProperty("payment_method_id", "pm_" + card.get("id").getAsString());
        card.addProperty("brand", brand);
        card.addProperty("last4", last4);
        card.addProperty("exp_month", 12);
        card.addProperty("exp_year", 2040);
        mCards.computeIfAbsent(userId, k -> new ArrayList<>()).add(card);
    }

    /** Marks a bundle paid for a member, who joins its spaces: for tests only, never reachable over HTTP. */
    public synchronized void markPaid(long userId, long bundleId)
    {
        mPaidBundles.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(bundleId);
        mBundleSpaces.getOrDefault(bundleId, List.of()).forEach(space -> mSpaceMembers.computeIfAbsent(space, k -> new LinkedHashSet<>()).add(userId));
    }

    /** Makes a seeded network private: people ask to join it, answering its questions (all required). */
    public synchronized void makePrivate(long networkId, String... questions)
    {
        JsonObject network = network(networkId);
        network.addProperty("privacy", "private");
        network.addProperty("is_public", false);
        List<JsonObject> asked = new ArrayList<>();
        for (String text : questions)
        {
            JsonObject question = obj("id", nextId());
            question.addProperty("text", text);
            question.addProperty("is_required", true);
            asked.add(question);
        }
        mQuestions.put(networkId, asked);
    }

    /** The requests to join that network, oldest first, as its hosts would see them. */
    public synchronized List<JsonObject> inviteRequests(long networkId)
    {
        return filter(mInviteRequests, request -> request.get("network_id").getAsLong() == networkId);
    }

    /** The mails sent so far, oldest first: for tests to read what a person would receive. */
    public synchronized List<JsonObject> sentMail()
    {
        return new ArrayList<>(mSentMail);
    }

    /** Forces an upgrade with the message the app shows: for tests only, never reachable over HTTP. */
    public synchronized void setForceUpgrade(String bootMessage)
    {
        mBootMessage = bootMessage;
    }

    /** Ends every member's session, as when tokens expire: for tests only, never reachable over HTTP. */
    public synchronized void expireUserTokens()
    {
        mUserTokens.clear();
    }

    //****** Seeding, part 1: feed, spaces, events, people and chat

    private final Map<Long, Set<Long>> mHiddenPosts = new HashMap<>();        // user -> dismissed posts
    private final Map<Long, Set<Long>> mBlocked = new HashMap<>();            // user -> blocked members
    private final Map<Long, Set<Long>> mHiddenTopics = new HashMap<>();       // user -> hidden topics
    private final Map<Long, Set<Long>> mMuted = new HashMap<>();              // user -> spaces whose notifications are off
    private final Map<Long, Set<Long>> mSpaceRequests = new HashMap<>();      // space -> members asking to join
    private final Map<Long, Map<Long, Integer>> mProgress = new HashMap<>();  // user -> lesson -> percent done
    private final List<JsonObject> mVideoProgresses = new ArrayList<>();
    private final Map<Long, JsonObject> mEmbeddedLinks = new HashMap<>();
    private final Map<String, byte[]> mFiles = new java.util.concurrent.ConcurrentHashMap<>();    // path -> uploaded file
    private final Map<Long, JsonObject> mAssets = new HashMap<>();            // asset -> its answer, as a post's file
    private final Map<Long, Map<String, Instant>> mDismissedPrompts = new HashMap<>(); // user -> prompt id -> hidden until
    private final Map<Long, List<String>> mProfilePrompts = new HashMap<>();  // network -> profile items its feed asks for
    private final Map<Long, JsonObject> mSsoProfiles = new HashMap<>();       // user -> profile the sign-on provider holds
    private static final Map<String, String[]> PROFILE_PROMPTS = Map.of(    // item -> field it fills, title, text
            "bio", new String[] {"short_bio", "Add a short bio", "A line about you helps members know who they meet."},
            "introduction", new String[] {"introduction", "Introduce yourself", "Say hello and tell the community what brings you here."},
            "avatar", new String[] {"avatar_url", "Add a profile photo", "Members find it easier to recognise a face."},
            "location", new String[] {"location", "Where are you based?", "Find the members who live near you."},
            "segment", new String[] {"primary_segment", "What do you do?", "Find the members who share your profession."});
    private static final String[][] PLACES = {{"Berlin", "52.52", "13.40"}, {"Boston", "42.36", "-71.06"},
            {"Lisbon", "38.72", "-9.14"}, {"London", "51.51", "-0.13"}, {"Paris", "48.86", "2.35"}, {"Portland", "45.52", "-122.68"}};

    /**
     * Turns features of a network on, by their names in enabled_features (location, ambassador, segments, events...);
     * "top_members" turns on the members screen's Top tab, a flag of the network itself.
     */
    public synchronized void enableFeatures(long networkId, String... features)
    {
        for (String feature : features)
        {
            if (feature.equals("top_members"))
            {
                network(networkId).addProperty("top_members_enabled", true);
            }
            else
            {
                network(networkId).getAsJsonObject("enabled_features").addProperty(feature, true);
            }
        }
    }

    /** Adds a level to a network's ambassador programme, reached once a member has referred that many members. */
    public synchronized void addAmbassadorLevel(long networkId, String name, int minimumReferral)
    {
        JsonObject network = network(networkId);
        if (!network.has("ambassador_program"))
        {
            JsonObject program = obj("title", "Ambassadors");
            program.addProperty("description", "Invite the people you know and rise through the levels.");
            program.addProperty("color", "#2E7D32");
            program.add("levels", new JsonArray());
            network.add("ambassador_program", program);
        }
        JsonObject level = obj("id", nextId());
        level.addProperty("name", name);
        level.addProperty("minimum_referral", minimumReferral);
        level.addProperty("background_color", "#2E7D32");
        network.getAsJsonObject("ambassador_program").getAsJsonArray("levels").add(level);
    }

    /** Seeds a segment (a profession) of a network, that members choose for their profile. */
    public synchronized long addSegment(long networkId, String title)
    {
        long id = addSpace(networkId, "segment", title, "", "public");
        mSpaces.get(id).addProperty("title", title);
        return id;
    }

    /** Makes a network's feed ask its members to fill in their profile: items among bio, introduction, avatar, location and segment, in order. */
    public synchronized void addProfilePrompts(long networkId, String... items)
    {
        mProfilePrompts.put(network(networkId).get("id").getAsLong(), List.of(items));
    }

    /** What the network's sign-on provider holds for a member (names, email): a sync copies it into the member's profile. */
    public synchronized void setSsoProfile(long userId, String firstName, String lastName, String email)
    {
        JsonObject profile = obj("first_name", firstName);
        profile.addProperty("last_name", lastName);
        profile.addProperty("email", email);
        mSsoProfiles.put(user(userId).get("id").getAsLong(), profile);
    }

    /** The profile prompts the member has yet to act on: items not filled in, and not dismissed (for good, or for a day). */
    private List<JsonObject> profilePrompts(JsonObject user)
    {
        JsonObject member = member(user);
        Map<String, Instant> dismissed = mDismissedPrompts.getOrDefault(user.get("id").getAsLong(), Map.of());
        List<JsonObject> prompts = new ArrayList<>();
        for (String item : mProfilePrompts.getOrDefault(user.get("network_id").getAsLong(), List.of()))
        {
            String[] prompt = PROFILE_PROMPTS.get(item);
            JsonElement filled = member.get(prompt[0]);
            if ((filled == null || filled.isJsonNull() || filled.toString().equals("\"\"")) && !dismissed.getOrDefault("profile_builder_" + item, Instant.MIN).isAfter(Instant.now()))
            {
                JsonObject data = obj("id", "profile_builder_" + item);
                data.addProperty("type", "profile_builder");
                data.addProperty("item", item);
                data.addProperty("size", "large");
                data.addProperty("title", prompt[1]);
                data.addProperty("text", prompt[2]);
                prompts.add(data);
            }
        }
        return prompts;
    }

    /** The network's members; a filter (hosts_moderators, instructors) asks for the hosts only. */
    private JsonObject membersFiltered(Request r)
    {
        return page(r, filter(mUsers.values(), u -> u.get("network_id").getAsLong() == r.id(1) && (r.query("filter", "").isEmpty() || "host".equals(str(u, "role"))))
                .stream().map(this::member).collect(Collectors.toList()));
    }

    /** The first page of the network's main feed opens with the member's profile prompts, as one set. */
    private JsonObject withPrompts(JsonObject viewer, JsonObject page)
    {
        List<JsonObject> prompts = profilePrompts(viewer);
        if (!prompts.isEmpty())
        {
            JsonObject set = obj("id", "prompt_profile_builder");
            set.add("prompts", GSON.toJsonTree(prompts));
            JsonObject item = obj("id", "prompt_set_prompt_profile_builder");
            item.add("prompt_set", set);
            openMainFeedWith(page, item);
        }
        return page;
    }

    /** Whether the feed asked for is the first page of the network's main feed, which opens with the prompts. */
    private static boolean mainFeedFirstPage(Request r)
    {
        return r.id(2) == r.id(1) && !r.query.containsKey("max_position") && r.query("page", "1").equals("1");
    }

    /** Puts the item first on the main feed's first page. */
    private void openMainFeedWith(JsonObject page, JsonObject item)
    {
        item.addProperty("position", mNextPosition);
        JsonArray items = new JsonArray();
        items.add(item);
        items.addAll(page.getAsJsonArray("items"));
        page.add("items", items);
    }

    /** Whether the member dismissed the post or hid a topic it carries. */
    private boolean hiddenFrom(JsonObject viewer, JsonObject post)
    {
        long me = viewer.get("id").getAsLong();
        for (JsonElement tag : post.has("tags") && post.get("tags").isJsonArray() ? post.getAsJsonArray("tags") : new JsonArray())
        {
            if ("Topic".equals(str(tag.getAsJsonObject(), "type")) && mHiddenTopics.getOrDefault(me, Set.of()).contains(tag.getAsJsonObject().get("id").getAsLong()))
            {
                return true;
            }
        }
        return mHiddenPosts.getOrDefault(me, Set.of()).contains(post.get("id").getAsLong());
    }

    /** The feed's filters and sorts, the silo names and the web pages' links of a network or space. */
    private void describe(JsonObject space, long networkId)
    {
        JsonArray filters = new JsonArray(), sorts = new JsonArray();
        for (String[] entry : new String[][] {{"posts", "Posts"}, {"questions", "Questions"}, {"articles", "Articles"}, {"events", "Events"},
                                              {"newest", "Newest"}, {"activity", "Recent activity"}})
        {
            JsonObject filter = obj("id", entry[0]);
            filter.addProperty("name", entry[1]);
            (entry[0].equals("newest") || entry[0].equals("activity") ? sorts : filters).add(filter);
        }
        space.add("feed_filters", filters);
        space.add("feed_sorts", sorts);
        space.addProperty("default_sort_id", "newest");
        space.add("enabled_features", new JsonObject());
        long id = space.get("id").getAsLong();
        String web = "http://localhost:" + port() + "/web/spaces/" + networkId + (id == networkId ? "" : "/spaces/" + id);
        for (String[] link : new String[][] {{"invite", "invite"}, {"chat", "chat"}, {"settings", "settings"}, {"settings_members", "settings/members"},
                {"settings_topics", "settings/topics"}, {"topic_creation", "topics/new"}, {"topic_edit", "topics/:id/edit"},
                {"article_creation", "articles/new"}, {"article_edit", "articles/:id/edit"}, {"event_creation", "events/new"},
                {"event_edit", "events/:id/edit"}, {"circle_creation", "circles/new"}, {"course_creation", "courses/new"}})
        {
            space.addProperty(link[0] + "_link", web + "/" + link[1] + "?muat=$MUAT$");
        }
        for (String silo : new String[] {"circle", "course", "segment", "section", "lesson", "instructor", "student"})
        {
            String name = silo.equals("segment") ? "profession" : silo;
            JsonObject names = obj("name", name);
            names.addProperty("plural_name", name + "s");
            names.addProperty("indefinite_article_name", (name.matches("[aeiou].*") ? "an " : "a ") + name);
            names.addProperty("possessive_plural_name", name + "s'");
            space.add(silo + "_silo", names);
        }
    }

    /** The kind of content of a post, as the feed's filters name it. */
    private static String contentOf(JsonObject post)
    {
        String type = str(post, "type");
        return type.equals("poll") || String.valueOf(post.get("tags")).contains("\"Question\"") ? "questions"
                : type.equals("article") || type.equals("event") ? type + "s" : "posts";
    }

    private String assetUrl(long id)
    {
        return "http://localhost:" + port() + "/assets/" + id;
    }

    /** An uploaded asset: the first file of a multipart body, or the file data of a JSON one, kept where its address serves it. */
    private JsonObject keepFile(Request r, long id)
    {
        String body = r.raw == null ? "" : new String(r.raw, StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n") + 4, end = start < 4 ? -1 : body.indexOf("\r\n" + body.substring(0, body.indexOf("\r\n")), start);
        if (end > 0)
        {
            mFiles.put("/assets/" + id, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        }
        else if (!str(r.body, "file_data").isEmpty())
        {
            mFiles.put("/assets/" + id, Base64.getMimeDecoder().decode(str(r.body, "file_data").replaceFirst("^data:[^,]*,", "")));
        }
        JsonObject asset = obj("id", id);
        asset.addProperty("url", assetUrl(id));
        asset.addProperty("asset_url", assetUrl(id));
        asset.addProperty("is_image", mFiles.containsKey("/assets/" + id));
        // a multipart file keeps the name and type its part gives
        String part = end > 0 ? body.substring(0, start) : "";
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
        Matcher type = Pattern.compile("(?i)content-type: *([^\\s;]+)").matcher(part);
        asset.addProperty("original_filename", name.find() ? name.group(1) : "");
        asset.addProperty("mime_type", type.find() ? type.group(1) : "");
        mAssets.put(id, asset);
        return asset;
    }

    /** A plain page where the web pages' links lead, for the member whose access token it carries. */
    private synchronized String webPage(String path, String muat)
    {
        JsonObject user = mMobileTokens.get(muat);
        return "<html><body><h1>Community web page</h1><p>" + html(path) + "</p><p>"
                + (user == null ? "Sign in to go on." : "Signed in as " + html(member(user).get("name").getAsString())) + "</p></body></html>";
    }

    private JsonObject mark(Map<Long, Set<Long>> marks, JsonObject user, JsonObject target, String method)
    {
        Set<Long> marked = marks.computeIfAbsent(user.get("id").getAsLong(), k -> new LinkedHashSet<>());
        if (method.equals("POST"))
        {
            marked.add(target.get("id").getAsLong());
        }
        else
        {
            marked.remove(target.get("id").getAsLong());
        }
        return new JsonObject();
    }

    /** A course's lessons (its posts) in order, the member's progress in them and the first lesson left to finish. */
    private JsonObject progress(JsonObject me, JsonObject course)
    {
        Map<Long, Integer> done = mProgress.getOrDefault(me.get("id").getAsLong(), Map.of());
        List<JsonObject> lessons = filter(mPosts.values(), p -> p.get("space_id").equals(course.get("id")));
        lessons.sort(Comparator.comparingLong(p -> p.get("position").getAsLong()));
        JsonObject progress = new JsonObject(), percents = new JsonObject();
        JsonArray unlocked = new JsonArray();
        for (JsonObject lesson : lessons)
        {
            long id = lesson.get("id").getAsLong();
            if (!locked(me, lesson))
            {
                unlocked.add(id);
            }
            if (done.containsKey(id))
            {
                percents.addProperty(String.valueOf(id), done.get(id));
            }
            if (!progress.has("current") && done.getOrDefault(id, 0) < 100 && !str(lesson, "prompt_type").matches("course_(overview|section)"))
            {
                JsonObject current = obj("id", id);
                current.addProperty("title", str(lesson, "title"));
                current.addProperty("context_title", str(course, "name"));
                current.addProperty("link", webLink(course.get("network_id").getAsLong(), "/posts/" + id));
                current.addProperty("percentage", done.getOrDefault(id, 0));
                progress.add("current", current);
            }
        }
        progress.add("lesson_progress", percents);
        progress.add("unlocked_lesson_ids", unlocked);
        return progress;
    }

    private static JsonObject result(String key, JsonObject value)
    {
        JsonObject result = obj(key, value);
        result.addProperty("id", key + "_" + value.get("id").getAsLong());
        return result;
    }

    /** The members of a space; the network holds all its members. */
    private List<JsonObject> spaceMembers(long networkId, long spaceId)
    {
        Set<Long> members = mSpaceMembers.getOrDefault(spaceId, Set.of());
        return filter(mUsers.values(), u -> u.get("network_id").getAsLong() == networkId
                && (spaceId == networkId || members.contains(u.get("id").getAsLong())));
    }

    /** The members, other than the one given, who live where that one does. */
    private static List<JsonObject> nearby(List<JsonObject> members, JsonObject near)
    {
        return filter(members, u -> u != near && !str(near, "location").isEmpty() && str(u, "location").equalsIgnoreCase(str(near, "location")));
    }

    /** A web address of a page of the network, that the app opens in itself. */
    private String webLink(long networkId, String path)
    {
        return "http://" + mWebHost + "/app/spaces/" + networkId + path;
    }

    //****** Seeding, part 2: onboarding, account states, configuration and payments

    private final List<JsonObject> mAnalyticsEvents = new ArrayList<>();

    /** The analytics events the app sent, card impressions among them, oldest first. */
    public synchronized List<JsonObject> analyticsEvents()
    {
        return new ArrayList<>(mAnalyticsEvents);
    }

    /** Seeds a member who signed up earlier with that email and password, as on another device; returns its id. */
    public synchronized long addSignedUpMember(long networkId, String email, String password)
    {
        JsonObject body = obj("email", email);
        body.addProperty("password", password);
        body.addProperty("first_name", email.substring(0, email.indexOf('@')));
        return addMember(network(networkId).get("id").getAsLong(), body).get("id").getAsLong();
    }

    /** Makes a network sign its members in through its identity provider (SSO), of that name. */
    public synchronized void makeSso(long networkId, String provider)
    {
        JsonObject network = network(networkId);
        JsonObject sso = obj("name", provider);
        sso.addProperty("auth_link", "https://" + mWebHost + "/spaces/" + networkId + "/sso/sign_in");
        network.addProperty("sso_enabled", true);
        network.add("sso_provider", sso);
    }

    /** A mobile user access token for a member, as the network's SSO provider hands it to the app after a sign-in. */
    public synchronized String mobileUserAccessToken(long userId)
    {
        String token = UUID.randomUUID().toString();
        mMobileTokens.put(token, user(userId));
        return token;
    }

    /** Sets a member's account state as the network's admin does: "removed", "banned", "not_member", "needs_to_pay", or "" for a member in good standing. */
    public synchronized void setAccountState(long userId, String state)
    {
        user(userId).addProperty("account_state", state);
    }

    /** Makes a member a host of their network, as its owner names hosts on the web. */
    public synchronized void makeHost(long userId)
    {
        user(userId).addProperty("role", "host");
    }

    /** Seeds an invite to a network; with skipNetworkPayment the invited person joins a paid network without paying. Returns its token. */
    public synchronized String addInvite(long networkId, boolean skipNetworkPayment)
    {
        JsonObject invite = obj("token", UUID.randomUUID().toString().replace("-", ""));
        invite.addProperty("network_id", network(networkId).get("id").getAsLong());
        invite.addProperty("skip_network_payment", skipNetworkPayment);
        mInvites.put(invite.get("token").getAsString(), invite);
        return invite.get("token").getAsString();
    }

    /** The member's click in the confirmation mail last sent to that address: the next sign-in with the email alone succeeds. */
    public synchronized void confirmEmail(long networkId, String email)
    {
        JsonObject mail = filter(mSentMail, m -> "confirm_email".equals(str(m, "kind")) && email.equals(str(m, "to"))
                && m.get("network_id").getAsLong() == networkId).stream().reduce((a, b) -> b)
                .orElseThrow(() -> new IllegalStateException("No confirmation mail was sent to " + email));
        mail.addProperty("confirmed", true);
    }

    /** Makes members accept the privacy policy before they go on (use_strict_privacy). */
    public synchronized void useStrictPrivacy()
    {
        mStrictPrivacy = true;
    }

    /** Puts the server into maintenance with that message (null ends it): every call answers 503. */
    public synchronized void setMaintenance(String message)
    {
        mMaintenance = message;
    }

    /** Makes a network paid: members join by buying its membership bundle, seeded with one plan; returns the bundle's id. */
    public synchronized long makePaid(long networkId, int amount, String interval)
    {
        JsonObject network = network(networkId);
        network.addProperty("privacy", "paid");
        network.addProperty("is_public", false);
        long bundle = addBundle(networkId, str(network, "title") + " membership", amount, interval);
        mBundles.get(bundle).addProperty("bundle_type", "external_multiple");
        mBundles.get(bundle).addProperty("external", true);
        addProduct(bundle, networkId);
        return bundle;
    }

    /** Adds a plan to a bundle, such as a yearly one beside its monthly one; returns the plan's id. */
    public synchronized long addPlan(long bundleId, int amount, String interval)
    {
        JsonObject plans = mBundles.get(bundleId).getAsJsonObject("plans");
        JsonObject plan = plans.getAsJsonArray("items").get(0).getAsJsonObject().deepCopy();
        plan.addProperty("id", nextId());
        plan.addProperty("name", str(plan, "name") + (interval.equals("year") ? ", yearly" : ", " + interval + "ly"));
        plan.addProperty("amount", amount);
        plan.addProperty("total", amount);
        plan.addProperty("interval", interval);
        plans.getAsJsonArray("items").add(plan);
        plans.addProperty("total_count", plans.getAsJsonArray("items").size());
        return plan.get("id").getAsLong();
    }

    /** Puts a space (or the network itself) in a bundle: buying the bundle opens it. */
    public synchronized void addProduct(long bundleId, long spaceId)
    {
        JsonObject bundle = mBundles.get(bundleId);
        JsonObject product = mNetworks.containsKey(spaceId) ? obj("network", network(spaceId))
                : obj(str(found(mSpaces.get(spaceId), "space"), "kind").replace("circle", "space"), mSpaces.get(spaceId));
        product.addProperty("id", (mNetworks.containsKey(spaceId) ? "network" : str(mSpaces.get(spaceId), "kind")) + "_" + spaceId);
        mBundleSpaces.computeIfAbsent(bundleId, k -> new ArrayList<>()).add(spaceId);
        JsonObject products = bundle.getAsJsonObject("products");
        products.getAsJsonArray("items").add(product);
        products.addProperty("total_count", products.getAsJsonArray("items").size());
        String kind = str(product, "id").replaceFirst("_\\d+$", "");
        JsonPrimitive type = new JsonPrimitive(kind.substring(0, 1).toUpperCase() + kind.substring(1));
        if (!bundle.getAsJsonArray("product_types").contains(type))
        {
            bundle.getAsJsonArray("product_types").add(type);
        }
    }

    /** The member's card was refused at renewal: the subscription to that bundle is past due. */
    public synchronized void makePastDue(long userId, long bundleId)
    {
        paidSubscription(userId, bundleId).addProperty("status", "past_due");
    }

    /** The member's subscription to that bundle ended: its spaces answer 402 until it is bought again. */
    public synchronized void expireSubscription(long userId, long bundleId)
    {
        JsonObject subscription = paidSubscription(userId, bundleId);
        subscription.addProperty("status", "canceled");
        subscription.addProperty("ended_at", Instant.now().toString());
    }

    //********************************************************************************************
    // Routes
    //********************************************************************************************

    private void routes()
    {
        // app session
        route("POST", "app_access_tokens", r -> {
            if (!r.auth.equals("Basic " + Base64.getEncoder().encodeToString(
                    (mAppId + ":" + mAppSecret).getBytes(StandardCharsets.UTF_8))))
            {
                throw new Fail(401, "Invalid application credentials");
            }
            String token = UUID.randomUUID().toString();
            mAppTokens.add(token);
            mInstallations.put(token, str(r.body, "idfv").isEmpty() ? token : str(r.body, "idfv"));    // the device the app runs on
            return obj("token", token);
        });
        route("GET", "installation/configuration", r -> {
            r.app();
            JsonObject config = new JsonObject();
            config.addProperty("server_time", Instant.now().toString());
            // the installation's networks: those its members signed up or in to, signed out of or not
            config.add("networks", GSON.toJsonTree(mInstallationNetworks.getOrDefault(installation(r.auth), Set.of()).stream()
                    .map(id -> networkAnswer(mNetworks.get(id))).collect(Collectors.toList())));
            config.addProperty("force_upgrade", mBootMessage != null);
            config.addProperty("boot_message", mBootMessage);
            config.addProperty("minimum_password_length", 6);
            configuration(config);
            JsonObject installation = new JsonObject();
            installation.addProperty("channel_name", "private-installation-" + r.auth.hashCode());
            config.add("installation", installation);
            return config;
        });
        route("PUT", "installation", r -> { r.app(); return new JsonObject(); });
        route("POST", "installation/send_my_networks_reminder", r -> {
            r.app();
            String email = str(r.body, "email").trim().toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            {
                throw new Fail(422, "A valid email is needed");
            }
            JsonObject mail = obj("to", email);
            mail.add("networks", GSON.toJsonTree(mUsers.values().stream().filter(u -> email.equals(str(u, "email")))
                    .map(u -> str(network(u.get("network_id").getAsLong()), "title")).collect(Collectors.toList())));
            mSentMail.add(mail);
            return new JsonObject();
        });
        // a web address of a community's page resolves to its app link; any other stays as it is
        route("GET", "deep_link", r -> {
            r.app();
            String url = r.query("url", "");
            Matcher page = Pattern.compile("https?://" + Pattern.quote(mWebHost) + "(/spaces/(\\d+)(/.*)?)").matcher(url);
            return obj("link", page.matches() && mNetworks.containsKey(Long.parseLong(page.group(2))) ? page.group(1) : url);
        });
        route("POST", "analytics/events", r -> { r.app(); mAnalyticsEvents.add(r.body); return new JsonObject(); });
        route("POST", "logger/logs", r -> { r.app(); return new JsonObject(); });

        // networks
        route("GET", "networks", r -> {
            r.app();
            String term = r.query("term", "").toLowerCase();
            return page(r, filter(mNetworks.values(), n -> str(n, "title").toLowerCase().contains(term)).stream().map(this::networkAnswer).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)", r -> { r.app(); return networkAnswer(network(r.id(1))); });
        route("GET", "networks/gallery", r -> {
            r.app();
            JsonObject gallery = new JsonObject();
            List<JsonObject> networks = filter(mNetworks.values(), n -> n.get("is_public").getAsBoolean());
            gallery.add("carousel_items", GSON.toJsonTree(networks.stream().map(n -> obj("network", networkAnswer(n))).collect(Collectors.toList())));
            gallery.add("gallery_groups", new JsonArray());
            return gallery;
        });
        route("GET", "networks/onboarding", r -> {
            r.app();
            return obj("creator_categories", CREATOR_CATEGORIES.entrySet().stream()
                    .map(c -> { JsonObject category = obj("id", c.getKey()); category.addProperty("text", c.getValue()); return category; })
                    .collect(Collectors.toList()));
        });
        route("GET", "generate/network_name", r -> {
            r.app();
            // a place and a gathering that no network has taken
            List<String> free = new ArrayList<>();
            for (String place : new String[] {"Riverside", "Hilltop", "Harbor", "Meadow", "Lakeside", "Orchard"})
            {
                for (String gathering : new String[] {"Circle", "Guild", "Collective", "Club", "Society", "Commons"})
                {
                    if (findNetwork(place + " " + gathering) == null)
                    {
                        free.add(place + " " + gathering);
                    }
                }
            }
            if (free.isEmpty())
            {
                throw new Fail(404, "No name left to suggest");
            }
            return obj("name", free.get((int) (Math.random() * free.size())));
        });
        route("POST", "networks", r -> {
            r.app();
            String title = str(r.body, "title").trim();
            if (title.isEmpty() || findNetwork(title) != null)
            {
                throw new Fail(422, title.isEmpty() ? "A network needs a name" : "A network has this name already");
            }
            JsonArray categories = r.body.has("creator_category_ids") && r.body.get("creator_category_ids").isJsonArray()
                    ? r.body.getAsJsonArray("creator_category_ids") : new JsonArray();
            categories.forEach(id -> { if (!CREATOR_CATEGORIES.containsKey(id.getAsString())) throw new Fail(422, "No such category"); });
            checkSignUp(r.body);
            JsonObject network = network(addNetwork(title));
            network.add("creator_category_ids", categories);
            JsonObject creator = addMember(network.get("id").getAsLong(), r.body);
            creator.addProperty("role", "host");    // the network's creator hosts it
            JsonObject created = obj("community", networkAnswer(network));
            JsonObject user = currentUser(creator);
            user.addProperty("user_token", issueUserToken(creator, r.auth));
            created.add("user", user);
            return created;
        });
        route("POST", "networks/rate_password", r -> {
            r.app();
            String password = str(r.body, "password");
            long kinds = Stream.of("[a-z]", "[A-Z]", "[0-9]", "[^A-Za-z0-9]")
                    .filter(kind -> Pattern.compile(kind).matcher(password).find()).count();
            boolean reject = password.length() < 6 || password.equalsIgnoreCase(str(r.body, "email"));
            boolean strong = !reject && password.length() >= 10 && kinds >= 2;
            JsonObject rating = obj("strength", reject ? "weak" : strong ? "strong" : "fair");
            rating.addProperty("background_color", reject ? "#C62828" : strong ? "#2E7D32" : "#F9A825");
            rating.addProperty("text_color", "#FFFFFF");
            rating.addProperty("reject", reject);
            return rating;
        });

        // sign-up, sign-in, sign-out
        route("POST", "networks/(\\d+)/current_user", r -> {
            r.app();
            long networkId = network(r.id(1)).get("id").getAsLong();
            checkSignUp(r.body);
            if (findUser(networkId, str(r.body, "email").trim().toLowerCase()) != null)
            {
                throw new Fail(401, "This email has an account: sign in");
            }
            JsonObject user = addMember(networkId, r.body);
            signedUp(user, r.body);
            JsonObject answer = currentUser(user);
            answer.addProperty("user_token", issueUserToken(user, r.auth));
            return answer;
        });
        route("GET", "networks/(\\d+)/profile_questions", r -> {
            r.app();
            network(r.id(1));
            return page(r, mQuestions.getOrDefault(r.id(1), List.of()));
        });
        route("POST", "networks/(\\d+)/invite_requests", r -> {
            r.app();
            JsonObject network = network(r.id(1));
            String email = str(r.body, "email").trim().toLowerCase();
            if (network.get("is_public").getAsBoolean() || email.isEmpty() || findUser(r.id(1), email) != null)
            {
                throw new Fail(422, email.isEmpty() ? "An email is needed" : "Sign up or sign in: no request is needed");
            }
            Map<Long, String> answers = new LinkedHashMap<>();
            if (r.body.has("profile_question_answers") && r.body.get("profile_question_answers").isJsonArray())
            {
                r.body.getAsJsonArray("profile_question_answers").forEach(a ->
                        answers.put(a.getAsJsonObject().get("question_id").getAsLong(), str(a.getAsJsonObject(), "text")));
            }
            for (JsonObject question : mQuestions.getOrDefault(r.id(1), List.of()))
            {
                if (answers.getOrDefault(question.get("id").getAsLong(), "").isBlank())
                {
                    throw new Fail(422, "Please answer: " + str(question, "text"));
                }
            }
            JsonObject request = obj("network_id", r.id(1));
            request.addProperty("email", email);
            request.addProperty("first_name", str(r.body, "first_name"));
            request.addProperty("last_name", str(r.body, "last_name"));
            request.add("answers", GSON.toJsonTree(answers.values()));
            mInviteRequests.add(request);
            return new JsonObject();
        });
        route("POST", "networks/(\\d+)/user_access_tokens", r -> {
            r.app();
            JsonObject signedIn = signInWithoutPassword(network(r.id(1)).get("id").getAsLong(), r.body, r.auth);
            if (signedIn != null)
            {
                return obj("token", issueUserToken(signedIn, r.auth));
            }
            JsonObject user = findUser(network(r.id(1)).get("id").getAsLong(), str(r.body, "email").trim().toLowerCase());
            if (user == null)
            {
                throw new Fail(417, "No member has this email: sign up");
            }
            if (!mPasswords.get(user.get("id").getAsLong()).equals(str(r.body, "password")))
            {
                throw new Fail(401, "Wrong password");
            }
            return obj("token", issueUserToken(user, r.auth));
        });
        route("DELETE", "networks/(\\d+)/user_access_tokens", r -> {
            r.user(r.id(1));
            mUserTokens.remove(r.auth.substring("Bearer ".length()));
            return new JsonObject();
        });

        // current user
        route("GET", "networks/(\\d+)/current_user", r -> currentUser(r.user(r.id(1))));
        route("PUT", "networks/(\\d+)/current_user", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject other = findUser(r.id(1), str(r.body, "email").trim().toLowerCase());
            if (r.body.has("email") && (other != null && other != user || !str(r.body, "email").contains("@")))
            {
                throw new Fail(422, "This email can't be used");
            }
            for (String key : new String[] {"first_name", "last_name", "short_bio", "location", "time_zone", "email", "website_link", "linkedin_profile_link",
                                            "facebook_profile_link", "avatar_id", "background_image_id", "primary_segment_id", "latitude", "longitude",
                                            "privacy_for_hosts_accepted_at", "privacy_for_members_accepted_at", "canned_background_image_id"})
            {
                if (r.body.has(key))
                {
                    user.add(key, r.body.get(key));
                }
            }
            // an uploaded cover replaces a canned one
            if (r.body.has("background_image_id"))
            {
                user.remove("canned_background_image_id");
            }
            // a setting changes by its id; ids the member doesn't have are ignored
            for (String key : new String[] {"email_settings", "notification_settings"})
            {
                for (JsonElement change : r.body.has(key) && r.body.get(key).isJsonArray() ? r.body.getAsJsonArray(key) : new JsonArray())
                {
                    for (JsonElement setting : user.getAsJsonArray(key))
                    {
                        if (setting.getAsJsonObject().get("id").equals(change.getAsJsonObject().get("id")))
                        {
                            setting.getAsJsonObject().add("value", change.getAsJsonObject().get("value"));
                        }
                    }
                }
            }
            return currentUser(user);
        });
        // leaving the network: the member, its password and its tokens go
        route("DELETE", "networks/(\\d+)/current_user", r -> {
            long id = r.user(r.id(1)).get("id").getAsLong();
            mUsers.remove(id);
            mPasswords.remove(id);
            mUserTokens.values().removeIf(user -> user.get("id").getAsLong() == id);
            return new JsonObject();
        });

        // feed and posts
        route("GET", "networks/(\\d+)/spaces/(\\d+)/feed", r -> {
            long space = r.id(2);
            return feed(r, filter(mPosts.values(), p -> p.get("network_id").getAsLong() == r.id(1)
                    && (space == r.id(1) || p.get("space_id").getAsLong() == space)));
        });
        route("GET", "networks/(\\d+)/members/(\\d+)/feed", r -> {
            long member = user(r.id(2)).get("id").getAsLong();
            return feed(r, filter(mPosts.values(), p -> p.getAsJsonObject("creator").get("id").getAsLong() == member));
        });
        route("POST", "networks/(\\d+)/posts", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject post = r.body.deepCopy();
            long id = nextId();
            post.addProperty("id", id);
            post.addProperty("network_id", r.id(1));
            post.addProperty("space_id", r.body.has("space_id") ? r.body.get("space_id").getAsLong() : r.id(1));
            post.addProperty("position", mNextPosition++);
            post.addProperty("created_at", Instant.now().toString());
            post.add("creator", member(user));
            if (post.has("choices"))
            {
                for (JsonElement choice : post.getAsJsonArray("choices"))
                {
                    choice.getAsJsonObject().addProperty("id", String.valueOf(nextId()));
                }
            }
            mPosts.put(id, post);
            return withCounts(post, user);
        });
        route("GET", "networks/(\\d+)/posts/(\\d+)", r -> {
            JsonObject me = r.user(r.id(1));
            return withCounts(unlockedPost(me, post(r.id(2))), me);
        });
        route("PUT", "networks/(\\d+)/posts/(\\d+)", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject post = ownPost(r.id(2), user);
            for (Map.Entry<String, JsonElement> entry : r.body.entrySet())
            {
                post.add(entry.getKey(), entry.getValue());
            }
            return withCounts(post, user);
        });
        route("DELETE", "networks/(\\d+)/posts/(\\d+)", r -> {
            mPosts.remove(ownPost(r.id(2), r.user(r.id(1))).get("id").getAsLong());
            return new JsonObject();
        });

        // comments
        route("GET", "networks/(\\d+)/posts/(\\d+)/comments", r -> {
            JsonObject user = r.user(r.id(1));
            long postId = post(r.id(2)).get("id").getAsLong();
            String replyTo = r.query("reply_to_id", "0");
            return page(r, filter(mComments.values(), c -> c.get("post_id").getAsLong() == postId
                    && replyTo.equals(c.get("reply_to_id").getAsString()))
                    .stream().map(c -> comment(c, user)).collect(Collectors.toList()));
        });
        route("POST", "networks/(\\d+)/posts/(\\d+)/comments", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject post = post(r.id(2));
            if (str(r.body, "text").isBlank())
            {
                throw new Fail(422, "A comment needs text");
            }
            JsonObject comment = new JsonObject();
            long id = nextId();
            comment.addProperty("id", id);
            comment.addProperty("post_id", post.get("id").getAsLong());
            comment.addProperty("reply_to_id", Long.parseLong(r.query("reply_to_id", "0")));
            comment.addProperty("text", str(r.body, "text"));
            comment.addProperty("created_at", Instant.now().toString());
            comment.addProperty("user_id", user.get("id").getAsLong());
            mComments.put(id, comment);
            notify(post.getAsJsonObject("creator").get("id").getAsLong(), user, "commented on your post",
                   webLink(r.id(1), "/posts/" + post.get("id").getAsLong()));
            return comment(comment, user);
        });
        route("DELETE", "networks/(\\d+)/posts/(\\d+)/comments/(\\d+)", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject comment = mComments.get(r.id(3));
            if (comment == null || comment.get("user_id").getAsLong() != user.get("id").getAsLong())
            {
                throw new Fail(404, "No such comment of yours");
            }
            mComments.remove(r.id(3));
            return comment(comment, user);
        });

        // cheers: once per member
        route("POST", "networks/(\\d+)/posts/(\\d+)/cheers", r -> cheer(mPostCheers, post(r.id(2)), r.user(r.id(1)), true));
        route("DELETE", "networks/(\\d+)/posts/(\\d+)/cheers/you", r -> cheer(mPostCheers, post(r.id(2)), r.user(r.id(1)), false));
        route("GET", "networks/(\\d+)/posts/(\\d+)/cheers", r -> {
            r.user(r.id(1));
            return page(r, mPostCheers.getOrDefault(post(r.id(2)).get("id").getAsLong(), Set.of()).stream()
                    .map(id -> obj("user", member(mUsers.get(id)))).collect(Collectors.toList()));
        });
        route("POST", "networks/(\\d+)/posts/(\\d+)/comments/(\\d+)/cheers", r -> cheer(mCommentCheers, comment(r.id(3)), r.user(r.id(1)), true));
        route("DELETE", "networks/(\\d+)/posts/(\\d+)/comments/(\\d+)/cheers/you", r -> cheer(mCommentCheers, comment(r.id(3)), r.user(r.id(1)), false));

        // polls and events
        route("POST", "networks/(\\d+)/posts/(\\d+)/answers", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject post = post(r.id(2));
            long choice = Long.parseLong(str(r.body, "choice_id"));
            mAnswers.computeIfAbsent(post.get("id").getAsLong(), k -> new HashMap<>()).put(user.get("id").getAsLong(), choice);
            for (JsonElement counted : withCounts(post, user).getAsJsonArray("choices"))
            {
                if (counted.getAsJsonObject().get("id").getAsLong() == choice)
                {
                    return obj("choice", counted);
                }
            }
            throw new Fail(404, "No such choice");
        });
        route("POST", "networks/(\\d+)/posts/(\\d+)/rsvps", r -> {
            JsonObject user = r.user(r.id(1));
            mRsvps.computeIfAbsent(post(r.id(2)).get("id").getAsLong(), k -> new HashMap<>())
                  .put(user.get("id").getAsLong(), str(r.body, "status"));
            return new JsonObject();
        });
        route("GET", "networks/(\\d+)/posts/(\\d+)/rsvps/(\\w+)", r -> {
            r.user(r.id(1));
            String state = r.match.group(3);
            return GSON.toJsonTree(mRsvps.getOrDefault(post(r.id(2)).get("id").getAsLong(), Map.of()).entrySet().stream()
                    .filter(e -> e.getValue().equals(state)).map(e -> member(mUsers.get(e.getKey())))
                    .collect(Collectors.toList()));
        });

        route("GET", "networks/(\\d+)/spaces/(\\d+)/topics", r -> page(r, spaces(r.id(1), "topics", r.user(r.id(1)),
                t -> r.id(2) == r.id(1) || str(t, "parent_id").equals(String.valueOf(r.id(2))))));
        route("POST", "networks/(\\d+)/current_user/topics", r -> {
            JsonObject me = r.user(r.id(1));
            List<JsonObject> followed = new ArrayList<>();
            for (JsonElement id : r.body.getAsJsonArray("topic_ids"))
            {
                JsonObject topic = space(r.id(1), id.getAsLong(), me);
                if (!str(topic, "kind").equals("topic"))
                {
                    throw new Fail(404, "No such topic");
                }
                mSpaceMembers.computeIfAbsent(id.getAsLong(), k -> new LinkedHashSet<>()).add(me.get("id").getAsLong());
                followed.add(space(r.id(1), id.getAsLong(), me));
            }
            return page(r, followed);
        });
        route("DELETE", "networks/(\\d+)/current_user/(circles|courses|topics)/(\\d+)", r -> {
            mSpaceMembers.getOrDefault(r.id(3), new LinkedHashSet<>()).remove(r.user(r.id(1)).get("id").getAsLong());
            return new JsonObject();
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/(upcoming|past)_events", r -> {
            JsonObject me = r.user(r.id(1));
            boolean upcoming = r.match.group(3).equals("upcoming");
            List<JsonObject> events = filter(mPosts.values(), p -> "event".equals(str(p, "type")) && inSpace(p, r.id(1), r.id(2))
                    && Instant.parse(str(p, "starts_at")).isAfter(Instant.now()) == upcoming);
            events.sort(Comparator.comparing((JsonObject p) -> Instant.parse(str(p, "starts_at"))));
            if (!upcoming)
            {
                Collections.reverse(events);
            }
            return page(r, events.stream().map(p -> withCounts(p, me)).collect(Collectors.toList()));
        });

        // search: posts of the space whose title or text holds the term, and the network's members by name
        route("GET", "networks/(\\d+)/spaces/(\\d+)/search", r -> {
            JsonObject me = r.user(r.id(1));
            String term = r.query("term", "").toLowerCase();
            List<JsonObject> results = new ArrayList<>();
            filter(mUsers.values(), u -> u.get("network_id").getAsLong() == r.id(1)
                    && member(u).get("name").getAsString().toLowerCase().contains(term))
                    .forEach(u -> results.add(obj("user", member(u))));
            filter(mPosts.values(), p -> inSpace(p, r.id(1), r.id(2))
                    && (str(p, "title") + " " + str(p, "text")).toLowerCase().contains(term))
                    .forEach(p -> results.add(obj("post", withCounts(p, me))));
            results.forEach(result -> result.addProperty("id", result.keySet().iterator().next() + "_"
                    + result.getAsJsonObject(result.keySet().iterator().next()).get("id").getAsLong()));
            return page(r, results);
        });

        // members and follows
        route("GET", "networks/(\\d+)/members/(\\d+)", r -> { r.user(r.id(1)); return withFollowCounts(user(r.id(2))); });
        // circles, courses and topics: the spaces a member joined (or follows), and joining them
        route("GET", "networks/(\\d+)/(current_user|members/(\\d+))/(circles|courses|topics)", r -> {
            JsonObject me = r.user(r.id(1));
            long member = r.match.group(3) == null ? me.get("id").getAsLong() : user(r.id(3)).get("id").getAsLong();
            return page(r, spaces(r.id(1), r.match.group(4), me, s -> mSpaceMembers.getOrDefault(s.get("id").getAsLong(), Set.of()).contains(member)));
        });
        route("GET", "networks/(\\d+)/(circles|courses)/(top|newest|nearby)", r -> {
            JsonObject me = r.user(r.id(1));
            List<JsonObject> spaces = spaces(r.id(1), r.match.group(2), me, s -> !r.match.group(3).equals("nearby")
                    || !str(me, "location").isEmpty() && str(me, "location").equals(str(s, "location")));
            spaces.sort(Comparator.comparingLong((JsonObject s) -> r.match.group(3).equals("newest")
                    ? s.get("id").getAsLong() : s.get("member_count").getAsLong()).reversed());
            return page(r, spaces);
        });
        route("GET", "networks/(\\d+)/(circles|courses|topics)/(\\d+)", r -> space(r.id(1), r.id(3), r.user(r.id(1))));
        route("GET", "networks/(\\d+)/spaces/(\\d+)", r -> {
            JsonObject me = r.user(r.id(1));
            if (r.id(2) == r.id(1))
            {
                return obj("network", networkAnswer(network(r.id(1))));
            }
            JsonObject space = space(r.id(1), r.id(2), me);
            String kind = str(space, "kind");
            JsonObject result = obj("id", kind + "_" + r.id(2));
            result.add(kind.equals("circle") ? "space" : kind, space);    // the app reads a circle under "space"
            return result;
        });
        route("POST", "networks/(\\d+)/current_user/(circles|courses)", r -> {
            JsonObject me = r.user(r.id(1));
            JsonObject space = space(r.id(1), r.body.get(r.match.group(2).equals("courses") ? "course_id" : "space_id").getAsLong(), me);
            if (!space.get("is_public").getAsBoolean() || !r.match.group(2).startsWith(str(space, "kind")))
            {
                throw new Fail(403, "This space can't be joined freely");
            }
            mSpaceMembers.computeIfAbsent(space.get("id").getAsLong(), k -> new LinkedHashSet<>()).add(me.get("id").getAsLong());
            return currentUser(me);
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/members/(\\d+)/events", r -> {
            r.user(r.id(1));
            long member = user(r.id(3)).get("id").getAsLong();
            return page(r, filter(mPosts.values(), p -> "event".equals(str(p, "type"))
                    && (p.getAsJsonObject("creator").get("id").getAsLong() == member
                        || "yes".equals(mRsvps.getOrDefault(p.get("id").getAsLong(), Map.of()).get(member))))
                    .stream().map(p -> withCounts(p, r.user(r.id(1)))).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/members", r -> {
            r.user(r.id(1));
            return membersFiltered(r);
        });
        route("GET", "networks/(\\d+)/payments/bundles/(\\d+)/members", r -> {
            r.any();
            bundle(r.id(1), r.id(2));
            return membersFiltered(r);
        });
        route("POST", "networks/(\\d+)/current_user/follows", r -> {
            JsonObject user = r.user(r.id(1));
            long followed = user(r.body.get("id").getAsLong()).get("id").getAsLong();
            if (mFollows.computeIfAbsent(user.get("id").getAsLong(), k -> new LinkedHashSet<>()).add(followed))
            {
                notify(followed, user, "followed you", webLink(r.id(1), "/members/" + user.get("id").getAsLong()));
            }
            return new JsonObject();
        });
        route("DELETE", "networks/(\\d+)/current_user/follows/(\\d+)", r -> {
            mFollows.getOrDefault(r.user(r.id(1)).get("id").getAsLong(), new LinkedHashSet<>()).remove(r.id(2));
            return new JsonObject();
        });
        route("GET", "networks/(\\d+)/members/(\\d+)/followed_members", r -> {
            r.user(r.id(1));
            return page(r, mFollows.getOrDefault(user(r.id(2)).get("id").getAsLong(), Set.of()).stream()
                    .map(id -> member(mUsers.get(id))).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/members/(\\d+)/following_members", r -> {
            r.user(r.id(1));
            long id = user(r.id(2)).get("id").getAsLong();
            return page(r, mFollows.entrySet().stream().filter(e -> e.getValue().contains(id))
                    .map(e -> member(mUsers.get(e.getKey()))).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/typeahead", r -> {
            r.user(r.id(1));
            String term = r.query("term", "").toLowerCase();
            return page(r, filter(mUsers.values(), u -> u.get("network_id").getAsLong() == r.id(1)
                    && (str(u, "first_name") + " " + str(u, "last_name")).toLowerCase().contains(term))
                    .stream().map(u -> {
                        JsonObject result = obj("user", member(u));
                        result.addProperty("id", "member_" + u.get("id").getAsLong());
                        return result;
                    }).collect(Collectors.toList()));
        });

        // chat
        route("GET", "networks/(\\d+)/conversations", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong();
            Map<Long, JsonObject> byMember = new LinkedHashMap<>();
            for (JsonObject message : mMessages)
            {
                long from = message.get("sender_id").getAsLong(), to = message.get("recipient_id").getAsLong();
                if (from == me || to == me)
                {
                    long other = from == me ? to : from;
                    JsonObject conversation = byMember.computeIfAbsent(other, k -> {
                        JsonObject c = obj("id", other);
                        c.add("users", GSON.toJsonTree(List.of(member(mUsers.get(other)))));
                        c.addProperty("unread_count", 0);
                        return c;
                    });
                    conversation.add("last_message", message);
                    if (to == me && !message.get("is_read").getAsBoolean())
                    {
                        conversation.addProperty("unread_count", conversation.get("unread_count").getAsInt() + 1);
                    }
                }
            }
            // an archived conversation stays hidden until a newer message arrives in it
            Map<Long, Long> archived = mArchived.getOrDefault(me, Map.of());
            byMember.values().removeIf(c -> c.getAsJsonObject("last_message").get("id").getAsLong()
                    <= archived.getOrDefault(c.get("id").getAsLong(), 0L));
            return page(r, new ArrayList<>(byMember.values()));
        });
        route("DELETE", "networks/(\\d+)/conversations/(\\d+)", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong(), other = user(r.id(2)).get("id").getAsLong();
            mArchived.computeIfAbsent(me, k -> new HashMap<>()).put(other, filter(mMessages, m -> between(m, me, other))
                    .stream().mapToLong(m -> m.get("id").getAsLong()).max().orElse(0));
            return new JsonObject();
        });
        route("GET", "networks/(\\d+)/members/(\\d+)/messages", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong(), other = user(r.id(2)).get("id").getAsLong();
            return page(r, filter(mMessages, m -> between(m, me, other)));
        });
        route("POST", "networks/(\\d+)/members/(\\d+)/messages", r -> {
            JsonObject user = r.user(r.id(1));
            long other = user(r.id(2)).get("id").getAsLong();
            if (mBlocked.getOrDefault(other, Set.of()).contains(user.get("id").getAsLong()))
            {
                throw new Fail(403, "This member doesn't take your messages");
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", nextId());
            if (r.raw != null)
            {
                JsonObject image = keepFile(r, message.get("id").getAsLong());
                if (!image.get("is_image").getAsBoolean())
                {
                    throw new Fail(422, "An image is needed");
                }
                message.add("link", image.get("url"));
                message.add("thumbnail_url", image.get("url"));
            }
            message.addProperty("sender_id", user.get("id").getAsLong());
            message.addProperty("recipient_id", other);
            message.add("user", member(user));
            message.addProperty("type", r.raw != null ? "image" : "text");
            message.addProperty("text", str(r.body, "text"));
            message.addProperty("html_text", html(str(r.body, "text")));
            message.addProperty("is_read", false);
            message.addProperty("created_at", Instant.now().toString());
            mMessages.add(message);
            return message;
        });
        route("POST", "networks/(\\d+)/members/(\\d+)/messages/read", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong(), other = r.id(2);
            filter(mMessages, m -> m.get("recipient_id").getAsLong() == me && m.get("sender_id").getAsLong() == other)
                    .forEach(m -> m.addProperty("is_read", true));
            return new JsonObject();
        });

        // notifications
        route("GET", "networks/(\\d+)/notifications", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong();
            List<JsonObject> mine = filter(mNotifications, n -> n.get("user_id").getAsLong() == me);
            mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("id").getAsLong()).reversed());
            return page(r, mine);
        });
        route("POST", "networks/(\\d+)/notifications/read_all", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong();
            filter(mNotifications, n -> n.get("user_id").getAsLong() == me).forEach(n -> n.addProperty("is_read", true));
            return new JsonObject();
        });
        route("POST", "networks/(\\d+)/notifications/(\\d+)/read", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong();
            filter(mNotifications, n -> n.get("user_id").getAsLong() == me && n.get("id").getAsLong() == r.id(2))
                    .forEach(n -> n.addProperty("is_read", true));
            return new JsonObject();
        });

        // assets
        route("POST", "assets", r -> {
            r.any();
            return keepFile(r, nextId());
        });

        // payments: nothing is paid unless a test marked it
        route("GET", "networks/(\\d+)/payments/bundles", r -> {
            r.any();
            return page(r, filter(mBundles.values(), b -> b.get("network_id").getAsLong() == r.id(1)
                    && List.of(r.query("bundle_types[]", str(b, "bundle_type")).split(",")).contains(str(b, "bundle_type"))));
        });
        route("GET", "networks/(\\d+)/payments/bundles/(\\d+)", r -> { r.any(); return bundle(r.id(1), r.id(2)); });
        // this stand-in takes no payment: every purchase is declined and nothing is bought
        route("POST", "networks/(\\d+)/payments/bundles/(\\d+)/buy", r -> {
            r.user(r.id(1));
            bundle(r.id(1), r.id(2));
            throw new Fail(422, "The payment was declined");
        });
        route("GET", "networks/(\\d+)/payments/cards", r -> page(r, mCards.getOrDefault(r.user(r.id(1)).get("id").getAsLong(), List.of())));
        route("GET", "networks/(\\d+)/current_user/payments/(purchases|subscriptions|free)", r ->
                whole(paidBundles(r.user(r.id(1)), r.match.group(2))));
        route("GET", "networks/(\\d+)/current_user/payments/summary", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject summary = new JsonObject();
            for (String kind : new String[] {"purchases", "subscriptions", "free"})
            {
                summary.add(kind, page(r, paidBundles(user, kind)));
            }
            summary.add("upcoming_charges", page(r, upcomingCharges(user)));
            return summary;
        });
        feedSpacesPeopleRoutes();
        onboardingAccountPaymentRoutes();
    }

    //********************************************************************************************
    // Routes, part 1: feed, spaces, events, people and chat
    //********************************************************************************************

    private void feedSpacesPeopleRoutes()
    {
        // web pages, posting and hiding
        route("GET", "networks/(\\d+)/current_user/mobile_user_access_token", r -> obj("token", mobileUserAccessToken(r.user(r.id(1)).get("id").getAsLong())));
        route("POST", "networks/(\\d+)/spaces/(\\d+)/validate_member_ids", r -> {
            r.user(r.id(1));
            List<JsonObject> unreached = new ArrayList<>();    // mentioned members outside the space: they won't be notified
            List<JsonObject> members = spaceMembers(r.id(1), r.id(2));
            for (JsonElement id : r.body.has("user_ids") ? r.body.getAsJsonArray("user_ids") : new JsonArray())
            {
                JsonObject user = mUsers.get(id.getAsLong());
                if (user != null && !members.contains(user))
                {
                    unreached.add(member(user));
                }
            }
            return page(r, unreached);
        });
        // a link's preview names its site and page; the page itself isn't fetched
        route("POST", "embedded_links", r -> {
            r.any();
            java.net.URI url = java.net.URI.create(str(r.body, "url").trim());
            if (url.getHost() == null)
            {
                throw new Fail(422, "Not a web address");
            }
            JsonObject link = obj("id", nextId());
            link.addProperty("url", url.toString());
            link.addProperty("title", url.getHost() + url.getPath());
            link.addProperty("provider_name", url.getHost());
            link.addProperty("media_type", "link");
            mEmbeddedLinks.put(link.get("id").getAsLong(), link);
            return link;
        });
        for (String method : new String[] {"POST", "DELETE"})
        {
            route(method, "networks/(\\d+)/posts/(\\d+)/blacklist", r -> mark(mHiddenPosts, r.user(r.id(1)), post(r.id(2)), method));
            route(method, "networks/(\\d+)/members/(\\d+)/blacklist", r -> mark(mBlocked, r.user(r.id(1)), user(r.id(2)), method));
            route(method, "networks/(\\d+)/current_user/topics/(\\d+)/blacklist", r ->
                    mark(mHiddenTopics, r.user(r.id(1)), space(r.id(1), r.id(2), r.user(r.id(1))), method));
        }
        route("PUT", "networks/(\\d+)/posts/(\\d+)/comments/(\\d+)", r -> {
            JsonObject user = r.user(r.id(1));
            JsonObject comment = comment(r.id(3));
            if (comment.get("user_id").getAsLong() != user.get("id").getAsLong() || comment.get("post_id").getAsLong() != r.id(2))
            {
                throw new Fail(403, "Only its writer may change this comment");
            }
            if (str(r.body, "text").isBlank())
            {
                throw new Fail(422, "A comment needs text");
            }
            comment.addProperty("text", str(r.body, "text"));
            return comment(comment, user);
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/(posts/(\\w+)|questions|articles|simple_posts)", r -> {
            JsonObject me = r.user(r.id(1));
            String kind = r.match.group(4) != null ? "" : r.match.group(3).replace("simple_", "");
            return page(r, filter(mPosts.values(), p -> inSpace(p, r.id(1), r.id(2)) && (r.match.group(4) != null
                    ? r.match.group(4).equals(str(p, "pinned_type")) : contentOf(p).equals(kind)))
                    .stream().map(p -> withCounts(p, me)).collect(Collectors.toList()));
        });
        // an announcement stands alone, or points at the post it is about (post_id), such as an event to its attendees
        route("GET", "networks/(\\d+)/announcements/(\\d+)", r -> {
            JsonObject me = r.user(r.id(1)), announcement = withCounts(post(r.id(2)), me);
            if (!"announcement".equals(str(announcement, "type")))
            {
                throw new Fail(404, "No such announcement");
            }
            if (str(announcement, "post_id").matches("\\d+"))
            {
                announcement.add("post", withCounts(post(announcement.get("post_id").getAsLong()), me));
            }
            return announcement;
        });
        route("GET", "networks/(\\d+)/notifications/(\\d+)/members", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong();
            return page(r, filter(mNotifications, n -> n.get("user_id").getAsLong() == me && n.get("id").getAsLong() == r.id(2)).stream()
                    .map(n -> member(user(n.get("actor_id").getAsLong()))).collect(Collectors.toList()));
        });

        // courses: lessons are a course's posts in order, children name their parent_id
        route("GET", "networks/(\\d+)/posts/(\\d+)/instructors", r -> {
            r.user(r.id(1));
            return page(r, instructors(post(r.id(2)).get("network_id").getAsLong()).stream().map(this::member).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/current_user/courses/(\\d+)/progress", r -> progress(r.user(r.id(1)), space(r.id(1), r.id(2), r.user(r.id(1)))));
        route("PUT", "networks/(\\d+)/posts/(\\d+)/progress", r -> {
            JsonObject me = r.user(r.id(1)), lesson = post(r.id(2));
            mProgress.computeIfAbsent(me.get("id").getAsLong(), k -> new HashMap<>())
                     .merge(lesson.get("id").getAsLong(), "completed".equals(r.query("state", "")) ? 100 : 0, Math::max);
            return progress(me, space(r.id(1), lesson.get("space_id").getAsLong(), me));
        });
        route("GET", "networks/(\\d+)/posts/(\\d+)/more_posts", r -> {
            JsonObject me = r.user(r.id(1)), post = post(r.id(2)), more = new JsonObject();
            mPosts.values().stream().filter(p -> p.get("space_id").equals(post.get("space_id")) && str(p, "parent_id").equals(str(post, "parent_id"))
                    && p.get("position").getAsLong() > post.get("position").getAsLong())
                    .min(Comparator.comparingLong(p -> p.get("position").getAsLong())).ifPresent(p -> more.add("next", withCounts(p, me)));
            return more;
        });
        route("GET", "networks/(\\d+)/posts/(\\d+)/children", r -> {
            JsonObject me = r.user(r.id(1));
            String parent = post(r.id(2)).get("id").getAsString();
            return page(r, filter(mPosts.values(), p -> str(p, "parent_id").equals(parent)).stream()
                    .map(p -> withCounts(p, me)).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/posts/(\\d+)/video_progresses", r -> {
            long me = r.user(r.id(1)).get("id").getAsLong(), post = post(r.id(2)).get("id").getAsLong();
            return page(r, filter(mVideoProgresses, v -> v.get("user_id").getAsLong() == me && v.get("post_id").getAsLong() == post));
        });
        route("POST", "networks/(\\d+)/posts/(\\d+)/video_progresses", r -> {
            JsonObject progress = r.body.deepCopy();
            progress.addProperty("user_id", r.user(r.id(1)).get("id").getAsLong());
            progress.addProperty("post_id", post(r.id(2)).get("id").getAsLong());
            mVideoProgresses.removeIf(v -> v.get("user_id").equals(progress.get("user_id")) && v.get("post_id").equals(progress.get("post_id"))
                    && str(v, "video_id").equals(str(progress, "video_id")));
            mVideoProgresses.add(progress);
            return progress;
        });

        // spaces: events nearby, requests, notifications, discovery, members, referrals
        route("GET", "networks/(\\d+)/spaces/(\\d+)/events/nearby", r -> {
            JsonObject me = r.user(r.id(1));
            String place = str(me, "location").toLowerCase();
            return page(r, filter(mPosts.values(), p -> "event".equals(str(p, "type")) && inSpace(p, r.id(1), r.id(2)) && !place.isEmpty()
                    && str(p, "location").toLowerCase().contains(place) && Instant.parse(str(p, "starts_at")).isAfter(Instant.now()))
                    .stream().map(p -> withCounts(p, me)).collect(Collectors.toList()));
        });
        route("POST", "networks/(\\d+)/spaces/(\\d+)/invite_requests", r -> {
            JsonObject me = r.user(r.id(1)), space = space(r.id(1), r.id(2), me);
            if (space.get("is_member").getAsBoolean())
            {
                throw new Fail(422, "You are a member already");
            }
            mSpaceRequests.computeIfAbsent(r.id(2), k -> new LinkedHashSet<>()).add(me.get("id").getAsLong());
            JsonObject request = obj("id", nextId());
            request.addProperty("space_id", r.id(2));
            request.addProperty("status", "pending");
            return request;
        });
        route("PUT", "networks/(\\d+)/current_user/spaces/(\\d+)", r -> {
            JsonObject me = r.user(r.id(1));
            Set<Long> muted = mMuted.computeIfAbsent(me.get("id").getAsLong(), k -> new LinkedHashSet<>());
            long space = r.id(2) == r.id(1) ? r.id(1) : space(r.id(1), r.id(2), me).get("id").getAsLong();
            if (r.body.get("receive_notifications").getAsBoolean())
            {
                muted.remove(space);
            }
            else
            {
                muted.add(space);
            }
            return new JsonObject();
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/search/gallery", r -> {
            JsonObject me = r.user(r.id(1));
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            groups.put("circle", spaces(r.id(1), "circles", me, s -> true).stream().map(s -> result("space", s)).collect(Collectors.toList()));
            groups.put("topic", spaces(r.id(1), "topics", me, s -> !mHiddenTopics.getOrDefault(me.get("id").getAsLong(), Set.of())
                    .contains(s.get("id").getAsLong())).stream().map(s -> result("topic", s)).collect(Collectors.toList()));
            groups.put("member", spaceMembers(r.id(1), r.id(2)).stream().filter(u -> u != me).map(u -> result("user", member(u))).collect(Collectors.toList()));
            groups.put("post", filter(mPosts.values(), p -> inSpace(p, r.id(1), r.id(2))).stream().sorted(Comparator.comparingLong(
                    (JsonObject p) -> p.get("position").getAsLong()).reversed()).map(p -> result("post", withCounts(p, me))).collect(Collectors.toList()));
            List<JsonObject> gallery = new ArrayList<>();
            groups.forEach((type, items) -> {
                if (!items.isEmpty())
                {
                    JsonObject group = obj("id", type + "s");
                    group.addProperty("type", type);
                    group.addProperty("position", gallery.size());
                    group.addProperty("label", type.substring(0, 1).toUpperCase() + type.substring(1) + "s");
                    group.add("items", GSON.toJsonTree(items.subList(0, Math.min(items.size(), Integer.parseInt(r.query("per_group", "10"))))));
                    gallery.add(group);
                }
            });
            return page(r, gallery);
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/presence_members", r -> {
            r.user(r.id(1));
            Set<JsonObject> online = new LinkedHashSet<>(mUserTokens.values());
            return page(r, spaceMembers(r.id(1), r.id(2)).stream().filter(online::contains).map(this::member).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/members/(top|new|nearby)", r -> {
            JsonObject me = r.user(r.id(1));
            List<JsonObject> members = spaceMembers(r.id(1), r.id(2));
            if (r.match.group(3).equals("nearby"))
            {
                members = nearby(members, r.query.containsKey("member_id") ? user(Long.parseLong(r.query("member_id", ""))) : me);
            }
            // the top members are those who posted in the space, the most posts first
            Map<Long, Long> posts = filter(mPosts.values(), p -> inSpace(p, r.id(1), r.id(2))).stream()
                    .collect(Collectors.groupingBy(p -> p.getAsJsonObject("creator").get("id").getAsLong(), Collectors.counting()));
            if (r.match.group(3).equals("top"))
            {
                members = filter(members, u -> posts.containsKey(u.get("id").getAsLong()));
            }
            members.sort(Comparator.comparingLong((JsonObject u) -> r.match.group(3).equals("new") ? u.get("id").getAsLong()
                    : posts.getOrDefault(u.get("id").getAsLong(), 0L)).reversed());
            return page(r, members.stream().map(this::member).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/members/(\\d+)/nearby_members", r -> {
            r.user(r.id(1));
            return page(r, nearby(spaceMembers(r.id(1), r.id(1)), user(r.id(2))).stream().map(this::member).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/spaces/(\\d+)/referral_link", r -> {
            JsonObject me = r.user(r.id(1));
            String space = r.id(2) == r.id(1) ? "" : "/spaces/" + space(r.id(1), r.id(2), me).get("id").getAsLong();
            return obj("referral_link", webLink(r.id(1), space + "?referral_token=" + me.get("id").getAsLong()));
        });
        route("GET", "networks/(\\d+)/current_user/referred_members", r -> {
            String me = r.user(r.id(1)).get("id").getAsString();
            return page(r, filter(mUsers.values(), u -> str(u, "referrer_id").equals(me)).stream().map(this::member).collect(Collectors.toList()));
        });

        // people: places, segments, profile sync
        route("GET", "networks/(\\d+)/location/search", r -> {
            r.user(r.id(1));
            r.query.put("page", String.valueOf(Math.max(1, Integer.parseInt(r.query("page", "1")))));    // the picker's first load asks for page 0
            String term = r.query("term", "").toLowerCase();
            return page(r, Stream.of(PLACES).filter(p -> p[0].toLowerCase().contains(term)).map(p -> {
                JsonObject place = obj("location", p[0]);
                place.addProperty("latitude", Double.parseDouble(p[1]));
                place.addProperty("longitude", Double.parseDouble(p[2]));
                return place;
            }).collect(Collectors.toList()));
        });
        route("GET", "networks/(\\d+)/segments", r -> {
            String term = r.query("term", "").toLowerCase();
            return page(r, spaces(r.id(1), "segments", r.user(r.id(1)), s -> str(s, "title").toLowerCase().contains(term)));
        });
        route("GET", "networks/(\\d+)/segments/(\\d+)", r -> space(r.id(1), r.id(2), r.user(r.id(1))));
        route("GET", "networks/(\\d+)/segments/(\\d+)/members/top", r -> {
            String segment = space(r.id(1), r.id(2), r.user(r.id(1))).get("id").getAsString();
            return page(r, filter(mUsers.values(), u -> str(u, "primary_segment_id").equals(segment)).stream().map(this::member).collect(Collectors.toList()));
        });
        // the profile the network's sign-on provider holds replaces the member's names and email
        route("POST", "networks/(\\d+)/current_user/sync", r -> {
            JsonObject me = r.user(r.id(1));
            if (!network(r.id(1)).has("sso_provider"))
            {
                throw new Fail(422, "This network has no sign-on provider");
            }
            mSsoProfiles.getOrDefault(me.get("id").getAsLong(), new JsonObject()).entrySet().forEach(e -> me.add(e.getKey(), e.getValue()));
            return currentUser(me);
        });

        // feed prompts: the member's profile prompts as one set, and dismissing one ("remind later" hides it for a day)
        route("GET", "networks/(\\d+)/spaces/(\\d+)/feed/prompt_sets/([^/]+)/prompts", r -> {
            JsonObject me = r.user(r.id(1));
            if (!r.match.group(3).equals("prompt_profile_builder"))
            {
                throw new Fail(404, "No such prompt set");
            }
            return page(r, profilePrompts(me));
        });
        route("POST", "networks/(\\d+)/prompts/([^/]+)/blacklist", r -> {
            JsonObject me = r.user(r.id(1));
            String id = r.match.group(2);
            if (!id.startsWith("profile_builder_") || !mProfilePrompts.getOrDefault(r.id(1), List.of()).contains(id.substring("profile_builder_".length())))
            {
                throw new Fail(404, "No such prompt");
            }
            mDismissedPrompts.computeIfAbsent(me.get("id").getAsLong(), k -> new HashMap<>())
                             .put(id, "true".equals(r.query("is_permanent", "")) ? Instant.MAX : Instant.now().plus(java.time.Duration.ofDays(1)));
            return new JsonObject();
        });
    }

    //********************************************************************************************
    // Routes, part 2: onboarding, account states, configuration and payments
    //********************************************************************************************

    private void onboardingAccountPaymentRoutes()
    {
        // the maintenance page that maintenance_message_url names
        route("GET", "maintenance_message", r -> obj("message", mMaintenance == null ? "" : mMaintenance));
        route("POST", "networks/(\\d+)/user_access_tokens/send_confirmation_email", r -> {
            r.app();
            String email = str(r.body, "email").trim().toLowerCase();
            if (findUser(network(r.id(1)).get("id").getAsLong(), email) == null)
            {
                throw new Fail(417, "No member has this email: sign up");
            }
            JsonObject mail = obj("to", email);
            mail.addProperty("kind", "confirm_email");
            mail.addProperty("network_id", r.id(1));
            mail.addProperty("confirmed", false);
            mail.addProperty("auth", r.auth);
            mSentMail.add(mail);
            return new JsonObject();
        });
        route("GET", "networks/(\\d+)/invites/([^/]+)", r -> {
            r.app();
            JsonObject invite = found(mInvites.get(r.match.group(2)), "invite");
            return found(invite.get("network_id").getAsLong() == r.id(1) ? invite : null, "invite");
        });
        // rejoining the network after a removal; a banned member stays out
        route("POST", "networks/(\\d+)/current_user/spaces", r -> {
            JsonObject me = r.user(r.id(1));
            if (!r.body.has("id") || r.body.get("id").getAsLong() != r.id(1))
            {
                throw new Fail(404, "No such network");
            }
            if (str(me, "account_state").equals("banned"))
            {
                throw new Fail(403, "You can't join this network again");
            }
            me.addProperty("account_state", "");
            return currentUser(me);
        });

        // payments
        route("GET", "networks/(\\d+)/payments/bundles/(\\d+)/products", r -> {
            r.app();
            List<JsonObject> products = new ArrayList<>();
            bundle(r.id(1), r.id(2)).getAsJsonObject("products").getAsJsonArray("items").forEach(p -> products.add(p.getAsJsonObject()));
            return page(r, products);
        });
        route("POST", "networks/(\\d+)/payments/bundles/(\\d+)/confirm_buy", r -> {
            JsonObject me = r.user(r.id(1));
            bundle(r.id(1), r.id(2));
            if (!mPaidBundles.getOrDefault(me.get("id").getAsLong(), Set.of()).contains(r.id(2)))
            {
                throw new Fail(422, "The payment was declined");
            }
            return new JsonObject();
        });
        route("GET", "networks/(\\d+)/current_user/payments/upcoming_charges", r -> whole(upcomingCharges(r.user(r.id(1)))));
        route("GET", "networks/(\\d+)/current_user/payments/bundles/(\\d+)", r -> {
            JsonObject me = r.user(r.id(1));
            JsonObject answer = bundle(r.id(1), r.id(2)).deepCopy();
            JsonObject subscription = paidSubscription(me.get("id").getAsLong(), r.id(2));
            answer.add("subscription", subscription);
            JsonObject purchase = obj("id", subscription.get("id"));
            purchase.add("plan", subscription.get("plan"));
            purchase.add("amount", subscription.getAsJsonObject("plan").get("amount"));
            purchase.add("created_at", subscription.get("created_at"));
            purchase.add("payment_platform", subscription.get("payment_platform"));
            answer.add("purchase", purchase);
            mCards.getOrDefault(me.get("id").getAsLong(), List.of()).stream().findFirst().ifPresent(card -> answer.add("card", card));
            answer.add("invoices", whole(List.of()));
            answer.add("can_resubscribe", answer.get("can_buy"));
            return answer;
        });
        // a plan switch takes effect at the end of the period; so does a cancellation
        route("PUT", "networks/(\\d+)/current_user/payments/bundles/(\\d+)", r -> {
            JsonObject me = r.user(r.id(1));
            bundle(r.id(1), r.id(2));
            JsonObject subscription = paidSubscription(me.get("id").getAsLong(), r.id(2));
            if (r.query.containsKey("cancel_at_period_end"))
            {
                subscription.addProperty("cancel_at_period_end", Boolean.parseBoolean(r.query("cancel_at_period_end", "false")));
            }
            if (r.query.containsKey("pending_plan_id"))
            {
                JsonObject plan = found(plans(r.id(2)).stream().filter(p -> p.get("id").getAsString().equals(r.query("pending_plan_id", "")))
                        .findFirst().orElse(null), "plan");
                subscription.remove("pending_plan");
                if (!plan.get("id").equals(subscription.getAsJsonObject("plan").get("id")))
                {
                    subscription.add("pending_plan", plan);
                }
            }
            return new JsonObject();
        });
        // cards are tokenised by the billing service, which can't be reached to check them here
        route("POST", "networks/(\\d+)/payments/cards/(card|confirm_card)", r -> {
            r.user(r.id(1));
            throw new Fail(422, "The card could not be checked with the billing service");
        });
        route("DELETE", "networks/(\\d+)/payments/cards/([^/]+)", r -> {
            String id = r.match.group(2);
            if (!mCards.getOrDefault(r.user(r.id(1)).get("id").getAsLong(), new ArrayList<>()).removeIf(c -> str(c, "id").equals(id)))
            {
                throw new Fail(404, "No such card");
            }
            return new JsonObject();
        });
    }

    /** The configuration's links, limits and settings beside the networks. */
    private void configuration(JsonObject config)
    {
        String web = "https://" + mWebHost + "/";
        config.addProperty("use_strict_privacy", mStrictPrivacy);
        config.addProperty("help_page_link", web + "help");
        config.addProperty("privacy_policy_link", web + "privacy");
        config.addProperty("terms_of_use_link", web + "terms");
        config.addProperty("report_problem_link", web + "report-a-problem");
        config.addProperty("subscription_help_page_link", web + "help/subscriptions");
        config.addProperty("linkedin_callback_link", web + "auth/linkedin/callback");
        config.addProperty("maintenance_message_url", "http://localhost:" + port() + "/maintenance_message");
        JsonObject impression = obj("visible_percentage", 50);
        impression.addProperty("hidden_percentage", 10);
        impression.addProperty("transition_time", 1000);
        impression.addProperty("record_interval", 30);
        config.add("impression", impression);
    }

    /**
     * A sign-in that needs no password: a MUAT the replacement issued, or an email whose confirmation
     * mail was clicked, from the installation that asked for the mail. Facebook and LinkedIn tokens
     * can't be checked with those services here.
     */
    private JsonObject signInWithoutPassword(long networkId, JsonObject body, String auth)
    {
        if (!str(body, "facebook_token").isEmpty() || !str(body, "linkedin_token").isEmpty())
        {
            throw new Fail(422, "Facebook and LinkedIn sign-in can't be checked here");
        }
        if (!str(body, "mobile_user_access_token").isEmpty())
        {
            JsonObject user = mMobileTokens.get(str(body, "mobile_user_access_token"));
            if (user == null || user.get("network_id").getAsLong() != networkId || !mUsers.containsKey(user.get("id").getAsLong()))
            {
                throw new Fail(401, "This sign-in link is no longer valid");
            }
            return user;
        }
        String email = str(body, "email").trim().toLowerCase();
        for (JsonObject mail : mSentMail)
        {
            if ("confirm_email".equals(str(mail, "kind")) && email.equals(str(mail, "to"))
                    && mail.get("network_id").getAsLong() == networkId && mail.get("confirmed").getAsBoolean() && auth.equals(str(mail, "auth")))
            {
                return findUser(networkId, email);
            }
        }
        return null;
    }

    /** What a sign-up brings beside the names: an invite that skips the network's payment, the privacy policy accepted. */
    private void signedUp(JsonObject user, JsonObject body)
    {
        JsonObject invite = mInvites.get(str(body, "invite_token"));
        if (invite != null && invite.get("network_id").getAsLong() == user.get("network_id").getAsLong())
        {
            user.add("skip_network_payment", invite.get("skip_network_payment"));
        }
        for (String key : new String[] {"privacy_for_hosts_accepted_at", "privacy_for_members_accepted_at"})
        {
            if (body.has(key))
            {
                user.add(key, body.get(key));
            }
        }
    }

    /** The member's standing, what it paid for and what is past due, on the current user's answer. */
    private void accountState(JsonObject user, JsonObject answer)
    {
        long id = user.get("id").getAsLong(), networkId = user.get("network_id").getAsLong();
        String state = str(user, "account_state");
        Set<Long> purchased = new LinkedHashSet<>(), subscribed = new LinkedHashSet<>(), free = new LinkedHashSet<>(), pastDue = new LinkedHashSet<>();
        for (long bundle : mPaidBundles.getOrDefault(id, Set.of()))
        {
            JsonObject subscription = subscription(id, bundle);
            String status = str(subscription, "status"), interval = str(subscription.getAsJsonObject("plan"), "interval");
            List<Long> spaces = mBundleSpaces.getOrDefault(bundle, List.of());
            if (!status.equals("canceled"))
            {
                (subscription.getAsJsonObject("plan").get("amount").getAsInt() <= 0 ? free
                        : interval.equals("one_time") ? purchased : subscribed).addAll(spaces);
            }
            if (status.equals("past_due"))
            {
                pastDue.addAll(spaces);
            }
        }
        boolean unpaid = str(network(networkId), "privacy").equals("paid") && !purchased.contains(networkId)
                && !subscribed.contains(networkId) && !user.has("skip_network_payment");
        answer.addProperty("account_removed", state.equals("removed") || state.equals("banned"));    // a ban removes too
        answer.addProperty("account_banned", state.equals("banned"));
        answer.addProperty("is_member", state.isEmpty() || state.equals("needs_to_pay"));
        answer.addProperty("needs_to_pay", state.equals("needs_to_pay") || unpaid);
        answer.add("purchased_space_ids", GSON.toJsonTree(purchased));
        answer.add("subscribed_space_ids", GSON.toJsonTree(subscribed));
        answer.add("subscribed_free_space_ids", GSON.toJsonTree(free));
        answer.add("past_due_space_ids", GSON.toJsonTree(pastDue));
        answer.addProperty("has_ongoing_subscription", upcomingCharges(user).size() > 0);
        answer.addProperty("has_payments_past_due_subscription", mPaidBundles.getOrDefault(id, Set.of()).stream()
                .anyMatch(bundle -> str(subscription(id, bundle), "status").equals("past_due")));
        answer.add("privacy_for_hosts_accepted_at", user.get("privacy_for_hosts_accepted_at"));
        answer.add("privacy_for_members_accepted_at", user.get("privacy_for_members_accepted_at"));
    }

    /**
     * Refuses a call before its route: every call in maintenance (503), the network's content to a member
     * who needs to pay (402 naming the network), a space's content once the member's subscription to it
     * ended (402 naming the space), though not what the space's About page shows: its hosts and welcome posts.
     */
    private void gate(String path, String auth)
    {
        if (mMaintenance != null && !path.equals("maintenance_message"))
        {
            throw new Fail(503, mMaintenance);
        }
        JsonObject user = mUserTokens.get(auth.replaceFirst("^Bearer ", ""));
        Matcher content = Pattern.compile("networks/(\\d+)/(spaces|posts|members|conversations|notifications|circles|courses|topics)(/.*)?").matcher(path);
        if (user == null || !content.matches() || !mUsers.containsKey(user.get("id").getAsLong())
                || user.get("network_id").getAsLong() != Long.parseLong(content.group(1)))
        {
            return;
        }
        if (currentUser(user).get("needs_to_pay").getAsBoolean())
        {
            throw new Fail(402, "Your membership needs a payment", content.group(1));
        }
        Matcher space = Pattern.compile("networks/\\d+/spaces/(\\d+)/(?!members$|posts/welcome$).+").matcher(path);
        long id = user.get("id").getAsLong();
        if (space.matches() && mPaidBundles.getOrDefault(id, Set.of()).stream().anyMatch(b ->
                mBundleSpaces.getOrDefault(b, List.of()).contains(Long.parseLong(space.group(1))) && str(subscription(id, b), "status").equals("canceled"))
                && mPaidBundles.get(id).stream().noneMatch(b -> mBundleSpaces.getOrDefault(b, List.of()).contains(Long.parseLong(space.group(1)))
                        && !str(subscription(id, b), "status").equals("canceled")))
        {
            throw new Fail(402, "Your subscription to this space has ended", space.group(1));
        }
    }

    /** The member's subscription to a bundle it paid for (a one-time purchase is "paid"), made at the first look. */
    private JsonObject subscription(long userId, long bundleId)
    {
        return mSubscriptions.computeIfAbsent(userId + ":" + bundleId, k -> {
            JsonObject plan = plans(bundleId).get(0);
            boolean once = plan.get("amount").getAsInt() <= 0 || str(plan, "interval").equals("one_time");
            Instant now = Instant.now();
            JsonObject subscription = obj("id", nextId());
            subscription.addProperty("bundle_id", bundleId);
            subscription.addProperty("status", once ? "paid" : "active");
            subscription.addProperty("payment_platform", "stripe");
            subscription.addProperty("created_at", now.toString());
            subscription.addProperty("started_at", now.toString());
            subscription.addProperty("current_period_start", now.toString());
            subscription.addProperty("current_period_end", now.plusSeconds(86400L * (str(plan, "interval").equals("year") ? 365 : 30)).toString());
            subscription.addProperty("cancel_at_period_end", false);
            subscription.add("plan", plan);
            return subscription;
        });
    }

    private JsonObject paidSubscription(long userId, long bundleId)
    {
        if (!mPaidBundles.getOrDefault(userId, Set.of()).contains(bundleId))
        {
            throw new Fail(404, "No such bundle bought");
        }
        return subscription(userId, bundleId);
    }

    /** The next charges of the member's running subscriptions, at the pending plan where one is chosen. */
    private List<JsonObject> upcomingCharges(JsonObject user)
    {
        long id = user.get("id").getAsLong();
        List<JsonObject> charges = new ArrayList<>();
        for (long bundle : mPaidBundles.getOrDefault(id, Set.of()))
        {
            JsonObject charge = subscription(id, bundle).deepCopy();
            if (List.of("active", "past_due", "trialing").contains(str(charge, "status")) && !charge.get("cancel_at_period_end").getAsBoolean())
            {
                if (charge.has("pending_plan"))
                {
                    charge.add("plan", charge.get("pending_plan"));
                }
                charges.add(charge);
            }
        }
        return charges;
    }

    private List<JsonObject> plans(long bundleId)
    {
        List<JsonObject> plans = new ArrayList<>();
        found(mBundles.get(bundleId), "bundle").getAsJsonObject("plans").getAsJsonArray("items").forEach(p -> plans.add(p.getAsJsonObject()));
        return plans;
    }

    /** A whole list in the list shape, for the lists the app asks without a page. */
    private static JsonObject whole(List<JsonObject> all)
    {
        JsonObject list = new JsonObject();
        list.add("items", GSON.toJsonTree(all));
        list.addProperty("total_count", all.size());
        list.addProperty("total_count_before", 0);
        list.addProperty("total_count_after", 0);
        return list;
    }

    //********************************************************************************************
    // Rules
    //********************************************************************************************

    /** The posts as feed items, newest first, from before max_position when it is given. */
    private JsonObject feed(Request r, List<JsonObject> posts)
    {
        JsonObject viewer = r.user(r.id(1));
        List<String> filters = r.query("filters[]", "").isEmpty() ? List.of() : List.of(r.query("filters[]", "").split(","));
        // a course's outline stays out of the feeds: members open it from the course's card
        posts = filter(posts, p -> (filters.isEmpty() || filters.contains(contentOf(p)))
                && !hiddenFrom(viewer, p) && !str(p, "prompt_type").startsWith("course_"));
        // by the newest post, or by the latest post or comment in it
        posts.sort(Comparator.comparingLong((JsonObject p) -> !"activity".equals(r.query("sort", "")) ? p.get("position").getAsLong()
                : mComments.values().stream().filter(c -> c.get("post_id").equals(p.get("id"))).mapToLong(c -> c.get("id").getAsLong())
                        .max().orElse(p.get("id").getAsLong())).reversed());
        if (r.query.containsKey("max_position"))
        {
            long max = Long.parseLong(r.query("max_position", "0"));
            posts = filter(posts, p -> p.get("position").getAsLong() < max);
        }
        List<JsonObject> feed = new ArrayList<>();
        for (JsonObject post : posts)
        {
            JsonObject item = new JsonObject();
            item.addProperty("id", "post_" + post.get("id").getAsLong());    // the app keys post cards so
            item.add("position", post.get("position"));
            item.add("action_at", post.get("created_at"));
            item.add("post", withCounts(post, viewer));
            feed.add(item);
        }
        return mainFeedFirstPage(r) ? withSuggestedMembers(r, viewer, withPrompts(viewer, page(r, feed))) : page(r, feed);
    }

    private JsonObject currentUser(JsonObject user)
    {
        JsonObject answer = withFollowCounts(user);
        long id = user.get("id").getAsLong();
        answer.add("email", user.get("email"));
        answer.add("latitude", user.get("latitude"));
        answer.add("longitude", user.get("longitude"));
        answer.add("is_member", user.get("is_member"));
        answer.add("channel_name", user.get("channel_name"));
        answer.add("email_settings", user.get("email_settings"));
        answer.add("notification_settings", user.get("notification_settings"));
        answer.add("followed_member_ids", GSON.toJsonTree(mFollows.getOrDefault(id, Set.of())));
        answer.add("blacklisted_member_ids", GSON.toJsonTree(mBlocked.getOrDefault(id, Set.of())));
        answer.add("blacklisted_topic_ids", GSON.toJsonTree(mHiddenTopics.getOrDefault(id, Set.of())));
        answer.addProperty("referral_link", webLink(user.get("network_id").getAsLong(), "?referral_token=" + id));
        long referred = mUsers.values().stream().filter(u -> str(u, "referrer_id").equals(String.valueOf(id))).count();
        answer.addProperty("referral_count", referred);
        JsonObject network = network(user.get("network_id").getAsLong());
        for (JsonElement level : network.has("ambassador_program") ? network.getAsJsonObject("ambassador_program").getAsJsonArray("levels") : new JsonArray())
        {
            if (level.getAsJsonObject().get("minimum_referral").getAsLong() <= referred)
            {
                answer.add("ambassador_level_id", level.getAsJsonObject().get("id"));
            }
        }
        // the app asks for a rating once others cheered the member's posts
        answer.addProperty("prompt_for_review", mPosts.values().stream().anyMatch(p -> p.getAsJsonObject("creator").get("id").getAsLong() == id
                && !mPostCheers.getOrDefault(p.get("id").getAsLong(), Set.of()).isEmpty()));
        answer.add("cheered_post_ids", GSON.toJsonTree(mPostCheers.entrySet().stream()
                .filter(e -> e.getValue().contains(id)).map(Map.Entry::getKey).collect(Collectors.toList())));
        answer.add("cheered_comment_ids", GSON.toJsonTree(mCommentCheers.entrySet().stream()
                .filter(e -> e.getValue().contains(id)).map(Map.Entry::getKey).collect(Collectors.toList())));
        JsonArray answered = new JsonArray();
        mAnswers.forEach((post, byUser) -> {
            if (byUser.containsKey(id))
            {
                JsonObject poll = obj("post_id", post);
                poll.addProperty("choice_id", String.valueOf(byUser.get(id)));
                answered.add(poll);
            }
        });
        answer.add("answered_post_ids", answered);
        JsonObject rsvps = new JsonObject();
        mRsvps.forEach((post, byUser) -> { if (byUser.containsKey(id)) rsvps.addProperty(String.valueOf(post), byUser.get(id)); });
        answer.add("rsvps_by_event_ids", rsvps);
        for (String kind : new String[] {"circle", "course", "topic"})
        {
            answer.add(kind.equals("topic") ? "followed_topic_ids" : kind + "_ids", GSON.toJsonTree(mSpaces.values().stream()
                    .filter(s -> str(s, "kind").equals(kind) && mSpaceMembers.getOrDefault(s.get("id").getAsLong(), Set.of()).contains(id))
                    .map(s -> s.get("id").getAsLong()).collect(Collectors.toList())));
        }
        answer.add("purchased_bundle_ids", GSON.toJsonTree(paidBundles(user, "purchases").stream().map(b -> b.get("id")).collect(Collectors.toList())));
        answer.add("subscribed_bundle_ids", GSON.toJsonTree(paidBundles(user, "subscriptions").stream()
                .filter(b -> !str(b, "subscription_status").equals("canceled")).map(b -> b.get("id")).collect(Collectors.toList())));    // an ended one can be bought again
        answer.addProperty("unread_notification_count", mNotifications.stream().filter(n ->
                n.get("user_id").getAsLong() == id && !n.get("is_read").getAsBoolean()).count());
        answer.addProperty("network_unread_message_count", mMessages.stream().filter(m ->
                m.get("recipient_id").getAsLong() == id && !m.get("is_read").getAsBoolean()).count());
        accountState(user, answer);
        return answer;
    }

    /** The network's spaces of a kind ("circles", "courses", "topics") that pass the test, as the viewer sees them. */
    private List<JsonObject> spaces(long networkId, String kinds, JsonObject viewer, Predicate<JsonObject> keep)
    {
        return filter(mSpaces.values(), s -> s.get("network_id").getAsLong() == networkId && kinds.startsWith(str(s, "kind")))
                .stream().map(s -> space(networkId, s.get("id").getAsLong(), viewer)).filter(keep).collect(Collectors.toList());
    }

    private JsonObject space(long networkId, long id, JsonObject viewer)
    {
        JsonObject space = found(mSpaces.get(id), "space");
        if (space.get("network_id").getAsLong() != networkId)
        {
            throw new Fail(404, "No such space");
        }
        JsonObject answer = space.deepCopy();
        Set<Long> members = mSpaceMembers.getOrDefault(id, Set.of());
        answer.addProperty("member_count", members.size());
        answer.addProperty("last_activity_at", lastActivity(networkId, id, str(space, "last_activity_at")));
        answer.add("updated_at", answer.get("last_activity_at"));
        answer.addProperty("is_member", members.contains(viewer.get("id").getAsLong()));
        answer.addProperty("has_pending_invite_request", mSpaceRequests.getOrDefault(id, Set.of()).contains(viewer.get("id").getAsLong()));
        answer.addProperty("receive_notifications", !mMuted.getOrDefault(viewer.get("id").getAsLong(), Set.of()).contains(id));
        List<JsonObject> selling = filter(mBundles.values(), b -> mBundleSpaces.getOrDefault(b.get("id").getAsLong(), List.of()).contains(id));
        answer.addProperty("bundle_count", selling.size());
        if (!selling.isEmpty())
        {
            answer.add("suggested_plan", plans(selling.get(0).get("id").getAsLong()).get(0));
            answer.add("suggested_plan_bundle_type", selling.get(0).get("bundle_type"));
        }
        return answer;
    }

    /** The network as the app reads it: its member count and its last activity (updated_at), from its members and posts. */
    private JsonObject networkAnswer(JsonObject network)
    {
        long id = network.get("id").getAsLong();
        JsonObject answer = network.deepCopy();
        answer.addProperty("member_count", spaceMembers(id, id).size());
        answer.addProperty("last_activity_at", lastActivity(id, id, str(network, "last_activity_at")));
        answer.add("updated_at", answer.get("last_activity_at"));
        return answer;
    }

    /** When a network or space was last active: its latest post, else its making. */
    private String lastActivity(long networkId, long spaceId, String made)
    {
        return Stream.concat(Stream.of(made), filter(mPosts.values(), p -> inSpace(p, networkId, spaceId) && p.has("created_at")).stream()
                .map(p -> str(p, "created_at"))).map(Instant::parse).max(Comparator.naturalOrder()).get().toString();
    }

    /** Whether the post is in that space of the network; the network itself holds all its posts. */
    private static boolean inSpace(JsonObject post, long networkId, long spaceId)
    {
        return post.get("network_id").getAsLong() == networkId && (spaceId == networkId || post.get("space_id").getAsLong() == spaceId);
    }

    /** How often a new member gets email, and the choices. */
    private static JsonArray defaultEmailSettings()
    {
        JsonObject method = obj("id", "notification_method");
        method.addProperty("value", "daily");
        JsonArray options = new JsonArray();
        for (String choice : new String[] {"immediately", "daily", "weekly", "never"})
        {
            JsonObject option = obj("value", choice);
            option.addProperty("label", choice.substring(0, 1).toUpperCase() + choice.substring(1));
            options.add(option);
        }
        method.add("options", options);
        JsonArray settings = new JsonArray();
        settings.add(method);
        return settings;
    }

    /** The push notifications a new member gets, all on. */
    private static JsonArray defaultNotificationSettings()
    {
        JsonArray settings = new JsonArray();
        String[][] kinds = {{"comments", "Comments on my posts"}, {"cheers", "Cheers"}, {"follows", "New followers"}, {"messages", "Messages"}};
        for (String[] kind : kinds)
        {
            JsonObject setting = obj("id", kind[0]);
            setting.addProperty("label", kind[1]);
            setting.addProperty("value", true);
            settings.add(setting);
        }
        return settings;
    }

    /** The member's paid bundles of one kind, by their plan: free ones, subscriptions (billed by month or year) or one-time purchases. */
    private List<JsonObject> paidBundles(JsonObject user, String kind)
    {
        List<JsonObject> kept = new ArrayList<>();
        for (long id : mPaidBundles.getOrDefault(user.get("id").getAsLong(), Set.of()))
        {
            JsonObject plan = mBundles.get(id).getAsJsonObject("plans").getAsJsonArray("items").get(0).getAsJsonObject();
            boolean free = plan.get("amount").getAsInt() <= 0, monthly = !"one_time".equals(str(plan, "interval"));
            if (kind.equals(free ? "free" : monthly ? "subscriptions" : "purchases"))
            {
                JsonObject tiny = obj("id", id);
                tiny.add("name", mBundles.get(id).get("name"));
                tiny.addProperty("external", false);
                tiny.addProperty("subscription_status", str(subscription(user.get("id").getAsLong(), id), "status"));
                kept.add(tiny);
            }
        }
        return kept;
    }

    private JsonObject bundle(long networkId, long id)
    {
        JsonObject bundle = found(mBundles.get(id), "bundle");
        return found(bundle.get("network_id").getAsLong() == networkId ? bundle : null, "bundle");
    }

    private JsonObject withFollowCounts(JsonObject user)
    {
        JsonObject answer = member(user);
        long id = user.get("id").getAsLong();
        answer.addProperty("following_count", mFollows.getOrDefault(id, Set.of()).size());
        answer.addProperty("follower_count", mFollows.values().stream().filter(s -> s.contains(id)).count());
        return answer;
    }

    private JsonObject member(JsonObject user)
    {
        JsonObject member = new JsonObject();
        for (String key : new String[] {"id", "first_name", "last_name", "short_bio", "location", "website_link", "linkedin_profile_link", "facebook_profile_link",
                                        "canned_background_image_id", "role"})
        {
            if (user.has(key))
            {
                member.add(key, user.get(key));
            }
        }
        member.addProperty("name", (str(user, "first_name") + " " + str(user, "last_name")).trim());
        // every member has the plain default cover until they upload one or pick a canned one
        member.addProperty("background_image_url", !str(user, "canned_background_image_id").isEmpty()
                ? "http://localhost:" + port() + "/backgrounds/" + str(user, "canned_background_image_id") + ".png"
                : user.has("background_image_id") && user.get("background_image_id").getAsLong() > 0
                ? assetUrl(user.get("background_image_id").getAsLong()) : "http://localhost:" + port() + "/" + DEFAULT_BACKGROUND);
        if (user.has("avatar_id") && user.get("avatar_id").getAsLong() > 0)
        {
            member.addProperty("avatar_url", assetUrl(user.get("avatar_id").getAsLong()));
            member.addProperty("is_default_avatar", false);
        }
        member.add("primary_segment", mSpaces.get(user.has("primary_segment_id") ? user.get("primary_segment_id").getAsLong() : 0));
        // the introduction is the member's latest post of that type
        mPosts.values().stream().filter(p -> "introduction".equals(str(p, "type")) && p.getAsJsonObject("creator").get("id").equals(user.get("id")))
                .reduce((a, b) -> b).ifPresent(p -> { JsonObject intro = obj("id", p.get("id")); intro.add("text", p.get("text")); member.add("introduction", intro); });
        return member;
    }

    private JsonObject withCounts(JsonObject post, JsonObject viewer)
    {
        long id = post.get("id").getAsLong();
        JsonObject answer = post.deepCopy();
        answer.addProperty("link", webLink(post.get("network_id").getAsLong(), "/posts/" + id));
        // a course's posts are its lessons, tagged with their course
        JsonObject space = mSpaces.get(post.get("space_id").getAsLong());
        if (space != null && "course".equals(str(space, "kind")))
        {
            JsonObject course = obj("id", space.get("id"));
            course.addProperty("type", "Course");
            course.add("name", space.get("name"));
            JsonArray tags = answer.has("tags") ? answer.getAsJsonArray("tags") : new JsonArray();
            tags.add(course);
            answer.add("tags", tags);
            answer.addProperty("prompt_type", answer.has("prompt_type") ? str(answer, "prompt_type") : "course_lesson");
            // a part of the outline names all the course's instructors where it has more than one
            List<JsonObject> instructors = instructors(post.get("network_id").getAsLong());
            if (answer.has("attributed_user") && instructors.size() > 1)
            {
                answer.addProperty("attributed_user_count", instructors.size());
                answer.add("attributed_user_avatar_urls", GSON.toJsonTree(instructors.stream().map(u -> str(member(u), "avatar_url")).collect(Collectors.toList())));
            }
        }
        answer.add("embedded_link", mEmbeddedLinks.get(str(post, "embedded_link_id").matches("\\d+") ? post.get("embedded_link_id").getAsLong() : 0));
        if (post.has("file_id"))    // the attached file, none once removed
        {
            answer.add("files", GSON.toJsonTree(Stream.ofNullable(mAssets.get(str(post, "file_id").matches("\\d+") ? post.get("file_id").getAsLong() : 0)).collect(Collectors.toList())));
        }
        answer.addProperty("comment_count", mComments.values().stream().filter(c -> c.get("post_id").getAsLong() == id).count());
        answer.addProperty("root_comment_count", mComments.values().stream().filter(c ->
                c.get("post_id").getAsLong() == id && c.get("reply_to_id").getAsLong() == 0).count());
        answer.addProperty("cheer_count", mPostCheers.getOrDefault(id, Set.of()).size());
        Map<Long, Long> answers = mAnswers.getOrDefault(id, Map.of());
        if (answer.has("choices"))
        {
            for (JsonElement choice : answer.getAsJsonArray("choices"))
            {
                long choiceId = choice.getAsJsonObject().get("id").getAsLong();
                choice.getAsJsonObject().addProperty("tally", answers.values().stream().filter(c -> c == choiceId).count());
            }
            answer.addProperty("show_poll_results", answers.containsKey(viewer.get("id").getAsLong()));
        }
        Map<Long, String> rsvps = mRsvps.getOrDefault(id, Map.of());
        for (String status : new String[] {"yes", "no", "maybe"})
        {
            answer.addProperty("rsvp_" + status + "_count", rsvps.values().stream().filter(status::equals).count());
        }
        return answer;
    }

    private JsonObject comment(JsonObject comment, JsonObject viewer)
    {
        JsonObject answer = comment.deepCopy();
        long id = comment.get("id").getAsLong();
        answer.add("user", member(mUsers.get(comment.get("user_id").getAsLong())));
        answer.addProperty("cheer_count", mCommentCheers.getOrDefault(id, Set.of()).size());
        answer.addProperty("reply_count", mComments.values().stream().filter(c -> c.get("reply_to_id").getAsLong() == id).count());
        if (comment.get("reply_to_id").getAsLong() == 0)
        {
            answer.remove("reply_to_id");    // a top-level comment replies to none
        }
        return answer;
    }

    private JsonObject cheer(Map<Long, Set<Long>> cheers, JsonObject target, JsonObject user, boolean add)
    {
        Set<Long> members = cheers.computeIfAbsent(target.get("id").getAsLong(), k -> new LinkedHashSet<>());
        long me = user.get("id").getAsLong();
        if (add && members.add(me) && target.has("creator"))
        {
            notify(target.getAsJsonObject("creator").get("id").getAsLong(), user, "cheered your post",
                   webLink(target.get("network_id").getAsLong(), "/posts/" + target.get("id").getAsLong()));
        }
        if (!add)
        {
            members.remove(me);
        }
        JsonObject answer = obj("cheer_count", members.size());
        answer.add("user", member(user));
        return answer;
    }

    private void notify(long recipient, JsonObject actor, String what, String link)
    {
        if (recipient == actor.get("id").getAsLong())
        {
            return;
        }
        JsonObject notification = obj("id", nextId());
        notification.addProperty("user_id", recipient);
        notification.addProperty("text", member(actor).get("name").getAsString() + " " + what);
        notification.addProperty("is_read", false);
        notification.addProperty("link", link);
        notification.add("actor_id", actor.get("id"));
        notification.addProperty("last_activity_at", Instant.now().toString());
        mNotifications.add(notification);
    }

    private String issueUserToken(JsonObject user, String auth)
    {
        String token = UUID.randomUUID().toString();
        mUserTokens.put(token, user);
        String installation = installation(auth);
        mInstallations.put(token, installation);
        mInstallationNetworks.computeIfAbsent(installation, k -> new LinkedHashSet<>()).add(user.get("network_id").getAsLong());
        return token;
    }

    private final Map<String, String> mInstallations = new HashMap<>();               // app or user token -> its installation
    private final Map<String, Set<Long>> mInstallationNetworks = new HashMap<>();     // installation -> networks signed up or in to

    /** The installation a request comes from: the device its app token was issued to, or its user token's. */
    private String installation(String auth)
    {
        String token = auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()) : auth;
        return mInstallations.getOrDefault(token, token);
    }

    private static void checkSignUp(JsonObject body)
    {
        if (str(body, "email").isBlank() || str(body, "password").length() < 6)
        {
            throw new Fail(422, "An email and a password of at least 6 characters are needed");
        }
    }

    /** Signs a member up on the network with the email, password and names of the body. */
    private JsonObject addMember(long networkId, JsonObject body)
    {
        JsonObject user = new JsonObject();
        long id = nextId();
        user.addProperty("id", id);
        user.addProperty("network_id", networkId);
        user.addProperty("email", str(body, "email").trim().toLowerCase());
        user.addProperty("first_name", str(body, "first_name"));
        user.addProperty("last_name", str(body, "last_name"));
        user.addProperty("referrer_id", str(body, "referral_token"));
        user.addProperty("is_member", true);
        user.addProperty("channel_name", "private-user-" + id);
        user.add("email_settings", defaultEmailSettings());
        user.add("notification_settings", defaultNotificationSettings());
        mUsers.put(id, user);
        mPasswords.put(id, str(body, "password"));
        return user;
    }

    private JsonObject findNetwork(String title)
    {
        return mNetworks.values().stream().filter(n -> str(n, "title").equalsIgnoreCase(title)).findFirst().orElse(null);
    }

    private JsonObject findUser(long networkId, String email)
    {
        return mUsers.values().stream().filter(u -> u.get("network_id").getAsLong() == networkId
                && str(u, "email").equals(email)).findFirst().orElse(null);
    }

    /** Plain text as the HTML the app shows: markup escaped, line breaks kept. */
    private static String html(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static boolean between(JsonObject message, long a, long b)
    {
        long from = message.get("sender_id").getAsLong(), to = message.get("recipient_id").getAsLong();
        return (from == a && to == b) || (from == b && to == a);
    }

    private JsonObject network(long id) { return found(mNetworks.get(id), "network"); }
    private JsonObject post(long id) { return found(mPosts.get(id), "post"); }
    private JsonObject comment(long id) { return found(mComments.get(id), "comment"); }
    private JsonObject user(long id) { return found(mUsers.get(id), "member"); }

    private JsonObject ownPost(long id, JsonObject user)
    {
        JsonObject post = post(id);
        if (post.getAsJsonObject("creator").get("id").getAsLong() != user.get("id").getAsLong())
        {
            throw new Fail(403, "Only its creator may change this post");
        }
        return post;
    }

    private static JsonObject found(JsonObject object, String what)
    {
        if (object == null)
        {
            throw new Fail(404, "No such " + what);
        }
        return object;
    }

    //****** Course outlines and locked lessons

    /**
     * Seeds a section of a course's outline as that host writes it on the web, with its lessons in order;
     * the course's overview comes with its first section. A lesson of the outline (and a later section)
     * opens once every lesson before it is completed. Returns the section's id.
     */
    public synchronized long addCourseSection(long courseId, long hostId, String title, String... lessons)
    {
        JsonObject course = found(mSpaces.get(courseId), "space");
        if (!course.has("overview_id"))
        {
            course.addProperty("overview_id", addOutlinePost(course, hostId, 0, "course_overview", str(course, "name"), str(course, "name")));
        }
        long section = addOutlinePost(course, hostId, course.get("overview_id").getAsLong(), "course_section", title, str(course, "name"));
        for (String lesson : lessons)
        {
            addOutlinePost(course, hostId, section, "course_lesson", lesson, title);
        }
        return section;
    }

    private long addOutlinePost(JsonObject course, long hostId, long parentId, String promptType, String title, String contextTitle)
    {
        JsonObject post = obj("id", nextId());
        post.add("network_id", course.get("network_id"));
        post.add("space_id", course.get("id"));
        post.addProperty("type", "article");
        post.addProperty("title", title);
        post.addProperty("text", "<p>" + html(title) + "</p>");
        post.addProperty("context_title", contextTitle);
        post.addProperty("prompt_type", promptType);
        post.addProperty("has_visible_children", !promptType.equals("course_lesson"));
        if (parentId > 0)
        {
            post.addProperty("parent_id", parentId);
        }
        post.addProperty("position", mNextPosition++);
        post.addProperty("created_at", Instant.now().toString());
        post.add("creator", member(user(hostId)));
        post.add("attributed_user", post.get("creator"));    // the instructor
        post.addProperty("attributed_user_id", hostId);
        mPosts.put(post.get("id").getAsLong(), post);
        return post.get("id").getAsLong();
    }

    /** A course's instructors: the hosts of its network. */
    private List<JsonObject> instructors(long networkId)
    {
        return filter(mUsers.values(), u -> u.get("network_id").getAsLong() == networkId && "host".equals(str(u, "role")));
    }

    /** Whether a part of a course's outline is still closed to the member: a lesson of the outline before it is not completed. */
    private boolean locked(JsonObject me, JsonObject post)
    {
        Map<Long, Integer> done = mProgress.getOrDefault(me.get("id").getAsLong(), Map.of());
        return post.has("parent_id") && mPosts.values().stream().anyMatch(p -> "course_lesson".equals(str(p, "prompt_type")) && p.has("parent_id")
                && p.get("space_id").equals(post.get("space_id")) && p.get("position").getAsLong() < post.get("position").getAsLong()
                && done.getOrDefault(p.get("id").getAsLong(), 0) < 100);
    }

    /** The post, unless it is a part of a course's outline still locked to the member: 423 naming the course. */
    private JsonObject unlockedPost(JsonObject me, JsonObject post)
    {
        if (locked(me, post))
        {
            throw new Fail(423, "Complete the lessons before this one to open it", post.get("space_id").getAsLong());
        }
        return post;
    }

    //****** The suggested members prompt

    private final Set<Long> mSuggestedMembersPrompts = new LinkedHashSet<>();    // networks whose feed suggests members to follow

    /** Makes a network's main feed open with a card of the members the viewer doesn't follow yet, to follow or greet. */
    public synchronized void addSuggestedMembersPrompt(long networkId)
    {
        mSuggestedMembersPrompts.add(network(networkId).get("id").getAsLong());
    }

    private JsonObject withSuggestedMembers(Request r, JsonObject viewer, JsonObject page)
    {
        if (!mSuggestedMembersPrompts.contains(r.id(1)))
        {
            return page;
        }
        long me = viewer.get("id").getAsLong();
        Set<Long> followed = mFollows.getOrDefault(me, Set.of());
        JsonArray results = new JsonArray();
        spaceMembers(r.id(1), r.id(1)).stream().filter(u -> u.get("id").getAsLong() != me && !followed.contains(u.get("id").getAsLong()))
                .forEach(u -> results.add(GSON.toJsonTree(Map.of("id", "member_" + u.get("id").getAsLong(), "user", member(u)))));
        if (results.size() > 0)
        {
            JsonObject prompt = obj("id", "suggested_members");
            prompt.addProperty("type", "suggested_members");
            prompt.addProperty("title", "<b>Meet your community</b><br>Tap a face to follow or say hello.");
            prompt.addProperty("invite_title", "Know someone who belongs here?");
            prompt.addProperty("invite_description", "Invite them to join.");
            prompt.add("items", results);
            JsonObject item = obj("id", "prompt_suggested_members");
            item.add("prompt", prompt);
            openMainFeedWith(page, item);
        }
        return page;
    }

    //********************************************************************************************
    // HTTP
    //********************************************************************************************

    private interface Handler
    {
        JsonElement handle(Request request);
    }

    private static class Route
    {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler)
        {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static class Fail extends RuntimeException
    {
        final int status;
        final Object[] more;    // the fields after the message, such as the id of what a 402 names

        Fail(int status, String message, Object... more)
        {
            super(message);
            this.status = status;
            this.more = more;
        }
    }

    private class Request
    {
        Matcher match;
        String auth;
        JsonObject body = new JsonObject();
        byte[] raw;    // a multipart body
        Map<String, String> query = new HashMap<>();

        long id(int group) { return Long.parseLong(match.group(group)); }

        String query(String key, String fallback) { return query.getOrDefault(key, fallback); }

        void app()
        {
            if (!mAppTokens.contains(bearer()) && !mUserTokens.containsKey(bearer()))
            {
                throw new Fail(401, "Invalid token");
            }
        }

        void any() { app(); }

        JsonObject user(long networkId)
        {
            JsonObject user = mUserTokens.get(bearer());
            if (user == null || user.get("network_id").getAsLong() != networkId)
            {
                throw new Fail(401, "Sign in again");
            }
            return user;
        }

        private String bearer()
        {
            return auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()) : "";
        }
    }

    private void route(String method, String path, Handler handler)
    {
        mRoutes.add(new Route(method, path, handler));
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/backgrounds/") || mFiles.containsKey(path) || path.startsWith("/web/"))
        {
            // a canned cover is the app's own art of that name
            byte[] png = path.startsWith("/web/") ? webPage(path, String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^(.*&)?muat=([^&]*).*$", "$2"))
                    .getBytes(StandardCharsets.UTF_8) : mFiles.containsKey(path) ? mFiles.get(path) : path.endsWith(DEFAULT_BACKGROUND) ? defaultBackground()
                    : java.nio.file.Files.readAllBytes(java.nio.file.Path.of("src/main/res/drawable", path.substring("/backgrounds/".length())));
            exchange.getResponseHeaders().set("Content-Type", path.startsWith("/web/") ? "text/html" : "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(png);
            }
            return;
        }
        int status = 200;
        JsonElement answer;
        try
        {
            answer = dispatch(exchange);
        }
        catch (Fail fail)
        {
            status = fail.status;
            JsonArray errors = new JsonArray();
            errors.add(fail.getMessage());
            Stream.of(fail.more).forEach(field -> errors.add(String.valueOf(field)));
            answer = obj("errors", errors);
        }
        catch (RuntimeException e)
        {
            status = 400;
            answer = obj("errors", GSON.toJsonTree(List.of(String.valueOf(e.getMessage()))));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private synchronized JsonElement dispatch(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        gate(path, String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        for (Route route : mRoutes)
        {
            Matcher match = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && match.matches())
            {
                Request request = new Request();
                request.match = match;
                request.auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&"))
                {
                    String[] kv = pair.split("=", 2);
                    request.query.merge(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "", (a, b) -> a + "," + b);
                }
                byte[] bytes = exchange.getRequestBody().readAllBytes();
                String text = new String(bytes, StandardCharsets.UTF_8);
                String type = String.valueOf(exchange.getRequestHeaders().get("Content-Type"));
                request.raw = type.contains("multipart") ? bytes : null;
                if (!text.isBlank() && !type.contains("multipart"))
                {
                    JsonElement body = new JsonParser().parse(text);
                    if (body.isJsonObject())
                    {
                        request.body = body.getAsJsonObject();
                    }
                }
                return route.handler.handle(request);
            }
        }
        throw new Fail(404, "No endpoint " + exchange.getRequestMethod() + " " + path);
    }

    /** A plain grey cover image, one solid shape. */
    private static byte[] defaultBackground() throws IOException
    {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, 16, 9);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static JsonObject page(Request request, List<JsonObject> all)
    {
        int perPage = Integer.parseInt(request.query("per_page", "20"));
        int page = Integer.parseInt(request.query("page", "1"));
        int from = Math.min(all.size(), (page - 1) * perPage), to = Math.min(all.size(), from + perPage);
        JsonObject list = new JsonObject();
        list.add("items", GSON.toJsonTree(all.subList(from, to)));
        list.addProperty("total_count", all.size());
        list.addProperty("total_count_before", from);
        list.addProperty("total_count_after", all.size() - to);
        return list;
    }

    private static <T> List<T> filter(Iterable<T> items, Predicate<T> keep)
    {
        List<T> kept = new ArrayList<>();
        items.forEach(item -> { if (keep.test(item)) kept.add(item); });
        return kept;
    }

    private static JsonObject obj(String key, Object value)
    {
        JsonObject object = new JsonObject();
        object.add(key, GSON.toJsonTree(value));
        return object;
    }

    private static String str(JsonObject object, String key)
    {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private synchronized long nextId()
    {
        return mNextId++;
    }
}
