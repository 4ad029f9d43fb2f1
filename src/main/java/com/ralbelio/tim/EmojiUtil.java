/*
 * Declares no members or behaviour.
 */
package com.ralbelio.tim;

public class EmojiUtil {
}
