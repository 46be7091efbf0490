/*
 * Returns an Intent for the CrmActivity screen. It always passes ServiceType as "issueType" and
 * routes ServicePara to an extra chosen by that type.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ShowServiceDetail extends PokeballDTO {

    public PokeballDTO_ShowServiceDetail() {
        Type = PokeballType.SHOW_SERVICE_DETAIL;
    }

    public int ServiceType = 0;

    public String ServicePara = "";

    public int getServiceType() {
        return ServiceType;
    }

    public String getServicePara() {
        return ServicePara;
    }

    @Override
    public String toString() {
        String content = super.toString();
        content += ", ServiceType:" + ServiceType;
        content += ", ServicePara:" + ServicePara;
        return content;
    }

    @Override
    public Intent execute(Context context) {

        Intent intent = new Intent(context, CrmActivity.class);

        intent.putExtra("issueType", getServiceType());
        // For a general issue ServicePara goes under "serviceNo", for an order issue under
        // "orderGuid", and for any other type it is not sent. For example, ServiceType equal to
        // the order-issue value with ServicePara "abc" gives issueType plus orderGuid="abc".
        if (getServiceType() == CRMIssueType.GeneralIssue.getTypeValue()) {
            intent.putExtra("serviceNo", getServicePara());
        } else if (getServiceType() == CRMIssueType.OrderIssue.getTypeValue()) {
            intent.putExtra("orderGuid", getServicePara());
        }

        return intent;
    }
}
