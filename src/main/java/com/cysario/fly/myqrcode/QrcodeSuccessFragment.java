/*
 * Shows the screen that follows a successful QR code transaction. The fragment inflates a themed
 * layout. Once its activity exists, it builds a presenter from the serialized result and token
 * kept in its arguments. The presenter pushes a description back through the view interface, and
 * later pushes a list of related curations once a network request returns. Button clicks go to the
 * presenter, which chooses to go home, open one of three membership card pages, or show an error.
 * Each navigation finishes the hosting activity; the error alert does not.
 */
package com.cysario.fly.myqrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.event.cashcoupon.RelatedCurationAdapter;
import com.cysario.fly.event.curation.RelatedCurationListView;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.membershipcard.MembershipCardTabActivity;
import com.cysario.fly.membershipcard.card.MembershipCardOfferActivity;
import com.cysario.fly.membershipcard.deposit.MembershipCardDepositActivity;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.point.MembershipCardPointActivity;
import com.cysario.fly.myqrcode.model.UserStatusResultDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

/**
 * The view fields stay null until onViewCreated finds them. Android runs onViewCreated before
 * onActivityCreated, and onActivityCreated is where the presenter starts, so presenter callbacks
 * find the views already set.
 */
public class QrcodeSuccessFragment extends ProgressFragment implements QrcodeSuccessView {

    private TextView toHomeView;
    private TextView toDetailView;
    private TextView descriptionText;
    private TextView curationSubtitle;
    private RelatedCurationListView curationListView;
    /**
     * Assigned in onActivityCreated. If a presenter from an earlier pass is still here, it is
     * completed before being replaced.
     */
    QrcodeSuccessPresenter presenter;
    RelatedCurationAdapter curationAdapter;

    /**
     * Needs getArguments() to return a bundle right after construction. The token goes in with
     * putSerializable and comes out with getString, which works because the stored object is a
     * String.
     */
    public static QrcodeSuccessFragment newInstance(UserStatusResultDTO data, String token, int theme) {
        QrcodeSuccessFragment fragment = new QrcodeSuccessFragment();
        fragment.setPageTheme(theme);
        fragment.getArguments().putSerializable("qrcode_success_data", data);
        fragment.getArguments().putSerializable("qrcode_success_token", token);
        return fragment;
    }

    /**
     * Built when the fragment is constructed, but getActivity() is only called at click time. It
     * passes the tapped item's event id and type to EventTabActivity.
     */
    private RelatedCurationListView.ItemClickListener curationItemClickListener = (v, position, eventType, eventId) -> {
        Intent intent = new Intent(getActivity(), EventTabActivity.class);
        intent.putExtra("Event_eventId_arg", eventId);
        intent.putExtra("Event_event_type", eventType);
        intent.putExtra("auto_delay_show_relaypage_arg", false);
        startActivity(intent);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // The inflater carries the theme given to newInstance, so the layout is styled with that
        // page theme and not the activity's.
        LayoutInflater themedLayoutInflater = createThemedInflater(context, getPageTheme());
        View view = themedLayoutInflater.inflate(R.layout.myqrcode_qrcode_success_fragment, container, false);
        this.setRootView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the presenter the view is gone, so it drops its pending curation request.
        presenter.onComplete();
    }

    /**
     * Puts the group id into a separate bundle and stores it beside MembershipCardDetailActivity's
     * class name, under the keys that MembershipCardTabActivity defines.
     */
    private void putGroupExtras(Intent intent, int groupId) {
        Bundle bundle = new Bundle();
        bundle.putInt("groupId", groupId);
        intent.putExtra(MembershipCardTabActivity.backBundleExtra, bundle);
        intent.putExtra(MembershipCardTabActivity.backPageExtra, MembershipCardDetailActivity.class.getName());
    }

    /**
     * Same steps as openOfferPage and openDepositPage; only the target activity differs. Because
     * finish() follows startActivity, the back button does not return to this success screen.
     */
    @Override
    public void openPointPage(int groupId) {
        Intent intent = new Intent(getActivity(), MembershipCardPointActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isapply", true);
        intent.putExtra("initPage", 1);
        putGroupExtras(intent, groupId);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One try wraps every lookup. If any lookup fails, the exception is only logged and the
        // fields after it stay null.
        try {
            ImageView qrcodeImage = (ImageView) view.findViewById(R.id.iv_myqrcode_qrcode);
            descriptionText = (TextView) view.findViewById(R.id.tv_myqrcode_description);
            toHomeView = (TextView) view.findViewById(R.id.tv_to_home);
            toDetailView = (TextView) view.findViewById(R.id.tv_to_detail);
            curationSubtitle = (TextView) view.findViewById(R.id.tv_curation_subtitle);
            curationListView = view.findViewById(R.id.lv_myqrcode_success_curation);
            // Hidden but still taking layout space. It stays hidden until showCuration receives a
            // non-empty list.
            curationSubtitle.setVisibility(View.INVISIBLE);
            toHomeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.onHomeClick();
                        // Sent after the presenter call, so it runs even though navigation and
                        // finish() have already been requested. An exception from either call is
                        // only logged.
                        AnalyticsTracker.sendEventNoParams(getActionBarCompat().getTitle().toString(), "點擊返回首頁");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            toDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.onDetailClick();
                        AnalyticsTracker.sendEventNoParams(getActionBarCompat().getTitle().toString(), "點擊查詢明細");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void openOfferPage(int groupId) {
        Intent intent = new Intent(getActivity(), MembershipCardOfferActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isapply", true);
        intent.putExtra("initPage", 1);
        putGroupExtras(intent, groupId);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void openDepositPage(int groupId) {
        Intent intent = new Intent(getActivity(), MembershipCardDepositActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isapply", true);
        intent.putExtra("initPage", 1);
        putGroupExtras(intent, groupId);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Disposes the earlier presenter's curation request before a new one starts, so two
            // requests cannot both deliver results.
            if (presenter != null) {
                presenter.onComplete();
            }
            presenter = new QrcodeSuccessPresenterImpl(
                    this,
                    (UserStatusResultDTO)getArguments().getSerializable("qrcode_success_data"),
                    ModelFactory.createMyQrCodeListModel(),
                    getArguments().getString("qrcode_success_token"));
            // start() writes to descriptionText at once, so the lookups in onViewCreated must
            // already have run.
            presenter.start();
            AnalyticsTracker.sendAppView(getActionBarCompat().getTitle().toString());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showDescription(String description) {
        descriptionText.setText(description);
    }

    @Override
    public void showCuration(ArrayList<RelatedCurationDTO> aCurationlist) {
        // A new adapter is built on each call, so a second result replaces the list instead of
        // adding to it.
        curationAdapter = new RelatedCurationAdapter(getActivity(), aCurationlist);
        curationListView.setAdapter(curationAdapter);
        curationListView.setItemClickListener(curationItemClickListener);
        curationListView.populateViews();
        // Example: an empty list keeps the subtitle INVISIBLE, and a list of three curations makes
        // it VISIBLE.
        curationSubtitle.setVisibility(aCurationlist.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void goHome() {
        startActivity(new Intent(getActivity(), HomeActivity.class));
        getActivity().finish();
    }

    /**
     * Reached when the group id is zero or below. Unlike the navigation methods, it leaves the
     * activity running.
     */
    @Override
    public void showGroupIdError(int groupId) {
        String title = getString(R.string.alert_title_error);
        // The group id fills the format argument of the error string. For example, 0 shows up in
        // the message text.
        String content = getString(R.string.api_data_error_groupid_to_exchange_detail, groupId);
        showTitledAlert(title, content);
    }
}
