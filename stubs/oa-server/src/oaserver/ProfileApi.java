package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's own data: profile changes (kept in the seed's user map, so the login, the
 * contacts and the archives show them), the password change (the login then takes only the new
 * password), feedback, and the app's update check (seed-profile.json names the newest version of
 * each system type).
 */
final class ProfileApi {

    static final String INFO_CHANGE = "/base/authoriza/user/updateInfo.htm";
    static final String PWD_CHANGE = "/base/authoriza/user/updatePwd.htm";
    static final String FEEDBACK = "/oa/feedback/add.htm";
    /** The path of the update check URL MainActivity gives UpdateConfig. */
    static final String UPDATE_CHECK = "/base/apk/apkManage/checkUpApk.htm";

    private static final String[] PROFILE_FIELDS = {"userName", "address", "sex", "birthday", "userImg"};

    private final State state;
    private final Map<String, Object> versions;
    private final List<Map<String, Object>> feedback = new ArrayList<>();

    @SuppressWarnings("unchecked")
    ProfileApi(State state) {
        this.state = state;
        Object apk = state.areaSeed("seed-profile.json").get("versions");
        versions = apk instanceof Map ? (Map<String, Object>) apk : new LinkedHashMap<>();
    }

    void register(Routes routes) {
        routes.addLoggedIn(INFO_CHANGE, this::changeInfo);
        routes.addLoggedIn(PWD_CHANGE, this::changePassword);
        routes.addLoggedIn(FEEDBACK, this::feedback);
        routes.add(UPDATE_CHECK, this::updateCheck);
    }

    /**
     * PERSONAL_INFO_CHANGE: JSON {userId, and any of userName, address, sex (MAN/WOMAN), birthday
     * (y-M-d, kept as yyyy-MM-dd), userImg}. data: UserInfoUpdateBean, the profile as saved.
     */
    private void changeInfo(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String userId = c.param("userId");
        if (userId != null && !userId.trim().isEmpty() && !userId.trim().equals(AreaKit.userId(user))) {
            c.fail(1, "只能修改本人的资料");
            return;
        }
        Map<String, String> changes = new LinkedHashMap<>();
        for (String field : PROFILE_FIELDS) {
            String value = c.param(field);
            if (value == null) {
                continue;
            }
            value = value.trim();
            if (value.isEmpty()) {
                c.fail(1, "资料不能为空");
                return;
            }
            if (field.equals("sex") && !value.equals("MAN") && !value.equals("WOMAN")) {
                c.fail(1, "性别只能是 MAN 或 WOMAN");
                return;
            }
            if (field.equals("birthday")) {
                value = day(value);
                if (value == null) {
                    c.fail(1, "生日格式不正确");
                    return;
                }
            }
            changes.put(field, value);
        }
        if (changes.isEmpty()) {
            c.fail(1, "没有要修改的资料");
            return;
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        synchronized (user) {
            user.putAll(changes);
            for (String field : PROFILE_FIELDS) {
                bean.put(field, user.get(field));
            }
        }
        c.ok(bean);
    }

    /** A y-M-d date (e.g. 1990-5-7) as yyyy-MM-dd, or null. */
    private static String day(String text) {
        String[] parts = text.split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            int y = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            int d = Integer.parseInt(parts[2]);
            String normal = String.format("%04d-%02d-%02d", y, m, d);
            return AreaKit.parse(normal) < 0 ? null : normal;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * PERSONAL_PWD_CHANGE: userCode (the userId), phone, oldPassword and password, each password
     * as its MD5. The old one must match; from then on the login checks the new one.
     */
    private void changePassword(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String userCode = AreaKit.str(c.param("userCode")).trim();
        if (!userCode.isEmpty() && !userCode.equals(AreaKit.userId(user)) && !userCode.equals(AreaKit.str(user.get("userCode")))) {
            c.fail(1, "只能修改本人的密码");
            return;
        }
        String oldPassword = AreaKit.str(c.param("oldPassword")).trim().toLowerCase();
        String password = AreaKit.str(c.param("password")).trim().toLowerCase();
        if (!password.matches("[0-9a-f]{32}")) {
            c.fail(1, "新密码不正确");
            return;
        }
        synchronized (user) {
            if (!oldPassword.equals(AccountApi.passwordMd5(user))) {
                c.fail(1, "原密码错误");
                return;
            }
            AccountApi.setPasswordMd5(user, password);
        }
        c.ok(null);
    }

    /** ADDFEEDBACK: fb_content (needed) and fb_contact, kept with the user and the time. */
    private void feedback(Call c) throws IOException {
        String content = AreaKit.str(c.param("fb_content")).trim();
        if (content.isEmpty()) {
            c.fail(1, "请填写反馈内容");
            return;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("userId", AreaKit.userId(c.user()));
        entry.put("content", content);
        entry.put("contact", AreaKit.str(c.param("fb_contact")).trim());
        entry.put("time", AreaKit.now(AreaKit.TIME));
        synchronized (feedback) {
            feedback.add(entry);
        }
        c.send(200, 0, "感谢您的反馈", null);
    }

    /**
     * The update check: sysType and the app's versionCode. data: the newest version of that
     * system type {versionCode, versionName, downloadUrl, updateLog, forceUpdate} and hasNewVersion,
     * true only when it is newer than the version sent.
     */
    @SuppressWarnings("unchecked")
    private void updateCheck(Call c) throws IOException {
        Object latest = versions.get(AreaKit.str(c.param("sysType")).trim());
        if (!(latest instanceof Map)) {
            c.fail(1, "未知的系统类型");
            return;
        }
        int sent = AreaKit.intParam(c, "versionCode", -1);
        if (sent < 0) {
            c.fail(1, "缺少版本号");
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>((Map<String, Object>) latest);
        Object code = data.get("versionCode");
        data.put("hasNewVersion", code instanceof Number && ((Number) code).intValue() > sent);
        c.ok(data);
    }
}
