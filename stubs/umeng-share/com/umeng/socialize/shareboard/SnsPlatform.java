package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK, which no registry here serves: one entry of the share board.
 * mShowWord is the word the entry shows, here the platform's name.
 */
public class SnsPlatform {

    public String mShowWord;

    SnsPlatform(SHARE_MEDIA platform) {
        mShowWord = platform.name();
    }
}
