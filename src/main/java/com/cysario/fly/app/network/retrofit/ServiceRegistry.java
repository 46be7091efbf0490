/*
 * Holds one proxy per backend API. All of them are created together on the first getInstance()
 * call and reused after that. The constructor gets each proxy from RetrofitFactory, so every field
 * has its own OkHttpClient and cookie jar. All of those jars read and write the same stored cookie
 * map. Only cysaRioPayCardService uses the alternate base URL; every other service uses the host
 * from Config. Callers reach a service through its public field, for example
 * getInstance().payService.
 */
package com.cysario.fly.app.network.retrofit;

import com.cysario.fly.app.ViewTrackingApi;
import com.cysario.fly.compatibility.coupon.VoucherService;
import com.cysario.fly.crm.CrmService;
import com.cysario.fly.dataversion.VersionApi;
import com.cysario.fly.deal.DealApiService;
import com.cysario.fly.e7lifepay.CysaRioPayApi;
import com.cysario.fly.e7lifepay.CysaRioPayCardApi;
import com.cysario.fly.event.EventApi;
import com.cysario.fly.favorite.FavoriteApi;
import com.cysario.fly.fcm.FcmApi;
import com.cysario.fly.home.HomeApi;
import com.cysario.fly.location.CityListApi;
import com.cysario.fly.masterpass.MasterPassApi;
import com.cysario.fly.membercash.MemberCashService;
import com.cysario.fly.membercenter.MemberServiceApi;
import com.cysario.fly.membershipcard.MembershipCardApi;
import com.cysario.fly.message.MessageService;
import com.cysario.fly.mgm.MgmApiService;
import com.cysario.fly.mobileauth.MobileAuthApi;
import com.cysario.fly.myqrcode.MyQrCodeApi;
import com.cysario.fly.order.OrderService;
import com.cysario.fly.pay.PayApi;
import com.cysario.fly.search.SearchApi;
import com.cysario.fly.session.AccountApi;
import com.cysario.fly.shinkong.ShinkongCouponApi;
import com.cysario.fly.welcome.CpaTrackingApi;

/**
 * <p>
 * ServiceRegistry to append all Service interface used by App For App to Use
 */
public class ServiceRegistry {
    /**
     * Null until the first getInstance() call and never reset after that.
     */
    private static ServiceRegistry instance;
    /**
     * These fields are public and non-final. They are assigned once in the constructor, so
     * reassigning one changes it for every user of the shared instance.
     */
    public ViewTrackingApi appService;
    public AccountApi accountService;
    public MemberServiceApi memberCenterService;
    public CrmService crmService;
    public OrderService orderService;
    public DealApiService dealService;
    public EventApi eventService;
    public FavoriteApi favoriteService;
    public HomeApi homeService;
    public MembershipCardApi membershipCardService;
    public MessageService messageService;
    public MobileAuthApi mobileAuthService;
    public MyQrCodeApi myQrCodeService;
    public SearchApi searchService;
    public ShinkongCouponApi shinkongService;
    public CpaTrackingApi welcomeService;
    public VersionApi dataVersionService;
    public CityListApi locationService;
    public MemberCashService memberCashService;
    public MasterPassApi masterPassService;
    public MgmApiService mgmService;
    public PayApi payService;
    public CysaRioPayApi cysaRioPayService;
    public CysaRioPayCardApi cysaRioPayCardService;
    public FcmApi fcmService;
    public VoucherService voucherService;
    
    /**
     * Synchronized so that concurrent first calls build the registry only once. That first call
     * pays for building every client.
     */
    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }
    
    /**
     * Private, so getInstance() is the only way to get a registry. Each base URL takes the Config
     * host at this point, so a later host change is not seen. getInstance() never builds a second
     * registry. The token and user agent, by contrast, are read per request.
     */
    private ServiceRegistry() {
    	appService = RetrofitFactory.createService(ViewTrackingApi.class);
        accountService = RetrofitFactory.createService(AccountApi.class);
        memberCenterService = RetrofitFactory.createService(MemberServiceApi.class);
        crmService = RetrofitFactory.createService(CrmService.class);
        orderService = RetrofitFactory.createService(OrderService.class);
        dealService = RetrofitFactory.createService(DealApiService.class);
        eventService = RetrofitFactory.createService(EventApi.class);
        favoriteService = RetrofitFactory.createService(FavoriteApi.class);
        homeService = RetrofitFactory.createService(HomeApi.class);
        membershipCardService = RetrofitFactory.createService(MembershipCardApi.class);
        messageService = RetrofitFactory.createService(MessageService.class);
        mobileAuthService = RetrofitFactory.createService(MobileAuthApi.class);
        myQrCodeService = RetrofitFactory.createService(MyQrCodeApi.class);
        searchService = RetrofitFactory.createService(SearchApi.class);
        shinkongService = RetrofitFactory.createService(ShinkongCouponApi.class);
        welcomeService = RetrofitFactory.createService(CpaTrackingApi.class);
        dataVersionService = RetrofitFactory.createService(VersionApi.class);
        locationService = RetrofitFactory.createService(CityListApi.class);
        memberCashService = RetrofitFactory.createService(MemberCashService.class);
        masterPassService = RetrofitFactory.createService(MasterPassApi.class);
        mgmService = RetrofitFactory.createService(MgmApiService.class);
        payService = RetrofitFactory.createService(PayApi.class);
        cysaRioPayService = RetrofitFactory.createService(CysaRioPayApi.class);
        // The only service built with the flag set, so its base URL is the fixed host path and not
        // Config.getAppHost().
        cysaRioPayCardService = RetrofitFactory.createServiceWithScheme(CysaRioPayCardApi.class, true);
        fcmService = RetrofitFactory.createService(FcmApi.class);
        voucherService = RetrofitFactory.createService(VoucherService.class);
    }
}
