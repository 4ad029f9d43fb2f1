package com.zhihu.matisse.filter;

import com.zhihu.matisse.internal.entity.Item;

/**
 * Stand-in for the Matisse library, which no registry here serves: decides which pictures the
 * picker offers.
 */
public abstract class Filter {
    /** Whether the picker offers this picture. */
    public abstract boolean accept(Item item);
}
