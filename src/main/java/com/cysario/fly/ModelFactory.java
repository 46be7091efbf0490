/*
 * Static factory that decides which implementation class each caller gets for a long list of
 * model, loader, presenter, controller and canceller types. It keeps no fields, so there is no
 * shared state and no required call order. Every create method builds a fresh object with new on
 * each call, so two calls never share an instance; getFacebookHelper instead returns
 * FacebookLoginManager.getInstance(). Two simple names, ProductListLoader and Cancelable, exist in
 * two packages each, and their second uses here are written fully qualified. Changing an
 * implementation means editing one return statement, provided the new class fits the declared
 * type.
 */
package com.cysario.fly;

import com.cysario.fly.deal.channel.model.ProductListLoader;
import com.cysario.fly.deal.channel.model.ProductListPresenter;
import com.cysario.fly.deal.product.productcontent.model.Cancelable;
import com.cysario.fly.deal.product.productcontent.model.DualProductListTaskCanceller;
import com.cysario.fly.deal.product.productcontent.model.NoOpCancelable;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailCancelable;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailTaskCanceller;
import com.cysario.fly.deal.product.productcontent.model.ProductListCancelable;
import com.cysario.fly.event.model.EventRequestManager;
import com.cysario.fly.event.model.EventRequestManagerImpl;
import com.cysario.fly.facebook.FacebookLogin;
import com.cysario.fly.facebook.FacebookLoginManager;
import com.cysario.fly.favorite.deal.FavoriteDealListener;
import com.cysario.fly.favorite.deal.FavoriteDealListenerImpl;
import com.cysario.fly.favorite.deal.FavoriteDealLoader;
import com.cysario.fly.favorite.deal.FavoriteDealLoaderImpl;
import com.cysario.fly.favorite.deal.FavoriteDealPresenter;
import com.cysario.fly.favorite.deal.FavoriteDealPresenterImpl;
import com.cysario.fly.favorite.deal.FavoriteDealView;
import com.cysario.fly.favorite.deal.FavoriteDealViewImpl;
import com.cysario.fly.member.login.model.TicketLoginModel;
import com.cysario.fly.member.login.model.TicketLoginModelImpl;
import com.cysario.fly.member.mobileregistration.model.ReplyRequest;
import com.cysario.fly.member.mobileregistration.model.ReplyRequestImpl;
import com.cysario.fly.member.mobileregistration.model.ResetPasswordRequest;
import com.cysario.fly.member.mobileregistration.model.ResetPasswordRequestImpl;
import com.cysario.fly.member.mobileregistration.model.SmsRequest;
import com.cysario.fly.member.mobileregistration.model.SmsRequestImpl;
import com.cysario.fly.member.registration.model.RegistrationPresenter;
import com.cysario.fly.member.registration.model.RegistrationPresenterImpl;
import com.cysario.fly.membercash.model.MemberCashModel;
import com.cysario.fly.membercash.model.MemberCashModelImpl;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardFacade;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardFacadeImpl;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandModel;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandModelImpl;
import com.cysario.fly.membershipcard.detail.model.CardDetailModel;
import com.cysario.fly.membershipcard.detail.model.CardDetailModelImpl;
import com.cysario.fly.membershipcard.model.CancellableMembershipCardJob;
import com.cysario.fly.membershipcard.model.CancellableMembershipCardJobImpl;
import com.cysario.fly.membershipcard.model.CancellableMembershipCardTaskImpl;
import com.cysario.fly.membershipcard.model.CardFilterModel;
import com.cysario.fly.membershipcard.model.CardFilterModelImpl;
import com.cysario.fly.membershipcard.model.CardFilterPresenter;
import com.cysario.fly.membershipcard.model.CardRequestModel;
import com.cysario.fly.membershipcard.model.CardRequestModelImpl;
import com.cysario.fly.membershipcard.model.MembershipCardControllable;
import com.cysario.fly.mgm.card.model.CardBase;
import com.cysario.fly.mgm.card.model.CardBaseImpl;
import com.cysario.fly.mgm.card.model.CardDataRequest;
import com.cysario.fly.mgm.card.model.CardDataRequestImpl;
import com.cysario.fly.mgm.card.model.CardSource;
import com.cysario.fly.mgm.card.model.CardSourceImpl;
import com.cysario.fly.mgm.model.ProductListRequester;
import com.cysario.fly.mgm.model.SendGiftLinkLoader;
import com.cysario.fly.mgm.model.SendGiftLinkRequester;
import com.cysario.fly.mgm.model.SendableGiftListLoader;
import com.cysario.fly.mgm.model.SendableGiftListRequester;
import com.cysario.fly.mgm.receive.model.EmptyResultListener;
import com.cysario.fly.mgm.receive.model.MgmOrderDetailRequest;
import com.cysario.fly.mgm.receive.model.ReceiveGiftLoader;
import com.cysario.fly.mgm.receive.model.ReceiveGiftLoaderImpl;
import com.cysario.fly.mgm.receive.model.ReceiveGiftRequest;
import com.cysario.fly.mgm.receive.model.ResultListener;
import com.cysario.fly.mgm.send.model.DefaultSendGiftModel;
import com.cysario.fly.mgm.send.model.SendGiftModel;
import com.cysario.fly.mgm.trace.model.TraceGiftDetailModel;
import com.cysario.fly.mgm.trace.model.TraceGiftDetailService;
import com.cysario.fly.mgm.trace.model.TraceGiftListModel;
import com.cysario.fly.mgm.trace.model.TraceGiftListService;
import com.cysario.fly.mobileauth.model.MobileAuthPresenter;
import com.cysario.fly.mobileauth.model.MobileAuthPresenterImpl;
import com.cysario.fly.mobileauth.model.MobileAuthSmsTask;
import com.cysario.fly.mobileauth.model.MobileAuthSmsTaskImpl;
import com.cysario.fly.mobileauth.model.MobileAuthTask;
import com.cysario.fly.mobileauth.model.MobileAuthTaskImpl;
import com.cysario.fly.myqrcode.model.CopyrightModel;
import com.cysario.fly.myqrcode.model.CopyrightModelImpl;
import com.cysario.fly.myqrcode.model.PollingModel;
import com.cysario.fly.myqrcode.model.PollingModelImpl;
import com.cysario.fly.myqrcode.model.TransModel;
import com.cysario.fly.myqrcode.model.TransModelImpl;
import com.cysario.fly.myqrcode.model.TokenModel;
import com.cysario.fly.myqrcode.model.TokenModelImpl;
import com.cysario.fly.myqrcode.model.UserStatusModel;
import com.cysario.fly.myqrcode.model.UserStatusModelImpl;
import com.cysario.fly.order.csmail.model.CsMailListModel;
import com.cysario.fly.order.csmail.model.CsMailListModelImpl;
import com.cysario.fly.order.csmail.model.CsMailModel;
import com.cysario.fly.order.csmail.model.CsMailModelImpl;
import com.cysario.fly.order.model.OrderListModel;
import com.cysario.fly.order.model.OrderListModelImpl;
import com.cysario.fly.order.model.OrderModel;
import com.cysario.fly.order.model.OrderModelImpl;
import com.cysario.fly.order.ordercontent.model.DefaultModelCallback;
import com.cysario.fly.order.ordercontent.model.GiftCheckController;
import com.cysario.fly.order.ordercontent.model.GiftCheckControllerImpl;
import com.cysario.fly.order.ordercontent.model.ModelCallback;
import com.cysario.fly.order.ordercontent.model.OrderDetailTaskHolder;
import com.cysario.fly.order.ordercontent.model.RefundRequestController;
import com.cysario.fly.order.ordercontent.model.RefundRequestControllerImpl;
import com.cysario.fly.order.ordercontent.model.UsageCountController;
import com.cysario.fly.order.ordercontent.model.UsageCountControllerImpl;
import com.cysario.fly.order.ordercontent.model.VerifyCountController;
import com.cysario.fly.order.ordercontent.model.VerifyCountControllerImpl;
import com.cysario.fly.order.ordergateway.model.OrderGatewayCall;
import com.cysario.fly.order.ordergateway.model.OrderGatewayCallImpl;
import com.cysario.fly.order.refund.model.ApiReturnTypeCall;
import com.cysario.fly.order.refund.model.ApiReturnTypeCallImpl;
import com.cysario.fly.order.refund.model.BankListCall;
import com.cysario.fly.order.refund.model.BankListCallImpl;
import com.cysario.fly.order.refund.model.BankListLoader;
import com.cysario.fly.order.refund.model.BankListLoaderImpl;
import com.cysario.fly.order.refund.model.RefundResultCall;
import com.cysario.fly.order.refund.model.RefundResultCallImpl;
import com.cysario.fly.order.refund.model.ReturnReasonCall;
import com.cysario.fly.order.refund.model.ReturnReasonCallImpl;

/**
 * Creates model classes.
 *
 */
public class ModelFactory {



    /**
     * Builds a new SendableGiftListRequester typed as SendableGiftListLoader; nothing is cached,
     * so callers wanting one shared loader must keep the returned object themselves.
     */
    public static SendableGiftListLoader createMgmModel() {
        return new SendableGiftListRequester();
    }

    /**
     * Customer service mail maps to CsMailModelImpl; the mail list uses the separate
     * CsMailListModelImpl from createCsMailListModel.
     */
    public static CsMailModel createCsMailModel() {
        return new CsMailModelImpl();
    }

    public static TransModel createQrCodeModel() {
        return new TransModelImpl();
    }

    /**
     * The order content model is a RefundRequestControllerImpl exposed only as
     * RefundRequestController, so callers can use just that type's methods.
     */
    public static RefundRequestController createOrderContentModel() {
        return new RefundRequestControllerImpl();
    }

    /**
     * Order content items get a GiftCheckControllerImpl behind the GiftCheckController type.
     */
    public static GiftCheckController createOrderContentItemModel() {
        return new GiftCheckControllerImpl();
    }

    public static TicketLoginModel createLoginModel() {
        return new TicketLoginModelImpl();
    }

    /**
     * Member cash maps to MemberCashModelImpl behind MemberCashModel.
     */
    public static MemberCashModel createMemberCashModel() {
        return new MemberCashModelImpl();
    }

    public static MembershipCardBrandModel createCardBrandModel() {
        return new MembershipCardBrandModelImpl();
    }

    public static CardDetailModel createCardDetailModel() {
        return new CardDetailModelImpl();
    }

    /**
     * Membership card callers receive a CardFilterPresenter through the MembershipCardControllable
     * type; a replacement class must implement that type.
     */
    public static MembershipCardControllable createMembershipCardModel() {
        return new CardFilterPresenter();
    }

    public static CardFilterModel createMembershipCardItemModel() {
        return new CardFilterModelImpl();
    }

    /**
     * Mobile registration uses a ReplyRequestImpl, while createMobileRegistrationHandler returns a
     * ResetPasswordRequestImpl and createMobileVerifyModel an SmsRequestImpl.
     */
    public static ReplyRequest createMobileRegistrationModel() {
        return new ReplyRequestImpl();
    }

    public static OrderGatewayCall createOrderGatewayModel() {
        return new OrderGatewayCallImpl();
    }

    /**
     * The QR code view model is a TokenModelImpl, separate from the TransModelImpl returned by
     * createQrCodeModel, so the two calls give objects of different types.
     */
    public static TokenModel createMyQrCodeViewModel() {
        return new TokenModelImpl();
    }

    /**
     * Product content cancellation goes through a ProductDetailTaskCanceller typed as
     * ProductDetailCancelable.
     */
    public static ProductDetailCancelable createProductContentModel() {
        return new ProductDetailTaskCanceller();
    }

    /**
     * Returns the channel package's ProductListLoader, backed by a ProductListPresenter; the same
     * simple name in the mgm package is a different type, see createMgmStatusModel.
     */
    public static ProductListLoader createChannelModel() {
        return new ProductListPresenter();
    }

    /**
     * Product detail gets a DualProductListTaskCanceller under the ProductListCancelable type, not
     * the ProductDetailCancelable returned by createProductContentModel.
     */
    public static ProductListCancelable createProductDetailModel() {
        return new DualProductListTaskCanceller();
    }

    public static RefundResultCall createRefundResultModel() {
        return new RefundResultCallImpl();
    }

    public static RegistrationPresenter createRegistrationModel() {
        return new RegistrationPresenterImpl();
    }

    /**
     * The favorite model maps to FavoriteDealViewImpl behind FavoriteDealView; the favorite list,
     * item and query factories each return a different type.
     */
    public static FavoriteDealView createFavoriteModel() {
        return new FavoriteDealViewImpl();
    }

    public static FavoriteDealPresenter createFavoriteListModel() {
        return new FavoriteDealPresenterImpl();
    }

    public static CardDataRequest createMgmCardModel() {
        return new CardDataRequestImpl();
    }

    public static CsMailListModel createCsMailListModel() {
        return new CsMailListModelImpl();
    }

    public static SmsRequest createMobileVerifyModel() {
        return new SmsRequestImpl();
    }

    /**
     * Order content list and summary map to the usage-count and verify-count controllers
     * respectively.
     */
    public static UsageCountController createOrderContentListModel() {
        return new UsageCountControllerImpl();
    }

    public static VerifyCountController createOrderContentSummary() {
        return new VerifyCountControllerImpl();
    }

    public static UserStatusModel createMyQrCodeQueryModel() {
        return new UserStatusModelImpl();
    }

    /**
     * Mgm records come from a SendGiftLinkRequester typed as SendGiftLinkLoader.
     */
    public static SendGiftLinkLoader createMgmRecordModel() {
        return new SendGiftLinkRequester();
    }

    /**
     * Unlike the other factories, the declared return type is the concrete
     * CancellableMembershipCardTaskImpl, so callers compile against that class and changing the
     * implementation changes their code too.
     */
    public static CancellableMembershipCardTaskImpl createMembershipCardQuery() {
        return new CancellableMembershipCardTaskImpl();
    }

    /**
     * Mobile auth factories return three types: MobileAuthPresenter here, MobileAuthTask for the
     * query model and MobileAuthSmsTask for the status model.
     */
    public static MobileAuthPresenter createMobileAuthModel() {
        return new MobileAuthPresenterImpl();
    }

    /**
     * Membership card detail maps to CancellableMembershipCardJobImpl behind
     * CancellableMembershipCardJob.
     */
    public static CancellableMembershipCardJob createMembershipCardDetailModel() {
        return new CancellableMembershipCardJobImpl();
    }

    public static FavoriteDealListener createFavoriteItemModel() {
        return new FavoriteDealListenerImpl();
    }

    public static MobileAuthTask createMobileAuthQueryModel() {
        return new MobileAuthTaskImpl();
    }

    /**
     * Returns a NoOpCancelable as the productcontent Cancelable; this is not the order content
     * Cancelable returned by createOrderContentQueryModel, despite the shared simple name.
     */
    public static Cancelable createProductPriceModel() {
        return new NoOpCancelable();
    }

    public static CreditCardFacade createCreditCardModel() {
        return new CreditCardFacadeImpl();
    }

    /**
     * The mgm receive model is an EmptyResultListener typed as ResultListener.
     */
    public static ResultListener createMgmReceiveModel() {
        return new EmptyResultListener();
    }

    /**
     * Event requests go through an EventRequestManagerImpl typed as EventRequestManager.
     */
    public static EventRequestManager createEventModel() {
        return new EventRequestManagerImpl();
    }

    public static CardRequestModel createMembershipCardListModel() {
        return new CardRequestModelImpl();
    }

    /**
     * The only method here that does not construct: it returns FacebookLoginManager.getInstance(),
     * so repeated calls get whatever that method hands out instead of a new object.
     */
    public static FacebookLogin getFacebookHelper() {
        return FacebookLoginManager.getInstance();
    }

    public static ResetPasswordRequest createMobileRegistrationHandler() {
        return new ResetPasswordRequestImpl();
    }

    /**
     * Refund request maps to BankListLoaderImpl, distinct from the BankListCallImpl that
     * createRefundStatusModel returns.
     */
    public static BankListLoader createRefundRequestModel() {
        return new BankListLoaderImpl();
    }

    public static MobileAuthSmsTask createMobileAuthStatusModel() {
        return new MobileAuthSmsTaskImpl();
    }

    public static ApiReturnTypeCall createRefundQueryModel() {
        return new ApiReturnTypeCallImpl();
    }

    public static BankListCall createRefundStatusModel() {
        return new BankListCallImpl();
    }

    /**
     * Mgm card queries use a CardSourceImpl as CardSource, separate from the CardDataRequest and
     * CardBase objects of the neighbouring factories.
     */
    public static CardSource createMgmCardQueryModel() {
        return new CardSourceImpl();
    }

    public static CopyrightModel createMyQrCodeStatusModel() {
        return new CopyrightModelImpl();
    }

    public static CardBase createMgmCardStatusModel() {
        return new CardBaseImpl();
    }

    /**
     * Mgm receive queries are built as MgmOrderDetailRequest under the ReceiveGiftRequest type.
     */
    public static ReceiveGiftRequest createMgmReceiveQueryModel() {
        return new MgmOrderDetailRequest();
    }

    public static ReceiveGiftLoader createMgmReceiveStatusModel() {
        return new ReceiveGiftLoaderImpl();
    }

    /**
     * The send model is a DefaultSendGiftModel typed as SendGiftModel.
     */
    public static SendGiftModel createMgmSendModel() {
        return new DefaultSendGiftModel();
    }

    /**
     * The trace model returns TraceGiftDetailModel as TraceGiftDetailService, while the trace
     * status model returns TraceGiftListModel as TraceGiftListService.
     */
    public static TraceGiftDetailService createMgmTraceModel() {
        return new TraceGiftDetailModel();
    }

    public static TraceGiftListService createMgmTraceStatusModel() {
        return new TraceGiftListModel();
    }

    /**
     * Binds mgm.model.ProductListLoader to ProductListRequester.
     */
    public static com.cysario.fly.mgm.model.ProductListLoader createMgmStatusModel() {
        // Fully qualified because ProductListLoader is imported from the channel model package;
        // without the qualifier this method would declare that other type.
        return new ProductListRequester();
    }

    public static FavoriteDealLoader createFavoriteQueryModel() {
        return new FavoriteDealLoaderImpl();
    }

    /**
     * Order model and order status model map to OrderModelImpl and OrderListModelImpl.
     */
    public static OrderModel createOrderModel() {
        return new OrderModelImpl();
    }

    public static OrderListModel createOrderStatusModel() {
        return new OrderListModelImpl();

    }

    /**
     * Binds Cancelable to OrderDetailTaskHolder.
     */
    public static com.cysario.fly.order.ordercontent.model.Cancelable createOrderContentQueryModel() {
        // Return type spelled out because the imported Cancelable comes from the productcontent
        // package; this one is the order content Cancelable.
        return new OrderDetailTaskHolder();
    }

    /**
     * Order content status uses a DefaultModelCallback typed as ModelCallback.
     */
    public static ModelCallback createOrderContentStatusModel() {
        return new DefaultModelCallback();
    }

    /**
     * QR code list polling maps to PollingModelImpl behind PollingModel.
     */
    public static PollingModel createMyQrCodeListModel() {
        return new PollingModelImpl();
    }

    /**
     * Refund items get a ReturnReasonCallImpl typed as ReturnReasonCall.
     */
    public static ReturnReasonCall createRefundItemModel() {
        return new ReturnReasonCallImpl();
    }
}
