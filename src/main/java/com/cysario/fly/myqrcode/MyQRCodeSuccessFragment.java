/*
 * Shows the screen reached after a QR code step succeeds: a description text, a list of related
 * curations, and buttons to go home or to a detail page. The fragment is the view side of a
 * QRCodeSuccessPresenter. newInstance stores a UserStatusResultDTO and a coupon string in the
 * arguments, and onActivityCreated reads them back to build and start the presenter. The presenter
 * then calls back into showDescription, showCurations, one of the goTo methods or showError. Those
 * callbacks write to fields bound in onViewCreated, which runs before onActivityCreated, and
 * onDestroy tears the presenter down.
 */
package com.cysario.fly.myqrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.event.cashcoupon.CashCouponAdapter;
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
 * QR Code 成功頁面，顯示說明與相關策展
 */
public class MyQRCodeSuccessFragment extends BaseVuFragment implements QRCodeSuccessView {

    private ImageView qrCodeImage;
    private TextView descriptionText;
    private TextView homeButton;
    private TextView detailButton;
    private TextView curationSubtitle;
    private RelatedCurationListView curationList;

    /**
     * Rebuilt on every showCurations call, so it always wraps the latest list the presenter
     * delivered.
     */
    CashCouponAdapter cashCouponAdapter;
    /**
     * Created in onActivityCreated and used by both button listeners; a click that arrives while
     * it is still null throws inside the listener's try and is only logged.
     */
    QRCodeSuccessPresenter presenter;

    /**
     * The two argument keys written here must match the keys read in onActivityCreated, or the
     * presenter is built with null data.
     */
    public static MyQRCodeSuccessFragment newInstance(UserStatusResultDTO statusResultDTO, String groupCoupon,
                                                      int pageTheme) {
        final MyQRCodeSuccessFragment f = new MyQRCodeSuccessFragment();
        f.setPageTheme(pageTheme);
        // No Bundle is created here, so a fresh instance is expected to already have a non-null
        // arguments Bundle.
        f.getArguments().putSerializable("qrcode_success_data", statusResultDTO);
        f.getArguments().putSerializable("qrcode_success_token", groupCoupon);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates through an inflater themed with the value given to newInstance, not the
        // passed-in inflater, so the layout picks up the page theme.
        final LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        final View rootView = themedInflater.inflate(R.layout.myqrcode_qrcode_success_fragment, container, false);
        setRootView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One try covers all binding. If any step throws, the fields after it stay null and later
        // presenter callbacks that touch them will fail.
        try {
            qrCodeImage = (ImageView) view.findViewById(R.id.iv_myqrcode_qrcode);
            descriptionText = (TextView) view.findViewById(R.id.tv_myqrcode_description);
            homeButton = (TextView) view.findViewById(R.id.tv_to_home);
            detailButton = (TextView) view.findViewById(R.id.tv_to_detail);
            curationSubtitle = (TextView) view.findViewById(R.id.tv_curation_subtitle);
            curationList = (RelatedCurationListView) view.findViewById(R.id.lv_myqrcode_success_curation);

            // Kept hidden until showCurations reports at least one item.
            curationSubtitle.setVisibility(View.INVISIBLE);

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The analytics event is sent only if the presenter call returns without
                        // throwing.
                        presenter.onHomeClick();
                        AnalyticsTracker.sendEventNoParams(getActionBar().b().toString(), "點擊返回首頁");
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        presenter.onDetailClick();
                        AnalyticsTracker.sendEventNoParams(getActionBar().b().toString(), "點擊查詢明細");
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A presenter left over from an earlier pass is destroyed before it is replaced, so at
            // most one is live at a time.
            if (presenter != null) {
                presenter.destroy();
            }
            // The coupon value was stored with putSerializable, but a String is Serializable, so
            // getString returns it unchanged.
            presenter = new QRCodeSuccessPresenterImpl(this, (UserStatusResultDTO)getArguments().getSerializable("qrcode_success_data"), ServiceLocator.getQRCodeService(), getArguments().getString("qrcode_success_token"));
            presenter.start();
            // The screen view is recorded only after the presenter has started without an
            // exception.
            AnalyticsTracker.sendAppView(getActionBar().b().toString());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void showDescription(String description) {
        descriptionText.setText(description);
    }

    @Override
    public void goToHome() {
        // Finishing the host activity after starting HomeActivity keeps Back from returning to
        // this success screen.
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showCurations(ArrayList<RelatedCurationDTO> curationDTOs) {
        // curationDTOs must be non-null, because size() is called on it below.
        cashCouponAdapter = new CashCouponAdapter(getActivity(), curationDTOs);
        curationList.setAdapter(cashCouponAdapter);
        curationList.setItemClickListener(curationItemClickListener);
        curationList.refresh();

        // The subtitle shows only when the list has items. An empty list hides it again, so a
        // refresh with zero items does not leave a stale heading.
        if (curationDTOs.size() > 0) {
            curationSubtitle.setVisibility(View.VISIBLE);
        } else {
            curationSubtitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void goToOfferPage(int groupId) {
        // The three goTo methods differ only in the target activity. Each one uses setFlags, which
        // replaces any other flags with CLEAR_TOP, sends groupId both as a top-level extra and
        // inside the detail bundle, and finishes the host.
        final Intent i = new Intent(getActivity(), MembershipCardOfferActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("groupId", groupId);
        i.putExtra("isapply", true);
        i.putExtra("initPage", 1);
        putGroupExtras(i, groupId);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void goToDepositPage(int groupId) {
        final Intent i = new Intent(getActivity(), MembershipCardDepositActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("groupId", groupId);
        i.putExtra("isapply", true);
        i.putExtra("initPage", 1);
        putGroupExtras(i, groupId);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void goToPointPage(int groupId) {
        final Intent i = new Intent(getActivity(), MembershipCardPointActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("groupId", groupId);
        i.putExtra("isapply", true);
        i.putExtra("initPage", 1);
        putGroupExtras(i, groupId);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void showError(int groupId) {
        // groupId is formatted into the error message resource so the dialog names the group that
        // failed.
        showDialog(getString(R.string.alert_title_error), getString(R.string.api_data_error_groupid_to_exchange_detail, groupId));
    }

    /**
     * Packs groupId into a Bundle under EXTRA_DETAIL_BUNDLE, and puts the detail activity's class
     * name as a string under EXTRA_DETAIL_CLASS, using keys declared on MembershipCardTabActivity.
     */
    private void putGroupExtras(Intent i, int groupId) {
        final Bundle groupData = new Bundle();
        groupData.putInt("groupId", groupId);
        i.putExtra(MembershipCardTabActivity.EXTRA_DETAIL_BUNDLE, groupData);
        i.putExtra(MembershipCardTabActivity.EXTRA_DETAIL_CLASS, MembershipCardDetailActivity.class.getName());
    }

    /**
     * Only eventId and eventType are forwarded. Unlike the goTo methods, the host is not finished,
     * so Back returns to this screen.
     */
    private RelatedCurationListView.OnCurationItemClickListener curationItemClickListener = new RelatedCurationListView.OnCurationItemClickListener() {
        @Override
        public void onItemClick(View itemView, int index, int eventType, int eventId) {
            Intent i = new Intent(getActivity(), EventTabActivity.class);
            i.putExtra("Event_eventId_arg", eventId);
            i.putExtra("Event_event_type", eventType);
            i.putExtra("auto_delay_show_relaypage_arg", false);

            startActivity(i);
        }
    };

}
