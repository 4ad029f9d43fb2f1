package com.ralbelio.cloudoa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

/** Approval number fields read their decimal places from the column's "precision:n" property. */
public class StringUtilsTest {

    @Test
    public void readsThePrecisionOutOfTheColumnProperties() {
        Map<String, String> properties = StringUtils.transStringToMap("max:100,precision:3", ",", ":");
        assertEquals("3", properties.get("precision"));
        assertNull(StringUtils.transStringToMap("max:100", ",", ":").get("precision"));
    }
}
