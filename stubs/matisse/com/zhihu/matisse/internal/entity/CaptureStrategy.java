package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse library, which no registry here serves: where a photo taken from the
 * picker goes: the public or the app's own pictures folder, in the given sub-folder, shared through
 * the FileProvider of the given authority.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
