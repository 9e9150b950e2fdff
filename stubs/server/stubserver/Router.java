// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** Maps "METHOD path/{var}" to handlers; literal segments are tried before variables. */
final class Router {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String[] parts, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    Object dispatch(Req r) throws Exception {
        String[] segs = r.path.split("/");
        Route best = null;
        int bestLiterals = -1;
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.parts.length != segs.length) continue;
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (rt.parts[i].startsWith("{")) continue;
                if (rt.parts[i].equals(segs[i])) literals++;
                else ok = false;
            }
            if (ok && literals > bestLiterals) {
                best = rt;
                bestLiterals = literals;
            }
        }
        if (best == null) throw new Fail(404, "接口不存在：" + r.method + " /" + r.path, 404);
        for (int i = 0; i < segs.length; i++) {
            String p = best.parts[i];
            if (p.startsWith("{")) r.pathVars.put(p.substring(1, p.length() - 1), segs[i]);
        }
        return best.handler.handle(r);
    }
}
