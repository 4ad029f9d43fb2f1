/*
 * Checks ContactAvatarUtil's avatar text and image-address joining on fixed examples.
 */
package com.ralbelio.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text on a person's avatar when there is no picture. */
public class ContactAvatarUtilTest {

    @Test
    public void avatarTextIsTheShortFormOfTheName() {
        assertEquals("小明", ContactAvatarUtil.avatarText("王小明"));
        assertEquals("李四", ContactAvatarUtil.avatarText("李四"));
        assertEquals("A", ContactAvatarUtil.avatarText("alice"));
        // The slash ending the host and the slash starting the path become a single slash; an
        // empty path gives "" rather than the bare host.
        assertEquals("http://h/img/u.png", ContactAvatarUtil.getImgUrl("http://h/", "/img/u.png"));
        assertEquals("", ContactAvatarUtil.getImgUrl("http://h/", ""));
    }
}
