/*
 * Shows one product's sub-products as a list and passes the user's choices to a presenter, which
 * receives this fragment as its view. The product detail arrives serialized in the fragment
 * arguments and is read in onCreate. In onActivityCreated it is handed to the presenter, which is
 * then asked to load sub-products for the product's bid. The SubProductsView methods below let the
 * presenter show product info, fill the list, show or hide a progress dialog, report a network
 * error, or open the pay, free-pay or plan-detail screen. List taps go back to the presenter, and
 * onDestroy tells it the work is complete.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.pay.model.SubProductDTO;
import com.cysario.fly.pay.view.ProductInfoView;
import com.teldebex.e7plife.R;

import java.util.List;

public class SubProductsNewFragment extends BaseFragment implements SubProductsView {

    private ProgressDialog progressDialog;

    private SubProductsPresenter presenter;

    private ProductInfoView productInfoView;
    private ListView subProductsList;
    private ProductSimpleDetailDTO productDetail;
    /**
     * The tapped item is read back from the adapter at the tapped position and passed, with that
     * position, to the presenter. The cast assumes the list's adapter is the SubProductsNewAdapter
     * set in showSubProducts.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SubProductDTO subProductDTO = (SubProductDTO) ((SubProductsNewAdapter)parent.getAdapter()).getItem(position);
            presenter.onSubProductSelected(position, subProductDTO);
        }
    };

    /**
     * Stores the detail under the same key that onCreate reads. The theme is set on the fragment
     * itself, not in the arguments.
     */
    public static SubProductsNewFragment newInstance(ProductSimpleDetailDTO productSimpleDetail, int theme) {
        SubProductsNewFragment fragment = new SubProductsNewFragment();
        Bundle args = new Bundle();
        args.putSerializable("product_simple_detail", productSimpleDetail);
        fragment.setArguments(args);
        fragment.setPageTheme(theme);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityCreated calls getBid on productDetail, so the fragment needs arguments holding
        // a detail, as newInstance provides.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            productDetail = (ProductSimpleDetailDTO) bundle.getSerializable("product_simple_detail");
        }
        // The presenter is built before any views exist, so its view callbacks can only work from
        // onActivityCreated onward.
        presenter = new SubProductsPresenterImpl(this, ServiceLocator.getProductRepository());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_sub_products_fragment, container, false);
        productInfoView = (ProductInfoView) view.findViewById(R.id.productInfoView);
        subProductsList = (ListView) view.findViewById(R.id.llv_pay_sub_products);
        subProductsList.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so callbacks that follow the load find productInfoView and
        // subProductsList already bound. The detail is set before the load is requested.
        presenter.setProductDetail(productDetail);
        presenter.loadSubProducts(productDetail.getBid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onComplete is sent only if onCreate got far enough to build the presenter.
        if(presenter != null) {
            presenter.onComplete();
        }
    }

    @Override
    public void showProductInfo(ProductSimpleDetailDTO simpleDetailDTO) {
        productInfoView.setProductInfo(simpleDetailDTO.getProductSquareImgUrl(),simpleDetailDTO.getProductName(),simpleDetailDTO.getProductCouponEventName(),simpleDetailDTO.getProductEndTime());
        // The background choice reads this fragment's own productDetail from the arguments, not
        // the simpleDetailDTO passed in. Only the Piin behavior type changes the colour; any other
        // type keeps the layout's colour.
        int num = productDetail.getProductBehaviorType();
        if (num == BehaviorTypeEnum.Piin.getTypeId()) {
            subProductsList.setBackgroundColor(getResources().getColor(R.color.piin_subproduct_bg));
        }
    }

    @Override
    public void showSubProducts(List<SubProductDTO> subProductList) {
        // Any exception while building or setting the adapter is logged rather than thrown, so the
        // fragment stays up.
        try {
            SubProductsNewAdapter subProductsAdapter = new SubProductsNewAdapter(this.getActivity(), subProductList);
            subProductsList.setAdapter(subProductsAdapter);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    @Override
    public void openPayActivity(ProductSimpleDetailDTO productDetail, SubProductDTO subProductDTO) {
        // PayActivity and PayFreeActivity receive the same data under different key prefixes, with
        // the sub-product id sent as a string under the bid key.
        Intent intent = new Intent(getActivity(), PayActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("pay.product_simple_detail", productDetail);
        intent.putExtra("pay.product_bid", subProductDTO.getId().toString());
        startActivity(intent);
    }

    @Override
    public void openPayFreeActivity(ProductSimpleDetailDTO productDetail, SubProductDTO subProductDTO) {
        Intent intent = new Intent(getActivity(), PayFreeActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("payfree.product_simple_detail", productDetail);
        intent.putExtra("payfree.product_bid", subProductDTO.getId().toString());
        startActivity(intent);
    }

    @Override
    public void openProductPlanDetail(ProductSimpleDetailDTO productSimpleDetailDTO, SubProductDTO subProductDTO) {
        // Unlike the pay screens, plan detail receives the whole sub-product object rather than
        // its id.
        Intent intent = new Intent(getActivity(), ProductPlanDetailActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("product_simple_data", productSimpleDetailDTO);
        intent.putExtra("sub_product_data", subProductDTO);
        startActivity(intent);
    }

    @Override
    public void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Back and outside taps cannot dismiss the dialog, so the button is the only way out, and
        // it also finishes the host activity.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.error_network_connect));
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SubProductsNewFragment.this.getActivity().finish();
            }
        });
        builder.show();
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        // Any dialog already showing is dismissed before a new one is created, so repeated calls
        // leave a single dialog on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = AlertDialogBuilder.createProgressDialog(this.getActivity());
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing when no dialog was ever created or the current one is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
