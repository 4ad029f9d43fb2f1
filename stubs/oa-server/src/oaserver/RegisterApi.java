package oaserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SMS codes, device binding, sign-up with creating or joining an enterprise, and the password
 * reset. No SMS leaves this machine: a code "sent" to a mobile number waits in an outbox that
 * {@code GET /sms/outbox?mobile=} shows, as a phone would (the stand-in for the SMS gateway).
 */
final class RegisterApi {

    static final String SMS_REGISTER = "/base/authoriza/sms/registerCode.htm";
    static final String SMS_RESET = "/base/authoriza/sms/resetPwdCode.htm";
    static final String DEVICE_CODE = "/base/authoriza/device/sendCode.htm";
    static final String DEVICE_BIND = "/base/authoriza/device/bind.htm";
    static final String CREATE_USER = "/base/authoriza/register/user.htm";
    static final String ENTERPRISE = "/base/authoriza/register/enterprise.htm";
    static final String RESET_PASSWORD = "/base/authoriza/password/reset.htm";
    static final String OUTBOX = "/sms/outbox";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final State state;
    /** The last code sent to each mobile number. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    RegisterApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.add(SMS_REGISTER, c -> sendCode(c, c.param("telphone")));
        routes.add(SMS_RESET, c -> sendCode(c, c.param("telphone")));
        routes.addLoggedIn(DEVICE_CODE, c -> sendCode(c, c.param("mobile")));
        routes.addLoggedIn(DEVICE_BIND, this::bindDevice);
        routes.add(CREATE_USER, this::createUser);
        routes.add(ENTERPRISE, this::enterprise);
        routes.add(RESET_PASSWORD, this::resetPassword);
        routes.add(OUTBOX, c -> c.ok(codes.get(c.param("mobile"))));
    }

    private void sendCode(Call c, String mobile) throws IOException {
        if (mobile == null || mobile.isEmpty()) {
            c.fail(1, "手机号不能为空");
            return;
        }
        codes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        c.send(200, 0, "验证码已发送", null);
    }

    /** Uses up the code sent to the mobile number; false when it is not that code. */
    private boolean takeCode(String mobile, String code) {
        return mobile != null && code != null && codes.remove(mobile, code);
    }

    /** Whether it is the code sent to the mobile number, which stays valid (a sign-up uses it up at its end). */
    private boolean isCode(String mobile, String code) {
        return mobile != null && code != null && code.equals(codes.get(mobile));
    }

    private void bindDevice(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (!takeCode(String.valueOf(user.get("mobile")), c.param("verificationCode"))) {
            c.fail(2, "验证码错误");
            return;
        }
        List<Object> devices = State.listOf(user, "devices");
        synchronized (devices) {
            devices.clear();
            devices.add(c.param("IMEI"));
        }
        c.send(200, 0, "手机绑定成功", null);
    }

    private void createUser(Call c) throws IOException {
        String mobile = c.param("mobile");
        if (!isCode(mobile, c.param("verificationCode"))) {
            c.fail(2, "验证码错误");
            return;
        }
        if (state.userByLoginName(mobile) != null) {
            c.fail(3, "该手机号已注册");
            return;
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", state.nextId(state.users(), "userId"));
        user.put("userCode", mobile);
        AccountApi.setPasswordMd5(user, String.valueOf(c.param("password")));
        user.put("userName", c.param("userName"));
        user.put("mobile", mobile);
        user.put("userImg", "");
        user.put("deptId", "");
        user.put("txType", "_oa");
        user.put("devices", new java.util.ArrayList<>());
        state.users().add(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.get("userId"));
        c.ok(data);
    }

    /**
     * Creates an enterprise (deptName) or joins one (deptCode and the code sent to the user's mobile): the end of the
     * sign-up, which uses up the code.
     */
    private void enterprise(Call c) throws IOException {
        Map<String, Object> user = state.userById(c.param("userId"));
        if (user == null) {
            c.fail(4, "用户不存在");
            return;
        }
        String deptCode = c.param("deptCode");
        if (deptCode == null) {
            Map<String, Object> dept = new LinkedHashMap<>();
            String deptId = state.nextId(state.departments(), "deptId");
            dept.put("deptId", deptId);
            dept.put("deptName", c.param("deptName"));
            dept.put("deptParent", "0");
            dept.put("deptTop", deptId);
            dept.put("des", "公司");
            dept.put("status", "1");
            dept.put("systype", "OA");
            state.departments().add(dept);
            user.put("deptId", deptId);
            codes.remove(String.valueOf(user.get("mobile")));
        } else if (state.department(deptCode) == null) {
            c.fail(5, "企业编码不存在");
            return;
        } else if (!takeCode(String.valueOf(user.get("mobile")), c.param("verificationCode"))) {
            c.fail(2, "验证码错误");
            return;
        } else {
            user.put("deptId", deptCode);
        }
        c.ok(null);
    }

    private void resetPassword(Call c) throws IOException {
        String mobile = c.param("mobile");
        Map<String, Object> user = state.userByLoginName(mobile);
        if (user == null) {
            c.fail(4, "用户不存在");
            return;
        }
        if (!takeCode(mobile, c.param("smsCode"))) {
            c.fail(2, "验证码错误");
            return;
        }
        AccountApi.setPasswordMd5(user, String.valueOf(c.param("password")));
        c.send(200, 0, "密码重置成功", null);
    }
}
