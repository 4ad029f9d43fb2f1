package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.engine.impl.Glide4Engine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse library, which no registry here serves: the choices of the picker being
 * opened, set by SelectionCreator and read by MatisseActivity.
 */
public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public int themeId;
    public boolean countable;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int maxSelectable;
    public List<Filter> filters;
    public float thumbnailScale;
    public ImageEngine imageEngine;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    /** Back to the defaults, for a new picker. */
    public void reset() {
        mimeTypeSet = MimeType.ofAll();
        themeId = 0;
        countable = false;
        capture = false;
        captureStrategy = null;
        maxSelectable = 1;
        filters = new ArrayList<>();
        thumbnailScale = 0.5f;
        imageEngine = new Glide4Engine();
    }
}
