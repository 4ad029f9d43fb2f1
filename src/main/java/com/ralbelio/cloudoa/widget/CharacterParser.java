package com.ralbelio.cloudoa.widget;

import java.io.UnsupportedEncodingException;

/**
 * Turns a name into letters for sorting contacts: each Chinese character becomes the initial of
 * its pinyin, other characters stay as they are. The first-level characters of GB2312 are ordered
 * by pinyin, so the initial follows from the character's area-position code; a character outside
 * them (second level, rare or non-GB2312) is kept.
 */
public class CharacterParser {

    /** Area-position codes where each initial's characters begin, and the end of the first level. */
    private static final int[] INITIAL_CODES = {
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
            3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static final CharacterParser INSTANCE = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * For example "张三" gives "zs" and "Tom李" gives "Toml".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder(chs.length());
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            buffer.append(c < 0x80 ? c : initialOf(c));
        }
        return buffer.toString();
    }

    private static char initialOf(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xFF) - 0xA0) * 100 + ((bytes[1] & 0xFF) - 0xA0);
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= INITIAL_CODES[i] && code < INITIAL_CODES[i + 1]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
