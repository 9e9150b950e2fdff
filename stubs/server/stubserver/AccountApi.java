// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import stubserver.Models.*;
import stubserver.Store.Account;

/** Login, SMS codes, passwords, profile, version check, feedback and plain image upload. */
final class AccountApi {
    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final List<Feedback> feedback = new ArrayList<>();

    AccountApi(Store store) {
        this.store = store;
    }

    void register(Router rt) {
        rt.add("POST", "login", this::login);
        rt.add("GET", "sms/send", this::sendSms);
        rt.add("GET", "sms/check", this::checkSms);
        rt.add("POST", "password", this::resetPassword);
        rt.add("GET", "isLogin", r -> me(r));
        rt.add("GET", "user/info", r -> me(r));
        rt.add("POST", "logout", r -> {
            Account a = store.user(r);
            store.tokens.remove(r.token);
            return new User(a, "");
        });
        rt.add("POST", "logoff", r -> {
            Account a = store.user(r);
            store.remove(a);
            return new User(a, "");
        });
        rt.add("POST", "update", this::update);
        rt.add("GET", "version", r -> version());
        rt.add("POST", "feedback", this::saveFeedback);
        rt.add("POST", "post/file", r -> {
            store.user(r);
            List<String> urls = store.saveUploads(r);
            if (urls.isEmpty()) throw new Fail("请选择要上传的图片");
            return String.join(";", urls);
        });
    }

    private User me(Req r) {
        return new User(store.user(r), r.token);
    }

    private User login(Req r) {
        JsonObject body = r.json();
        String mobile = Req.field(body, "mobile").trim();
        String password = Req.field(body, "password");
        if (mobile.isEmpty() || password.isEmpty()) throw new Fail("请输入手机号和密码");
        Account a = store.byMobile(mobile);
        if (a == null) throw new Fail("账号不存在，请先用验证码登录注册");
        if (a.passwordHash.isEmpty()) throw new Fail("该账号还未设置密码，请用验证码登录");
        if (!a.passwordHash.equals(Store.hash(password))) throw new Fail("密码错误");
        return new User(a, store.newToken(a));
    }

    private String sendSms(Req r) {
        String phone = r.q("phone").trim();
        if (!phone.matches("\\+?\\d{6,15}")) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.smsCodes.put(phone, code);
        // Unlike the real server, which sends the code by SMS, this one never sends it: the code
        // only goes to standard output and into smsCodes, where useCode later checks and removes
        // it.
        System.out.println("[stub] SMS code for " + phone + ": " + code + " (not sent)");
        return "验证码已发送";
    }

    /** Checks (and uses up) the code last sent to the number. */
    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) throw new Fail("验证码错误");
        store.smsCodes.remove(phone);
    }

    private Models.SmsResponse checkSms(Req r) {
        String phone = r.q("phone").trim();
        useCode(phone, r.q("code").trim());
        Account a = store.byMobile(phone);
        String msg = a == null ? "注册成功" : "登录成功";
        if (a == null) a = store.register(phone);
        return new Models.SmsResponse(store.newToken(a), a.id, msg);
    }

    /** Sets a new password for the user of the request's token. */
    private User resetPassword(Req r) {
        Account a = store.user(r);
        String password = Req.field(r.json(), "password");
        if (password.isBlank()) throw new Fail("密码不能为空");
        a.passwordHash = Store.hash(password);
        return new User(a, r.token);
    }

    /** Either a new avatar (a multipart file) or a new name ({@code ?name=}). */
    private User update(Req r) {
        Account a = store.user(r);
        boolean changed = false;
        if (r.params.containsKey("name")) {
            String name = r.q("name").trim();
            if (name.isEmpty()) throw new Fail("昵称不能为空");
            a.username = name;
            changed = true;
        }
        List<String> urls = store.saveUploads(r);
        if (!urls.isEmpty()) {
            a.avatarUrl = urls.get(0);
            changed = true;
        }
        if (!changed) throw new Fail("没有要修改的内容");
        return new User(a, r.token);
    }

    /** Read from system properties on every request, so tests can change them while running. */
    private static Models.AppVersion version() {
        int code;
        try {
            code = Integer.parseInt(System.getProperty("stub.versionCode", "1").trim());
        } catch (NumberFormatException e) {
            code = 1;
        }
        return new Models.AppVersion(code,
                System.getProperty("stub.versionName", "1.0"),
                System.getProperty("stub.updateMessage", ""),
                System.getProperty("stub.downloadUrl", ""),
                Boolean.parseBoolean(System.getProperty("stub.forceUpdate", "false").trim()));
    }

    private Feedback saveFeedback(Req r) {
        store.user(r);
        String content = r.q("content");
        if (content.isBlank()) throw new Fail("反馈内容不能为空");
        Feedback f = new Feedback();
        f.content = content;
        f.images = String.join(";", store.saveUploads(r));
        f.id = store.nextId();
        f.createDate = Store.now();
        feedback.add(f);
        return f;
    }
}
