/*
 * Stand-in for the QiYu (网易七鱼) customer-service SDK, which no package registry serves.
 * Only the members tools/QiYu.kt and tools/GlideImageLoader.kt use.
 */
package com.qiyukf.unicorn.api;

public class UICustomization {
    public boolean hideLeftAvatar;
    public boolean hideLeftName;
    public boolean hideRightAvatar;
    public boolean isShowTitleAvatar;
    public boolean hideAudio;
    public boolean hideKeyboardOnEnterConsult;
}
