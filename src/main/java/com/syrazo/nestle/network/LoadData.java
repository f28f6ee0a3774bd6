/*
 * Maps each Api value to one ApiService call and builds the request body for it, for a loader
 * whose response data type is T. getHttpParams turns the call arguments into a map with toMap,
 * adds fixed or paging fields for some cases, encodes the map with toRequestBody and passes the
 * service's Observable through cast. getHttpParams, __onError and __requestProtocol override
 * BaseRetrofitLoadData methods, and all instances share one static ApiService. __requestProtocol
 * answers Api.Test itself after a one-second delay and sends every other value to the superclass,
 * while __onError ends the session on a 401 result when an activity is attached.
 */
package com.syrazo.nestle.network;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.syrazo.nestle.entity.TestEntity;
import com.syrazo.nestle.manager.UserInfoManager;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.utils._Arrays;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * Turns an Api value plus call arguments into one ApiService request. Every case posts a body
 * built by toRequestBody from a map, except UploadFile, which sends a multipart file. The Test
 * value is answered locally without a network call.
 */
public class LoadData<T> extends BaseRetrofitLoadData<Api, T> {
    /**
     * Created once when the class is initialized and shared by every LoadData instance whatever
     * its T; each case in getHttpParams calls one method on it. It is static and package visible,
     * so replacing it changes the service for every loader in the process at once.
     */
    static ApiService apiService = Retrofits.Companion.createApi(ApiService.class);

    /**
     * Passes only the Api flag to the superclass, with no host Activity or Fragment.
     */
    public LoadData(Api flag) {
        super(flag);
    }

    /**
     * __onError reads the inherited activity field and ignores a 401 when it is null; this
     * constructor is the one that hands an Activity to the superclass.
     */
    public LoadData(Api flag, Activity activity) {
        super(flag, activity);
    }

    /**
     * Hands a Fragment rather than an Activity to the superclass; __onError checks only the
     * activity field, so its 401 handling depends on that field being non-null.
     */
    public LoadData(Api flag, Fragment fragment) {
        super(flag, fragment);
    }

    /**
     * Builds the request Observable for one Api value. The args array is first turned into a map;
     * the matching case then may add or overwrite keys, encodes the map and calls one ApiService
     * method. Test and any value without a case return null instead of an Observable. An exception
     * from toMap, from building the upload part or from a service method leaves through the throws
     * clause, since nothing here catches it.
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(final Api api, Object[] args) throws Exception {
        // Built before the switch for every case, including UploadFile, which ignores the map and
        // reads args[0] directly.
        Map<String, Object> params = toMap(args);
        // Switching on a null api throws NullPointerException before any case runs, as for any
        // Java enum switch.
        switch (api) {
            // put replaces an existing entry, so if the map from toMap already holds appVersion or
            // os, the fixed values win; a caller passing appVersion as "2.3" still sends "1.0.0"
            // together with "ANDROID".
            case CheckVersion:
                params.put("appVersion", "1.0.0");
                params.put("os", "ANDROID");
                // Every map-based case ends the same way: toRequestBody encodes the whole map, the
                // ApiService method builds the call, and cast turns its Observable into the
                // Observable<IHttpResult<T>> this method declares.
                return cast(apiService.checkVersion(toRequestBody(params)));
            case UploadFile:
                // Only args[0] is read, and its string form is taken as a file path; a null
                // args[0] throws NullPointerException from toString. The File is not checked for
                // existence here.
                File file = new File(args[0].toString());
                // The form field is named file and the file name sent is the last path segment, so
                // "/storage/pics/shot.jpg" goes as shot.jpg, while the media type is image/png for
                // every upload. OkHttp's file body opens and reads the file when the request is
                // written, not when this part is built.
                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                return cast(apiService.uploadFile(part));
            // WxGoodsQR and WxGoodsQR2 are separate Api values that call two different service
            // methods, each with a body holding only what toMap produced from the arguments.
            case WxGoodsQR:
                return cast(apiService.wxGoodsQRCode(toRequestBody(params)));
            case WxGoodsQR2:
                return cast(apiService.wxGoodsQRCode2(toRequestBody(params)));
            case WxStoreQR:
                return cast(apiService.wxStoreQRCode(toRequestBody(params)));
            case WXMaterialQR:
                return cast(apiService.wxmaterialQRCode(toRequestBody(params)));
            case ArticleMaterialInfo:
                return cast(apiService.articleMaterialInfo(toRequestBody(params)));
            case ArticleInfo:
                return cast(apiService.articleInfo(toRequestBody(params)));
            case ArticleMsgInfo:
                return cast(apiService.articleMsgInfo(toRequestBody(params)));
            case SystemConfig:
                return cast(apiService.systemConfig(toRequestBody(params)));
            case Statistics:
                // Same fixed version and os pair as CheckVersion, so statistics carry the same
                // values as the version check.
                params.put("appVersion", "1.0.0");
                params.put("os", "ANDROID");
                return cast(apiService.statistics(toRequestBody(params)));
            case ConfirmNotice:
                return cast(apiService.confirmNotice(toRequestBody(params)));
            case GoodsAdv:
                return cast(apiService.goodsAdv(toRequestBody(params)));
            case AddDownloadCount:
                return cast(apiService.addDownloadCount(toRequestBody(params)));
            case AddShareCount:
                return cast(apiService.addShareCount(toRequestBody(params)));
            case ArticleList:
                // sysType is put as the string "1" here, while SendSms, CheckAuthCode and
                // CheckOffCode put the integer 2; toRequestBody receives each value with the type
                // it was put with.
                params.put("sysType", "1");
                return cast(apiService.articleList(toRequestBody(params)));
            case MessageList:
                // Paged cases take pageCurrent from the inherited _getNextPage and a pageSize of
                // the string "20", both put after toMap, so they replace any pageCurrent or
                // pageSize in the arguments. The same pair recurs in each paged case below;
                // Salesman is the only one with a different size.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.messageList(toRequestBody(params)));
            case SendSms:
                // sysType goes in as the Integer 2, not a string, and replaces any sysType from
                // the arguments; CheckAuthCode and CheckOffCode below put the same value.
                params.put("sysType", 2);
                return cast(apiService.sendSms(toRequestBody(params)));
            case CheckAuthCode:
                params.put("sysType", 2);
                return cast(apiService.checkAuthCode(toRequestBody(params)));
            case CheckOffCode:
                params.put("sysType", 2);
                return cast(apiService.checkOffCode(toRequestBody(params)));
            // Unlike the three cases above it, CheckRegisterCode adds no sysType, so its body
            // carries only the arguments.
            case CheckRegisterCode:
                return cast(apiService.checkRegisterCode(toRequestBody(params)));
            case Register:
                return cast(apiService.register(toRequestBody(params)));
            case RegisterInfo:
                return cast(apiService.registerInfo(toRequestBody(params)));
            case Login:
                return cast(apiService.login(toRequestBody(params)));
            case Logout:
                return cast(apiService.logout(toRequestBody(params)));
            case Logoff:
                return cast(apiService.logoff(toRequestBody(params)));
            case ResetPwd:
                return cast(apiService.resetPwd(toRequestBody(params)));
            case RegisterOCR:
                return cast(apiService.ocr(toRequestBody(params)));
            case StoreList:
                return cast(apiService.storeList(toRequestBody(params)));
            case StoreInfo:
                return cast(apiService.storeInfo(toRequestBody(params)));
            case UpdateLogo:
                return cast(apiService.updateLogo(toRequestBody(params)));
            case StoreSales:
                return cast(apiService.storeSales(toRequestBody(params)));
            case Area:
                return cast(apiService.area(toRequestBody(params)));
            case AreaAll:
                return cast(apiService.areaAll(toRequestBody(params)));
            case Salesman:
                // Salesman requests up to 200 rows per page, ten times the "20" used by every
                // other paged case, so a single page fetch asks for that many entries.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "200");
                return cast(apiService.salesman(toRequestBody(params)));
            case ServiceName:
                return cast(apiService.serviceProvider(toRequestBody(params)));
            case BannerName:
                return cast(apiService.bannerName(toRequestBody(params)));
            case BannerType:
                return cast(apiService.bannerType(toRequestBody(params)));
            case VerifyBusiness:
                return cast(apiService.verifyBusiness(toRequestBody(params)));
            case EmployeeList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.employeeList(toRequestBody(params)));
            case EmployeeInfo:
                return cast(apiService.employeeInfo(toRequestBody(params)));
            case StaffList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.staffList(toRequestBody(params)));
            case StaffInfo:
                return cast(apiService.staffInfo(toRequestBody(params)));
            case StaffEdit:
                return cast(apiService.staffEdit(toRequestBody(params)));
            case StaffReset:
                return cast(apiService.staffReset(toRequestBody(params)));
            case StaffSales:
                return cast(apiService.staffSales(toRequestBody(params)));
            case AccountList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.accountList(toRequestBody(params)));
            case AccountInfo:
                return cast(apiService.accountInfo(toRequestBody(params)));
            case AccountEdit:
                return cast(apiService.accountEdit(toRequestBody(params)));
            case AccountDel:
                return cast(apiService.accountDel(toRequestBody(params)));
            case EarningsInfo:
                return cast(apiService.earningsInfo(toRequestBody(params)));
            case SalesInfo:
                return cast(apiService.salesInfo(toRequestBody(params)));
            case SalesOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.salesOrder(toRequestBody(params)));
            case PurchaseOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.purchaseOrder(toRequestBody(params)));
            case WithdrawSubmit:
                return cast(apiService.withdraw(toRequestBody(params)));
            case WithdrawOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrder(toRequestBody(params)));
            case WithdrawOrderInfo:
                // WithdrawOrderInfo and WithdrawOrderInfo2 both add the paging pair, unlike most
                // detail cases such as OrderInfo or AccountInfo, which send the arguments alone.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrderInfo(toRequestBody(params)));
            case WithdrawOrderInfo2:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrderInfo2(toRequestBody(params)));
            case WithdrawHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawHistory(toRequestBody(params)));
            case WithPreview:
                return cast(apiService.withPreview(toRequestBody(params)));
            case OrderStatusCount:
                return cast(apiService.orderStatusCount(toRequestBody(params)));
            case OrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.orderList(toRequestBody(params)));
            case OrderInfo:
                return cast(apiService.orderInfo(toRequestBody(params)));
            case AppOrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appOrderList(toRequestBody(params)));
            case AppOrderInfo:
                return cast(apiService.appOrderInfo(toRequestBody(params)));
            case AppOrderTake:
                return cast(apiService.appOrderTake(toRequestBody(params)));
            case AppOrderCancel:
                return cast(apiService.appOrderCancel(toRequestBody(params)));
            case Logistics:
                return cast(apiService.logistics(toRequestBody(params)));
            case LogisticsList:
                return cast(apiService.logisticsList(toRequestBody(params)));
            case AfterList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.afterList(toRequestBody(params)));
            case AfterInfo:
                return cast(apiService.afterInfo(toRequestBody(params)));
            case AppAfterList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appAfterList(toRequestBody(params)));
            case AppAfterInfo:
                return cast(apiService.appAfterInfo(toRequestBody(params)));
            case AppAfterCreate:
                return cast(apiService.appAfterCreate(toRequestBody(params)));
            case AppAfterUploadLogistics:
                return cast(apiService.appAfterUploadLogistics(toRequestBody(params)));
            case AppAfterCancel:
                return cast(apiService.appAfterCancel(toRequestBody(params)));
            case AppAfterPreOrder:
                return cast(apiService.appAfterPreOrder(toRequestBody(params)));
            case AppAfterCalc:
                return cast(apiService.appAfterCalc(toRequestBody(params)));
            case LogisticsCompany:
                return cast(apiService.logisticsCompany(toRequestBody(params)));
            case Home:
                return cast(apiService.home(toRequestBody(params)));
            case MaterialList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.materialList(toRequestBody(params)));
            case MaterialCategory:
                return cast(apiService.materialCategory(toRequestBody(params)));
            case ShopCarList:
                return cast(apiService.shopCarList(toRequestBody(params)));
            case ShopCarUpdate:
                return cast(apiService.shopCarUpdate(toRequestBody(params)));
            case ShopCarDel:
                return cast(apiService.shopCarDel(toRequestBody(params)));
            case ShopCarAdd:
                return cast(apiService.shopCarAdd(toRequestBody(params)));
            case ShopCarCount:
                return cast(apiService.shopCarCount(toRequestBody(params)));
            // The cases from OrderPreview to PayResult add no paging or fixed fields; each body
            // holds only what toMap produced from the arguments.
            case OrderPreview:
                return cast(apiService.orderPreview(toRequestBody(params)));
            case OrderCreate:
                return cast(apiService.orderCreate(toRequestBody(params)));
            case PayPreview:
                return cast(apiService.payPreview(toRequestBody(params)));
            case PayInfo:
                return cast(apiService.payInfo(toRequestBody(params)));
            case OfflineUpload:
                // OfflineUpload, like UpdateLogo and TopicUpload, sends a map body through
                // toRequestBody; UploadFile is the only case in this switch that builds a
                // multipart part.
                return cast(apiService.offlineInfoUpload(toRequestBody(params)));
            case PayResult:
                return cast(apiService.payResult(toRequestBody(params)));
            case AddressList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.addressList(toRequestBody(params)));
            case AddressAdd:
                return cast(apiService.addressAdd(toRequestBody(params)));
            case AddressDel:
                return cast(apiService.addressDel(toRequestBody(params)));
            case AddressDefault:
                return cast(apiService.addressDefault(toRequestBody(params)));
            case AddressInfo:
                return cast(apiService.addressInfo(toRequestBody(params)));
            case GetCoupon:
                return cast(apiService.getCoupon(toRequestBody(params)));
            case GetCouponClient:
                return cast(apiService.getCouponClient(toRequestBody(params)));
            case CouponGetClient:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponGetClient(toRequestBody(params)));
            case CouponShareClient:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponShareClient(toRequestBody(params)));
            case CouponUsedClient:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponUsedClient(toRequestBody(params)));
            case CouponRecycleClient:
                return cast(apiService.couponRecycleClient(toRequestBody(params)));
            case CouponGet:
                return cast(apiService.couponGet(toRequestBody(params)));
            case CouponUse:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponUse(toRequestBody(params)));
            case CouponUsed:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponUsed(toRequestBody(params)));
            case InvoiceAdd:
                return cast(apiService.invoiceAdd(toRequestBody(params)));
            case InvoiceInfo:
                return cast(apiService.invoiceInfo(toRequestBody(params)));
            case OutBoundAdv:
                return cast(apiService.outboundAdv(toRequestBody(params)));
            case OutboundInfo:
                return cast(apiService.outboundInfo(toRequestBody(params)));
            case MemberInfo:
                return cast(apiService.memberInfo(toRequestBody(params)));
            case OutBoundAdd:
                return cast(apiService.outboundAdd(toRequestBody(params)));
            case OutBoundExist:
                return cast(apiService.outboundCodeExist(toRequestBody(params)));
            case OutboundStaff:
                return cast(apiService.outboundStaff(toRequestBody(params)));
            case OutboundUser:
                return cast(apiService.outboundUser(toRequestBody(params)));
            case OutboundHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.outboundHistory(toRequestBody(params)));
            case OutBoundRule:
                return cast(apiService.outBoundRule(toRequestBody(params)));
            case RuleInfo:
                return cast(apiService.ruleInfo(toRequestBody(params)));
            case OutboundGiftList:
                return cast(apiService.outboundGiftList(toRequestBody(params)));
            case StoreHelp:
                return cast(apiService.storeHelp(toRequestBody(params)));
            case StoreHelpSubmit:
                return cast(apiService.storeHelpSubmit(toRequestBody(params)));
            case GiftWriteHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // The service method is chosen by this switch, not by matching names:
                // GiftWriteHistory calls getShopWriteOffList, and GiftWriteInfo below calls
                // getShopWriteInfo.
                return cast(apiService.getShopWriteOffList(toRequestBody(params)));
            case GiftWriteInfo:
                return cast(apiService.getShopWriteInfo(toRequestBody(params)));
            case GiftWrite:
                return cast(apiService.giftWrite(toRequestBody(params)));
            case TopicList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.topicList(toRequestBody(params)));
            case TopicInfo:
                return cast(apiService.topicInfo(toRequestBody(params)));
            case TopicUpload:
                return cast(apiService.topicUpload(toRequestBody(params)));
            case TopicRank:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.storeTopicRank(toRequestBody(params)));
            case TopicStoreInfo:
                return cast(apiService.storeTopicInfo(toRequestBody(params)));
            case BabyCheckHeight:
                return cast(apiService.babyCheckHeight(toRequestBody(params)));
            case ExpertConsultList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.expertConsultList(toRequestBody(params)));
            case ExpertConsultConfirm:
                return cast(apiService.expertConsultConfirm(toRequestBody(params)));
            case GiftGetType:
                return cast(apiService.giftGetType(toRequestBody(params)));
            case GoodsList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // The account check runs each time a GoodsList request is built, so a non-main
                // store account always sends goodsType "2", replacing any goodsType argument,
                // while a main account sends whatever goodsType toMap produced, or none. A change
                // of account between two page loads therefore changes the filter from the next
                // page on.
                if (!UserInfoManager.INSTANCE.isStoreMainAccount()) {
                    params.put("goodsType", "2");
                }
                return cast(apiService.goodsList(toRequestBody(params)));
            case GoodsCategory:
                return cast(apiService.goodsCategory(toRequestBody(params)));
            case GoodsLabel:
                return cast(apiService.goodsLabel(toRequestBody(params)));
            case GoodsInfo:
                return cast(apiService.goodsInfo(toRequestBody(params)));
            case GoodsCouponActive:
                return cast(apiService.goodsCouponActive(toRequestBody(params)));
            case GoodsCommentList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsCommentList(toRequestBody(params)));
            case GiftUnGetList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getRewardActivityPage(toRequestBody(params)));
            case GiftingList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getShopScanCodeReward(toRequestBody(params)));
            case GroupGoods:
                return cast(apiService.groupGoods(toRequestBody(params)));
            case GroupGoodsInfo:
                return cast(apiService.groupGoodsInfo(toRequestBody(params)));
            case StudyInfo:
                return cast(apiService.studyInfo(toRequestBody(params)));
            case StudyStaff:
                return cast(apiService.studyStaffInfo(toRequestBody(params)));
            case StudyRank:
                return cast(apiService.studyRank(toRequestBody(params)));
            case DaiNiaoEncryptData:
                return cast(apiService.getEncryptData(toRequestBody(params)));
            case GroupGoodsSignProtocol:
                return cast(apiService.groupGoodsProSign(toRequestBody(params)));
            case PurchaseGoods:
                return cast(apiService.purchaseGoods(toRequestBody(params)));
            case PurchaseCheck:
                return cast(apiService.purchaseCheck(toRequestBody(params)));
            case PurchaseData:
                return cast(apiService.purchaseData(toRequestBody(params)));
            case PurchaseCheckHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.purchaseCheckHistory(toRequestBody(params)));
            case LevelList:
                return cast(apiService.levelList(toRequestBody(params)));
            case LevelInfo:
                return cast(apiService.levelInfo(toRequestBody(params)));
            case UpdateMemberOrMilkCount:
                return cast(apiService.updateMemberOrMilkCount(toRequestBody(params)));
            case QuotaTotal:
                return cast(apiService.getTotalQuota(toRequestBody(params)));
            case QuotaRule:
                return cast(apiService.getShopQuotaRule(toRequestBody(params)));
            case QuotaList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getQuotaDetailPage(toRequestBody(params)));
            case UpdateStaffNickName:
                return cast(apiService.updateStaffNickName(toRequestBody(params)));
            case UpdateStoreNickName:
                return cast(apiService.updateStoreNickName(toRequestBody(params)));
            // Test only leaves the switch and reaches the trailing return null; __requestProtocol
            // below handles Api.Test itself without calling the superclass and builds its result
            // locally.
            case Test:
                break;
            // Case order has no effect on behaviour, because each case other than Test returns on
            // its own and none falls through into the next.
            case AgreementList:
                return cast(apiService.getOperatorAgreementList(toRequestBody(params)));
            case AgreementSign:
                return cast(apiService.signOperatorAgreement(toRequestBody(params)));
            case BankList:
                return cast(apiService.bankList(toRequestBody(params)));
            case QuickBankList:
                return cast(apiService.quickBankList(toRequestBody(params)));
            case QuickSendSms:
                return cast(apiService.quickSendSms(toRequestBody(params)));
            case QuickSmsCheck:
                return cast(apiService.quickSmsCheck(toRequestBody(params)));
            case QuickBind:
                return cast(apiService.quickBind(toRequestBody(params)));
            case QuickUnBind:
                return cast(apiService.quickUnBind(toRequestBody(params)));
            case QuickBankInfo:
                return cast(apiService.quickBankInfo(toRequestBody(params)));
            // Among the Old cases, OldAfterOrderList, OldOrderList, OldMoneyOrder and
            // OldMoneyHistory get the paging pair, while OldOrderDetail, OldMoneyManager and
            // OldWithdrawSubmit send only the arguments.
            case OldAfterOrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldAfterOrderList(toRequestBody(params)));
            case OldOrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldOrderList(toRequestBody(params)));
            case OldOrderDetail:
                return cast(apiService.oldOrderDetail(toRequestBody(params)));
            case OldMoneyManager:
                return cast(apiService.oldMoneyManager(toRequestBody(params)));
            case OldMoneyOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldMoneyOrder(toRequestBody(params)));
            case OldMoneyHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldMoneyHistory(toRequestBody(params)));
            case OldWithdrawSubmit:
                return cast(apiService.oldWithdrawSubmit(toRequestBody(params)));
            case IntegralMove:
                return cast(apiService.integralMove(toRequestBody(params)));
            case IntegralTask:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.integralTask(toRequestBody(params)));
            case IntegralLabel:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // IntegralLabel and IntegralGoodsList also put status "1" after the paging pair,
                // replacing any status the arguments supplied.
                params.put("status", "1");
                return cast(apiService.integralLabel(toRequestBody(params)));
            case IntegralGoodsList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                params.put("status", "1");
                return cast(apiService.integralGoodsList(toRequestBody(params)));
            case IntegralGoods:
                return cast(apiService.integralGoods(toRequestBody(params)));
            case IntegralHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.integralHistory(toRequestBody(params)));
            case IntegralAddress:
                return cast(apiService.integralAddress(toRequestBody(params)));
            case IntegralIncomeList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.integralIncome(toRequestBody(params)));
            case IntegralValue:
                return cast(apiService.integralValue(toRequestBody(params)));
            case IntegralOrder:
                return cast(apiService.integralOrder(toRequestBody(params)));
            case IsNewUser:
                return cast(apiService.isNewUser(toRequestBody(params)));
            case IntegralAccount:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.integralAccount(toRequestBody(params)));
            case IntegralLogistics:
                return cast(apiService.integralLogistics(toRequestBody(params)));
            case IntegralRule:
                return cast(apiService.integralRule(toRequestBody(params)));
            case IntegralExchange:
                return cast(apiService.exchangeGoods(toRequestBody(params)));
            // InventoryList sends only the arguments, while InventoryHistory below adds the paging
            // pair.
            case InventoryList:
                return cast(apiService.inventoryList(toRequestBody(params)));
            case InventoryHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.inventoryHistory(toRequestBody(params)));
            case InventorySubmit:
                return cast(apiService.inventorySubmit(toRequestBody(params)));
            case InventoryQrCode:
                return cast(apiService.inventoryQrCode(toRequestBody(params)));
            case InboundQrCode:
                return cast(apiService.queryQrCodeForScanInbound(toRequestBody(params)));
            case InboundHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.inboundHistory(toRequestBody(params)));
            case InboundSubmit:
                return cast(apiService.inboundSubmit(toRequestBody(params)));
            case QrCodeMemberList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.qrCodeMemberList(toRequestBody(params)));
            case QrCodeMember:
                return cast(apiService.qrCodeMember(toRequestBody(params)));
            case StoreInvent:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.storeInventory(toRequestBody(params)));
            case InboundInfo:
                return cast(apiService.inboundInfo(toRequestBody(params)));
            case MemberActCard:
                return cast(apiService.getMemberActCard(toRequestBody(params)));
            // ScanSales, ScanSalesPreview and ScanSalesQrCode send only the arguments;
            // ScanSalesQrCode calls scanQrCode.
            case ScanSales:
                return cast(apiService.scanSales(toRequestBody(params)));
            case ScanSalesPreview:
                return cast(apiService.scanSalesPreview(toRequestBody(params)));
            case ScanSalesQrCode:
                return cast(apiService.scanQrCode(toRequestBody(params)));
            // Any Api value without a case above gets null, the same as Test.
            default:
                // An Api value added later without a case still compiles, since Java does not
                // require an enum switch to cover every constant, and lands here with null.
                return null;
        }

        // Reached only by the case that breaks out of the switch, Test.
        // Every other case returns inside the switch.
        return null;
    }

    /**
     * Acts only on a result whose code equals the string "401"; a null result or any other code
     * such as "500" leaves the method without effect. Calling equals on the literal keeps a null
     * code from throwing.
     */
    @Override
    protected void __onError(Api api, HttpRequest request, IHttpResult<T> iHttpResult, boolean hasNetwork, String error) {
        if (iHttpResult != null && "401".equals(iHttpResult.getCode())) {
            // With no activity attached there is nothing to pass to exit, so the 401 is ignored
            // for this loader.
            if (activity != null) {
                // exit runs only while isLogin reports a signed-in user. Trace: code "401",
                // activity set and isLogin true calls exit(activity); the same result with isLogin
                // false does nothing.
                if (UserInfoManager.INSTANCE.isLogin()) {
                    UserInfoManager.INSTANCE.exit(activity);
                }
            }
        }
    }

    /**
     * Api.Test never touches the network: _onStart is called at once, and a success result reaches
     * _onComplete one second later. Every other value goes to the superclass unchanged.
     */
    @Override
    protected void __requestProtocol(final Api api, Object[] params) {
        // Enum constants are single instances, so == is enough here; Test never reaches
        // super.__requestProtocol.
        if (api == Api.Test) {
            // 本地内容测试
            _onStart();
            // The no-argument Handler binds to the Looper of the thread calling __requestProtocol,
            // so that thread must have one, or the constructor throws RuntimeException; the
            // runnable then runs on that same thread after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fields are set directly on a fresh JSONResult; success true with code "200"
                    // marks it as a successful result, unlike the "401" code that __onError acts
                    // on.
                    JSONResult jsonResult = new JSONResult();
                    jsonResult.success = true;
                    jsonResult.code = "200";
                    jsonResult.message = "成功";

                    // The outer check already limits api to Test, so this inner switch always
                    // takes its one branch; any other value would leave data unset.
                    switch (api) {
                        case Test:
                            // The cast to T is unchecked and, because of erasure, not tested at
                            // run time; a loader whose T cannot hold a TestEntity fails with
                            // ClassCastException only where data is later read as T. The list
                            // handed to TestEntity has nine elements.
                            jsonResult.data = (T) new TestEntity(_Arrays.asList("", "", "", "", "", "", "", "", ""));
                            break;
                    }

                    // _onComplete is called from inside the delayed runnable, so completion
                    // follows _onStart by the one-second delay, after __requestProtocol has
                    // already returned.
                    _onComplete(jsonResult);
                }
            }, 1000);
        } else {
            // Every value other than Test, including those for which getHttpParams returns null,
            // is handled by the superclass here.
            super.__requestProtocol(api, params);
        }
    }

}
