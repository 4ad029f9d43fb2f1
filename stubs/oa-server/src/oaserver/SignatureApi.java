package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Signatures and seals: each user's handwritten signature (the uploaded image's path, sealName,
 * and the MD5 of its password, sealPwd), its check by password or fingerprint, and the preset
 * seals an approval step can stamp. A user's signature lives in the user's seed map under
 * "signature" ({"sealName", "sealPwd"}), so other areas (documents) read the same one.
 * The pictures of the seeded signatures and of the seals are drawn and served here.
 */
final class SignatureApi {

    static final String BY_USER = "/oa/signature/byUser.htm";
    static final String BY_VERIFY_TYPE = "/oa/signature/byVerifyType.htm";
    static final String SAVE = "/oa/signature/save.htm";
    static final String SEALS = "/oa/approval/signerImgs.htm";

    private static final String SEAL_PATH = "/oa/approval/seal/";
    private static final String SIGNATURE_IMG_PATH = "oa/signature/img/";

    private final State state;
    /** The preset seals: id, name, color (seed "seals"). */
    private final List<Map<String, Object>> seals;

    @SuppressWarnings("unchecked")
    SignatureApi(State state, Map<String, Object> seed) {
        this.state = state;
        Object s = seed.get("seals");
        this.seals = s instanceof List ? (List<Map<String, Object>>) s : new ArrayList<>();
        Object sigs = seed.get("signatures");
        if (sigs instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) sigs).entrySet()) {
                Map<String, Object> user = state.userById(e.getKey());
                if (user != null && e.getValue() instanceof Map) {
                    Map<String, Object> sig = new LinkedHashMap<>((Map<String, Object>) e.getValue());
                    sig.put("sealName", stripSlash(String.valueOf(sig.get("sealName"))));
                    synchronized (user) {
                        user.put("signature", sig);
                    }
                }
            }
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(BY_USER, c -> c.ok(info(c.user())));
        routes.addLoggedIn(BY_VERIFY_TYPE, this::byVerifyType);
        routes.addLoggedIn(SAVE, this::save);
        routes.addLoggedIn(SEALS, this::sealList);
        for (Map<String, Object> seal : seals) {
            final byte[] png = ApprovalImages.seal(String.valueOf(seal.get("color")));
            routes.add(SEAL_PATH + seal.get("id") + ".png", c -> c.sendRaw(200, "image/png", png));
        }
        // the pictures of the seeded signatures (an uploaded signature is served where it was uploaded)
        for (Map<String, Object> user : state.users()) {
            String name = sealNameOf(user);
            if (name != null && name.startsWith(SIGNATURE_IMG_PATH)) {
                final byte[] png = ApprovalImages.signature(Long.parseLong(String.valueOf(user.get("userId"))));
                routes.add("/" + name, c -> c.sendRaw(200, "image/png", png));
            }
        }
    }

    /** The user's signature image path (no leading "/"), or null when none is set. */
    @SuppressWarnings("unchecked")
    static String sealNameOf(Map<String, Object> user) {
        synchronized (user) {
            Object sig = user.get("signature");
            return sig instanceof Map ? (String) ((Map<String, Object>) sig).get("sealName") : null;
        }
    }

    @SuppressWarnings("unchecked")
    private static String sealPwdOf(Map<String, Object> user) {
        synchronized (user) {
            Object sig = user.get("signature");
            return sig instanceof Map ? (String) ((Map<String, Object>) sig).get("sealPwd") : null;
        }
    }

    /** The SignatureInfoBean of the user: total 0 without a signature, else the one row. */
    private static Map<String, Object> info(Map<String, Object> user) {
        String sealName = sealNameOf(user);
        List<Object> rows = new ArrayList<>();
        if (sealName != null) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("sealName", sealName);
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("rows", rows);
        return data;
    }

    /** Hands out the signature once the user proved it is theirs: password (MD5) or fingerprint. */
    private void byVerifyType(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String type = c.param("verifyType");
        if (sealNameOf(user) == null) {
            c.send(200, 0, "暂无签名", info(user));
        } else if ("pwd".equals(type)) {
            String password = c.param("password");
            if (password != null && password.equalsIgnoreCase(sealPwdOf(user))) {
                c.ok(info(user));
            } else {
                c.send(200, 1, "签名密码错误", emptyInfo());
            }
        } else if ("print".equals(type)) {
            // the device checked the fingerprint; it reports the match as verifyPrint=1
            if ("1".equals(c.param("verifyPrint"))) {
                c.ok(info(user));
            } else {
                c.send(200, 1, "指纹验证未通过", emptyInfo());
            }
        } else {
            c.send(200, 1, "不支持的验证方式", emptyInfo());
        }
    }

    private static Map<String, Object> emptyInfo() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", 0);
        data.put("rows", new ArrayList<>());
        return data;
    }

    /**
     * Sets the signature image (sealName, the uploaded file's path). A first signature needs its
     * password (sealPwd, MD5); a changed one keeps the old password unless a new one is given.
     */
    @SuppressWarnings("unchecked")
    private void save(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String sealName = c.param("sealName");
        String sealPwd = c.param("sealPwd");
        if (sealName == null || sealName.trim().isEmpty()) {
            c.fail(1, "请先上传签名图片");
            return;
        }
        boolean hasPwd = sealPwd != null && !sealPwd.isEmpty();
        synchronized (user) {
            Object old = user.get("signature");
            if (!(old instanceof Map) && !hasPwd) {
                c.fail(1, "请设置签名密码");
                return;
            }
            Map<String, Object> sig = old instanceof Map
                    ? (Map<String, Object>) old : new LinkedHashMap<>();
            sig.put("sealName", stripSlash(sealName.trim()));
            if (hasPwd) {
                sig.put("sealPwd", sealPwd.toLowerCase());
            }
            user.put("signature", sig);
        }
        c.send(200, 0, "签名保存成功", null);
    }

    /** The preset seals as SignerBean rows (path relative to the host, with a leading "/"). */
    private void sealList(Call c) throws IOException {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> seal : seals) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("path", SEAL_PATH + seal.get("id") + ".png");
            rows.add(row);
        }
        c.ok(rows);
    }

    static String stripSlash(String path) {
        return path != null && path.startsWith("/") ? path.substring(1) : path;
    }
}
