package com.ralbelio.cloudoa.utils;

/**
 * Holds the type of one pending upload's details. NoticeCreateFragment keeps a field of this type
 * but never fills or reads it, so the type carries nothing.
 */
public class UploadHelper {

    public static class UploadInfo {
    }
}
