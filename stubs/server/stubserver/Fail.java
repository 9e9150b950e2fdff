// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

/** A refusal that becomes an envelope with a non-zero code and a message the app can show. */
final class Fail extends RuntimeException {
    static final int NOT_LOGGED_IN = 10020;

    final int code;
    final int httpStatus;

    Fail(String msg) {
        this(1, msg, 200);
    }

    Fail(int code, String msg, int httpStatus) {
        super(msg);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    static Fail notLoggedIn() {
        return new Fail(NOT_LOGGED_IN, "登录已失效，请重新登录", 200);
    }

    static Fail badParam(String name) {
        return new Fail(400, "参数错误：" + name, 200);
    }
}
