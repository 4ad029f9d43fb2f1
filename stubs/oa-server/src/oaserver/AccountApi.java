package oaserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Login and the logged-in user: the login timestamp, the login, the device check and the current
 * user. A user who signed up, reset or changed the password has it stored as MD5(password) under
 * "passwordMd5"; seed users have it in plain under "password" ({@link #passwordMd5}). The app
 * hashes the password as MD5(MD5(password) + timestamp), each MD5 written as 32 lower-case hex
 * digits; the timestamp is one this server handed out in the last ten minutes, and
 * a login uses it up.
 */
final class AccountApi {

    static final String TIMESTAMP = "/base/authoriza/login/getTimestamp.htm";
    static final String LOGIN = "/base/authoriza/loginExt/userLoginPhone.htm";
    static final String CHECK_DEVICE = "/base/authoriza/device/check.htm";
    static final String CURRENT_USER = "/base/authoriza/user/getCurUser.htm";

    private static final long TIMESTAMP_LIFETIME_MS = 10 * 60 * 1000;

    private final State state;
    /** Timestamps handed out and not used yet, with the time they were handed out. */
    private final Map<String, Long> timestamps = new ConcurrentHashMap<>();

    AccountApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.add(TIMESTAMP, this::timestamp);
        routes.add(LOGIN, this::login);
        routes.addLoggedIn(CHECK_DEVICE, this::checkDevice);
        routes.addLoggedIn(CURRENT_USER, c -> c.ok(loginInfo(c.user())));
    }

    /** The server's time as yyMMddHHmmssSSS: the password salt, and "today" for the calendars. */
    private void timestamp(Call c) throws IOException {
        long now = System.currentTimeMillis();
        String ts = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date(now));
        timestamps.put(ts, now);
        c.ok(ts);
    }

    private void login(Call c) throws IOException {
        Map<String, Object> user = state.userByLoginName(c.param("userCode"));
        String password = c.param("password");
        String salt = user == null || password == null ? null : takeTimestampFor(user, password);
        if (salt == null) {
            c.fail(1, "用户名或密码错误");
            return;
        }
        String userId = String.valueOf(user.get("userId"));
        Object deptId = user.get("deptId");
        if (deptId == null || String.valueOf(deptId).isEmpty()) {
            // the user belongs to no enterprise yet
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userId", userId);
            c.send(200, 15, "该用户尚未加入企业", data);
            return;
        }
        user.put("txSig", UUID.randomUUID().toString().replace("-", ""));
        c.setCookie("JSESSIONID", state.newSession(userId));
        c.ok(loginInfo(user));
    }

    /** Finds and uses up the timestamp the password was hashed with, or returns null. */
    private String takeTimestampFor(Map<String, Object> user, String password) {
        String pwdMd5 = passwordMd5(user);
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> it = timestamps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            if (now - e.getValue() > TIMESTAMP_LIFETIME_MS) {
                it.remove();
            } else if (md5(pwdMd5 + e.getKey()).equals(password) && timestamps.remove(e.getKey()) != null) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Whether this device (IMEI) is bound to the user: code 0 when it is, code 10 when not. A
     * user with no bound device yet gets this one bound.
     */
    private void checkDevice(Call c) throws IOException {
        String imei = c.param("IMEI");
        if (imei == null || imei.isEmpty()) {
            c.fail(10, "设备未绑定");
            return;
        }
        List<Object> devices = State.listOf(c.user(), "devices");
        synchronized (devices) {
            if (devices.isEmpty()) {
                devices.add(imei);
            }
            if (!devices.contains(imei)) {
                c.fail(10, "设备未绑定");
                return;
            }
        }
        c.ok(null);
    }

    /** The user as the app's LoginInfoBean reads it. */
    Map<String, Object> loginInfo(Map<String, Object> user) {
        Map<String, Object> dept = state.department(String.valueOf(user.get("deptId")));
        Map<String, Object> top = state.department(String.valueOf(dept.get("deptTop")));
        // a user of the company itself (e.g. who created it at sign-up) has the company as parent
        Map<String, Object> parent = "0".equals(String.valueOf(dept.get("deptParent")))
                ? top : state.department(String.valueOf(dept.get("deptParent")));

        Map<String, Object> contactDept = new LinkedHashMap<>();
        contactDept.put("deptName", dept.get("deptName"));
        contactDept.put("status", dept.get("status"));
        contactDept.put("deptId", dept.get("deptId"));
        contactDept.put("deptParent", dept.get("deptParent"));
        contactDept.put("des", dept.get("des"));
        contactDept.put("systype", dept.get("systype"));
        contactDept.put("deptTop", dept.get("deptTop"));
        contactDept.put("deptTopName", top == null ? null : top.get("deptName"));
        List<Object> depts = new ArrayList<>();
        depts.add(contactDept);

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.get("userId"));
        info.put("userCode", user.get("userCode"));
        info.put("userName", user.get("userName"));
        info.put("mobile", user.get("mobile"));
        info.put("email", user.get("email"));
        info.put("sex", user.get("sex"));
        info.put("birthday", user.get("birthday"));
        info.put("address", user.get("address"));
        info.put("userImg", user.get("userImg"));
        info.put("deptId", dept.get("deptId"));
        info.put("deptName", dept.get("deptName"));
        info.put("deptParentId", parent == null ? null : parent.get("deptId"));
        info.put("deptParentName", parent == null ? null : parent.get("deptName"));
        info.put("depts", depts);
        info.put("txType", user.get("txType"));
        info.put("txSig", user.get("txSig"));
        return info;
    }

    /**
     * MD5 of the user's password as 32 lower-case hex digits. The one rule of the server: a seed
     * user's password is plain under "password"; signing up, a reset and a change store the MD5
     * the app sends under "passwordMd5" (see {@link #setPasswordMd5}), which the login prefers.
     */
    static String passwordMd5(Map<String, Object> user) {
        synchronized (user) {
            Object changed = user.get("passwordMd5");
            return changed != null ? String.valueOf(changed) : md5(String.valueOf(user.get("password")));
        }
    }

    /** Sets the user's password from its MD5 (sign-up, reset, change); the plain one is dropped. */
    static void setPasswordMd5(Map<String, Object> user, String md5) {
        synchronized (user) {
            user.remove("password");
            user.put("passwordMd5", md5.trim().toLowerCase());
        }
    }

    /** MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 as 32 lower-case hex digits: passwords, and the md5 field of uploads (every area). */
    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
