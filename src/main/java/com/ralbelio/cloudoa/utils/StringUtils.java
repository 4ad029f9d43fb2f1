package com.ralbelio.cloudoa.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Reads "key:value" pairs out of a string: transStringToMap("precision:3,max:10", ",", ":")
     * gives {precision=3, max=10}. An entry without the key separator is left out; the value keeps
     * any further key separators.
     */
    public static Map<String, String> transStringToMap(String str, String entrySeparator, String keySeparator) {
        Map<String, String> map = new HashMap<>();
        for (String entry : str.split(Pattern.quote(entrySeparator))) {
            String[] pair = entry.split(Pattern.quote(keySeparator), 2);
            if (pair.length == 2) {
                map.put(pair[0], pair[1]);
            }
        }
        return map;
    }
}
