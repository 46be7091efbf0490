/*
 * Lists an order's invoices, one inflated row per invoice showing its date, number and amount,
 * inside a LinearLayout. The factory puts the list under the "data" argument, and onCreateView
 * reads it back and fills the rows. onCreate only reports a page view to analytics.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.model.InvoiceDetailDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderInvoiceFragment extends BaseFragment
{
    /**
     * The field is static, so every instance shares it, and each onCreateView overwrites it with
     * its own argument.
     */
    private static ArrayList<InvoiceDetailDTO> invoiceList;

    public static OrderInvoiceFragment newInstance(ArrayList<InvoiceDetailDTO> invoice, int theme)
    {
        OrderInvoiceFragment gc = new OrderInvoiceFragment();
        gc.setPageTheme(theme);
        // This relies on getArguments() already returning a Bundle on a newly built fragment;
        // otherwise this line throws.
        gc.getArguments().putSerializable("data", invoice);
        return gc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A tracker failure is only logged, so creation of the fragment continues.
        try
        {
            // call tracker
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.order_content_listdetail_fragment, container, false);
        setRootView(view);

        try
        {
            LinearLayout invoiceView = (LinearLayout ) view.findViewById(R.id.llv_gift_certificate_detail_content);
            // A missing or null "data" argument leaves the container empty without an error.
            invoiceList = (ArrayList<InvoiceDetailDTO>) getArguments().getSerializable("data");

            // 加入發票資料
            if ( invoiceList != null )
            {
                for(InvoiceDetailDTO invoice : invoiceList) {
                    // The row is attached before its texts are set. If one invoice throws, for
                    // example a null amount, that row stays partially filled; the others still show.
                    try {
                    // Inflating with the parent but attachToRoot false gives the row the
                    // container's layout params. The explicit addView then appends rows in list
                    // order.
                    View item = inflater.inflate(R.layout.order_content_invoices_item, invoiceView, false);
                    invoiceView.addView(item);

                    TextView lblTitle = (TextView) item.findViewById(R.id.txt_item_invoices_date);
                    TextView lblContent = (TextView) item.findViewById(R.id.txt_item_invoices_number);
                    TextView lblCntAmount = (TextView) item.findViewById(R.id.txt_item_invoices_amount);

                    // The invoice date is reformatted through DateUtility with the Character
                    // delimiter style before display.
                    lblTitle.setText(DateUtility.formatDate(invoice.getInvoicesDate(), DateUtility.Delimiter.Character));
                    lblContent.setText(invoice.getInvoiceNumber());
                    // intValue() drops any fractional part of the amount before it is placed into
                    // the money format string.
                    lblCntAmount.setText(getString(R.string.order_money_format, Integer.valueOf(invoice.getInvoicesAmount().intValue())));
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            }


        } catch (Exception e)
        {
            ErrorLogger.logException(e);
        }

        return view;
    }


}
