/*
 * Models a page of material records by giving BasePageEntity the nested Item data class, which
 * holds each record's text, images, QR code layout and price fields.
 */
package com.syrazo.nestle.entity

class MaterialListEntity : BasePageEntity<MaterialListEntity.Item>() {
    /**
     * Only downloadTimes is a var, so it alone can change on an existing Item; the other counts
     * and prices are read-only Strings.
     */
    data class Item(
        val articleTitle: String,
        val goodsFrontCoverImage: String,
        var downloadTimes:Int,
        val accessTimes: String,
        val accessNumberTimes: String,
        val goodsName: String,
        val id: String,
        val tradeType: String,
        val imageList: List<String>,
        val isShowQrCode: Int,
        val keyWord: String,
        val qrCodeBottomSide: String,
        val qrCodeRightSide: String,
        val qrCodeSize: String,
        val priceOriginal: String,
        val priceRetail: String,
        val retailGoodsId: String,
        val skuId: String,
        val quantity: String,
        val taxes: String,
        val priceTaxes: String,
        val commission: String,
    )
}
