/*
 * Lists an order's invoices, one inflated row per invoice with its date, number and amount.
 * newInstance puts the list under "data" in the arguments bundle the fragment already holds, and
 * onCreateView reads it back and fills the rows. onActivityCreated reports a screen view to
 * analytics using the action bar title.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.InvoiceDetailDTO;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;

public class InvoiceDetailFragment extends BaseFragment {
    /**
     * Static, so one value is shared by every instance; it holds the list read by the latest
     * onCreateView.
     */
    private static ArrayList<InvoiceDetailDTO> invoiceList;


    public static InvoiceDetailFragment newInstance(ArrayList<InvoiceDetailDTO> invoiceList, int pageTheme) {
        InvoiceDetailFragment content = new InvoiceDetailFragment();
        content.setPageTheme(pageTheme);
        // Writes into the bundle getArguments already returns; no setArguments call is made here.
        Bundle data = content.getArguments();
        data.putSerializable("data", invoiceList);
        return content;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.order_content_listdetail_fragment, container, false);
        setRootView(root);
        try {
            LinearLayout llInvoices =  root.findViewById(R.id.llv_gift_certificate_detail_content);
            Serializable data = getArguments().getSerializable("data");
            invoiceList = (ArrayList<InvoiceDetailDTO>) data;
            // A null list leaves the container empty.
            if(invoiceList != null){
                for(InvoiceDetailDTO item : invoiceList){
                    // Each row has its own try, so a failing invoice is logged and the loop moves
                    // on to the next. The row is added before its texts are set, so a row that
                    // fails midway still appears, partly filled.
                    try {
                    View invoicesItem = inflater.inflate(R.layout.order_content_invoices_item, llInvoices, false);
                    llInvoices.addView(invoicesItem);

                    TextView txtDate, txtNumber, txtAmount;
                    txtDate = invoicesItem.findViewById(R.id.txt_item_invoices_date);
                    txtNumber = invoicesItem.findViewById(R.id.txt_item_invoices_number);
                    txtAmount = invoicesItem.findViewById(R.id.txt_item_invoices_amount);

                    txtDate.setText(DateUtility.formatRocDateString(item.getInvoicesDate(), DateUtility.Delimiter.Character));
                    txtNumber.setText(item.getInvoiceNumber());
                    // The amount goes through intValue, so the money format always receives a
                    // whole number.
                    txtAmount.setText(getString(R.string.order_money_format, item.getInvoicesAmount().intValue()));
                    } catch (Exception itemEx) {
                        LogUtils.logException(itemEx);
                    }


                }
            }
        } catch (Exception ex) {
            // Errors outside a single row, such as a failed cast or a missing container, are
            // logged here and the inflated root is still returned.
            LogUtils.logException(ex);
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
