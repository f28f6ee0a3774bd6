package com.syrazo.nestle.network

/**
 * Each constant identifies one request. It is passed as the api argument to OnHttpLoadingListener
 * callbacks and is the key type of the loading helpers. The enum holds no URL or parameters, so a
 * new request needs both a constant here and handling where the constant is consumed. Reordering
 * constants changes their ordinal values.
 */
enum class Api {

    // 测试
    Test,
    // 上传文件
    UploadFile,
    CheckVersion,
    WxGoodsQR,
    WxGoodsQR2,
    WxStoreQR,      // 门店分享
    WXMaterialQR,

    /*********************** 公共 | 文章营销 **************************/
    ArticleMaterialInfo, ArticleInfo, ArticleList, MessageList, ArticleMsgInfo, SystemConfig,
    Statistics, ConfirmNotice,
    GoodsAdv,           // 广告
    AddDownloadCount,   // 新增下载次数
    AddShareCount,      // 新增分享次数

    /*********************** 公共 | 协议 **************************/
    AgreementList,
    AgreementSign,

    /*********************** 用户 **************************/
    Login, Logout, Logoff,// 登录、注销、注销账户
    Area, AreaAll, // 地区
    ResetPwd,   // 重置密码
    Register, RegisterInfo, RegisterOCR, SendSms,// 注册
    CheckAuthCode, CheckOffCode, CheckRegisterCode, // 检测验证码
    StoreList, VerifyBusiness, // 门店列表/验证营业执照信息
    BannerType, BannerName, // 主题
    ServiceName, // 客服
    Salesman,// 业务员信息
    StoreInfo, StoreSales, UpdateLogo, // 门店信息/业务员负责的门店
    EmployeeList, EmployeeInfo, // 营养顾问列表
    StaffList, StaffInfo, StaffEdit, StaffReset, StaffSales,// 员工信息
    AccountList, AccountInfo, AccountEdit, AccountDel, // 收款账号
    EarningsInfo, WithdrawSubmit, WithdrawOrder, WithdrawOrderInfo, WithdrawOrderInfo2, WithdrawHistory, WithPreview, // 收益信息

    /*********************** 订单 **************************/
    SalesInfo, SalesOrder, PurchaseOrder,// 配送信息/发货/进货单信息
    InvoiceAdd, InvoiceInfo, // 发票配置
    OutboundStaff, OutboundUser, OutboundHistory, OutboundInfo, MemberInfo, // 出库单
    OutBoundAdd, OutBoundExist, OutBoundRule, OutBoundAdv, RuleInfo, OutboundGiftList, // 出库

    StoreHelp, StoreHelpSubmit,

    /*********************** 话题 **************************/
    TopicList, TopicInfo, TopicUpload, TopicRank, TopicStoreInfo,

    /** 身高检测  */
    BabyCheckHeight,

    /*********************** 提货单/门店库存 **************************/
    PurchaseGoods, PurchaseCheckHistory, PurchaseCheck, PurchaseData, // 门店库存盘点
    LevelInfo, LevelList, // 门店等级
    UpdateMemberOrMilkCount, // 会员、母乳点位标记
    QuotaTotal, QuotaRule, QuotaList, // 当月配额信息
    UpdateStaffNickName, UpdateStoreNickName, // 修改名称

    /************************ 参加学习 **************************/
    StudyInfo, StudyStaff, StudyRank,

    /*********************** 商城相关 **************************/
    DaiNiaoEncryptData, //带鸟物流查询

    GoodsCategory, GoodsLabel, GoodsList, GoodsInfo, GoodsCouponActive, GoodsCommentList, // 商品/优惠券

    /**
     * Order, after-sales and integral requests each have their own constant, even where names
     * differ only by a prefix or a trailing digit. Entries with similar names are not
     * interchangeable.
     */
    OrderStatusCount, OrderList, OrderInfo, // 订单
    AppOrderList, AppOrderInfo, AppOrderTake, AppOrderCancel, // App订单列表
    Logistics, LogisticsList, // 物流
    AfterList, AfterInfo, // 售后单
    AppAfterList, AppAfterInfo, AppAfterUploadLogistics, AppAfterCreate, AppAfterCancel, //售后单列表
    AppAfterPreOrder, AppAfterCalc, // 创建售后单预览、服务费计算
    LogisticsCompany, // 物流公司

    // 首页
    Home,

    // 素材
    MaterialList, MaterialCategory,

    // 赠奶礼包
    GiftWriteHistory, GiftWriteInfo, GiftWrite,// 填写记录/详情/填写礼包
    GiftGetType, GiftUnGetList, GiftingList, // 赠奶记录
    GroupGoods, GroupGoodsInfo, // 线下组奶商品/组奶商品详情

    // 专家咨询
    ExpertConsultList, ExpertConsultConfirm, // 列表 | 查看结束联系

    /** 领券中心 */
    GetCoupon, CouponGet, CouponUse, CouponUsed,

    /** 消费者：领券中心 */
    GetCouponClient, CouponGetClient, CouponShareClient, CouponUsedClient, CouponRecycleClient,

    /**  购物车 */
    ShopCarList, ShopCarUpdate, ShopCarDel, ShopCarAdd, ShopCarCount,

    /** 订单 */
    OrderPreview, OrderCreate,// 创建订单预览/订单创建

    /** 地址 */
    AddressList, AddressAdd, AddressDel, AddressDefault,// 列表 / 添加 / 删除 / 默认
    AddressInfo, // 详情

    /** 支付 */
    PayPreview, PayInfo, PayResult, OfflineUpload, // 支付信息

    // 客户赠奶签约协议
    GroupGoodsSignProtocol,

    /** 银行卡 */
    BankList, QuickBankList, QuickUnBind, QuickBind, QuickSmsCheck, QuickBankInfo, QuickSendSms, // 绑卡

    /** 旧收益 */
    OldAfterOrderList, OldOrderList, OldOrderDetail, OldMoneyManager, OldMoneyOrder, OldMoneyHistory, OldWithdrawSubmit,

    /** 积分 */
    IntegralValue, IntegralExchange, // 积分首页信息 | 积分兑换
    IntegralHistory, // 积分历史记录
    IntegralGoodsList, IntegralGoods, // 积分商品
    IntegralTask, IntegralMove, // 任务列表/领取积分
    IntegralLabel, // 积分商品标签
    IntegralAddress, // 体验卡邮寄地址
    IntegralIncomeList, // 积分收入任务列表
    IntegralOrder, IsNewUser, // 积分订单列表 | 是否新用户
    IntegralAccount, // 积分账号
    IntegralLogistics, //物流追踪
    IntegralRule, //兑换规则

    /** 门店盘点 */
    InventoryList, InventoryHistory, InventorySubmit, InventoryQrCode, InboundQrCode,
    InboundHistory, InboundInfo, InboundSubmit, // 盘点列表/历史 | 盘点提交 | 盘点入库二维码
    QrCodeMemberList, QrCodeMember,// 二维码会员列表/二维码会员信息

    // 盘点独有，门店列表
    StoreInvent,
    // 会员激活卡充值
    MemberActCard,

    // 现场营销人员端
    ScanSales, ScanSalesPreview, // 提货码销售 | 提货码销售预览
    ScanSalesQrCode, // 二维码销售

}
