package com.ralbelio.base.entity;

/**
 * One page of an image banner.
 */
public class BannerItem {
    public String imgUrl;
    public String title;
    public String id;
}
