/*
 * Declares the Retrofit contract through which the app reaches its backend. Each method maps to
 * one HTTP POST whose relative path is resolved against the base URL of the Retrofit instance that
 * builds the implementation, so that base URL must end with a slash. Every method except
 * uploadFile takes the whole request body as one pre-built String and sends it with JSON
 * Content-Type and Accept headers. Each result is an RxJava 1 Observable of JSONResult wrapping a
 * typed payload that the registered converter fills from the response. The interface holds no
 * state and enforces no call order, so any sequencing between calls is left to callers.
 */
package com.syrazo.nestle.network

import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.entity.AfterListEntity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.entity.AppAfterListEntity
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.entity.AreaAllEntity
import com.syrazo.nestle.entity.AreaEntity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.ArticleMaterialEntity
import com.syrazo.nestle.entity.ArticleMsgEntity
import com.syrazo.nestle.entity.BankListEntity
import com.syrazo.nestle.entity.BannerNameEntity
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.EarningsInfoEntity
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.entity.EmployeeListEntity
import com.syrazo.nestle.entity.ExpertConsultEntity
import com.syrazo.nestle.entity.GiftUnGetEntity
import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.entity.GiftingListEntity
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.entity.GoodsCouponActiveEntity
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.GoodsLabelEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.GroupGoodsEntity
import com.syrazo.nestle.entity.GroupGoodsInfoEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.IdEntity
import com.syrazo.nestle.entity.InboundHistoryEntity
import com.syrazo.nestle.entity.InboundInfoEntity
import com.syrazo.nestle.entity.IntegralAccountEntity
import com.syrazo.nestle.entity.IntegralAddressEntity
import com.syrazo.nestle.entity.IntegralGoodsInfoEntity
import com.syrazo.nestle.entity.IntegralGoodsListEntity
import com.syrazo.nestle.entity.IntegralHistoryEntity
import com.syrazo.nestle.entity.IntegralIncomeEntity
import com.syrazo.nestle.entity.IntegralLabelEntity
import com.syrazo.nestle.entity.IntegralOrderEntity
import com.syrazo.nestle.entity.IntegralRuleEntity
import com.syrazo.nestle.entity.IntegralTaskEntity
import com.syrazo.nestle.entity.IntegralValueEntity
import com.syrazo.nestle.entity.InventoryHistoryEntity
import com.syrazo.nestle.entity.InventoryListEntity
import com.syrazo.nestle.entity.InventoryQrCodeEntity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.entity.LevelEntity
import com.syrazo.nestle.entity.LevelListEntity
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.MemberActCardEntity
import com.syrazo.nestle.entity.MsgListEntity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.OperatorAgreementEntity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.entity.OrderStatusCountEntity
import com.syrazo.nestle.entity.OutBoundAddEntity
import com.syrazo.nestle.entity.OutBoundExistEntity
import com.syrazo.nestle.entity.OutBoundRuleEntity
import com.syrazo.nestle.entity.OutboundGiftEntity
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.syrazo.nestle.entity.OutboundStaffEntity
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.entity.PayPreviewEntity
import com.syrazo.nestle.entity.PayStatusEntity
import com.syrazo.nestle.entity.PurchaseCheckHistoryEntity
import com.syrazo.nestle.entity.PurchaseDataEntity
import com.syrazo.nestle.entity.PurchaseGoodsEntity
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.entity.QRGoodsCodeEntity
import com.syrazo.nestle.entity.QrCodeMemberEntity
import com.syrazo.nestle.entity.QrCodeReceiveEntity
import com.syrazo.nestle.entity.QuickBankListEntity
import com.syrazo.nestle.entity.QuotaListEntity
import com.syrazo.nestle.entity.QuotaRuleEntity
import com.syrazo.nestle.entity.QuotaTotalEntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.entity.RuleInfoEntity
import com.syrazo.nestle.entity.SalesInfoEntity
import com.syrazo.nestle.entity.SalesOrderEntity
import com.syrazo.nestle.entity.SalesmanEntity
import com.syrazo.nestle.entity.ScanSalesPreviewEntity
import com.syrazo.nestle.entity.ServiceEntity
import com.syrazo.nestle.entity.ShopCarListEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.entity.StaffInfoEntity
import com.syrazo.nestle.entity.StaffListEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.StaffSalesEntity
import com.syrazo.nestle.entity.StoreHelpEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.StoreInventoryEntity
import com.syrazo.nestle.entity.StoreListEntity
import com.syrazo.nestle.entity.StoreSalesEntity
import com.syrazo.nestle.entity.StudyInfoEntity
import com.syrazo.nestle.entity.StudyRankEntity
import com.syrazo.nestle.entity.StudyStaffEntity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.entity.TopicListEntity
import com.syrazo.nestle.entity.TopicRankEntity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.VerifyEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.entity.WithdrawHistoryEntity
import com.syrazo.nestle.entity.WithdrawOrderEntity
import com.syrazo.nestle.entity.WithdrawOrderInfoEntity
import com.syrazo.nestle.entity.WithdrawPreviewEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.entity.old.OldAfterOrderListEntity
import com.syrazo.nestle.entity.old.OldEarningsInfoEntity
import com.syrazo.nestle.entity.old.OldMoneyHistoryEntity
import com.syrazo.nestle.entity.old.OldMoneyOrderEntity
import com.syrazo.nestle.entity.old.OldOrderDetailEntity
import com.syrazo.nestle.entity.old.OldOrderListEntity
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

/**
 * Retrofit generates the implementation at runtime from these annotations. The Observable return
 * types need an RxJava 1 call adapter registered on the Retrofit builder, and the String bodies
 * need a converter that can write a String; both are configured outside this interface. With the
 * standard RxJava adapter each subscription issues its own HTTP call, so subscribing twice sends
 * the request twice. Every JSON method repeats the same two headers, so a new JSON endpoint must
 * copy them to be sent the same way.
 */
interface ApiService {
    /*系统*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("")
    fun test(@Body param: String): Observable<JSONResult<Void>>

    /**
     * The Void type argument means no payload is parsed. Success or failure has to be read from
     * the JSONResult envelope, or from onError when the HTTP call or the conversion fails.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/account/sendSmsCode")
    fun sendSms(@Body param: String): Observable<JSONResult<Void>>

    /**
     * The first path segment here differs from the prefix the other user endpoints share, so this
     * request reaches a different service prefix under the same base URL. The reply carries no
     * payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/checkSmsCode")
    fun checkOffCode(@Body param: String): Observable<JSONResult<Void>>

    /**
     * There is no Boolean payload, so whether the code passed can only be read from the envelope
     * or from an error.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/invite_code_check")
    fun checkRegisterCode(@Body param: String): Observable<JSONResult<Void>>

    /**
     * All inputs travel inside the caller's JSON string; this declaration neither validates nor
     * shapes them. Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/account/phoneSmsResetPwdForApp")
    fun resetPwd(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns RegisterInfoEntity, the same model checkAuthCode parses, so both replies must fit
     * one type and any change to that entity affects both calls.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/register_info")
    fun registerInfo(@Body param: String): Observable<JSONResult<RegisterInfoEntity>>

    /**
     * Unlike checkOffCode and checkRegisterCode, a successful check here yields a
     * RegisterInfoEntity payload rather than only the envelope.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/checkSmsCode")
    fun checkAuthCode(@Body param: String): Observable<JSONResult<RegisterInfoEntity>>

    /**
     * Void payload: the caller learns only success or failure from the envelope, and no registered
     * record comes back from this call.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/register")
    fun register(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns a single LevelEntity object. Compare levelList, which reads a different path and
     * returns a JSON array of LevelListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/rate_info")
    fun levelInfo(@Body param: String): Observable<JSONResult<LevelEntity>>

    /*首页*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/home/aggregation")
    fun home(@Body param: String): Observable<JSONResult<HomeEntity>>

    /**
     * Reuses the nested HomeEntity.BannerAdvert model from home, so the payload must be a JSON
     * array whose items have the same shape as the home banners. goodsAdv uses the same model.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/advert/appletAppScanCodeAdvList")
    fun outboundAdv(@Body param: String): Observable<JSONResult<List<HomeEntity.BannerAdvert>>>

    /**
     * Payload is one VersionEntity. statistics posts to the same appVersion area but returns no
     * payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/misc/appVersion/newest/detail")
    fun checkVersion(@Body param: String): Observable<JSONResult<VersionEntity>>

    /**
     * Returns one MsgListEntity object rather than a bare array. articleMsgInfo reads from the
     * same sysMessage group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/sysMessage/appMsgPage")
    fun messageList(@Body param: String): Observable<JSONResult<MsgListEntity>>

    /*核销*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/getMemberInfoByQrCode")
    fun qrCodeMember(@Body param: String): Observable<JSONResult<QrCodeMemberEntity.Item>>

    /**
     * Returns the outer QrCodeMemberEntity, whose nested Item type is the whole payload of
     * qrCodeMember, so both calls depend on one model family.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/appMemberPageList")
    fun qrCodeMemberList(@Body param: String): Observable<JSONResult<QrCodeMemberEntity>>

    /**
     * Returns one MemberActCardEntity object. The member to look up is identified only inside the
     * caller's JSON string.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/getMemberActCard")
    fun getMemberActCard(@Body param: String): Observable<JSONResult<MemberActCardEntity>>

    /**
     * The answer comes back as an OutBoundExistEntity object, not a Boolean, so the existence
     * result must be read from that entity's fields.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/isExistCode")
    fun outboundCodeExist(@Body param: String): Observable<JSONResult<OutBoundExistEntity>>

    /**
     * Sits under the activity service prefix, unlike the surrounding outbound calls under the user
     * prefix. It shares the scan/code/reward path group with outboundGiftList,
     * getRewardActivityPage and ruleInfo.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/scan/code/reward/getShopScanCodeReward")
    fun outBoundRule(@Body param: String): Observable<JSONResult<OutBoundRuleEntity>>

    /**
     * Expects a JSON array of QRGoodsCodeEntity. A payload that is not an array fails conversion
     * and reaches the subscriber through onError; an empty array yields an empty list.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/scanQrCode")
    fun scanQrCode(@Body param: String): Observable<JSONResult<List<QRGoodsCodeEntity>>>

    /**
     * Returns one ScanSalesPreviewEntity from its own preview path, separate from the create path
     * that scanSales and outboundAdd share.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/preview")
    fun scanSalesPreview(@Body param: String): Observable<JSONResult<ScanSalesPreviewEntity>>

    /**
     * Posts to exactly the same path as outboundAdd. The two differ only in how the reply is read:
     * this one declares Void and parses no payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/create")
    fun scanSales(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Same endpoint as scanSales, but the reply payload is parsed into OutBoundAddEntity, so
     * callers that need data from the reply use this method. A change to that path has to be made
     * in both declarations.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/create")
    fun outboundAdd(@Body param: String): Observable<JSONResult<OutBoundAddEntity>>

    /**
     * Returns one OutboundHistoryEntity object. The outbound appPage pattern is mirrored by
     * inbound/appPage in inboundHistory and inboundCheck/appPage in inventoryHistory.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/appPage")
    fun outboundHistory(@Body param: String): Observable<JSONResult<OutboundHistoryEntity>>

    /**
     * Detail counterpart of outboundHistory in the same outbound path group, with a single
     * OutboundInfoEntity payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/appDetail")
    fun outboundInfo(@Body param: String): Observable<JSONResult<OutboundInfoEntity>>

    /**
     * Payload must be a JSON array of OutboundStaffEntity. An empty array is a valid reply and
     * yields an empty list.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/getShopEmployeeList")
    fun outboundStaff(@Body param: String): Observable<JSONResult<List<OutboundStaffEntity>>>

    /**
     * Shares OutboundUserEntity with memberInfo, which reads a different path, so both replies
     * must fit the same model.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/outbound/getMemberDetails")
    fun outboundUser(@Body param: String): Observable<JSONResult<OutboundUserEntity>>

    /**
     * Returns ShopWriteHistoryEntity. The giftVoucherReceive group is shared with
     * getShopWriteInfo, giftWrite, getShopScanCodeReward and giftGetType.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/giftVoucherReceive/getShopWriteOffList")
    fun getShopWriteOffList(@Body param: String): Observable<JSONResult<ShopWriteHistoryEntity>>

    /**
     * Reads the getInfo path of the same giftVoucherReceive group into a single
     * GiftWriteInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/giftVoucherReceive/getInfo")
    fun getShopWriteInfo(@Body param: String): Observable<JSONResult<GiftWriteInfoEntity>>

    /**
     * The writeOff reply is parsed into GiftWriteEntity rather than Void, so callers receive data
     * back from this call.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/giftVoucherReceive/writeOff")
    fun giftWrite(@Body param: String): Observable<JSONResult<GiftWriteEntity>>

    /**
     * The path is giftVoucherReceive/queryByShopPage in the activity service and the payload is
     * GiftingListEntity. Apart from the activity prefix, it shares nothing with the
     * scan/code/reward group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/giftVoucherReceive/queryByShopPage")
    fun getShopScanCodeReward(@Body param: String): Observable<JSONResult<GiftingListEntity>>

    /**
     * Payload is a plain String, not an entity, so callers parse any structure inside it
     * themselves.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/giftVoucherReceive/delivery")
    fun giftGetType(@Body param: String): Observable<JSONResult<String>>

    /**
     * Payload is a JSON array of OutboundGiftEntity from the scan/code/reward group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/scan/code/reward/getHaveActivity")
    fun outboundGiftList(@Body param: String): Observable<JSONResult<List<OutboundGiftEntity>>>

    /**
     * Returns one GiftUnGetEntity object from the reward group. Any paging inputs travel inside
     * the request string.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/scan/code/reward/getRewardActivityPage")
    fun getRewardActivityPage(@Body param: String): Observable<JSONResult<GiftUnGetEntity>>

    /**
     * Reads one RuleInfoEntity from the reward group's rule detail path. outBoundRule reads
     * OutBoundRuleEntity from the same group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/scan/code/reward/getRewardRuleDetail")
    fun ruleInfo(@Body param: String): Observable<JSONResult<RuleInfoEntity>>

    /**
     * Returns StoreInventoryEntity from the scanCode/inventory path, distinct from the
     * inboundCheck paths used by inventoryList and inventoryHistory.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inventory/appPageList")
    fun storeInventory(@Body param: String): Observable<JSONResult<StoreInventoryEntity>>

    /**
     * Sits under the system3rd prefix, unlike the bank card calls that follow under the user
     * prefix. Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-system3rd/feign/ccloud/jd_quick_pay_resend_sms")
    fun quickSendSms(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Starts the pay/bank/card group. Its reply carries no card data; quickBankList and
     * quickBankInfo are the methods here that return QuickBankListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/pay/bank/card/save")
    fun quickBind(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload: the verification outcome is read from the envelope, or from onError when the
     * call fails.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/pay/bank/card/verify")
    fun quickSmsCheck(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns a JSON array of QuickBankListEntity. quickBankInfo returns one element of that same
     * type, so both calls share the model.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/pay/bank/card/list")
    fun quickBankList(@Body param: String): Observable<JSONResult<List<QuickBankListEntity>>>

    /**
     * The interface keeps no cached card list. After unbinding, quickBankList is the call here
     * that reads the current cards.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/pay/bank/card/unBind")
    fun quickUnBind(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns a single QuickBankListEntity, the same type as each element of quickBankList.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/pay/bank/card/info")
    fun quickBankInfo(@Body param: String): Observable<JSONResult<QuickBankListEntity>>

    /*提现*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/pay/bank/card/jdBankList")
    fun bankList(@Body param: String): Observable<JSONResult<List<BankListEntity>>>

    /**
     * Returns WithdrawPreviewEntity from apply_preview. withdraw posts to apply in the same
     * account group and returns no payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/apply_preview")
    fun withPreview(@Body param: String): Observable<JSONResult<WithdrawPreviewEntity>>

    /**
     * Nothing about the submitted application comes back except the envelope. withdrawHistory
     * reads applications from apply_pages.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/apply")
    fun withdraw(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns WithdrawOrderEntity from earning_order_pages in the fore/account group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/earning_order_pages")
    fun withdrawOrder(@Body param: String): Observable<JSONResult<WithdrawOrderEntity>>

    /**
     * Shares WithdrawOrderInfoEntity with withdrawOrderInfo2 but reads apply_preview_orders. The
     * two differ only in path, so the server must reply with the same shape on both.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/apply_preview_orders")
    fun withdrawOrderInfo(@Body param: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    /**
     * Reads apply_orders into the same WithdrawOrderInfoEntity as withdrawOrderInfo.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/apply_orders")
    fun withdrawOrderInfo2(@Body param: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    /**
     * Returns WithdrawHistoryEntity from apply_pages.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/apply_pages")
    fun withdrawHistory(@Body param: String): Observable<JSONResult<WithdrawHistoryEntity>>

    /**
     * Returns EarningsInfoEntity. oldMoneyManager reads the oldsys account_info path into the
     * separate OldEarningsInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/income_detail")
    fun earningsInfo(@Body param: String): Observable<JSONResult<EarningsInfoEntity>>

    /**
     * Returns a JSON array of AccountListEntity. accountInfo reads one record as
     * AccountInfoEntity, which is a different type.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/bank_card_list")
    fun accountList(@Body param: String): Observable<JSONResult<List<AccountListEntity>>>

    /**
     * Returns a single AccountInfoEntity from bank_card_info.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/bank_card_info")
    fun accountInfo(@Body param: String): Observable<JSONResult<AccountInfoEntity>>

    /**
     * Void payload from bank_card_save. The card data lives entirely in the caller's JSON string.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/bank_card_save")
    fun accountEdit(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload. No list is held here, so accountList has to be fetched again to reflect the
     * deletion.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/account/bank_card_delete")
    fun accountDel(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Sits before the staff section marker but reads the fore/employee group. Payload is a JSON
     * array of StaffSalesEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/employee/sale_statistics")
    fun staffSales(@Body param: String): Observable<JSONResult<List<StaffSalesEntity>>>

    /*店员*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/employee/info")
    fun staffInfo(@Body param: String): Observable<JSONResult<StaffInfoEntity>>

    /**
     * Posts to employee/save with a Void payload. staffInfo and staffList are the calls that
     * return stored staff data.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/employee/save")
    fun staffEdit(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns one StaffListEntity object from page_list rather than an array.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/employee/page_list")
    fun staffList(@Body param: String): Observable<JSONResult<StaffListEntity>>

    /**
     * Unlike staffEdit, this returns a payload: a StaffResetEntity parsed from the reset_pwd
     * reply.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/employee/reset_pwd")
    fun staffReset(@Body param: String): Observable<JSONResult<StaffResetEntity>>

    //用户
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/member/info")
    fun employeeInfo(@Body param: String): Observable<JSONResult<EmployeeInfoEntity>>

    /**
     * The path belongs to the fore/member group, paired with employeeInfo, and the payload is
     * EmployeeListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/member/page_list")
    fun employeeList(@Body param: String): Observable<JSONResult<EmployeeListEntity>>

    /**
     * Reads a different path from outboundUser but parses into the same OutboundUserEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/member/getInfo")
    fun memberInfo(@Body param: String): Observable<JSONResult<OutboundUserEntity>>

    /*发票*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/invoice/getShopInvoice")
    fun invoiceInfo(@Body param: String): Observable<JSONResult<InvoiceInfoEntity>>

    /**
     * Void payload from invoice/create. invoiceInfo reads the stored invoice back as
     * InvoiceInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/invoice/create")
    fun invoiceAdd(@Body param: String): Observable<JSONResult<Void>>

    /*收货地址*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shopAddress/page")
    fun addressList(@Body param: String): Observable<JSONResult<AddressListEntity>>

    /**
     * The payload is the nested Item type of the AddressListEntity that addressList returns, so
     * both depend on one model.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shopAddress/getInfo")
    fun addressInfo(@Body param: String): Observable<JSONResult<AddressListEntity.Item>>

    /**
     * Posts to shopAddress/edit, not to a separate create path. Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shopAddress/edit")
    fun addressAdd(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload. The address to remove is identified only through the caller's JSON string.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shopAddress/delete")
    fun addressDel(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from setDefault. The updated state is read back through addressList.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shopAddress/setDefault")
    fun addressDefault(@Body param: String): Observable<JSONResult<Void>>

    /*商品*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/getAppCategoryList")
    fun goodsCategory(@Body param: String): Observable<JSONResult<List<GoodsCategoryEntity>>>

    /**
     * Returns GoodsListEntity from skuSearch in the d2b/mall group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/skuSearch")
    fun goodsList(@Body param: String): Observable<JSONResult<GoodsListEntity>>

    /**
     * Lives in the goods service's d2b/mall group, not in the order service that orderCreate uses.
     * Returns OrderPreviewEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/preview")
    fun orderPreview(@Body param: String): Observable<JSONResult<OrderPreviewEntity>>

    /**
     * Returns a single GoodsInfoEntity from goodsDetail.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/goodsDetail")
    fun goodsInfo(@Body param: String): Observable<JSONResult<GoodsInfoEntity>>

    /**
     * Reads the d2b/data group, separate from d2b/mall, into PurchaseDataEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/data/shopGoodsAppDetail")
    fun purchaseData(@Body param: String): Observable<JSONResult<PurchaseDataEntity>>

    /**
     * Returns a JSON array of PurchaseGoodsEntity from the d2bSkuVerifyStock group, which
     * purchaseCheck and purchaseCheckHistory share.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/goods/d2bSkuVerifyStock/shopSkuList")
    fun purchaseGoods(@Body param: String): Observable<JSONResult<List<PurchaseGoodsEntity>>>

    /**
     * Void payload from checkInventory. purchaseCheckHistory reads past records from
     * checkInventoryRecord.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/goods/d2bSkuVerifyStock/checkInventory")
    fun purchaseCheck(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns PurchaseCheckHistoryEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/goods/d2bSkuVerifyStock/checkInventoryRecord")
    fun purchaseCheckHistory(@Body param: String): Observable<JSONResult<PurchaseCheckHistoryEntity>>

    /**
     * Uses the retailGoods group, not d2b/mall, and returns one GoodsLabelEntity object.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/retailGoods/getSpuLabelList")
    fun goodsLabel(@Body param: String): Observable<JSONResult<GoodsLabelEntity>>

    /**
     * Returns GoodsCommentListEntity from reviews/pageForGoodsDetail.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/reviews/pageForGoodsDetail")
    fun goodsCommentList(@Body param: String): Observable<JSONResult<GoodsCommentListEntity>>

    /**
     * Same reply model as outboundAdv: a JSON array of HomeEntity.BannerAdvert.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/advert/appletAppMallAdvList")
    fun goodsAdv(@Body param: String): Observable<JSONResult<List<HomeEntity.BannerAdvert>>>

    /**
     * Activity service call returning GoodsCouponActiveEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/memberApplet/getAppCouponPackageForGoodsDetail")
    fun goodsCouponActive(@Body param: String): Observable<JSONResult<GoodsCouponActiveEntity>>

    /**
     * The count arrives as a String payload, so numeric conversion and null handling fall to
     * callers.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/d2bShoppingCart/getCartCount")
    fun shopCarCount(@Body param: String): Observable<JSONResult<String>>

    /**
     * Returns ShopCarListEntity. It is the only cart call here that returns an entity: the count
     * comes back as a String, and add, modify and delete return no payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/d2bShoppingCart/cartList")
    fun shopCarList(@Body param: String): Observable<JSONResult<ShopCarListEntity>>

    /**
     * Void payload. shopCarCount and shopCarList read the cart after the change.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/d2bShoppingCart/addShoppingCart")
    fun shopCarAdd(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from modifyShoppingCart.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart")
    fun shopCarUpdate(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from deleteShoppingCart.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/d2b/mall/d2bShoppingCart/deleteShoppingCart")
    fun shopCarDel(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Reads getAppSkuShareInfo into WxGoodsEntity. wxGoodsQRCode2 reads getAppGoodsShareInfo into
     * the same type.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/retailGoods/getAppSkuShareInfo")
    fun wxGoodsQRCode(@Body param: String): Observable<JSONResult<WxGoodsEntity>>

    /**
     * Same result type as wxGoodsQRCode, read from a different retailGoods path.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/retailGoods/getAppGoodsShareInfo")
    fun wxGoodsQRCode2(@Body param: String): Observable<JSONResult<WxGoodsEntity>>

    /*订单*/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/memberOrder/orderPage")
    fun orderList(@Body param: String): Observable<JSONResult<OrderListEntity>>

    /**
     * Returns a single OrderInfoEntity from memberOrder/orderInfo. appOrderInfo reads the d2b
     * order detail as AppOrderInfoEntity instead.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/memberOrder/orderInfo")
    fun orderInfo(@Body param: String): Observable<JSONResult<OrderInfoEntity>>

    /**
     * Reads refund detail from memberOrderRefund as AfterInfoEntity. The d2bOrderRefund
     * counterpart is appAfterInfo.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/memberOrderRefund/info")
    fun afterInfo(@Body param: String): Observable<JSONResult<AfterInfoEntity>>

    /**
     * Returns AfterListEntity. appAfterList is the d2bOrderRefund counterpart, with its own
     * AppAfterListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/memberOrderRefund/appPageList")
    fun afterList(@Body param: String): Observable<JSONResult<AfterListEntity>>

    /**
     * Returns one LogisticsEntity object. logisticsList and integralLogistics return arrays of the
     * same type, so the model must fit both the single reply and each array element.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/memberOrder/logistics_trace_info")
    fun logistics(@Body param: String): Observable<JSONResult<LogisticsEntity>>

    /**
     * Reads the d2b order page but parses into OrderListEntity, the same type orderList uses.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/getAppOrderPage")
    fun appOrderList(@Body param: String): Observable<JSONResult<OrderListEntity>>

    /**
     * Returns a JSON array of OrderStatusCountEntity, one element per entry the server sends. An
     * empty array yields an empty list.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/orderCountStatus")
    fun orderStatusCount(@Body param: String): Observable<JSONResult<List<OrderStatusCountEntity>>>

    /**
     * Void payload from orderCancel.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/orderCancel")
    fun appOrderCancel(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from confirmReceipt.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/confirmReceipt")
    fun appOrderTake(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns AppOrderInfoEntity from getAppOrderInfo.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/getAppOrderInfo")
    fun appOrderInfo(@Body param: String): Observable<JSONResult<AppOrderInfoEntity>>

    /**
     * Returns AppAfterInfoEntity from d2bOrderRefund/info.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/d2bOrderRefund/info")
    fun appAfterInfo(@Body param: String): Observable<JSONResult<AppAfterInfoEntity>>

    /**
     * Returns AppAfterListEntity from d2bOrderRefund/appPageList.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/d2bOrderRefund/appPageList")
    fun appAfterList(@Body param: String): Observable<JSONResult<AppAfterListEntity>>

    /**
     * The path segment is spelled logisticsRraceInfo and must stay exactly so to reach this
     * endpoint. Payload is a JSON array of LogisticsEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/logisticsRraceInfo")
    fun logisticsList(@Body param: String): Observable<JSONResult<List<LogisticsEntity>>>

    /**
     * Returns PayPreviewEntity from getPayBeforeInfo. payInfo and payResult follow in the same
     * d2bOrder group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/getPayBeforeInfo")
    fun payPreview(@Body param: String): Observable<JSONResult<PayPreviewEntity>>

    /**
     * Returns PayInfoEntity from paymentInfo.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/paymentInfo")
    fun payInfo(@Body param: String): Observable<JSONResult<PayInfoEntity>>

    /**
     * Reads paymentResult into PayStatusEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/paymentResult")
    fun payResult(@Body param: String): Observable<JSONResult<PayStatusEntity>>

    /**
     * Payload is a bare String from aftersalererefund. Callers parse any structure or number
     * inside it themselves.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/d2bOrderRefund/aftersalererefund")
    fun appAfterCalc(@Body param: String): Observable<JSONResult<String>>

    /**
     * Returns AfterPreOrderEntity from aftersalerelist.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/d2bOrderRefund/aftersalerelist")
    fun appAfterPreOrder(@Body param: String): Observable<JSONResult<AfterPreOrderEntity>>

    /**
     * Void payload from createMaker. appAfterList and appAfterInfo are the read calls in the same
     * refund group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/d2bOrderRefund/createMaker")
    fun appAfterCreate(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from cancel_order_refund.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/d2bOrderRefund/cancel_order_refund")
    fun appAfterCancel(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from return_logistics_upload. Everything it sends is inside the caller's JSON
     * string.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/order/d2bOrderRefund/return_logistics_upload")
    fun appAfterUploadLogistics(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Sends only JSON. uploadFile is the only multipart method here, so this call carries whatever
     * the caller placed in the string and no file bytes.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/uploadVoucher")
    fun offlineInfoUpload(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns CreateOrderEntity from the order service. orderPreview, by contrast, lives in the
     * goods service.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/createOrder")
    fun orderCreate(@Body param: String): Observable<JSONResult<CreateOrderEntity>>

    /**
     * Void payload from receiveD2bCoupon in the act/mall group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/act/mall/receiveD2bCoupon")
    fun getCoupon(@Body param: String): Observable<JSONResult<Void>>

    /**
     * CouponListEntity is shared by couponUse, couponUsed, couponUsedClient, couponGetClient and
     * couponShareClient, so all five replies must fit one model.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/act/mall/appShopOwnCanUseCouponPage")
    fun couponUse(@Body param: String): Observable<JSONResult<CouponListEntity>>

    /**
     * Same CouponListEntity model as couponUse, read from the used-coupon page path.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/act/mall/appShopOwnUsedCouponPage")
    fun couponUsed(@Body param: String): Observable<JSONResult<CouponListEntity>>

    /**
     * Uses the memberCoupon group rather than act/mall, yet still parses into CouponListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/memberCoupon/shopCouponReceivedByMember")
    fun couponUsedClient(@Body param: String): Observable<JSONResult<CouponListEntity>>

    /**
     * The only coupon call that returns a JSON array, of CouponListEntity.Item, rather than the
     * whole CouponListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/act/mall/shopWaitReceiveCouponList")
    fun couponGet(@Body param: String): Observable<JSONResult<List<CouponListEntity.Item>>>

    /**
     * Returns CouponListEntity from shopWaitReceiveCoupon.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/memberCoupon/shopWaitReceiveCoupon")
    fun couponGetClient(@Body param: String): Observable<JSONResult<CouponListEntity>>

    /**
     * Returns CouponListEntity from shopWaitShareCoupon.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/memberCoupon/shopWaitShareCoupon")
    fun couponShareClient(@Body param: String): Observable<JSONResult<CouponListEntity>>

    /**
     * Void payload from shopReceiveCoupon.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/memberCoupon/shopReceiveCoupon")
    fun getCouponClient(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from takeBackMemberCoupon.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/memberCoupon/takeBackMemberCoupon")
    fun couponRecycleClient(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns a JSON array of AreaEntity for the code the request string supplies. areaAll returns
     * the full tree as AreaAllEntity instead.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/area/getAreaByPCode")
    fun area(@Body param: String): Observable<JSONResult<List<AreaEntity>>>

    /**
     * Returns a JSON array of AreaAllEntity from area/tree.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/area/tree")
    fun areaAll(@Body param: String): Observable<JSONResult<List<AreaAllEntity>>>

    /**
     * Returns QuotaRuleEntity. Each of the three quota calls reads its own path under user/.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/shopQuotaRule/getShopQuotaRule")
    fun getShopQuotaRule(@Body param: String): Observable<JSONResult<QuotaRuleEntity>>

    /**
     * Returns QuotaTotalEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/shopQuota/getTotalQuota")
    fun getTotalQuota(@Body param: String): Observable<JSONResult<QuotaTotalEntity>>

    /**
     * Returns QuotaListEntity from getQuotaDetailPage.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/shopQuotaDetail/getQuotaDetailPage")
    fun getQuotaDetailPage(@Body param: String): Observable<JSONResult<QuotaListEntity>>

    /**
     * Returns a single ArticleEntity from agreement/getInfo. articleList returns an array of the
     * same type.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/agreement/getInfo")
    fun articleInfo(@Body param: String): Observable<JSONResult<ArticleEntity>>

    /**
     * Returns a JSON array of ArticleEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/agreement/getList")
    fun articleList(@Body param: String): Observable<JSONResult<List<ArticleEntity>>>

    /**
     * Returns ArticleMaterialEntity from the materialAdvert group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/materialAdvert/getInfo")
    fun articleMaterialInfo(@Body param: String): Observable<JSONResult<ArticleMaterialEntity>>

    /**
     * Returns ArticleMsgEntity from sysMessage/getInfo, the same group messageList reads.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/sysMessage/getInfo")
    fun articleMsgInfo(@Body param: String): Observable<JSONResult<ArticleMsgEntity>>

    /**
     * Returns a JSON array of BannerNameEntity from the system3rd sfa banner list.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-system3rd/wyeth/data/sfa/banner/list")
    fun bannerName(@Body param: String): Observable<JSONResult<List<BannerNameEntity>>>

    /**
     * Payload is a JSON array of plain strings, not entities.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-system3rd/wyeth/data/sfa/banner/details")
    fun bannerType(@Body param: String): Observable<JSONResult<List<String>>>

    //获取学员课程封装地址
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/courseLearning/getEncryptData")
    fun getEncryptData(@Body param: String): Observable<JSONResult<String>>

    /**
     * The only multipart method: Retrofit builds the multipart Content-Type, with its boundary,
     * from the part, so no JSON headers are declared. Because the parameter is a
     * MultipartBody.Part, the Part annotation carries no name, and the part itself must hold its
     * name and content disposition. Returns UploadEntity.
     */
    @Multipart
    @POST("wyethwin-system3rd/file/fileUpload")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<JSONResult<UploadEntity>>

    /**
     * Returns ExpertConsultEntity from the consultationCoupon group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/consultationCoupon/getShopCouponPage")
    fun expertConsultList(@Body param: String): Observable<JSONResult<ExpertConsultEntity>>

    /**
     * Void payload from shareCouponForMember.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/consultationCoupon/shareCouponForMember")
    fun expertConsultConfirm(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns IntegralValueEntity from scoreRecord.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/scoreRecord/getShopOrEmployeeScore")
    fun integralValue(@Body param: String): Observable<JSONResult<IntegralValueEntity>>

    /**
     * Returns IntegralIncomeEntity from scoreRecordDetail, the group integralAccount and
     * integralMove also use.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/scoreRecordDetail/sourceDetailsPage")
    fun integralIncome(@Body param: String): Observable<JSONResult<IntegralIncomeEntity>>

    /**
     * Returns IntegralGoodsListEntity from the goods service.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/integralGoods/page")
    fun integralGoodsList(@Body param: String): Observable<JSONResult<IntegralGoodsListEntity>>

    /**
     * Returns IntegralLabelEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/integralLabel/page")
    fun integralLabel(@Body param: String): Observable<JSONResult<IntegralLabelEntity>>

    /**
     * Returns a single IntegralGoodsInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-goods/integralGoods/getInfo")
    fun integralGoods(@Body param: String): Observable<JSONResult<IntegralGoodsInfoEntity>>

    /**
     * Reads memberAddress, not the shopAddress paths the address calls above use, and returns a
     * JSON array of IntegralAddressEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/memberAddress/queryAddress")
    fun integralAddress(@Body param: String): Observable<JSONResult<List<IntegralAddressEntity>>>

    /**
     * Void payload from integralOrder/exchangeGoods. integralHistory and integralOrder are the
     * read calls in the same group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/integralOrder/exchangeGoods")
    fun exchangeGoods(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns IntegralHistoryEntity from myOrderPage.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/integralOrder/myOrderPage")
    fun integralHistory(@Body param: String): Observable<JSONResult<IntegralHistoryEntity>>

    /**
     * Returns IntegralOrderEntity from orderDetails.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/integralOrder/orderDetails")
    fun integralOrder(@Body param: String): Observable<JSONResult<IntegralOrderEntity>>

    /**
     * Returns a JSON array of LogisticsEntity, the same element type logisticsList uses.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/integralOrder/logisticsTraceInfo")
    fun integralLogistics(@Body param: String): Observable<JSONResult<List<LogisticsEntity>>>

    /**
     * Returns IntegralRuleEntity from the activity service.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/integralExchangeRule/getMemberExchangeLimit")
    fun integralRule(@Body param: String): Observable<JSONResult<IntegralRuleEntity>>

    /**
     * Returns IntegralTaskEntity from integralJob/page.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/integralJob/page")
    fun integralTask(@Body param: String): Observable<JSONResult<IntegralTaskEntity>>

    /**
     * Returns IntegralAccountEntity from contributeUser.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/scoreRecordDetail/contributeUser")
    fun integralAccount(@Body param: String): Observable<JSONResult<IntegralAccountEntity>>

    /**
     * Void payload from contribute.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/scoreRecordDetail/contribute")
    fun integralMove(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Starts the oldsys group under misc. Every call in that group that returns a payload parses
     * it into types from the entity.old package, kept apart from the current models.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/order/oldsys/return_page_list")//申请记录
    fun oldAfterOrderList(@Body param: String): Observable<JSONResult<OldAfterOrderListEntity>>

    /**
     * Returns OldOrderDetailEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/order/oldsys/order_info")//详情
    fun oldOrderDetail(@Body param: String): Observable<JSONResult<OldOrderDetailEntity>>

    /**
     * Returns OldMoneyHistoryEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/order/oldsys/withdraw_page_list")// 提现记录列表分页
    fun oldMoneyHistory(@Body param: String): Observable<JSONResult<OldMoneyHistoryEntity>>

    /**
     * Returns OldEarningsInfoEntity, a separate type from the EarningsInfoEntity that earningsInfo
     * uses.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/order/oldsys/account_info")
    fun oldMoneyManager(@Body param: String): Observable<JSONResult<OldEarningsInfoEntity>>

    /**
     * Returns OldMoneyOrderEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/order/oldsys/earning_page_list")//收益明细分页列表查询
    fun oldMoneyOrder(@Body param: String): Observable<JSONResult<OldMoneyOrderEntity>>

    /**
     * Void payload. withdraw is the non-oldsys counterpart.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/order/oldsys/withdraw_apply")//提现申请
    fun oldWithdrawSubmit(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns OldOrderListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/fore/order/oldsys/order_page_list")//订单列表
    fun oldOrderList(@Body param: String): Observable<JSONResult<OldOrderListEntity>>

    /**
     * Returns QrCodeReceiveEntity from the inbound group, which inboundInfo, inboundSubmit and
     * inboundHistory share.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inbound/queryQrCodeForScanInbound")
    fun queryQrCodeForScanInbound(@Body param: String): Observable<JSONResult<QrCodeReceiveEntity>>

    /**
     * Void payload from inboundCheck/appInboundCheck. inventoryQrCode, inventoryList and
     * inventoryHistory use the same inboundCheck group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inboundCheck/appInboundCheck")
    fun inventorySubmit(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns InventoryQrCodeEntity from scanQrCodeForCheck.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inboundCheck/scanQrCodeForCheck")
    fun inventoryQrCode(@Body param: String): Observable<JSONResult<InventoryQrCodeEntity>>

    /**
     * Returns InventoryListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inboundCheck/appInboundCheckList")
    fun inventoryList(@Body param: String): Observable<JSONResult<InventoryListEntity>>

    /**
     * Returns InventoryHistoryEntity from inboundCheck/appPage.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inboundCheck/appPage")
    fun inventoryHistory(@Body param: String): Observable<JSONResult<InventoryHistoryEntity>>

    /**
     * Returns InboundInfoEntity from inbound/appDetail.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inbound/appDetail")
    fun inboundInfo(@Body param: String): Observable<JSONResult<InboundInfoEntity>>

    /**
     * Void payload from inbound/inbound.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inbound/inbound")
    fun inboundSubmit(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns InboundHistoryEntity from inbound/appPage.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/scanCode/inbound/appPage")
    fun inboundHistory(@Body param: String): Observable<JSONResult<InboundHistoryEntity>>

    /**
     * Returns a JSON array of StoreListEntity from getShopListForSelect.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/getShopListForSelect")
    fun storeList(@Body param: String): Observable<JSONResult<List<StoreListEntity>>>

    /**
     * Returns StoreInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/info")
    fun storeInfo(@Body param: String): Observable<JSONResult<StoreInfoEntity>>

    /**
     * Returns StoreSalesEntity from data_statistics.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/data_statistics")
    fun storeSales(@Body param: String): Observable<JSONResult<StoreSalesEntity>>

    /**
     * Returns VerifyEntity from icVerify.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/icVerify")
    fun verifyBusiness(@Body param: String): Observable<JSONResult<VerifyEntity>>

    /**
     * Returns a JSON array of ServiceEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/serviceProvider/list")
    fun serviceProvider(@Body param: String): Observable<JSONResult<List<ServiceEntity>>>

    /**
     * Returns LoginEntity. These declarations attach only the two JSON headers, so no credential
     * from the reply is added to later requests here.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/account/loginShop")
    fun login(@Body param: String): Observable<JSONResult<LoginEntity>>

    /**
     * The logo data goes in the JSON string, not as multipart. Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/logo_update")
    fun updateLogo(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Posts to the shop path. updateStaffNickName posts to the employee counterpart.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/updateNickName")
    fun updateStoreNickName(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Employee-side counterpart of updateStoreNickName. Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/employee/updateNickName")
    fun updateStaffNickName(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from memberOrMilkCount.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/update/memberOrMilkCount")
    fun updateMemberOrMilkCount(@Body param: String): Observable<JSONResult<Void>>

    //销售伙伴
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/salesman/searchList")
    fun salesman(@Body param: String): Observable<JSONResult<SalesmanEntity>>

    /**
     * Returns a JSON array of StoreHelpEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/shop/doctor/help/list")
    fun storeHelp(@Body param: String): Observable<JSONResult<List<StoreHelpEntity>>>

    /**
     * Shares StoreHelpResultEntity with storeHelpSubmit.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/shop/doctor/help/babyEvaluating")
    fun babyCheckHeight(@Body param: String): Observable<JSONResult<StoreHelpResultEntity>>

    /**
     * Returns StoreHelpResultEntity, the same model babyCheckHeight uses.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/shop/doctor/help/submit")
    fun storeHelpSubmit(@Body param: String): Observable<JSONResult<StoreHelpResultEntity>>

    /**
     * Void payload from account/logout. logoff posts to a different path.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/account/logout")
    fun logout(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from leave_from_platform.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/fore/shop/leave_from_platform")
    fun logoff(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns a JSON array of LogisticsCompanyEntity from system3rd.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-system3rd/feign/link_doo/logistics/list_all_company")
    fun logisticsCompany(@Body param: String): Observable<JSONResult<List<LogisticsCompanyEntity>>>

    /**
     * Returns PurchaseOrderEntity from the order service's stock goods statistics path.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/d2b/order/d2bOrder/stock/goods/statistics")
    fun purchaseOrder(@Body param: String): Observable<JSONResult<PurchaseOrderEntity>>

    /**
     * Returns SalesInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/memberDataOrder/sale_data_statistics")
    fun salesInfo(@Body param: String): Observable<JSONResult<SalesInfoEntity>>

    /**
     * Returns SalesOrderEntity from paidOrderPages.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-order/memberOrder/paidOrderPages")
    fun salesOrder(@Body param: String): Observable<JSONResult<SalesOrderEntity>>

    /**
     * Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/misc/appVersion/app_version_statistics")
    fun statistics(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Payload is typed as Boolean rather than as an entity or Void.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/member/judgeMemberInfo")
    fun isNewUser(@Body param: String): Observable<JSONResult<Boolean>>

    /**
     * Returns a JSON array of GroupGoodsEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/d2bShopPackageAct/appShopPackagePage")
    fun groupGoods(@Body param: String): Observable<JSONResult<List<GroupGoodsEntity>>>

    /**
     * The path segment is spelled appShoPackageInfo and must stay so. Returns
     * GroupGoodsInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/d2bShopPackageAct/appShoPackageInfo")
    fun groupGoodsInfo(@Body param: String): Observable<JSONResult<GroupGoodsInfoEntity>>

    /**
     * Returns an IdEntity from d2bShopPackageActSign/edit.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/d2bShopPackageActSign/edit")
    fun groupGoodsProSign(@Body param: String): Observable<JSONResult<IdEntity>>

    /**
     * Returns a JSON array of LevelListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/level/getSetLevelList")
    fun levelList(@Body param: String): Observable<JSONResult<List<LevelListEntity>>>

    /**
     * Void payload. addShareCount is its sibling in the article group.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/article/downLoadArticle")
    fun addDownloadCount(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Void payload from shareArticle.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/article/shareArticle")
    fun addShareCount(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns WxStoreEntity, while the goods share calls return WxGoodsEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/shop/getShopShareInfo")
    fun wxStoreQRCode(@Body param: String): Observable<JSONResult<WxStoreEntity>>

    /**
     * Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/advertNoticeConfirm/confirmNotice")
    fun confirmNotice(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Sends JSON, not multipart, and returns OCREntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-system3rd/file/getOcrBusiness")
    fun ocr(@Body param: String): Observable<JSONResult<OCREntity>>

    /**
     * Starts the displayAssistSignUp group, which storeTopicRank, topicInfo and topicUpload share.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/displayAssistSignUp/getInfo")
    fun storeTopicInfo(@Body param: String): Observable<JSONResult<TopicStoreInfoEntity>>

    /**
     * Returns TopicRankEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/displayAssistSignUp/page")
    fun storeTopicRank(@Body param: String): Observable<JSONResult<TopicRankEntity>>

    /**
     * Returns TopicInfoEntity from getAppInfo.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/displayAssistSignUp/getAppInfo")
    fun topicInfo(@Body param: String): Observable<JSONResult<TopicInfoEntity>>

    /**
     * Void payload from edit.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/activity/displayAssistSignUp/edit")
    fun topicUpload(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Reads a different group, display/assist, and returns TopicListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-activity/display/assist/appPage")
    fun topicList(@Body param: String): Observable<JSONResult<TopicListEntity>>

    /**
     * Returns a JSON array of StudyStaffEntity from the courseLearning group, which
     * getEncryptData, studyInfo and studyRank share.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/courseLearning/queryByEmployee")
    fun studyStaffInfo(@Body param: String): Observable<JSONResult<List<StudyStaffEntity>>>

    /**
     * Returns StudyInfoEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/courseLearning/queryByLoginUser")
    fun studyInfo(@Body param: String): Observable<JSONResult<StudyInfoEntity>>

    /**
     * Returns StudyRankEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-user/user/courseLearning/ranking")
    fun studyRank(@Body param: String): Observable<JSONResult<StudyRankEntity>>

    /**
     * Returns SystemConfigEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/systemConfig/getSystemConfig")
    fun systemConfig(@Body param: String): Observable<JSONResult<SystemConfigEntity>>

    /**
     * Returns MaterialQRCodeEntity from article/getShareQrCode.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/article/getShareQrCode")
    fun wxmaterialQRCode(@Body param: String): Observable<JSONResult<MaterialQRCodeEntity>>

    /**
     * Returns a JSON array of OperatorAgreementEntity. signOperatorAgreement posts to
     * agreement/sign.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/agreement/getOperatorAgreementList")
    fun getOperatorAgreementList(@Body param: String): Observable<JSONResult<List<OperatorAgreementEntity>>>

    /**
     * Void payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/agreement/sign")
    fun signOperatorAgreement(@Body param: String): Observable<JSONResult<Void>>

    /**
     * Returns a JSON array of MaterialCategoryEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/articleCategory/getMaterialCategoryList")
    fun materialCategory(@Body param: String): Observable<JSONResult<List<MaterialCategoryEntity>>>

    /**
     * Returns MaterialListEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("wyethwin-misc/article/getMaterialArticleList")
    fun materialList(@Body param: String): Observable<JSONResult<MaterialListEntity>>

}
