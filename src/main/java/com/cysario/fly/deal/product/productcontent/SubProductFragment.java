/*
 * Shows a product's sub-product (combo deal) list and opens the right checkout screen for a tapped
 * row, acting as the view half of a presenter pair. onCreate reads the product from the arguments
 * and builds the presenter. onActivityCreated hands the product to the presenter, which calls back
 * to fill the header, then starts the load. The presenter calls back to show a progress dialog,
 * then the list or an error dialog. Row taps go to the presenter, which picks one of three launch
 * methods. The launched screen receives the page theme and the product.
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

public class SubProductFragment extends com.cysario.fly.BaseFragment implements SubProductSelectView {
    private ListView listView;
    private ProductInfoView productInfoView;
    /**
     * Read from the arguments in onCreate and passed to the presenter in onActivityCreated.
     */
    private ProductSimpleDetailDTO productDetail;
    private SubProductsPresenter presenter;
    /**
     * Created by onResult when a load starts and dismissed by onCancel when the request finishes.
     */
    private ProgressDialog progressDialog;

    /**
     * The product goes into the arguments under the key onCreate reads back. The theme is set on
     * the fragment itself and later forwarded as the setTheme extra of every screen this fragment
     * launches.
     */
    public static SubProductFragment newInstance(ProductSimpleDetailDTO productsDTO, int pageTheme) {
        Bundle args = new Bundle();
        args.putSerializable("product_simple_detail", productsDTO );
        SubProductFragment fragment = new SubProductFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_sub_products_fragment, container, false);
        productInfoView = (ProductInfoView) view.findViewById(R.id.productInfoView);
        listView = (ListView) view.findViewById(R.id.llv_pay_sub_products);
        // The listener field is initialised when the fragment is constructed, so it is already set
        // before this runs.
        listView.setOnItemClickListener(this.itemClickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops the pending combo-deal request from calling back into views that no
        // longer exist.
        if (this.presenter != null) this.presenter.onComplete();
    }

    @Override
    public void showPlanPay(ProductSimpleDetailDTO productDetail, SubProductDTO subProduct) {
        Intent intent = new Intent( getActivity(), ProductPlanDetailActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("product_simple_data", productDetail);
        intent.putExtra("sub_product_data", subProduct);
        startActivity(intent);
    }

    @Override
    public void showEmpty() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.error_network_connect));
        // The dialog cannot be cancelled, so this button is the only way out, and it closes the
        // hosting activity as well.
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        builder.show();
    }

    @Override
    public void showPlanFree(ProductSimpleDetailDTO productDetail, SubProductDTO subProduct) {
        Intent intent = new Intent( getActivity(), PayFreeActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("payfree.product_simple_detail", productDetail);
        // The id is passed as a String, unlike the plan-pay path, which passes the whole
        // sub-product.
        intent.putExtra("payfree.product_bid", subProduct.getId().toString());
        startActivity(intent);
    }

    @Override
    public void onCancel() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSubProducts(List<SubProductDTO> subProducts) {
        // Errors while building or binding the adapter are logged, and the list keeps whatever
        // adapter it had before.
        try {
            SubProductAdapter logic = new SubProductAdapter( getActivity(), subProducts);
            listView.setAdapter(logic);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showPlanShinkong(ProductSimpleDetailDTO productDetail, SubProductDTO subProduct) {
        Intent intent = new Intent( getActivity(), PayActivity.class);
        intent.putExtra("setTheme", getPageTheme());
        intent.putExtra("pay.product_simple_detail", productDetail);
        intent.putExtra("pay.product_bid", subProduct.getId().toString());
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This cast relies on the list's adapter being the SubProductAdapter set in
            // showSubProducts.
            SubProductDTO currSubProduct = (SubProductDTO) ((SubProductAdapter) parent.getAdapter()).getItem(position);
            presenter.onSubProductSelected( position, currSubProduct );
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter comes from onCreate and the views from onCreateView. setProductDetail
        // calls straight back into showProductDetail, so both must already exist here.
        presenter.setProductDetail(this.productDetail);
        presenter.loadSubProducts(productDetail.getBid());
    }

    @Override
    public void onResult(String message, boolean isSuccess) {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // The arguments are ignored. Each call dismisses any dialog still showing before creating
        // a new one, so repeated loads leave only one on screen.
        progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
        progressDialog.show();
    }

    @Override
    public void showProductDetail(ProductSimpleDetailDTO product) {
        productInfoView.setProductInfo(product.getProductSquareImgUrl(), product.getProductName(), product.getProductCouponEventName(), product.getProductEndTime());
        // Only products whose behaviour type matches the Piin id get the alternate list
        // background.
        if (productDetail.getProductBehaviorType() == BehaviorTypeEnum.Piin.getTypeId()) {
            listView.setBackgroundColor(getResources().getColor(R.color.piin_subproduct_bg));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.productDetail = (ProductSimpleDetailDTO) getArguments().getSerializable("product_simple_detail" );
        }
        // The price model is the Cancelable that the presenter registers a listener with and
        // cancels in onComplete.
        this.presenter = new SubProductsPresenterImpl(
                this,
                ModelFactory.createProductPriceModel());
    }
}
