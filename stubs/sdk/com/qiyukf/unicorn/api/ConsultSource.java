/*
 * Stand-in for the QiYu (网易七鱼) customer-service SDK, which no package registry serves.
 * Only the members tools/QiYu.kt and tools/GlideImageLoader.kt use.
 */
package com.qiyukf.unicorn.api;

/**
 * Where a consult was opened from: uri, title and custom data, plus routing options.
 */
public class ConsultSource {
    public String uri;
    public String title;
    public String custom;
    public boolean robotFirst;
    public long groupId;
    public ProductDetail productDetail;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
