package com.doodle.android.chips.model;

import android.net.Uri;

/**
 * Stand-in for the android-material-chips library, which no registry here serves: the person a
 * chip of a ChipsView stands for. Of the names and the avatar only the display name and the
 * e-mail address are kept, the two the app reads.
 */
public class Contact {
    private final String mDisplayName;
    private final String mEmailAddress;

    public Contact(String firstName, String lastName, String displayName, String emailAddress, Uri avatarUri) {
        mDisplayName = displayName;
        mEmailAddress = emailAddress;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }
}
