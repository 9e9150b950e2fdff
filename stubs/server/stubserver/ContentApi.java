// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import stubserver.Models.*;
import stubserver.Store.Account;

/** House, secondhand, home service, activities, agriculture, job, hotline and banner lists. */
final class ContentApi {
    /** Separates text blocks and image placeholders in an activity's content. */
    static final String ACTIVITY_SEPARATOR = "selvolio";

    interface Maker<T> {
        T make(Req r, Account author);
    }

    private final Store store;
    final Board<Listing> houses = new Board<>("房源");
    final Board<Listing> farms = new Board<>("农产品");
    final Board<Used> used = new Board<>("二手信息");
    final Board<HomeService> services = new Board<>("便民服务");
    final Board<Activities> activities = new Board<>("活动");
    final Board<Job> jobs = new Board<>("职位");
    final Board<Hotline> hotlines = new Board<>("热线");
    final Board<Banner> banners = new Board<>("轮播图"); // nothing creates banners: always empty

    ContentApi(Store store) {
        this.store = store;
    }

    void register(Router rt) {
        postable(rt, "house", houses, this::listing);
        postable(rt, "agriculture", farms, this::listing);
        postable(rt, "secondhand", used, this::used);
        postable(rt, "homeservice", services, this::homeService);
        postable(rt, "activities", activities, this::activities);
        postable(rt, "job", jobs, this::job);
        readable(rt, "phone", hotlines);
        readable(rt, "banner", banners);
        rt.add("POST", "homeservice/saveText2Image", r -> {
            HomeService h = text2Image(store.user(r), r.qDecodedTwice("content"));
            services.add(h);
            return h;
        });
        // The real server asks an outside renderer; here the picture is one colour taken from the prompt.
        rt.add("POST", "coze", r -> {
            HomeService h = text2Image(store.user(r), r.q("prompt"));
            h.id = 0; // a preview: not kept as a post
            h.workImages = h.coverImage = store.plainUrl(h.workImages); // the app downloads the chosen image itself
            return h;
        });
    }

    /** List, detail (counts a reading). */
    private <T extends Item> void readable(Router rt, String path, Board<T> board) {
        rt.add("GET", path, r -> Board.page(board.search(r, t -> true), r));
        rt.add("GET", path + "/{id}", r -> {
            T t = board.get(r.pathNum("id"));
            t.viewed();
            return t;
        });
    }

    /** Everything in {@link #readable}, plus the user's own list, create and delete-own. */
    private <T extends Item> void postable(Router rt, String path, Board<T> board, Maker<T> maker) {
        readable(rt, path, board);
        rt.add("GET", path + "/my", r -> {
            long me = store.user(r).id;
            return Board.page(board.search(r, t -> t.owner == me), r);
        });
        rt.add("POST", path, r -> {
            T t = maker.make(r, store.user(r));
            board.add(t);
            return t;
        });
        rt.add("DELETE", path + "/{id}", r -> {
            Account me = store.user(r);
            T t = board.get(r.pathNum("id"));
            if (t.owner != me.id) throw new Fail("只能删除自己发布的" + board.label);
            board.remove(t);
            return "删除成功";
        });
    }

    private static String required(String value, String message) {
        if (value.isBlank()) throw new Fail(message);
        return value;
    }

    /** Fills id, author, date and cover of a new post. */
    private <P extends Post> P newPost(P p, Account author, List<String> images) {
        p.key = store.nextId();
        p.owner = author.id;
        p.avatar = author.avatarUrl;
        p.phoneNumber = author.mobile;
        p.nickname = author.username;
        p.createDate = Store.now();
        p.coverImage = images.isEmpty() ? "" : images.get(0);
        return p;
    }

    /** House or agriculture: {@code detail} plus images. */
    private Listing listing(Req r, Account author) {
        String detail = required(r.qDecodedTwice("detail"), "内容不能为空");
        List<String> images = store.saveUploads(r);
        Listing x = newPost(new Listing(), author, images);
        x.id = String.valueOf(x.key);
        x.name = detail.strip().lines().findFirst().orElse("");
        if (x.name.length() > 20) x.name = x.name.substring(0, 20);
        x.detail = detail;
        x.creator = String.valueOf(author.id);
        x.userId = x.creator;
        x.images = String.join(";", images);
        return x;
    }

    private Used used(Req r, Account author) {
        String content = required(r.qDecodedTwice("content"), "内容不能为空");
        int category = (int) r.num("category", 0);
        List<String> images = store.saveUploads(r);
        Used u = newPost(new Used(), author, images);
        u.id = u.key;
        u.content = content;
        u.category = category;
        u.images = String.join(";", images);
        u.userId = author.id;
        u.creator = author.id;
        return u;
    }

    private HomeService homeService(Req r, Account author) {
        String content = required(r.qDecodedTwice("content"), "内容不能为空");
        List<String> images = store.saveUploads(r);
        HomeService h = newPost(new HomeService(), author, images);
        h.id = h.key;
        h.textContent = content;
        h.workImages = String.join(";", images);
        return h;
    }

    /** A home-service post whose picture is drawn from the text. */
    private HomeService text2Image(Account author, String text) {
        required(text, "请输入内容");
        String url = store.saveFile("generated.png", "image/png", png(text));
        HomeService h = newPost(new HomeService(), author, List.of(url));
        h.id = h.key;
        h.textContent = text;
        h.workImages = url;
        return h;
    }

    static byte[] png(String text) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((text.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Content is text blocks and "N.jpg" placeholders joined by {@link #ACTIVITY_SEPARATOR}; each
     * placeholder names an uploaded part and is replaced by that image's https URL.
     */
    private Activities activities(Req r, Account author) {
        String title = required(r.q("title"), "标题不能为空");
        String content = required(r.qDecodedTwice("content"), "内容不能为空");
        Map<String, Req.Upload> byName = new HashMap<>();
        for (Req.Upload u : r.uploads) byName.put(u.filename(), u);
        String[] segments = content.split(ACTIVITY_SEPARATOR, -1);
        for (String s : segments) {
            if (!byName.containsKey(s) && s.matches("\\d+\\.jpg")) throw new Fail("缺少图片：" + s);
        }
        String cover = "";
        for (int i = 0; i < segments.length; i++) {
            Req.Upload u = byName.get(segments[i]);
            if (u == null) continue;
            segments[i] = store.saveFile(u.filename(), u.type(), u.bytes());
            if (cover.isEmpty()) cover = segments[i];
        }
        Activities a = newPost(new Activities(), author, cover.isEmpty() ? List.of() : List.of(cover));
        a.id = a.key;
        a.title = title;
        a.content = String.join(ACTIVITY_SEPARATOR, segments);
        return a;
    }

    /** A job comes as a JSON body (the app's Job model). */
    private Job job(Req r, Account author) {
        JsonObject body = r.json();
        Job j = new Job();
        j.jobName = required(Req.field(body, "jobName"), "职位名称不能为空");
        j.jobDetail = Req.field(body, "jobDetail");
        j.jobAddress = Req.field(body, "jobAddress");
        j.salary = Req.field(body, "salary");
        j.phone = Req.field(body, "phone");
        if (j.phone.isEmpty()) j.phone = author.mobile;
        j.key = store.nextId();
        j.owner = author.id;
        j.id = String.valueOf(j.key);
        j.userId = String.valueOf(author.id);
        j.createDate = Store.now();
        return j;
    }
}
