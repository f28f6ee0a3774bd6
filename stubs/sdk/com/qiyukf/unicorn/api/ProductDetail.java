/*
 * Stand-in for the QiYu (网易七鱼) customer-service SDK, which no package registry serves.
 * Only the members tools/QiYu.kt and tools/GlideImageLoader.kt use.
 */
package com.qiyukf.unicorn.api;

/**
 * A goods or order card sent along when a consult opens.
 */
public class ProductDetail {
    public int cardType;
    public String title;
    public String goodsId;
    public boolean sendByUser;
    public String note;
    public String picture;
    public String goodsCName;
    public String orderId;

    public static class Builder {
        private final ProductDetail detail = new ProductDetail();

        public Builder setCardType(int cardType) {
            detail.cardType = cardType;
            return this;
        }

        public Builder setTitle(String title) {
            detail.title = title;
            return this;
        }

        public Builder setGoodsId(String goodsId) {
            detail.goodsId = goodsId;
            return this;
        }

        public Builder setSendByUser(boolean sendByUser) {
            detail.sendByUser = sendByUser;
            return this;
        }

        public Builder setNote(String note) {
            detail.note = note;
            return this;
        }

        public Builder setPicture(String picture) {
            detail.picture = picture;
            return this;
        }

        public Builder setGoodsCName(String goodsCName) {
            detail.goodsCName = goodsCName;
            return this;
        }

        public Builder setOrderId(String orderId) {
            detail.orderId = orderId;
            return this;
        }

        public ProductDetail build() {
            return detail;
        }
    }
}
