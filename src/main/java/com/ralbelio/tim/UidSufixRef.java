/*
 * Converts between plain account IDs and IM IDs by appending or stripping a shared suffix kept in
 * a public mutable static field. It also decides which IM IDs appear in user lists. Each method
 * reads the field on every call, so changing it affects all later conversions.
 */
package com.ralbelio.tim;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 用户ID和IM用户ID之间转换的类
 */

public class UidSufixRef {

    /**
     * IM用户ID的后缀
     */
    public static String UID_SUFIIX = "";

    /**
     * IM ID 转换成 OA ID，去掉最后一个后缀及其之后的内容
     */
    public static final String convertUID2OA(@NonNull String value) {
        // Only the final occurrence is cut. With suffix "_im", "12_im_im" becomes "12_im".
        int idx = value.lastIndexOf(UID_SUFIIX);
        if (idx != -1) {
            value = value.substring(0, idx);
        }
        return value;
    }

    /**
     * OA ID 转换成 IM ID
     */
    public static final String convertOA2IM(@NonNull String value) {
        if (TextUtils.isDigitsOnly(value)) {// 非数字id不作修改
            value = value + UID_SUFIIX;
        }
        return value;
    }

    /**
     * 判断这个用户是否显示在最终用户列表
     */
    public static final boolean shouldShow(@NonNull String value) {
        boolean isShow = true;
        // With no suffix configured, every ID is shown; otherwise an ID is shown only when the
        // suffix occurs exactly once.
        if (!TextUtils.isEmpty(UID_SUFIIX)) {
            if (value.contains(UID_SUFIIX)) {
                String prefix = value;
                int idx = prefix.lastIndexOf(UID_SUFIIX);
                int counter = 0;
                // Counts occurrences from right to left. With suffix "_im", "12_im" counts 1 and
                // is shown, and "12_im_im" counts 2 and is hidden. "12" never reaches this loop
                // and is hidden by the else branch.
                while (idx != -1) {
                    counter++;
                    prefix = value.substring(0, idx);
                    idx = prefix.lastIndexOf(UID_SUFIIX);
                }
                isShow = counter > 1 ? false : true;
            } else {
                isShow = false;
            }
        }
        return isShow;
    }
}
