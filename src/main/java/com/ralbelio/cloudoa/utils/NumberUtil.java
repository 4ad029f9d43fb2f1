package com.ralbelio.cloudoa.utils;

import java.math.BigDecimal;

public class NumberUtil {

    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUP_UNITS = {"", "万", "亿"};

    /**
     * Writes an amount of money in Chinese capital numerals, as on a cheque, rounded to the fen:
     * "1024.5" gives "壹仟零贰拾肆圆伍角整", "0.05" gives "伍分", "-3" gives "负叁圆整". Text that is
     * not a number yet (such as "-" or "." while typing) gives "".
     */
    public static String doubleToChinese(String number) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(number.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (amount.signum() < 0) {
            sb.append("负");
            amount = amount.negate();
        }
        long fen = amount.setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).longValue();
        long yuan = fen / 100;
        int jiao = (int) (fen / 10 % 10);
        int cent = (int) (fen % 10);
        if (yuan > 0) {
            sb.append(integerToChinese(yuan)).append("圆");
        }
        if (jiao > 0) {
            sb.append(DIGITS[jiao]).append("角");
        } else if (yuan > 0 && cent > 0) {
            sb.append("零");
        }
        if (cent > 0) {
            sb.append(DIGITS[cent]).append("分");
        } else if (yuan == 0 && jiao == 0) {
            sb.append("零圆整");
        } else {
            sb.append("整");
        }
        return sb.toString();
    }

    /**
     * 10100 gives "壹万零壹佰", 100000000 gives "壹亿". Takes up to twelve digits; the amount
     * fields that feed doubleToChinese hold ten characters.
     */
    private static String integerToChinese(long value) {
        String digits = Long.toString(value);
        StringBuilder sb = new StringBuilder();
        boolean zeroPending = false;
        boolean groupHasDigit = false;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            int position = digits.length() - 1 - i;
            if (digit == 0) {
                zeroPending = sb.length() > 0;
            } else {
                if (zeroPending) {
                    sb.append(DIGITS[0]);
                    zeroPending = false;
                }
                sb.append(DIGITS[digit]).append(UNITS[position % 4]);
                groupHasDigit = true;
            }
            if (position % 4 == 0 && position > 0) {
                if (groupHasDigit) {
                    sb.append(GROUP_UNITS[position / 4]);
                }
                groupHasDigit = false;
            }
        }
        return sb.toString();
    }
}
