/*
 * Sends the payment app's network calls as asynchronous StatusCodeTask jobs, each built from a
 * NetRequest, a typed DataErrorResponseHandler and the caller's callback. Nine of the calls use an
 * encrypted body. They put userId, appVersion and their own fields in a map, turn it into JSON and
 * AES-encrypt it with the key and iv of the auth token stored in CysaRioPayConfig. The result is
 * sent inside an AESDTO together with the token's code, and the handler gets the same key and iv
 * to decrypt the reply. The other calls send plain parameters or none, read no token and attach no
 * decryption. Each call keeps its newest task in its own field, so release() can cancel whatever
 * is still running. The nine encrypted calls need a token to be present already.
 */
package com.cysario.fly.e7lifepay.model;

import android.os.AsyncTask;
import android.os.Build;

import com.cysario.fly.app.network.DataErrorResponseHandler;
import com.cysario.fly.app.network.NetRequest;
import com.cysario.fly.app.network.NetRequestType;
import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.app.utility.AesUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps no request data between calls. Its only state is the fifteen task fields. Each of the
 * fifteen request methods writes exactly one of them, and each field is written by exactly one
 * method.
 */
public class PaymentApiClient implements PaymentApi
{
    /**
     * Each field is null until its method first runs. A later call replaces the reference, so
     * release() can reach only the newest task of each kind. The two type arguments match those of
     * the DataErrorResponseHandler built in the same method.
     */
    private StatusCodeTask<Use17PayMsgDTO, Void> use17PayMsgTask;
    private StatusCodeTask<AuthTokenDTO, Void> authTokenTask;
    private StatusCodeTask<CreditCardAuthDTO, Void> creditCardAuthTask;
    /**
     * Written by authorizeCreditCard for the GetCreditCardAuth2 endpoint. creditCardAuthTask above
     * is written by authorizeCreditCardWithInstallment for GetCreditCardAuth.
     */
    private StatusCodeTask<CreditCardAuthDTO, Void> creditCardAuth2Task;
    private StatusCodeTask<CreditCardResponseDTO, Void> creditCardResponseTask;
    private StatusCodeTask<CancelCreditCardDTO, Void> cancelCreditCardTask;
    /**
     * Typed Void, Void because verifyPin builds its handler with a Void token for both positions.
     */
    private StatusCodeTask<Void, Void> cancelAllCreditCardAuthTask;
    private StatusCodeTask<List<CreditCardResponseDTO>, Void> creditCardListTask;
    /**
     * The only task whose second type argument is not Void. getPaymentBarcode types that position
     * as PaymentBarcodeDTO as well.
     */
    private StatusCodeTask<PaymentBarcodeDTO, PaymentBarcodeDTO> paymentBarcodeTask;
    private StatusCodeTask<WalletPaymentResponseDTO, Void> walletPaymentResponseTask;
    private StatusCodeTask<WalletPaymentListDTO, Void> walletPaymentListTask;
    private StatusCodeTask<String, Void> makeFamiResultTask;
    private StatusCodeTask<String, Void> e7PayCreditCardLogTask;
    private StatusCodeTask<String, Void> cancelE7PayCreditCardTask;
    private StatusCodeTask<String, Void> cancelAllE7PayCreditCardTask;


    /**
     * Goes through every task field in a fixed order and cancels each one still present. The null
     * check covers methods that were never called. The isCancelled() check skips tasks already
     * cancelled, so a second release() does not cancel them again. Tasks that finished normally
     * are not filtered out and still reach cancelTask(true).
     */
    @Override
    public void release() {

        if ((use17PayMsgTask != null) && !use17PayMsgTask.isCancelled())
            use17PayMsgTask.cancelTask(true);

        if ((authTokenTask != null) && !authTokenTask.isCancelled())
            authTokenTask.cancelTask(true);

        if ((creditCardAuthTask != null) && !creditCardAuthTask.isCancelled())
            creditCardAuthTask.cancelTask(true);

        if ((creditCardAuth2Task != null) && !creditCardAuth2Task.isCancelled())
            creditCardAuth2Task.cancelTask(true);

        if ((creditCardResponseTask != null) && !creditCardResponseTask.isCancelled())
            creditCardResponseTask.cancelTask(true);

        if ((cancelCreditCardTask != null) && !cancelCreditCardTask.isCancelled())
            cancelCreditCardTask.cancelTask(true);

        if ((cancelAllCreditCardAuthTask != null) && !cancelAllCreditCardAuthTask.isCancelled())
            cancelAllCreditCardAuthTask.cancelTask(true);

        if ((creditCardListTask != null) && !creditCardListTask.isCancelled())
            creditCardListTask.cancelTask(true);

        if ((paymentBarcodeTask != null) && !paymentBarcodeTask.isCancelled())
            paymentBarcodeTask.cancelTask(true);

        if ((walletPaymentResponseTask != null) && !walletPaymentResponseTask.isCancelled())
            walletPaymentResponseTask.cancelTask(true);

        if ((walletPaymentListTask != null) && !walletPaymentListTask.isCancelled())
            walletPaymentListTask.cancelTask(true);

        if ((makeFamiResultTask != null) && !makeFamiResultTask.isCancelled())
            makeFamiResultTask.cancelTask(true);

        if ((e7PayCreditCardLogTask != null) && !e7PayCreditCardLogTask.isCancelled())
            e7PayCreditCardLogTask.cancelTask(true);

        if ((cancelE7PayCreditCardTask != null) && !cancelE7PayCreditCardTask.isCancelled())
            cancelE7PayCreditCardTask.cancelTask(true);

        if ((cancelAllE7PayCreditCardTask != null) && !cancelAllE7PayCreditCardTask.isCancelled())
            cancelAllE7PayCreditCardTask.cancelTask(true);
    }

    /**
     * Posts Platform and CardToken to CancelCreditCardAuth as an encrypted AESDTO body and
     * delivers a decrypted CancelCreditCardDTO to the callback through cancelCreditCardTask. The
     * other eight encrypted-body calls repeat the same steps: build the map, read the token,
     * encrypt, build the request, attach decryption, run.
     */
    @Override
    public void cancelCreditCard(String platform, String cardToken, final CancelCreditCardCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        // userId and appVersion go into every encrypted-body map, so the server gets them inside
        // the ciphertext, not as separate parameters. HashMap does not keep insertion order, so
        // the order of these puts carries no meaning.
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("Platform", platform);
        dataMap.put("CardToken", cardToken);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        // key and iv are used twice: to encrypt this body, and through withDecrypt below to
        // decrypt the reply. Request and response therefore depend on the same stored token.
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        // The token's code is set as its own AESDTO field, outside the encrypted data string.
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        // Steps in order: the map becomes a JSON string through FlyTextUtils.toJsonString, that
        // string is AES-encrypted with key and iv, and the result is stored as data. For example,
        // the four entries userId, appVersion, Platform and CardToken become one JSON object, and
        // its encrypted form is the only place those values appear in the body.
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/CancelCreditCardAuth";
        // Host comes from CysaRioPayConfig and the path from getPrePath(), so both follow that
        // config rather than the builder's defaults.
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        // The path is the getPrePath() prefix plus a fixed suffix. Changing the prefix in config
        // moves all nine encrypted calls and getAuthToken together.
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        // The whole AESDTO becomes the request body, serialized as AESDTO.class. No putParam is
        // used in this style.
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        // The anonymous TypeToken subclasses keep the full generic types. The first token says how
        // to parse the data part of the reply, and the second gives the other type position.
        DataErrorResponseHandler<CancelCreditCardDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<CancelCreditCardDTO>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        // The field points to the task before it starts, so a release() that follows at once can
        // already cancel it.
        cancelCreditCardTask = new StatusCodeTask<>(request, handler, callback);

        // executeOnExecutor exists only from API 11 (HONEYCOMB). From that level, execute() alone
        // runs tasks one at a time on AsyncTask's serial executor, so THREAD_POOL_EXECUTOR lets
        // several payment calls run at the same time. Below API 11, plain execute() is the only
        // option.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cancelCreditCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            cancelCreditCardTask.execute();
    }

    /**
     * Sends CardToken and Barcode to GetWalletPymentResponse with the same encrypted-body steps as
     * cancelCreditCard. It delivers a decrypted WalletPaymentResponseDTO, which is the type
     * payWithWallet accepts as tradeData.
     */
    @Override
    public void queryWalletPayment(String cardToken, String barcode, final WalletPaymentResponseCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("CardToken", cardToken);
        dataMap.put("Barcode", barcode);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetWalletPymentResponse";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        DataErrorResponseHandler<WalletPaymentResponseDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<WalletPaymentResponseDTO>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        walletPaymentResponseTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            walletPaymentResponseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            walletPaymentResponseTask.execute();
    }

    /**
     * Calls CancelAllE7PayCreditCard with only MemberId and keeps the task in
     * cancelAllE7PayCreditCardTask. Like the other /api/CysaRioPay calls, it uses
     * enableVersionPath() and reads no auth token.
     */
    @Override
    public void removeCreditCard(String memberId, final StringCallback callback) {
        // 建立 NetRequest
        String path = "/api/E7LifePay/CancelAllE7PayCreditCard";
        // Uses the no-argument builder and calls no setHost, so this request is not tied to
        // CysaRioPayConfig's host the way the encrypted-body calls are.
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.enableVersionPath();
        // MemberId is sent as a plain request parameter, not inside an encrypted AESDTO body.
        builder.putParam("MemberId", memberId);
        // The reply is read as a String, and the handler gets no key or iv, so nothing is
        // decrypted here.
        NetRequest request = builder.build();

        // 建立 ResponseHandler
        DataErrorResponseHandler<String, Void> handler = new DataErrorResponseHandler(
                new TypeToken<String>(){},
                new TypeToken<Void>(){}
        );

        // 執行網路要求
        cancelAllE7PayCreditCardTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cancelAllE7PayCreditCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            cancelAllE7PayCreditCardTask.execute();
    }

    /**
     * Sends Platform, MemberId, DeviceId and StartIdx to GetWalletPymentList and delivers a
     * decrypted WalletPaymentListDTO through walletPaymentListTask.
     */
    @Override
    public void queryWalletPaymentList(String platform, String memberId, String deviceId, int startIdx, final WalletPaymentListCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("Platform", platform);
        dataMap.put("MemberId", memberId);
        dataMap.put("DeviceId", deviceId);
        // The map holds only strings, so startIdx is sent as decimal text: 20 becomes "20". No
        // range is checked, so -1 goes out as "-1".
        dataMap.put("StartIdx", String.valueOf(startIdx));

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetWalletPymentList";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        DataErrorResponseHandler<WalletPaymentListDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<WalletPaymentListDTO>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        walletPaymentListTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            walletPaymentListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            walletPaymentListTask.execute();
    }

    /**
     * Sends Platform, MemberId, AuthKey, DeviceId and RetCode to GetCreditCardResponse and
     * delivers one decrypted CreditCardResponseDTO. getCreditCardList returns a list of the same
     * type.
     */
    @Override
    public void queryCreditCard(String platform, String memberId, String authKey, String deviceId, String retCode, final CreditCardResponseCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("Platform", platform);
        dataMap.put("MemberId", memberId);
        // AuthKey and RetCode are passed on exactly as the caller gives them. This method neither
        // checks nor changes them.
        dataMap.put("AuthKey", authKey);
        dataMap.put("DeviceId", deviceId);
        dataMap.put("RetCode", retCode);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetCreditCardResponse";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        DataErrorResponseHandler<CreditCardResponseDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<CreditCardResponseDTO>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        creditCardResponseTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            creditCardResponseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            creditCardResponseTask.execute();
    }

    /**
     * Sends MemberId, DeviceId and Platform to the CancelAllCreditCardAuth endpoint and stores the
     * task in cancelAllCreditCardAuthTask. Both handler type tokens are Void, so the VoidCallback
     * receives no decoded object, only the outcome the task reports.
     */
    @Override
    public void verifyPin(String platform, String memberId, String deviceId, final VoidCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("MemberId", memberId);
        dataMap.put("DeviceId", deviceId);
        dataMap.put("Platform", platform);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/CancelAllCreditCardAuth";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        DataErrorResponseHandler<Void, Void> handler = new DataErrorResponseHandler(
                new TypeToken<Void>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        cancelAllCreditCardAuthTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cancelAllCreditCardAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            cancelAllCreditCardAuthTask.execute();
    }

    /**
     * Sends Platform, MemberId and DeviceId to GetCreditCardList. The anonymous TypeToken below
     * keeps the generic type List<CreditCardResponseDTO>, which a plain class literal cannot
     * express, so the decrypted reply can be parsed as a list of card responses.
     */
    @Override
    public void getCreditCardList(String platform, String memberId, String deviceId, final CreditCardListCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("Platform", platform);
        dataMap.put("MemberId", memberId);
        dataMap.put("DeviceId", deviceId);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetCreditCardList";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        // 建立 ResponseHandler
        DataErrorResponseHandler<List<CreditCardResponseDTO>, Void> handler = new DataErrorResponseHandler(
                new TypeToken<List<CreditCardResponseDTO>>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        // 執行網路要求
        creditCardListTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            creditCardListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            creditCardListTask.execute();
    }

    /**
     * Sends CardToken and MemberId as plain parameters to E7PayCreditCardLog and returns a String
     * through e7PayCreditCardLogTask. Like removeCreditCard and resetPaymentPassword, it reads no
     * auth token and attaches no decryption.
     */
    @Override
    public void checkPaymentPassword(String cardToken, String memberId, final StringTokenCallback callback) {
        // 建立 NetRequest
        String path = "/api/E7LifePay/E7PayCreditCardLog";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        // enableVersionPath() is set on the three /api/E7LifePay calls and on no other call here.
        builder.enableVersionPath();
        builder.putParam("CardToken", cardToken);
        builder.putParam("MemberId", memberId);
        NetRequest request = builder.build();

        // 建立 ResponseHandler
        DataErrorResponseHandler<String, Void> handler = new DataErrorResponseHandler(
                new TypeToken<String>(){},
                new TypeToken<Void>(){}
        );

        e7PayCreditCardLogTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            e7PayCreditCardLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            e7PayCreditCardLogTask.execute();
    }

    /**
     * Posts a wallet payment result to MakeFamiECPayResult. OrderGuid and MemberId go as plain
     * parameters, and tradeData goes as JSON under TradeData. It is the only call on the /api/Fami
     * path.
     */
    @Override
    public void payWithWallet(String orderGuid, String memberId, WalletPaymentResponseDTO tradeData, final StringMessageCallback callback) {
        // 建立 NetRequest
        String path = "/api/Fami/MakeFamiECPayResult";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.putParam("OrderGuid", orderGuid);
        builder.putParam("MemberId", memberId);
        // The DTO is sent as a single JSON-valued parameter next to the two plain ones, serialized
        // as WalletPaymentResponseDTO.class.
        builder.putJsonParam("TradeData", tradeData, WalletPaymentResponseDTO.class);
        // The encryption flag is set, but there is no setHost, no enableVersionPath and no AESDTO
        // body. The handler below gets no key or iv, so the String reply is not decrypted here.
        builder.setEncrypted(true);
        NetRequest request = builder.build();

        // 建立 ResponseHandler
        DataErrorResponseHandler<String, Void> handler = new DataErrorResponseHandler(
                new TypeToken<String>(){},
                new TypeToken<Void>(){}
        );

        // 執行網路要求
        makeFamiResultTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            makeFamiResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            makeFamiResultTask.execute();
    }

    /**
     * Sends CardToken and MemberId to GetPaymentBarcode through the encrypted body. It is the only
     * call whose second type token is not Void: both positions are PaymentBarcodeDTO, so the
     * callback can receive that DTO from either position.
     */
    @Override
    public void getPaymentBarcode(String platform, String cardToken, String memberId, final PaymentBarcodeCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("Platform", platform);
        dataMap.put("CardToken", cardToken);
        dataMap.put("MemberId", memberId);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetPaymentBarcode";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        DataErrorResponseHandler<PaymentBarcodeDTO, PaymentBarcodeDTO> handler = new DataErrorResponseHandler(
                new TypeToken<PaymentBarcodeDTO>(){},
                new TypeToken<PaymentBarcodeDTO>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        // Registers 7202 on the handler as the expected error code. It is set after withDecrypt
        // and before the task exists, so it is in place before the request runs. No other call
        // here sets an expected code.
        handler.setExpectedErrorCode(7202);

        paymentBarcodeTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            paymentBarcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            paymentBarcodeTask.execute();
    }

    /**
     * Sends CardToken and MemberId as plain parameters to CancelE7PayCreditCard. It matches
     * checkPaymentPassword in builder, parameters and handler, and differs only in endpoint,
     * callback type and the field that holds its task.
     */
    @Override
    public void resetPaymentPassword(String cardToken, String memberId, final StringResultCallback callback) {
        // 建立 NetRequest
        String path = "/api/E7LifePay/CancelE7PayCreditCard";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.enableVersionPath();
        builder.putParam("CardToken", cardToken);
        builder.putParam("MemberId", memberId);
        NetRequest request = builder.build();

        // 建立 ResponseHandler
        DataErrorResponseHandler<String, Void> handler = new DataErrorResponseHandler(
                new TypeToken<String>(){},
                new TypeToken<Void>(){}
        );

        cancelE7PayCreditCardTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cancelE7PayCreditCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            cancelE7PayCreditCardTask.execute();
    }

    /**
     * This is the only call to a getPrePath() endpoint that reads nothing from
     * CysaRioPayConfig.getAuthToken(), so it can run before any token is stored. Every other call
     * on that prefix takes key, iv and code from the stored token and so depends on one being
     * present.
     */
    @Override
    public void getAuthToken(String platform, final AuthTokenCallback callback) {
        // 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetAuthToken";
        // Uses the no-argument builder but still sets CysaRioPayConfig's host and the encryption
        // flag. It shares the host of the encrypted-body calls while sending its values as
        // parameters, not as an AESDTO body.
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        // Only userId and Platform are sent. appVersion, which every encrypted-body map carries,
        // is not included.
        builder.putParam("userId", CysaRioPayConfig.getUserID());
        builder.putParam("Platform", platform);
        // The handler built next gets no key or iv, so the AuthTokenDTO is parsed without the AES
        // step the other getPrePath() calls apply to their replies.
        NetRequest request = builder.build();

        // 建立 ResponseHandler
        DataErrorResponseHandler<AuthTokenDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<AuthTokenDTO>(){},
                new TypeToken<Void>(){}
        );

        // 執行網路要求
        authTokenTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            authTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            authTokenTask.execute();
    }

    /**
     * Fetches a Use17PayMsgDTO from a WebService path. It sets no parameters, host, encryption
     * flag or version path, so the builder decides all of them. It is the only call typed
     * NetRequestType.WebService.
     */
    @Override
    public void sendUse17PayMsg(final Use17PayMsgCallback callback) {
        // 建立 NetRequest
        String path = "/WebService/ZeroPayService.asmx/GetUse17PayMsg";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setPathAndType(path, NetRequestType.WebService);
        builder.setUseCache(true);
        NetRequest request = builder.build();

        // 建立 ResponseHandler
        DataErrorResponseHandler<Use17PayMsgDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<Use17PayMsgDTO>(){},
                new TypeToken<Void>(){}
        );

        use17PayMsgTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            use17PayMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            use17PayMsgTask.execute();
    }

    /**
     * Sends MobilePhone, CardNumber, ExpireDate, Cvv2 and AuthKey, together with Platform and
     * MemberId, to GetCreditCardAuth2 and delivers a decrypted CreditCardAuthDTO through
     * creditCardAuth2Task.
     */
    @Override
    public void authorizeCreditCard(String platform, String memberId, String mobilePhone, String cardNumber, String expireDate, String cvv2, String authKey, final CreditCardAuthCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("Platform", platform);
        dataMap.put("MemberId", memberId);
        dataMap.put("MobilePhone", mobilePhone);
        dataMap.put("CardNumber", cardNumber);
        dataMap.put("ExpireDate", expireDate);
        dataMap.put("Cvv2", cvv2);
        // The card fields exist only inside the encrypted data string. None of them is put on the
        // request as a plain parameter.
        dataMap.put("AuthKey", authKey);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetCreditCardAuth2";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        DataErrorResponseHandler<CreditCardAuthDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<CreditCardAuthDTO>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        creditCardAuth2Task = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            creditCardAuth2Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            creditCardAuth2Task.execute();
    }

    /**
     * Takes the same card fields as authorizeCreditCard but posts to GetCreditCardAuth. It swaps
     * AuthKey for CheckCardType, CardName and DeviceId, stores its task in creditCardAuthTask and
     * uses its own callback type, while still parsing a CreditCardAuthDTO.
     */
    @Override
    public void authorizeCreditCardWithInstallment(String platform, String memberId, String mobilePhone, String cardNumber, String expireDate, String cvv2, int checkCardType, String cardName, String deviceId, final CreditCardAuthResultCallback callback) {
        // 建立 dataMap
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", CysaRioPayConfig.getUserID());
        dataMap.put("appVersion", SystemUtility.getVersionName());
        dataMap.put("Platform", platform);
        dataMap.put("MemberId", memberId);
        dataMap.put("MobilePhone", mobilePhone);
        dataMap.put("CardNumber", cardNumber);
        dataMap.put("ExpireDate", expireDate);
        dataMap.put("Cvv2", cvv2);
        // checkCardType is sent as decimal text, so 1 becomes "1". No range is checked here.
        dataMap.put("CheckCardType", String.valueOf(checkCardType));
        dataMap.put("CardName", cardName);
        dataMap.put("DeviceId", deviceId);

        // 取出authToken資料
        String key = CysaRioPayConfig.getAuthToken().getKey();
        String iv = CysaRioPayConfig.getAuthToken().getIv();

        // 建立AESDTO物件
        AESDTO AESData = new AESDTO();
        AESData.setCode(CysaRioPayConfig.getAuthToken().getCode());

        // 用 key 及 iv 對 dataMap 加密
        String aesDataStr = AesUtility.encryptAes(FlyTextUtils.toJsonString(dataMap), key, iv);
        AESData.setData(aesDataStr);

        // 用 NetRequestBuilder 建立 NetRequest
        String path = CysaRioPayConfig.getPrePath() + "/api/TaishinECPay/GetCreditCardAuth";
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder(false);
        builder.setPathAndType(path, NetRequestType.WebApi);
        builder.setUseCache(true);
        builder.setHost(CysaRioPayConfig.getInstance().getHost());
        builder.setEncrypted(true);
        builder.setBody(AESData, AESDTO.class);
        NetRequest request = builder.build();

        DataErrorResponseHandler<CreditCardAuthDTO, Void> handler = new DataErrorResponseHandler(
                new TypeToken<CreditCardAuthDTO>(){},
                new TypeToken<Void>(){}
        );

        // 建置 handler，讓 handler 到時會自動解密
        handler.withDecrypt(key, iv);

        creditCardAuthTask = new StatusCodeTask<>(request, handler, callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            creditCardAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            creditCardAuthTask.execute();
    }
}
