/*
 * Shows the screen that follows a sent gift. It inflates a themed layout and hides the share
 * controls. It wires clicks to the presenter and fills a two-column grid of recommended products.
 * newInstance stores the inputs in the arguments bundle, and onActivityCreated reads them back to
 * build and start the presenter. The presenter then calls the view methods here, which need the
 * views bound in onCreateView. Each view method and listener catches and logs exceptions instead
 * of throwing them.
 */
package com.cysario.fly.mgm.send;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ShareIntents;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.mgm.model.SendGiftLinkDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.List;

public class SendGiftCompleteFragment extends ProgressFragment implements SendGiftCompleteView {

    private ImageView completeImage;
    private TextView dealNameText;
    private TextView socialDescText;
    private TextView giftLinkDescText;
    private TextView messengerShareText;
    private ImageView messengerIcon;
    private TextView lineShareText;
    private ImageView lineIcon;
    private TextView backToSendText;
    private RecyclerView recommendList;
    /**
     * The adapter shows the list given to showRecommendList, and a clicked position is passed to
     * the presenter, which looks it up in the list it stored itself.
     */
    private ProductGridAdapter adapter;
    private GridLayoutManager layoutManager;

    private PayNavigationView navigationView;

    /**
     * Null until onActivityCreated builds it, so clicks before then end in a logged exception.
     */
    SendGiftCompletePresenter presenter;

    /**
     * Stores all inputs through the setters below under fixed keys, so the getters can return them
     * when the presenter is built in onActivityCreated.
     */
    public static SendGiftCompleteFragment newInstance(SendGiftLinkDTO linkData, SendGiftPostDTO postData, String productName, int pageTheme) {
        // The setters write into getArguments(), so they assume the fragment already has an
        // arguments bundle; a missing bundle would throw here.
        SendGiftCompleteFragment f = new SendGiftCompleteFragment();
        f.setPageTheme(pageTheme);
        f.setData(productName);
        f.setLinkData(linkData);
        f.setSendPostData(postData);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page theme stored by newInstance is applied to the inflater, so theme attributes in
        // the layout resolve against that theme.
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        View view = themedInflater.inflate(R.layout.mgm_sendgift_complete_fragment, container, false);
        setRootView(view);

        // One try covers every lookup, so a failed cast or missing view stops the binding and
        // leaves the later fields null; later view methods then only log their exceptions.
        try {
            navigationView = (PayNavigationView) findCachedView(R.id.navigationView);
            final LinearLayout progressArea = (LinearLayout) findCachedView(R.id.ll_mgm_sendcomplete);
            giftLinkDescText = (TextView) findCachedView(R.id.tv_sendgiftcomplete_giftlinkdesc);
            completeImage = (ImageView) findCachedView(R.id.iv_sendgift_complete);
            dealNameText = (TextView) findCachedView(R.id.tv_dealName);
            socialDescText = (TextView) findCachedView(R.id.tv_sociel_desc);
            messengerShareText = (TextView) findCachedView(R.id.tv_share_messenger);
            messengerIcon = (ImageView) findCachedView(R.id.iv_line_messenger);
            lineShareText = (TextView) findCachedView(R.id.tv_share_line);
            lineIcon = (ImageView) findCachedView(R.id.iv_line_line);
            backToSendText = (TextView) findCachedView(R.id.tv_back_to_send);
            recommendList = (RecyclerView) findCachedView(R.id.rv_recommend);
            // Tells the RecyclerView that adapter changes do not change its own size.
            recommendList.setHasFixedSize(true);
            // 使用 Grid
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recommendList.setLayoutManager(layoutManager);
            // Set animator.
            recommendList.setItemAnimator(new DefaultItemAnimator());
            adapter = new ProductGridAdapter();
            adapter.setItemClickListener(adapterClickListener);
            recommendList.setAdapter(adapter);
            backToSendText.setOnClickListener(backClickListener);

            // All share controls start hidden; showFacebookShareView or showLineShareView reveals
            // them when the presenter finds a matching friend type.
            socialDescText.setVisibility(View.GONE);
            messengerShareText.setVisibility(View.GONE);
            messengerIcon.setVisibility(View.GONE);
            messengerShareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If presenter creation failed in onActivityCreated, presenter is null here and the
                    // exception is only logged.
                    try {
                        presenter.onShareMessengerClicked();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            lineShareText.setVisibility(View.GONE);
            lineIcon.setVisibility(View.GONE);
            lineShareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.onShareLineClicked();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            // Marks the navigation view at step 3.
            navigationView.setStep(3);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return view;
    }

    @Override
    public void showFacebookShareView() {
        try {
            // The platform name string is passed as the argument of the link description format.
            giftLinkDescText.setText(getString(R.string.mgm_get_gift_link_desc, getString(R.string.facebook_messenger)));
            giftLinkDescText.setVisibility(View.VISIBLE);
            messengerShareText.setVisibility(View.VISIBLE);
            socialDescText.setVisibility(View.VISIBLE);
            completeImage.setImageResource(R.drawable.mgm_sendgift_complete_messenger);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void shareMessenger(String label, String link) {
        try {
            // Label and link fill the share message format. A null intent skips the launch. Only
            // ActivityNotFoundException is caught here, so other errors reach the presenter's try
            // around this call.
            Intent intent = ShareIntents.createFacebookShareIntent(getString(R.string.mgm_sendgift_share_message, label, link));
            if (intent != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.share_messenger_not_install, Toast.LENGTH_LONG).show();
            LogUtils.logException(e);
        }
    }

    @Override
    public void openProductDetail(ProductDTO dto) {
        try {
            Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
            // The product id goes in as a string under "bid"; a null dto or id throws and is
            // logged.
            intent.putExtra("bid", dto.getId().toString());
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void shareLine(String label, String link) {
        try {
            // Same flow as shareMessenger, with the Line intent and its own not-installed toast.
            Intent intent = ShareIntents.createLineShareIntent(getString(R.string.mgm_sendgift_share_message, label, link));
            if (intent != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.share_line_not_install, Toast.LENGTH_LONG).show();
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Analytics has its own try, so a tracking failure does not stop the presenter from
            // being created.
            AnalyticsTracker.sendAppView("\u9001\u79ae\u6210\u529f");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // The getters turn stored EmptyDTO placeholders back into null, so the presenter sees
            // null for a missing link or post. The product name becomes the presenter's label.
            presenter = new SendGiftCompletePresenterImpl(this, getLinkData(), getSendPostData(), getData(), ModelFactory.createMgmStatusModel());
            presenter.start();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void goBack() {
        try {
            // getActivity() is null once the fragment is detached; the resulting exception is
            // logged.
            getActivity().onBackPressed();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showLineShareView() {
        try {
            giftLinkDescText.setText(getString(R.string.mgm_get_gift_link_desc, getString(R.string.line)));
            giftLinkDescText.setVisibility(View.VISIBLE);
            lineShareText.setVisibility(View.VISIBLE);
            socialDescText.setVisibility(View.VISIBLE);
            completeImage.setImageResource(R.drawable.mgm_sendgift_complete_line);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void setDealName(String dealName) {
        try {
            // Receives the presenter's label, which is the product name given to newInstance.
            dealNameText.setText(dealName);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * 返回按鈕點選監聽器
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                presenter.onBackClicked();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * 項目點選監聽器
     */
    ProductGridAdapter.ItemClickListener adapterClickListener = new ProductGridAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            try {
                presenter.onRecommendClicked(pos);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public String getData() {
        // setData stores the name as it is, so a null name comes back as null.
        return (String) getArguments().getSerializable("data");
    }

    public SendGiftLinkDTO getLinkData() {
        Serializable result = getArguments().getSerializable("linkData");
        // EmptyDTO marks a null input. For example, newInstance(null, ...) stores an EmptyDTO,
        // this returns null, and the presenter then shows no share view and skips share clicks.
        if (result != null && !(result instanceof EmptyDTO)) {
            return (SendGiftLinkDTO) result;
        }
        return null;
    }

    @Override
    public void showRecommendList(List<ProductDTO> productList) {
        try {
            // Replaces the adapter's items, then refreshes the whole grid.
            adapter.setItems(productList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public SendGiftPostDTO getSendPostData() {
        Serializable result = getArguments().getSerializable("sendPostData");
        if (result != null && !(result instanceof EmptyDTO)) {
            return (SendGiftPostDTO) result;
        }
        return null;
    }

    public void setData(String productName) {
        // Assumes the arguments bundle exists, as the other setters do.
        getArguments().putSerializable("data", productName);
    }

    public void setLinkData(SendGiftLinkDTO dto) {
        // A null link is stored as EmptyDTO, and getLinkData maps it back to null.
        if (dto == null) {
            getArguments().putSerializable("linkData", new EmptyDTO());
        } else {
            getArguments().putSerializable("linkData", dto);
        }
    }

    public void setSendPostData(SendGiftPostDTO postDTO) {
        if (postDTO == null ) {
            // Same placeholder scheme as setLinkData; getSendPostData maps EmptyDTO back to null.
            getArguments().putSerializable("sendPostData", new EmptyDTO());
        } else {
            getArguments().putSerializable("sendPostData", postDTO);
        }
    }


}
