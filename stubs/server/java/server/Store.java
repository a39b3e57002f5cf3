package server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stands in for the BK News web service's data side (news portal back end): the in-memory state,
 * seeded from /bknews-seed.json, and one method per web call that computes the answer envelope
 * {IsSuccess, Message, ResponseData[, Pages]} from that state and the request.
 * File URLs are kept relative ("/files/...") here; NewsServer makes them absolute.
 */
class Store {
    static final int PAGE = 10;
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .disableHtmlEscaping().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final List<String> KINDS = Arrays.asList("image", "video", "audio", "doc"); // BK type codes 1..4
    static final String[] KEYS = {"Images", "Videos", "Audios", "Docs"};

    /** One request: language of the path, caller's address, merged text parameters and file parts. */
    static class Req {
        String lang = "eng", ip = "";
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    static class Part {
        String filename, type;
        byte[] data;
    }

    static class Blob {
        final byte[] data;
        final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static class News {
        String id, title, slug, content = "", thumbImg = "", youtubeUrl = "", entBy = "", entDt, modDt;
        List<String> newsImg = new ArrayList<>(), newsVideo = new ArrayList<>(), newsAudio = new ArrayList<>();
        List<String> attributes = new ArrayList<>();
        int categoryId, viewCount, shareCount;
        boolean breaking;
        transient String lang;
    }

    static class Cat {
        int id, parentId;
        String categoryName;
    }

    static class Poll {
        String id, title, opt1 = "", opt2 = "", opt3 = "", opt4 = "";
        int[] votes = new int[4];
        transient Set<String> voters = new HashSet<>();
        transient List<String> comments = new ArrayList<>();

        String opt(int i) {
            return new String[]{opt1, opt2, opt3, opt4}[i];
        }
    }

    /** Generated news: Count items built from a title/content template with %d. */
    static class Gen {
        int categoryId, count;
        String title, content, entBy, entDt, image;
    }

    static class Lang {
        List<Cat> categories = new ArrayList<>(), videoCategories = new ArrayList<>();
        List<News> news = new ArrayList<>();
        List<Poll> polls = new ArrayList<>();
        Gen generated;
        JsonArray attributes = new JsonArray(), programs = new JsonArray(), videos = new JsonArray(), photos = new JsonArray();
        JsonObject astrology, aboutUs, contactUs;
    }

    /** Reader (role "user") or reporter (role "1" citizen reporter, "2" BK News reporter). */
    static class Account {
        String id, email, password = "", name = "", phone = "", address = "", profileImage = "", signBY = "";
        String role = "user", hdConfig = "", iPAddress = "";
        boolean canPublish;
        double limitMB;
        List<Integer> categories = new ArrayList<>();
        Set<String> favourites = new LinkedHashSet<>(), bookMarks = new LinkedHashSet<>();
    }

    static class Att {
        String id, kind, url;
        long size;
    }

    /** A reporter's uploaded news (role 1 or BK); NewsId is the public News it becomes when published. */
    static class Item {
        String id, newsId, userId, lang = "eng", title = "", slug = "", content = "", categoryId = "", status = "0", entDt;
        List<Att> files = new ArrayList<>();
    }

    static class Seed {
        JsonObject appVersion;
        double limitMB;
        JsonArray ads, epapers;
        Lang eng, guj;
        List<Account> accounts = new ArrayList<>();
        List<Item> items = new ArrayList<>();
    }

    final Seed seed;
    final List<News> news = new ArrayList<>();
    final Map<String, String> otps = new HashMap<>();
    /** The last code or password texted or mailed to each mobile number or (lower-case) email address. */
    final Map<String, String> sent = new ConcurrentHashMap<>();
    final Map<String, Blob> files = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    int seq = 1000;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/bknews-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        load("eng", seed.eng);
        load("guj", seed.guj);
        for (Item it : seed.items) {
            for (Att a : it.files)
                if (a.size == 0) a.size = file(a.url).data.length;
            publish(it);
        }
    }

    private void load(String lang, Lang l) {
        for (News n : l.news) add(n, lang);
        Gen g = l.generated;
        for (int i = 1; g != null && i <= g.count; i++) {
            News n = new News();
            n.id = next();
            n.categoryId = g.categoryId;
            n.title = String.format(g.title, i);
            n.content = String.format(g.content, i);
            n.entBy = g.entBy;
            n.entDt = LocalDateTime.parse(g.entDt, DT).minusHours(i).format(DT);
            n.thumbImg = "/files/img/" + g.image + "-" + i + ".png";
            add(n, lang);
        }
    }

    private void add(News n, String lang) {
        n.lang = lang;
        if (n.slug == null) n.slug = slugify(n.title) + "-" + n.id;
        if (n.modDt == null) n.modDt = n.entDt;
        if (n.thumbImg.isEmpty()) n.thumbImg = "/files/img/news-" + n.id + ".png";
        news.add(n);
    }

    // ---- helpers -------------------------------------------------------------------------

    /** A JSON object from key, value, key, value... */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok(String message, Object data) {
        return obj("IsSuccess", true, "Message", message, "ResponseData", data);
    }

    static JsonObject fail(String message) {
        return obj("IsSuccess", false, "Message", message, "ResponseData", "");
    }

    String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now().withNano(0).format(DT);
    }

    static int num(String s, int dflt) {
        try {
            return s.isEmpty() ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Plain decimal text, at most 3 decimals, no trailing zeros ("50", "33.333"). */
    static String dec(double d) {
        return BigDecimal.valueOf(Math.round(d * 1000) / 1000.0).stripTrailingZeros().toPlainString();
    }

    /** The sent value, or the current one when nothing was sent. */
    static String or(String sent, String current) {
        return sent.isEmpty() ? current : sent;
    }

    static String slugify(String s) {
        String slug = s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{M}\\p{N}]+", "-").replaceAll("^-|-$", "");
        return slug.isEmpty() ? "news" : slug;
    }

    /** Plain text from the app's edit boxes becomes paragraphs; HTML is kept as it is. */
    static String html(String s) {
        if (s.contains("<")) return s;
        return "<p>" + s.replace("&", "&amp;").replace(">", "&gt;").replaceAll("\\n\\s*\\n", "</p><p>").replace("\n", "<br>") + "</p>";
    }

    /** An uploaded file or a generated stand-in media file, by its /files/... path. */
    Blob file(String path) {
        Blob b = files.get(path);
        if (b == null && (b = Media.make(path, pdfPages(path))) != null) files.put(path, b);
        return b;
    }

    int pdfPages(String path) {
        for (JsonElement e : seed.epapers)
            if (e.getAsJsonObject().get("EPaper").getAsString().equals(path)) return e.getAsJsonObject().get("Pages").getAsInt();
        return 2;
    }

    String save(Part p) {
        String name = p.filename.replaceAll("[^\\w.-]+", "_");
        String path = "/files/uploads/" + next() + "/" + (name.isEmpty() ? "file" : name);
        files.put(path, new Blob(p.data, p.type != null ? p.type : Media.type(path)));
        return path;
    }

    List<News> news(String lang, Predicate<News> filter) {
        return news.stream().filter(n -> n.lang.equals(lang) && filter.test(n))
                .sorted(Comparator.comparing((News n) -> n.entDt).thenComparing(n -> num(n.id, 0)).reversed())
                .collect(Collectors.toList());
    }

    News findNews(String id, String lang) {
        News any = null;
        for (News n : news)
            if (n.id.equals(id)) {
                if (n.lang.equals(lang)) return n;
                any = n;
            }
        return any;
    }

    static JsonArray first(List<News> list, int n) {
        return GSON.toJsonTree(list.subList(0, Math.min(n, list.size()))).getAsJsonArray();
    }

    static Cat cat(List<Cat> cats, int id) {
        return cats.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    static JsonObject catJson(Cat c, JsonArray child) {
        return obj("Id", c.id, "CategoryName", c.categoryName, "Child", child);
    }

    static JsonArray tree(List<Cat> cats, int parent) {
        JsonArray a = new JsonArray();
        for (Cat c : cats)
            if (c.parentId == parent) a.add(catJson(c, tree(cats, c.id)));
        return a;
    }

    static Set<Integer> withChildren(List<Cat> cats, int id) {
        Set<Integer> ids = new HashSet<>();
        ids.add(id);
        for (Cat c : cats)
            if (c.parentId == id) ids.addAll(withChildren(cats, c.id));
        return ids;
    }

    /** Top-level categories that have news (their children's included), with that news. */
    Map<Cat, List<News>> sections(Lang l, String lang) {
        Map<Cat, List<News>> map = new LinkedHashMap<>();
        for (Cat c : l.categories) {
            Set<Integer> ids = withChildren(l.categories, c.id);
            List<News> list = news(lang, n -> ids.contains(n.categoryId));
            if (c.parentId == 0 && !list.isEmpty()) map.put(c, list);
        }
        return map;
    }

    /** Pages a list: Pages = total pages; ResponseData = the requested page. */
    static JsonObject page(List<?> list, Req r, String what) {
        int page = num(r.p("page"), 1), pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
        if (page < 1) return fail("Invalid page");
        if (page > pages) return fail("No more " + what + " (page " + page + " of " + pages + ")");
        JsonObject o = ok(list.isEmpty() ? "No " + what + " found" : list.size() + " " + what,
                GSON.toJsonTree(list.subList((page - 1) * PAGE, Math.min(list.size(), page * PAGE))));
        o.addProperty("Pages", pages);
        return o;
    }

    Account account(String id) {
        return seed.accounts.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    Account reporter(String id) {
        Account a = account(id);
        return a == null || a.role.equals("user") ? null : a;
    }

    Account reporterByEmail(String email) {
        return seed.accounts.stream().filter(a -> !a.role.equals("user") && a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    static JsonObject profile(Account a) {
        return obj("Id", a.id, "Email", a.email, "Name", a.name, "Phone", a.phone, "Address", a.address,
                "ProfileImage", a.profileImage, "SignBY", a.signBY);
    }

    /** Texts or mails a code to a mobile number or email address: a line on the console, kept for lastSentTo. */
    void send(String address, String line, String code) {
        System.out.println(line + ": " + code);
        sent.put(address.toLowerCase(), code);
    }

    String newPassword() {
        return "bk" + (100000 + random.nextInt(900000));
    }

    static String roleName(String role) {
        return role.equals("1") ? "citizen reporter (type 1)" : role.equals("2") ? "BK News reporter (type 2)" : "reporter of type '" + role + "'";
    }

    Item item(String id) {
        return seed.items.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
    }

    List<String> urls(Item it, String kind) {
        return it.files.stream().filter(a -> a.kind.equals(kind)).map(a -> a.url).collect(Collectors.toList());
    }

    long usage(Account a) {
        return seed.items.stream().filter(i -> i.userId.equals(a.id)).flatMap(i -> i.files.stream()).mapToLong(f -> f.size).sum();
    }

    Poll poll(String id) {
        for (Lang l : new Lang[]{seed.eng, seed.guj})
            for (Poll p : l.polls)
                if (p.id.equals(id)) return p;
        return null;
    }

    static JsonObject pollJson(Poll p) {
        JsonObject o = obj("Id", p.id, "Title", p.title);
        JsonArray results = new JsonArray();
        int total = Arrays.stream(p.votes).sum();
        for (int i = 0; i < 4; i++) {
            o.addProperty("Opt" + (i + 1), p.opt(i));
            if (p.opt(i).isEmpty()) continue;
            results.add(obj("Name", p.opt(i), "Result", total == 0 ? "0" : dec(Math.round(p.votes[i] * 10000.0 / total) / 100.0)));
        }
        o.add("PollResult", results);
        return o;
    }

    /** Makes the public News of a published item (status "1"), or removes it otherwise. */
    void publish(Item it) {
        news.removeIf(n -> n.id.equals(it.newsId));
        if (!it.status.equals("1")) return;
        Account a = account(it.userId);
        News n = new News();
        n.id = it.newsId;
        n.title = it.title;
        n.slug = it.slug.isEmpty() ? null : it.slug;
        n.content = html(it.content);
        n.categoryId = Math.max(0, num(it.categoryId, 0));
        List<String> images = urls(it, "image");
        if (!images.isEmpty()) n.thumbImg = images.get(0);
        if (images.size() > 1) n.newsImg = new ArrayList<>(images.subList(1, images.size()));
        n.newsVideo = urls(it, "video");
        n.newsAudio = urls(it, "audio");
        n.entBy = a == null ? "" : a.name;
        n.entDt = it.entDt;
        n.modDt = now();
        add(n, it.lang);
    }

    // ---- the web calls -------------------------------------------------------------------

    /** Answers one call by name, or null when the name is no call of the service. */
    synchronized JsonObject call(String m, Req r) {
        Lang l = r.lang.equals("guj") ? seed.guj : seed.eng;
        switch (m) {
            case "getAppVersion": {
                if (!r.p("type").equals("1")) return fail("Unknown platform type '" + r.p("type") + "'");
                JsonObject v = seed.appVersion.deepCopy();
                v.addProperty("Platform", "Android");
                return ok("Latest version " + v.get("VersionName").getAsString(), v);
            }
            case "getAdvertisements":
                return ok("Advertisements", seed.ads);
            case "getCategories":
                return ok("Categories", tree(l.categories, 0));
            case "getAboutUs":
                return ok("About us", l.aboutUs);
            case "getContactUs":
                return ok("Contact us", l.contactUs);
            case "getAstrology":
                return l.astrology == null ? ok("No astrology today", "") : ok("Astrology", l.astrology);
            case "getBreakingNews":
                return ok("Breaking news", news(r.lang, n -> n.breaking).stream().map(n -> n.title).collect(Collectors.toList()));
            case "getLatestNews":
                return ok("Latest news", first(news(r.lang, n -> true), PAGE));
            case "getStripNews": {
                JsonArray a = new JsonArray();
                sections(l, r.lang).forEach((c, list) -> {
                    a.add(obj("Category", c.categoryName, "News", list.stream().limit(3).map(n -> n.title).collect(Collectors.toList())));
                });
                return ok("Strip news", a);
            }
            case "getHomePrograms": {
                JsonArray a = new JsonArray();
                for (int i = 0; i < Math.min(5, l.programs.size()); i++) a.add(l.programs.get(i));
                return ok("Programs", a);
            }
            case "getAllPrograms":
                return ok("Programs", l.programs);
            case "getAttributeList": {
                JsonArray a = new JsonArray();
                for (JsonElement e : l.attributes) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    String id = o.get("Id").getAsString();
                    o.add("News", first(news(r.lang, n -> n.attributes.contains(id)), 5));
                    a.add(o);
                }
                return ok("Attributes", a);
            }
            case "getCatgoryWithNews": {
                JsonArray a = new JsonArray();
                sections(l, r.lang).forEach((c, list) -> {
                    JsonObject o = catJson(c, new JsonArray());
                    o.addProperty("Title", c.categoryName);
                    o.add("News", first(list, 5));
                    a.add(o);
                });
                return ok("Category news", a);
            }
            case "getVideoCategory": {
                JsonArray a = new JsonArray();
                for (Cat c : l.videoCategories) a.add(catJson(c, new JsonArray()));
                return ok("Video categories", a);
            }
            case "getVideoGallery": {
                int id = num(r.p("category_id"), -1);
                if (cat(l.videoCategories, id) == null) return fail("Video category not found");
                JsonArray a = new JsonArray();
                for (JsonElement e : l.videos)
                    if (e.getAsJsonObject().get("CategoryId").getAsInt() == id) a.add(e);
                return ok(a.size() + " videos", a);
            }
            case "getImageGallery":
                return ok("Photos", l.photos);
            case "getEPaper": {
                List<JsonElement> list = new ArrayList<>();
                seed.epapers.forEach(list::add);
                JsonObject o = page(list, r, "e-paper");
                if (o.get("IsSuccess").getAsBoolean()) o.addProperty("Message", o.remove("Pages").getAsString());
                return o;
            }
            case "getPoll":
                return l.polls.isEmpty() ? fail("No poll running") : ok("Poll", pollJson(l.polls.get(l.polls.size() - 1)));
            case "setPollResult": {
                Poll p = poll(r.p("poll_id"));
                if (p == null) return fail("Poll not found");
                int opt = num(r.p("result"), -1);
                if (opt < 0 || opt > 3 || p.opt(opt).isEmpty()) return fail("Invalid option");
                if (!p.voters.add(r.p("ip_address").isEmpty() ? r.ip : r.p("ip_address")))
                    return fail("You have already voted in this poll");
                p.votes[opt]++;
                if (!r.p("comment").isEmpty()) p.comments.add(r.p("comment"));
                return ok("Thank you for voting", pollJson(p));
            }
            case "getCategoryNews": {
                Cat c = cat(l.categories, num(r.p("category_id"), -1));
                if (c == null) return fail("Category not found");
                Set<Integer> ids = withChildren(l.categories, c.id);
                return page(news(r.lang, n -> ids.contains(n.categoryId)), r, "news");
            }
            case "getAttributeNews": {
                String id = r.p("attribute_id");
                boolean known = false;
                for (JsonElement e : l.attributes) known |= e.getAsJsonObject().get("Id").getAsString().equals(id);
                if (!known) return fail("Attribute not found");
                return page(news(r.lang, n -> n.attributes.contains(id)), r, "news");
            }
            case "newsSearch": {
                String q = r.p("search").toLowerCase(Locale.ROOT);
                if (q.isEmpty()) return fail("Enter text to search");
                return page(news(r.lang, n -> n.title.toLowerCase(Locale.ROOT).contains(q)), r, "news");
            }
            case "getNewsDetailById": {
                News n = findNews(r.p("news_id"), r.lang);
                return n == null ? fail("News not found") : ok("News", n);
            }
            case "setNewsCount":
            case "setNewsShareCount": {
                News n = findNews(r.p("news_id"), r.lang);
                if (n == null) return fail("News not found");
                boolean view = m.equals("setNewsCount");
                int count = view ? ++n.viewCount : ++n.shareCount;
                return ok((view ? "Views: " : "Shares: ") + count, "");
            }
            case "setFavourite":
            case "removeFavourite":
            case "setBookMark":
            case "removeBookMark": {
                Account a = account(r.p("user_id"));
                if (a == null) return fail("User not found");
                News n = findNews(r.p("news_id"), r.lang);
                if (n == null) return fail("News not found");
                boolean fav = m.contains("Favourite"), add = m.startsWith("set");
                Set<String> set = fav ? a.favourites : a.bookMarks;
                String what = fav ? "favourites" : "bookmarks";
                if (add ? !set.add(n.id) : !set.remove(n.id)) return fail(add ? "Already added to " + what : "Not in " + what);
                return ok(add ? "Added to " + what : "Removed from " + what, "");
            }
            case "getFavouriteList":
            case "getBookMarkList": {
                Account a = account(r.p("user_id"));
                if (a == null) return fail("User not found");
                JsonArray list = new JsonArray();
                for (String id : m.equals("getFavouriteList") ? a.favourites : a.bookMarks) {
                    News n = findNews(id, r.lang);
                    if (n != null) list.add(GSON.toJsonTree(n));
                }
                return ok(list.size() + " news", list);
            }
            case "register":
                return register(r);
            case "sendRegisterOTP": {
                String mobile = r.p("mobile");
                if (!mobile.matches("\\d{10}")) return fail("Enter valid 10 digit mobile number");
                if (seed.accounts.stream().anyMatch(a -> !a.role.equals("user") && a.phone.equals(mobile)))
                    return fail("Mobile number already registered");
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(mobile, otp);
                send(mobile, "[OTP] mobile " + mobile, otp);
                JsonObject o = ok("OTP sent for " + mobile, "");
                o.addProperty("mobile", mobile);
                return o;
            }
            case "reporterRegister":
                return reporterRegister(r);
            case "reporterLogin": {
                Account a = reporterByEmail(r.p("email"));
                if (a == null || !a.password.equals(r.p("password"))) return fail("Invalid email or password");
                if (!a.role.equals(r.p("type")))
                    return fail("This account is a " + roleName(a.role) + ", not a " + roleName(r.p("type")));
                return ok("Welcome, " + a.name, profile(a));
            }
            case "forgotPassword": {
                Account a = reporterByEmail(r.p("email"));
                if (a == null) return fail("Email not registered");
                a.password = newPassword();
                send(a.email, "[MAIL] new password for " + a.email, a.password);
                return ok("A new password has been sent to " + a.email, "");
            }
            case "changePassword": {
                Account a = reporter(r.p("user_id"));
                if (a == null) return fail("User not found");
                if (r.p("password").isEmpty()) return fail("Enter new password");
                a.password = r.p("password");
                return ok("Password changed", "");
            }
            case "reporterUpdate":
                return reporterUpdate(r);
            case "getDataUsgae": {
                Account a = reporter(r.p("user_id"));
                if (a == null) return fail("User not found");
                return ok("Data usage", obj("Limit", dec(a.limitMB), "UsageData", dec(usage(a) / 1048576.0)));
            }
            case "getRepoCategory": {
                Account a = reporter(r.p("user_id"));
                if (a == null) return fail("User not found");
                JsonArray list = new JsonArray();
                for (Cat c : l.categories)
                    if (a.categories.isEmpty() || a.categories.contains(c.id)) list.add(catJson(c, new JsonArray()));
                return ok(list.size() + " categories", list);
            }
            case "getPublishPermission": {
                Account a = reporter(r.p("user_id"));
                if (a == null) return fail("User not found");
                return ok(a.canPublish ? "You may publish news" : "Publishing is not allowed for you", a.canPublish);
            }
            case "uploadNews":
            case "uploadBKNews":
                return save(r, l, null, m.equals("uploadBKNews"));
            case "updateNews":
            case "updateBKNews": {
                boolean bk = m.equals("updateBKNews");
                Item it = item(r.p(bk ? "key" : "news_id"));
                if (it == null || !it.userId.equals(r.p("user_id"))) return fail("News not found");
                if (bk && !r.p("news_id").isEmpty() && !r.p("news_id").equals(it.newsId)) return fail("News id does not match");
                return save(r, l, it, bk);
            }
            case "getUploadedNews": {
                Account a = reporter(r.p("user_id"));
                if (a == null) return fail("User not found");
                JsonArray list = new JsonArray();
                for (Item it : seed.items)
                    if (it.userId.equals(a.id)) list.add(obj("Id", it.id, "Title", it.title, "Status", it.status));
                return ok(list.size() + " news", list);
            }
            case "getUploadedNewsDetail": {
                Item it = item(r.p("news_id"));
                if (it == null) return fail("News not found");
                JsonObject o = obj("Title", it.title, "Content", it.content, "CategoryId", it.categoryId);
                for (int k = 0; k < 4; k++) {
                    List<String> u = urls(it, KINDS.get(k));
                    o.addProperty(KEYS[k], u.isEmpty() ? "" : u.get(0));
                }
                return ok("News", o);
            }
            case "getBKNewsDetail": {
                Item it = item(r.p("key"));
                if (it == null) return fail("News not found");
                JsonObject o = obj("NewsId", it.newsId, "Title", it.title, "Slug", it.slug, "Content", it.content, "CategoryId", it.categoryId);
                for (int k = 0; k < 4; k++) {
                    JsonArray a = new JsonArray();
                    for (Att f : it.files)
                        if (f.kind.equals(KINDS.get(k))) a.add(obj("Id", f.id, "Title", f.url, "IsLive", true));
                    o.add(KEYS[k], a);
                }
                return ok("News", o);
            }
            case "deleteNews":
            case "deleteBKNews": {
                Item it = item(r.p(m.equals("deleteNews") ? "news_id" : "key"));
                if (it == null) return fail("News not found");
                seed.items.remove(it);
                it.status = "0";
                publish(it);
                it.files.forEach(f -> files.remove(f.url));
                return ok("News deleted", "");
            }
            case "deleteAttachmentById":
            case "deleteBKAttachmentById": {
                boolean bk = m.equals("deleteBKAttachmentById");
                Item it = item(r.p(bk ? "key" : "news_id"));
                if (it == null || bk && !it.userId.equals(r.p("user_id"))) return fail("News not found");
                int code = num(r.p("type"), -1);
                String kind = bk ? (code >= 1 && code <= 4 ? KINDS.get(code - 1) : "") : r.p("type");
                if (!KINDS.contains(kind)) return fail("Invalid attachment type");
                List<Att> gone = it.files.stream().filter(f -> f.kind.equals(kind) && (!bk || f.id.equals(r.p("attachment_id"))))
                        .collect(Collectors.toList());
                if (gone.isEmpty()) return fail(bk ? "Attachment not found" : "No " + kind + " attached");
                it.files.removeAll(gone);
                gone.forEach(f -> files.remove(f.url));
                publish(it);
                return ok("Attachment deleted", "");
            }
            case "changeBKNewsStatus": {
                Item it = item(r.p("key"));
                if (it == null) return fail("News not found");
                String status = r.p("status");
                if (!status.equals("0") && !status.equals("1")) return fail("Invalid status");
                Account a = account(it.userId);
                if (a == null || !a.canPublish) return fail("You don't have permission to publish");
                if (status.equals(it.status)) return fail(status.equals("1") ? "News is already published" : "News is already a draft");
                it.status = status;
                publish(it);
                return ok(status.equals("1") ? "News published" : "News moved to draft", "");
            }
            default:
                return null;
        }
    }

    private JsonObject register(Req r) {
        String name = r.p("Name"), email = r.p("Email");
        if (name.isEmpty()) return fail("Enter Name");
        if (!EMAIL.matcher(email).matches()) return fail("Enter valid Email");
        Account a = seed.accounts.stream().filter(x -> x.role.equals("user") && x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        boolean known = a != null;
        if (!known) {
            a = new Account();
            a.id = next();
            seed.accounts.add(a);
        }
        a.name = name;
        a.email = email;
        a.signBY = or(r.p("SignBY"), a.signBY);
        a.phone = or(r.p("Phone"), a.phone);
        a.address = or(r.p("Address"), a.address);
        a.hdConfig = or(r.p("HdConfig"), a.hdConfig);
        a.iPAddress = or(r.p("IPAddress"), a.iPAddress);
        a.profileImage = or(r.p("ProfileImage"), a.profileImage);
        Part img = part(r, "ProfileImageM");
        if (img != null) a.profileImage = save(img);
        return ok(known ? "Welcome back, " + name : "Registration successful", profile(a));
    }

    private JsonObject reporterRegister(Req r) {
        String mobile = r.p("Phone"), email = r.p("Email"), type = r.p("UserType"), password = r.p("Password");
        if (r.p("OTP").isEmpty() || !r.p("OTP").equals(otps.get(mobile))) return fail("Invalid OTP");
        if (r.p("Name").isEmpty()) return fail("Enter Name");
        if (!EMAIL.matcher(email).matches()) return fail("Enter valid Email");
        if (!type.equals("1") && !type.equals("2")) return fail("Invalid user type '" + type + "'");
        if (reporterByEmail(email) != null) return fail("Email already registered");
        if (type.equals("1") && password.isEmpty()) return fail("Enter Password");
        otps.remove(mobile);
        Account a = new Account();
        a.id = next();
        a.role = type;
        a.email = email;
        a.phone = mobile;
        a.name = r.p("Name");
        a.address = r.p("Address");
        a.limitMB = seed.limitMB;
        a.password = password.isEmpty() ? newPassword() : password;
        if (password.isEmpty()) send(email, "[MAIL] password for " + email, a.password);
        Part img = part(r, "ProfileImage");
        if (img != null) a.profileImage = save(img);
        seed.accounts.add(a);
        return ok(password.isEmpty() ? "Registration successful, your password has been sent to " + email : "Registration successful", profile(a));
    }

    private JsonObject reporterUpdate(Req r) {
        Account a = reporter(r.p("UserId"));
        if (a == null) return fail("User not found");
        String email = r.p("Email");
        if (r.p("Name").isEmpty()) return fail("Enter Name");
        if (!EMAIL.matcher(email).matches()) return fail("Enter valid Email");
        Account other = reporterByEmail(email);
        if (other != null && other != a) return fail("Email already registered");
        if (!r.p("Phone").matches("\\d{10}")) return fail("Enter valid 10 digit mobile number");
        a.name = r.p("Name");
        a.email = email;
        a.phone = r.p("Phone");
        a.address = r.p("Address");
        Part img = part(r, "ProfileImage");
        if (img != null) a.profileImage = save(img);
        return ok("Profile updated", profile(a));
    }

    static Part part(Req r, String name) {
        List<Part> list = r.files.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Creates (it == null) or updates a reporter's news with its files; BK news also need slug and category. */
    private JsonObject save(Req r, Lang l, Item old, boolean bk) {
        Account a = reporter(r.p("user_id"));
        if (a == null) return fail("Reporter not found");
        String title = r.p("news_title"), slug = r.p("slug"), category = r.p("category");
        if (title.isEmpty()) return fail("Enter News Title");
        if (r.p("news_content").isEmpty()) return fail("Enter News Content");
        if (bk && slug.isEmpty()) return fail("Enter Slug");
        if (bk && category.isEmpty()) return fail("Select Category");
        if (!category.isEmpty() && cat(l.categories, num(category, -1)) == null) return fail("Invalid category");
        String ownNews = old == null ? "" : old.newsId;
        if (bk && (news.stream().anyMatch(n -> n.slug.equals(slug) && !n.id.equals(ownNews))
                || seed.items.stream().anyMatch(i -> i != old && i.slug.equals(slug))))
            return fail("Slug already in use");
        Map<String, List<Part>> parts = new HashMap<>();
        long bytes = 0;
        for (String kind : KINDS) {
            List<Part> list = new ArrayList<>();
            for (String name : new String[]{kind, kind + "[]"}) list.addAll(r.files.getOrDefault(name, new ArrayList<>()));
            parts.put(kind, list);
            for (Part p : list) bytes += p.data.length;
        }
        if (usage(a) + bytes > a.limitMB * 1048576)
            return fail("Data limit of " + dec(a.limitMB) + " MB exceeded");
        Item it = old;
        boolean created = it == null;
        if (created) {
            it = new Item();
            it.id = next();
            it.newsId = next();
            it.userId = a.id;
            it.lang = r.lang;
            it.entDt = now();
            seed.items.add(0, it);
        }
        it.title = title;
        it.content = r.p("news_content");
        it.slug = bk ? slug : it.slug;
        it.categoryId = category;
        for (String kind : KINDS) {
            if (!bk && !parts.get(kind).isEmpty()) { // a role-1 news keeps one file per kind
                for (Att f : it.files)
                    if (f.kind.equals(kind)) files.remove(f.url);
                it.files.removeIf(f -> f.kind.equals(kind));
            }
            for (Part p : parts.get(kind)) {
                Att f = new Att();
                f.id = next();
                f.kind = kind;
                f.url = save(p);
                f.size = p.data.length;
                it.files.add(f);
            }
        }
        publish(it);
        return ok(created ? "News uploaded" : "News updated", obj("Id", it.id));
    }
}
