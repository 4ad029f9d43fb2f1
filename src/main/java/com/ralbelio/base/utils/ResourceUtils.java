package com.ralbelio.base.utils;

import android.content.res.Resources;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The id of a resource named in data (for example a drawable named in the menu JSON), 0 when
     * there is none.
     */
    public static int getResourceID(Resources resources, String name, String type, String packageName) {
        return resources.getIdentifier(name, type, packageName);
    }
}
