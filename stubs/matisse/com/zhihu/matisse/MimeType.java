package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Matisse library, which no registry here serves: the picture types the picker
 * can offer.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    /** Whether a file of this MIME type is of one of the given types. */
    public static boolean contains(Set<MimeType> types, String mimeTypeName) {
        for (MimeType type : types) {
            if (type.mMimeTypeName.equals(mimeTypeName)) {
                return true;
            }
        }
        return false;
    }
}
