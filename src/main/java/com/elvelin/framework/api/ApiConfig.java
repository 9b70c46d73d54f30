/*
 * Holds the endpoint URLs, page URLs, web-method name strings and integer codes that the rest of
 * the app reads. Service endpoints are built from serverBaseUrl plus an .asmx path, and page links
 * are built from webBaseUrl plus a page path and fragment. Every value is computed once, when the
 * class is initialized. The method-name strings are kept apart from the endpoints, and only
 * sellerServiceUrl with sellerServiceMethod are paired here. No instance state exists, and there
 * are no methods.
 */
package com.elvelin.framework.api;

/**
 * Every member is static, and all but three are non-final, so any code can reassign them at
 * runtime.
 */
public class ApiConfig {
	/**
	 * Must stay above every URL built from it. Static fields initialize in textual order, so a
	 * field placed above it would see null and begin with the text "null". Reassigning it later
	 * leaves the URLs already built from it unchanged.
	 */
	public static String serverBaseUrl = "http://services.mall.example";
	/**
	 * The same ordering rule applies here for every page URL built from this base.
	 */
	public static String webBaseUrl = "http://shop.mall.example";
	/**
	 * Each endpoint is concatenated from serverBaseUrl once, at class initialization.
	 */
	public static String loginServiceUrl 			= serverBaseUrl + "/LoginService.asmx";
	public static String experienceServiceUrl 		= serverBaseUrl + "/ExperienceService.asmx";
	public static String uploadServiceUrl 			= serverBaseUrl + "/UploadService.asmx";
	public static String orderServiceUrl 			= serverBaseUrl + "/OrderService.asmx";
	public static String bountyServiceUrl 			= serverBaseUrl + "/BountyService.asmx";
	public static String activityServiceUrl 		= serverBaseUrl + "/ActivityService.asmx";
	public static String addressServiceUrl 			= serverBaseUrl + "/AddressService.asmx";
	public static String luckyDrawServiceUrl 		= serverBaseUrl + "/LuckyDrawService.asmx";
	public static String couponsServiceUrl 			= serverBaseUrl + "/CouponsService.asmx";
	public static String virtualServiceUrl 			= serverBaseUrl + "/VirtualService.asmx";
	public static String aliTransferServiceUrl 		= serverBaseUrl + "/AliTransferService.asmx";
	public static String rewardTaskServiceUrl 		= serverBaseUrl + "/RewardTaskService.asmx";
	public static String annualMeetingServiceUrl	= serverBaseUrl + "/AnnualMeetingService.asmx";
	public static String redCompetitionServiceUrl	= serverBaseUrl + "/RedCompetitionService.asmx";
	public static String mainpageServiceUrl 		= serverBaseUrl + "/MainpageService.asmx";
	public static String squareMainServiceUrl 		= serverBaseUrl + "/SquareMainService.asmx";
	public static String uyouRechargeServiceUrl 	= serverBaseUrl + "/UyouRechargeService.asmx";
	
	
	public static String redPacketRulesUrl = webBaseUrl + "/b_red/shuom.html";
	/**
	 * b2b隐私策略。
	 */
	public static final String b2bPolicyUrl= webBaseUrl + "/policy.html?type=b2b";
	/**
	 * The agreement links share one page and query and differ only in the fragment after '#'. A
	 * new section needs only a new fragment on the same prefix.
	 */
	public static String useAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/use";
	public static String serviceAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/service";
	public static String afterSaleAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/after_sale";
	public static String commitmentAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/commitment";
	public static String tradeAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/trade";
	public static String deliveryAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/delivery";

	public static String helpAddProductUrl = webBaseUrl + "/user_help.html?type=b2b#/helpAddProduct";
	public static String helpMultiManageUrl = webBaseUrl + "/user_help.html?type=b2b#/helpMultiManage";
	public static String helpBeautifyShopUrl = webBaseUrl + "/user_help.html?type=b2b#/helpBeautifyShop";

	public static String helpPromoteShopUrl = webBaseUrl + "/user_help.html?type=b2b#/helpPromoteShop";
	public static String helpManageOrderUrl = webBaseUrl + "/user_help.html?type=b2b#/helpManageOrder";
	public static String helpWithdrawDepositUrl = webBaseUrl + "/user_help.html?type=b2b#/helpWithdrawDeposit";

	/**
	 * Final, but not a compile-time constant, because its initializer reads the non-final
	 * webBaseUrl. It is computed at class initialization rather than inlined into callers.
	 */
	public static final String shangjinFaqUrl = webBaseUrl+"/agreement/shangjinFAQ.html";

	/**
	 * Plain operation names with no base. Nothing in this class says which endpoint each one is
	 * sent to.
	 */
	public static String sellerAddCodeMethod 			   = "getSellerAddCode";
	public static String checkCode4SellerRegMethod   = "CheckCode4SellerReg";
	public static String sellerRegisterMethod 		   = "SellerRegister";
	public static String sellerLoginHeaderMethod 	   = "SellerLoginVHeader";
	public static String sellerPwdCodeMethod 			   = "getSellerPwdCode";
	public static String setSellerPwdByCodeMethod 	   = "setSellerPwdByCode";
	public static String signInMainMethod 				   = "SignInMain";
	public static String sellerMainMethod 				   = "SellerMain";
	public static String sellerChgMbCodeMethod 		   = "getSellerChgMbCode";
	public static String uploadSellerFileMethod 	   = "UploadSellerFile";
	public static String payOrderInfoMethod 		     = "PayOrderInfo";
	public static String basicInfoMethod 		   	     = "GetBasicInfo";
	public static String bountyMainInfoMethod 		   = "BountyMainInfo";
	public static String sellerQqLoginHeaderMethod 	 = "SellerQQLoginVHeader";
	public static String sellerQqRegMethod 			   = "SellerQQReg";
	public static String sellerWxLoginHeaderMethod 	 = "SellerWXLoginVHeader";
	public static String sellerWxRegMethod 			   = "SellerWXReg";
	public static String checkAuthByMobileMethod 	   = "CheckAuthByMobile";
	public static String isMobileExistMethod 	      = "IsMobileExist";
	public static String sellerSinaLoginHeaderMethod = "SellerSinaLoginVHeader";
	public static String sellerSinaRegMethod 		   = "SellerSinaReg";
	public static String activityMainMethod 		   = "ActivityMain";
	public static String mainAddressMethod 			   = "MainAddress";
	public static String imgCodeByLoginMethod 		   = "GetImgCodeByLogin";
	public static String luckyDrawMainMethod 		   = "LuckyDrawMain";
	public static String couponsMainMethod 		      = "CouponsMain";
	/**
	 * An absolute URL built from neither base, so changing serverBaseUrl or webBaseUrl does not
	 * move it.
	 */
	public static String lotteryDishIntroUrl 		   = "http://www.mall.example/functions/lotterydish/lotterydish_intro_20150724.html";
	public static String virtualMainMethod 		   = "VirtualMain";
	
	public static String shopsAuthCodeMethod 		   = "getShopsAuthCode";
	public static String uploadExtensionFileMethod 	   = "UploadExtensionFile";
	public static String checkCodeMethod 				= "GetCheckCode";
	public static String aliTransferMainMethod 			= "AliTransferMain";
	public static String annualMeetingMainMethod 	   = "AnnualMeetingMain";
	public static String regionConfigMethod 		   = "GetRegionConfig";
	public static String mainActionMethod 			   = "MainAction";
	public static String uyouRechargeMainMethod 		   = "UyouRechargeMain";

	
	

	public static String icatMessageUrl = serverBaseUrl + "/IcatMessage.asmx";
	public static String goodsWebServiceUrl 	 		= serverBaseUrl + "/GoodsWebService.asmx";
	/**
	 * Holds the same string as goodsWebServiceUrl and goodsWebServiceUrlB, but each is a separate
	 * field, so reassigning one leaves the others as they were. The same holds for the other Alt
	 * endpoints below and their namesakes above.
	 */
	public static String goodsWebServiceUrlAlt		= serverBaseUrl + "/GoodsWebService.asmx";
	public static String mainShowGoodsMethod 			= "getMainShowGoods";
	public static String configKeyMethod 				= "GetConfigKey";
	public static String loginServiceUrlAlt 				= serverBaseUrl + "/LoginService.asmx";
	public static String bountyServiceUrlAlt 			= serverBaseUrl + "/BountyService.asmx"; 
	public static String mainShowBountyMethod   			= "getMainShowBounty";
	public static String goodsWebServiceUrlB    			= serverBaseUrl + "/GoodsWebService.asmx";
	/**
	 * Same value as mainShowGoodsMethod. sellerServiceMethod copies this field, not that one.
	 */
	public static String mainShowGoodsAltMethod   		= "getMainShowGoods";
	public static String sellerMainAltMethod   			= "SellerMain";
	
	public static String playEarnServiceUrl = serverBaseUrl + "/PlayEarn.asmx";
	
	//************************************************************//
	// 	状态
	//************************************************************//
	public static int codeNone		=	0;
	public static int codeFirst		=	1;
	/**
	 * codeFirst, codeFirstAlt and codeOneAlt all hold 1, so a value compared against them cannot
	 * tell which one was meant.
	 */
	public static int codeFirstAlt		=	1;
	public static int codeSecond		=	2;

	
	// 上传图片
	public static String uploadServiceUrlAlt 			= serverBaseUrl + "/UploadService.asmx";
	public static String uploadSellerImgMethod 		   = "UploadSellerImg";
	public static String uploadSellerFileMethodAlt      = "UploadSellerFile";
	
	
	// 订单
	public static String orderServiceUrlAlt 			   = serverBaseUrl + "/OrderService.asmx";
	public static String orderInfoMethod 				   = "GetOrderInfo";
	public static String orderLogisticsMethod 		   = "GetOrderLogistics";
	public static String userInfoMethod 				   = "GetUserInfo";
	public static String insertOrderInfoMethod 		   = "InsertOrderInfo";
	public static String orderActionMainMethod 		   = "OrderActionMain";
	public static String completeOrderInfoMethod 		= "CompleteOrderInfo";
	public static String userMainMethod 				 = "UserMain";
	public static String addressServiceUrlAlt 			= serverBaseUrl + "/AddressService.asmx";
	public static String mainAddressAltMethod 			= "MainAddress";
	/**
	 * Holds 6, the same as codeSixAlt.
	 */
	public static int     codeSix							= 6;
	public static String shoppingCartInfoMethod 		= "ShoppingCartInfo";
	public static String activityServiceUrlAlt 		= serverBaseUrl + "/ActivityService.asmx"; 
	public static String activityMainAltMethod 		= "ActivityMain";
	
	// 状态
	public static int codeOneAlt		=	1;
	public static int codeSixAlt		=	6;


	// 错误上传
	public static String uploadServiceUrlB 				= serverBaseUrl + "/UploadService.asmx";
	public static String uploadAppErrorMethod 			= "UploadAppError";
	public static String appIsAnIntranetMethod 		   = "AppIsAnIntranet";
	/**
	 * 基金相关
	 */
	public static final String fundSharesServiceUrl = serverBaseUrl + "/FundSharesService.asmx";

	// 上传（按 UploadAction 分发）
	public static String uploadMethod 					= uploadExtensionFileMethod;
	/**
	 * uploadMethod, uploadLogoMethod and uploadMainMethod copy uploadExtensionFileMethod's value
	 * at initialization. This works because that field is declared earlier in the class.
	 * Reassigning it afterwards does not update these three.
	 */
	public static String uploadLogoMethod 				= uploadExtensionFileMethod;
	public static String uploadMainMethod 				= uploadExtensionFileMethod;
	// 店铺设置（按 goodAction 分发）
	public static String sellerServiceUrl 				= goodsWebServiceUrlB;
	/**
	 * sellerServiceUrl and sellerServiceMethod take the values of goodsWebServiceUrlB and
	 * mainShowGoodsAltMethod at initialization. Later reassignment of either source is not
	 * reflected here.
	 */
	public static String sellerServiceMethod 			= mainShowGoodsAltMethod;
	public static int REQUESTCODE_1 = 1;
}
