package com.zhihu.matisse;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse library, which no registry here serves: opens a picker of the device's
 * pictures for a fragment; the picked files' paths come back in the fragment's onActivityResult.
 */
public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Fragment mFragment;

    private Matisse(Fragment fragment) {
        mFragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /** The paths of the picked files in a picker result, or null when there are none. */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    /**
     * Starts choosing among pictures of these types. mediaTypeExclusive (one media type per
     * selection) always holds here, as the picker offers pictures only.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }

    Fragment getFragment() {
        return mFragment;
    }
}
