/*
 * Runs a state machine in d_3, from 0 to 4, that fills the result object e and reports it.
 * a(Context) must come first, because it stores the context that every later step reads. While
 * b_2.a().f() holds, each c() call advances a step: 0 records values and calls m.a with the
 * handler j_2. A call in state 1 runs on through g() into state 2's step, ending in state 3 with
 * task k started on the /api/v2/realip URL. State 3 cancels that task and reports. a(HashMap) adds
 * results to e and calls c() when any remain.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.metoknlp.b_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：设备搜索管理类，并且通过网络获取真实的网络IP
 */
public class n {

    /**
     * Created lazily by a() and never assigned anywhere else.
     */
    private static n i;
    private Context h;
    private h f;
    private g c;
    /** 请求真实IP接口的基础地址 */
    private static String a;
    Object b = new Object();
    /** 记录流程的状态 */
    int d_3 = 0;
    /** 记录结果集合的对象 */
    d e = new d();
    Handler j_2 = new b(this);
    /**
     * 异步执行网络发送访问真实网络IP的task
     */
    k g;

    public static n a() {
        if (i == null) {
            i = new n();
        }
        return i;
    }

    /**
     * 转发到 a(HashMap)
     */
    static void access$5100(n manager, HashMap results) {
        manager.a(results);
    }

    /**
     * 处理获取的结果集合
     *
     * @param infos
     */
    private void a(HashMap infos) {
        if (null == infos) {
            return;
        }
        String currId = j.c(h);
        if (e != null && currId != null) {
            e.g(currId);
            // The j.c value is recorded even when the map lacks it; only a matching key adds that
            // entry's value through e.h.
            if (infos.containsKey(currId)) {
                e.h((String) infos.get(currId));
            }
        }
        String curSsid = j.b(h);
        if (curSsid != null && infos.containsKey(curSsid)) {
            infos.remove(curSsid);
        }
        // Only a non-empty remainder advances the state: a map holding just the j.b key is emptied
        // above, so c() is not called.
        if (e != null && infos.size() > 0) {
            e.a(new ArrayList(infos.values()));
            c();
        }

    }

    private void e() {
        m.a(h, j_2, 0);
    }

    /**
     * 记录设备的信息
     */
    private void f() {

        String ctsId = j.d(h);
        String wifiSsid = j.a(h, 2);
        String mobileSsid = j.a(h, 1);

        // If any of the three values is null, nothing is recorded, but c() still moves to state 1
        // and calls e().
        if (ctsId != null && wifiSsid != null && mobileSsid != null && e != null) {
            e.a(Build.MODEL).b(com.xiaomi.metoknlp.a.d.b()).c(ctsId).f(wifiSsid).e(mobileSsid).a(f.a()).b(f.b());
        }

    }

    /**
     * 推进状态机
     */
    private void g() {
        c();
    }

    /**
     * 上报结果集合
     */
    private void h() {
        if (d_3 == 4 && e != null) {
            String result = e.a().a().toString();
            ((com.xiaomi.metoknlp.a_2) h).a(result);
        }
    }

    private void i() {
        g = new k(this);
        a = b_2.a().e();
        String urlStr = new StringBuffer(a).append("/api/v2/realip").toString();
        g.execute(new String[]{urlStr});
    }

    public void a(Context ctx) {
        this.h = ctx;
        f = new h(this);
        c = new g(ctx);
        c.b();
        c.a(f);
    }

    public void b() {
        if (c != null) {
            c.c();
            c.d();
            c = null;
        }
        f = null;
    }

    /**
     * 按当前状态执行下一步
     */
    void c() {
        boolean started = b_2.a().f();
        // While f() is false, calls do nothing and d_3 stays put, so a later call resumes the same
        // step.
        if (started) {
            switch (d_3) {
                case 0:
                    d_3 = 1;
                    f();
                    if (e != null) {
                        e();
                    }
                    break;
                case 1:
                    d_3 = 2;
                    g();
                    break;
                case 2:
                    d_3 = 3;
                    i();
                    break;
                case 3:
                    d_3 = 4;
                    // Reaching state 3 means i() has already created g, so the task is cancelled
                    // and dropped before h() reports.
                    g.cancel(true);
                    g = null;
                    h();
                    break;
                default:
                    break;
            }
        }
    }

    public void d() {
        if (c != null) {
            c.a();
        }
    }

}
