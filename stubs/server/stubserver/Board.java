// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** An in-memory list of one kind of item, kept newest first, with the app's paging. */
final class Board<T extends Models.Item> {
    final String label; // used in "not found" messages
    private final List<T> items = new ArrayList<>();

    Board(String label) {
        this.label = label;
    }

    void add(T item) {
        items.add(0, item);
    }

    void remove(T item) {
        items.remove(item);
    }

    void removeIf(Predicate<T> p) {
        items.removeIf(p);
    }

    List<T> all() {
        return items;
    }

    T get(long key) {
        T t = find(key);
        if (t == null) throw new Fail(label + "不存在");
        return t;
    }

    T find(long key) {
        for (T t : items) if (t.key == key) return t;
        return null;
    }

    List<T> where(Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : items) if (p.test(t)) out.add(t);
        return out;
    }

    /** Items matching the request's {@code keyword} (if any) and the given filter. */
    List<T> search(Req r, Predicate<T> p) {
        String kw = r.q("keyword").trim().toLowerCase(Locale.ROOT);
        return where(t -> p.test(t) && (kw.isEmpty() || t.text().toLowerCase(Locale.ROOT).contains(kw)));
    }

    /** One page of a list: query {@code page} (1-based) and {@code limit} (or {@code size}). */
    static <T> Models.Page<T> page(List<T> list, Req r) {
        int page = (int) Math.max(1, r.num("page", 1));
        long limit = r.num("limit", r.num("size", 10));
        int size = (int) (limit <= 0 ? 10 : Math.min(limit, 1000));
        int total = list.size();
        int from = (int) Math.min((long) (page - 1) * size, total);
        List<T> slice = new ArrayList<>(list.subList(from, Math.min(from + size, total)));
        return new Models.Page<>(slice, total, (total + size - 1) / size);
    }
}
