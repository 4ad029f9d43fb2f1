package com.ralbelio.cloudoa.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Friends are grouped by the first letter of their name's pinyin. */
public class CharacterParserTest {

    @Test
    public void chineseCharactersGiveTheirPinyinInitials() {
        assertEquals("zs", CharacterParser.getInstance().getSelling("张三"));
        assertEquals("lswwqa", CharacterParser.getInstance().getSelling("李四王五钱啊"));
        assertEquals("Tomy", CharacterParser.getInstance().getSelling("Tom杨"));
    }
}
