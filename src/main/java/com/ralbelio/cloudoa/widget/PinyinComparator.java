/*
 * Orders friends by initial letter: "@" sorts before everything, "#" sorts after everything, and
 * the rest use String.compareTo. Equal initials compare as 0.
 */
package com.ralbelio.cloudoa.widget;

import com.ralbelio.cloudoa.data.FriendInfoBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendInfoBean> {

    /**
     * o1's initial must be non-null unless o2's initial is "@" or "#", since the last branch calls
     * compareTo on it.
     */
    public int compare(FriendInfoBean o1, FriendInfoBean o2) {
        if (o1.getInitial() != null && o1.getInitial().equals(o2.getInitial())) {
            return 0;
        } else if ("@".equals(o1.getInitial())
                || "#".equals(o2.getInitial())) {
            return -1;
        } else if ("#".equals(o1.getInitial())
                || "@".equals(o2.getInitial())) {
            return 1;
        } else {
            return o1.getInitial().compareTo(o2.getInitial());
        }
    }

}
