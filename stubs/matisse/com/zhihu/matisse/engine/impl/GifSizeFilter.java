package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;

/**
 * Stand-in for the Matisse library, which no registry here serves: offers a GIF only when it is at
 * most maxWidth x maxHeight pixels and maxSize bytes; other pictures pass.
 */
public class GifSizeFilter extends Filter {
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final int mMaxSize;

    public GifSizeFilter(int maxWidth, int maxHeight, int maxSizeInBytes) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public boolean accept(Item item) {
        if (!"image/gif".equals(item.mimeType)) {
            return true;
        }
        return item.width <= mMaxWidth && item.height <= mMaxHeight && item.size <= mMaxSize;
    }
}
