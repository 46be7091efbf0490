/*
 * Fragment that lists the sub products of one product and routes a choice to one of three purchase
 * activities. onCreate reads the ProductSimpleDetailDTO from the arguments and builds a
 * SubProductsPresenterImpl with this fragment as its view. onCreateView inflates the layout,
 * retrying once after a garbage collection on failure. onActivityCreated hands the detail to the
 * presenter and asks it to load sub products by bid. The presenter answers through
 * showSubProducts, showProductDetail and the showPlan methods, list clicks return to it through
 * onSubProductSelected, and onDestroy lets it finish through onComplete.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.pay.model.SubProductDTO;
import com.cysario.fly.pay.view.ProductInfoView;
import com.teldebex.e7plife.R;

import java.util.List;

public class SubProductsFragment extends BaseFragment implements SubProductSelectView{
    private ProductSimpleDetailDTO productDetail;
    private SubProductsPresenter presenter;
    private ProgressDialog progressDialog;
    private ListView subProductList;
    private ProductInfoView productInfoView;
    private ConstraintLayout rootLayout;

    public static SubProductsFragment newInstance(ProductSimpleDetailDTO detail, int theme) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product_simple_detail", detail);
        SubProductsFragment fragment = new SubProductsFragment();
        fragment.setArguments(bundle);
        fragment.setPageTheme(theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.pay_sub_products_fragment, container, false);
        } catch (OutOfMemoryError ex) {
            // OutOfMemoryError is an Error rather than an Exception, so the final catch would not
            // see it; it gets its own branch.
            LogUtils.logAndRecordMessage("inflate 時 OOM");
            LogUtils.logException(ex);
            // Retry the inflate once after a GC
            try {
                // productDetail was set in onCreate, which runs before onCreateView; it is logged
                // to tie the failure to a product.
                if (productDetail != null) {
                    LogUtils.logAndRecordMessage("id=[" + productDetail.getBid() + "] name=[" + productDetail.getProductName() + "]");
                }
                System.gc();
                LogUtils.logAndRecordMessage("inflate 時 OOM, gc()");
                view = inflater.inflate(R.layout.pay_sub_products_fragment, container, false);
                LogUtils.logAndRecordMessage("inflate 時 OOM 後 gc 一次 inflate 成功");
            } catch (Exception ex2) {
                // If the retry fails too, view stays null and null is returned, so none of the
                // fields below are set.
                LogUtils.logException(ex2);
            }
        } catch (InflateException ex3) {
            // InflateException is a RuntimeException subclass and must be caught before the
            // general Exception; it gets the same single retry.
            LogUtils.logAndRecordMessage("inflate 時 InflateException");
            LogUtils.logException(ex3);
            try {
                if (productDetail != null) {
                    LogUtils.logAndRecordMessage("id=[" + productDetail.getBid() + "] name=[" + productDetail.getProductName() + "]");

                }
                System.gc();
                LogUtils.logAndRecordMessage("inflate 時 inflateException, gc()");
                view = inflater.inflate(R.layout.pay_sub_products_fragment, container, false);
                LogUtils.logAndRecordMessage("inflate 時 InflateException 後 gc 一次 inflate 成功");
            } catch (Exception ex4) {
                LogUtils.logException(ex4);
            }
        } catch (Exception ex5) {
            LogUtils.logException(ex5);
        }
        if (null != view) {
            rootLayout = (ConstraintLayout) view.findViewById(R.id.llRoot);
            // A failed background set is logged, and the remaining views are still wired.
            try {
                rootLayout.setBackgroundResource(R.drawable.e7lifepay_repeat_bg_gray);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            productInfoView = view.findViewById(R.id.productInfoView);
            subProductList = (ListView) view.findViewById(R.id.llv_pay_sub_products);
            // Clicks go through itemClickListener, an instance field already initialized before
            // onCreateView runs.
            subProductList.setOnItemClickListener(itemClickListener);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onComplete();
        }
    }

    @Override
    public void showPlanPay(ProductSimpleDetailDTO detail, SubProductDTO subProduct) {
        // Each plan screen gets the page theme plus the detail and sub product; key names differ
        // per target (product_simple_data here, the payfree. and pay. prefixes below) and must
        // match what that activity reads.
        Intent intent = new Intent(getActivity(), ProductPlanDetailActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("product_simple_data", detail);
        intent.putExtra("sub_product_data", subProduct);
        startActivity(intent);
    }

    @Override
    public void showEmpty() {
        // Non-cancelable, so the only way out is the confirm button, which also finishes the host
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.error_network_connect));
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        builder.show();
    }

    @Override
    public void showPlanFree(ProductSimpleDetailDTO detail, SubProductDTO subProduct) {
        Intent intent = new Intent(getActivity(), PayFreeActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("payfree.product_simple_detail",detail);
        // Only the sub product id is passed, as a string, not the whole sub product.
        intent.putExtra("payfree.product_bid",subProduct.getId().toString());
        startActivity(intent);
    }

    @Override
    public void onCancel() {
        // Dismisses the progress dialog left by onResult, if it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSubProducts(List<SubProductDTO> subProducts) {
        try {
            // Each call replaces the list's adapter with a new one over the given list; exceptions
            // are logged.
            SubProductAdapter adapter = new SubProductAdapter(getActivity(), subProducts);
            subProductList.setAdapter(adapter);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on showSubProducts being the only place that sets this list's
            // adapter.
            SubProductAdapter adapter = (SubProductAdapter) parent.getAdapter();
            SubProductDTO subProduct = (SubProductDTO) adapter.getItem(position);
            presenter.onSubProductSelected(position, subProduct);
        }
    };

    @Override
    public void showPlanShinkong(ProductSimpleDetailDTO detail, SubProductDTO subProduct) {
        Intent intent = new Intent(getActivity(), PayActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("pay.product_simple_detail", detail);
        intent.putExtra("pay.product_bid", subProduct.getId().toString());
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the presenter from onCreate and a non-null productDetail, which exists only when
        // the fragment was built with arguments such as newInstance provides.
        presenter.setProductDetail(productDetail);
        presenter.loadSubProducts(productDetail.getBid());
    }

    @Override
    public void onResult(String errorMsg, boolean isSuccess) {
        // Ignores both arguments: any dialog still showing is dismissed before a new progress
        // dialog replaces the field, so the old one does not stay on screen without a reference.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
        progressDialog.show();
    }

    @Override
    public void showProductDetail(ProductSimpleDetailDTO data) {
        productInfoView.setProductInfo(data.getProductSquareImgUrl(), data.getProductName(), "", data.getProductEndTime());
        // Only the Piin behavior type recolors the list; other types keep the layout's background.
        if (data.getProductBehaviorType() == BehaviorTypeEnum.Piin.getTypeId()) {
            subProductList.setBackgroundColor(getResources().getColor(R.color.piin_subproduct_bg));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.productDetail = (ProductSimpleDetailDTO) getArguments().getSerializable("product_simple_detail");
        }
        // ModelFactory.createProductPriceModel supplies the presenter's model; the presenter
        // exists before any view or click callback can use it.
        this.presenter = new SubProductsPresenterImpl(this, ModelFactory.createProductPriceModel());
    }
}
