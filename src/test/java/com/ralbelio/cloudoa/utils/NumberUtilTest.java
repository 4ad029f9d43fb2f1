/*
 * Checks doubleToChinese on three amounts written in capital numerals, and that a lone minus sign
 * gives an empty string.
 */
package com.ralbelio.cloudoa.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An approval's amount field fills its capital-numeral twin through doubleToChinese. */
public class NumberUtilTest {

    @Test
    public void writesAmountsInCapitalNumerals() {
        assertEquals("壹仟零贰拾肆圆伍角整", NumberUtil.doubleToChinese("1024.5"));
        assertEquals("壹拾万零叁佰圆零伍分", NumberUtil.doubleToChinese("100300.05"));
        assertEquals("壹亿圆整", NumberUtil.doubleToChinese("100000000"));
        assertEquals("", NumberUtil.doubleToChinese("-"));
    }
}
