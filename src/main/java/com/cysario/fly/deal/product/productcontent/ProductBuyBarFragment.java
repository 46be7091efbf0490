/*
 * A themed buy bar for one product, made of a pay button and a favorite toggle, that serves as the
 * view of a ProductBuyPresenter. The presenter is created on attach and released on detach.
 * onCreateView inflates the layout and passes the product from the arguments to the presenter,
 * which then calls back into the show methods to set the buttons. Clicks are sent to the
 * presenter. It answers with one of the open methods, which start the matching activity through
 * the host activity, or with the favorite and progress methods while a favorite request is
 * running.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.shinkong.ShinkongActivity;
import com.teldebex.e7plife.R;

public class ProductBuyBarFragment extends BaseFragment implements ProductBuyView {
    private ProductBuyPresenter presenter;
    private Button payButton;
    private ImageButton favoriteButton;
    /**
     * The same instance is passed to the presenter, so the presenter's setCollected calls show up
     * here too.
     */
    private ProductSimpleDetailDTO productDetail;
    /**
     * Null until the first favorite request. Each onResult call with isDone false creates a new
     * one, and onCancel or onResult with isDone true dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds the bar for one product. The product is stored under "product_simple_data", which is
     * the same key onCreateView reads back. The theme is chosen here: Piin deals get AppPiinTheme and every
     * other type gets AppBaseTheme.
     */
    public static ProductBuyBarFragment newInstance(ProductSimpleDetailDTO productSimple, int bizTypeId) {
        ProductBuyBarFragment productDetailFragment = new ProductBuyBarFragment();

        Bundle args = new Bundle();
        args.putSerializable("product_simple_data", productSimple);
        productDetailFragment.setArguments(args);

        int pageTheme = (bizTypeId==BehaviorTypeEnum.Piin.getTypeId()) ? R.style.AppPiinTheme : R.style.AppBaseTheme;
        productDetailFragment.setPageTheme(pageTheme);
        return productDetailFragment;
    }

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        // Created on attach so that it already exists when onCreateView calls bindProduct. The
        // fragment itself serves as its view.
        presenter = new ProductBuyPresenter(this, ModelFactory.createFavoriteItemModel(), ModelFactory.createFavoriteModel());
    }

    @Override
    public void onDetach() {
        // Favorite requests still pending find no view and do nothing.
        presenter.onComplete();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the activity in the page theme chosen by newInstance, so the inflated bar picks up
        // either the Piin styles or the base styles.
        Context themedContext = new ContextThemeWrapper(this.getActivity(), this.getPageTheme());
        LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
        View view = themedInflater.inflate(R.layout.product_buy_bar_fragment, container, false);
        setRootView(view);

        // Must run before bindProduct, because the presenter immediately calls showSoldOut,
        // showTimesUp or showPurchaseControls, and those touch payButton and favoriteButton.
        bindViews();

        Bundle bundle = this.getArguments();
        productDetail = (ProductSimpleDetailDTO)bundle.getSerializable("product_simple_data");

        // Without a product the presenter never receives one. Any click then throws inside the
        // presenter's try blocks and is only logged.
        if (productDetail != null) {
            presenter.bindProduct(productDetail);
        } else {
            LogUtils.logAndRecordError("ProductDetailDTO is NULL");
        }

        bindClickListeners();

        return view;
    }

    private void bindViews() {
        TextView statusView = (TextView) findCachedView(R.id.tv_purchase_status);

        favoriteButton = (ImageButton) findCachedView(R.id.favorite);
        payButton = (Button) findCachedView(R.id.product_pay);
    }

    private void bindClickListeners(){
        try{
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The tracking label depends on the host: inside ProductTabActivity the
                        // presenter reports the tab page, and anywhere else it reports the inner
                        // product page.
                        boolean isFromTab = (getActivity() != null && (getActivity() instanceof ProductTabActivity));
                        presenter.onBuyClicked(isFromTab);
                    }catch (Exception ex){
                        LogUtils.logException(ex);
                    }
                }
            });

            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean isFromTab = (getActivity() != null && (getActivity() instanceof ProductTabActivity));
                        presenter.onFavoriteClicked(isFromTab);
                    }catch (Exception ex){
                        LogUtils.logException(ex);
                    }
                }
            });

        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showFavoriteAdded(String productName) {
        setFavoriteState(true);
        // The favorite reply arrives asynchronously, so the toast is skipped when the activity is
        // already gone or finishing. The button state is still updated.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), "已設定收藏(" + productName + ")", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showFavoriteRemoved() {
        setFavoriteState(false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showCancelFailed(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        try{
            if (progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * isDone false starts the favorite progress dialog and true closes it. The presenter calls
     * this with false just before ensureLogin, and it closes the dialog through onCancel once the
     * request ends.
     */
    @Override
    public void onResult(String message, boolean isDone) {
        try{
            if (!isDone) {
                progressDialog  = AlertDialogHelper.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                if (progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void openLogin() {
        try {
            // The login screen opens only while the host activity is not finishing.
            if (getActivity().isFinishing() == false) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        // The presenter disables the button while a favorite request is pending, so repeated taps
        // cannot start a second request. Each reply path with a live view turns it back on.
        favoriteButton.setEnabled(enabled);
    }

    @Override
    public void showPurchaseControls(boolean isCollected) {
        try {
            payButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            // setActivated carries the product's collected state, which state-aware drawables in
            // the layout can reflect.
            favoriteButton.setActivated(isCollected);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showSoldOut()
    {
        try {
            // Only the pay button changes: it shows the sold-out text and stops taking taps. The
            // favorite button is left as it is.
            payButton.setText(R.string.deal_buy_sold_out);
            payButton.setEnabled(false);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showTimesUp() {
        try{
            payButton.setText(R.string.deal_timesup);
            payButton.setEnabled(false);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    private void setFavoriteState(boolean isFavorite) {
        try {
            // The button is re-enabled as well as set, because this runs after a favorite request
            // has finished.
            favoriteButton.setEnabled(true);
            favoriteButton.setActivated(isFavorite);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void openShinkong(ProductSimpleDetailDTO productSimpleDetailDTO) {
        try{
            // startActivityForResult is called on the host activity, so the result goes to the
            // activity's onActivityResult and not to this fragment. The same holds for every other
            // open method.
            Intent shinkongIntent = new Intent(getActivity(), ShinkongActivity.class);
            shinkongIntent.putExtra("fly.shinkong.intro", productSimpleDetailDTO.getProductIntroduction());
            shinkongIntent.putExtra("bid", productSimpleDetailDTO.getBid());
            shinkongIntent.putExtra("fly.shinkong.title", productSimpleDetailDTO.getProductName());
            shinkongIntent.putExtra("key_data_from_page", 216);
            getActivity().startActivityForResult(shinkongIntent, 111);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void openPlanDetail(ProductSimpleDetailDTO productDetail) {
        try {
            Intent intent = new Intent(getActivity(), ProductPlanDetailActivity.class);
            intent.putExtra("setTheme", this.getPageTheme());
            intent.putExtra("product_simple_data", productDetail);

            getActivity().startActivityForResult(intent, 113);
            // The slide animation is set right after the start call so that it applies to this
            // transition.
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void openFreePay(ProductSimpleDetailDTO productDetail) {
        try {
            // The presenter routes a product here when its price is 0 and no earlier rule matched.
            Intent intent = new Intent(getActivity(), PayFreeActivity.class);
            intent.putExtra("setTheme", this.getPageTheme());
            intent.putExtra("payfree.product_simple_detail", productDetail);
            getActivity().startActivityForResult(intent, 111);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void openPay(ProductSimpleDetailDTO productDetail) {
        try {
            // This is the default checkout path for a single product that has a price and no
            // special handling.
            Intent intent = new Intent(getActivity(), PayActivity.class);

            intent.putExtra("setTheme", this.getPageTheme());
            intent.putExtra("pay.product_simple_detail", productDetail);
            getActivity().startActivityForResult(intent, 110);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void openSubProducts(ProductSimpleDetailDTO productDetail) {
        try {
            // Multi-deal products are routed here before any other rule, so the user first picks a
            // sub-product.
            Intent myIntent = new Intent(getActivity(), SubProductsActivity.class);

            myIntent.putExtra("setTheme", this.getPageTheme());
            myIntent.putExtra("product_simple", productDetail);
            getActivity().startActivityForResult(myIntent, 112);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }
}
