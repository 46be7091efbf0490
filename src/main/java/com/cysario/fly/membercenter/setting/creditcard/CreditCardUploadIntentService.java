package com.cysario.fly.membercenter.setting.creditcard;

import android.app.IntentService;
import android.content.Intent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.membercenter.setting.MemberSettingHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Started after a login: the cards kept on this device (the member's settings) go to the member's
 * card list on the server (AddMemberCreditCard). A card the server took is no longer kept here; a
 * card it refused, or one that could not be sent, stays for the next login.
 */
public class CreditCardUploadIntentService extends IntentService {

    public CreditCardUploadIntentService() {
        super("CreditCardUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 settings = MemberSettingHelper.getSettingData();
        if (settings == null || settings.getAllCreditCard().isEmpty()) {
            return;
        }
        List<MemberCenterSettingDTO.CreditCardDTO> kept = new ArrayList<>();
        for (MemberCenterSettingDTO.CreditCardDTO card : settings.getAllCreditCard()) {
            try {
                Response<WebApiCmdResponse> response = ServiceRegistry.getInstance().memberCenterService
                        .addCreditCard(card.getName(), card.getNumber(), card.getYear(), card.getMonth()).blockingGet();
                if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()) {
                    continue;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            kept.add(card);
        }
        settings.setAllCreditCard(kept);
        MemberSettingHelper.saveSettingData(settings);
    }
}
