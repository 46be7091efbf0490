/*
 * Shows one membership card group, chosen by the groupId extra, and routes its buttons to a
 * DetailPresenter and to other screens. initContent builds the views, gives the presenter a
 * placeholder detail and starts loadGroup, which fetches the whole card group list and picks the
 * entry with the same id. The fetched group replaces the presenter's detail, sets isApply and
 * fills the texts. The presenter calls back through the DetailView methods, which start the card
 * request and phone verification screens for a result, and onActivityResult passes the accepted
 * results back to the presenter.
 */
package com.cysario.fly.membershipcard.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.membershipcard.MobileAuthReceiveCardHelperActivity;
import com.cysario.fly.membershipcard.card.MembershipCardOfferActivity;
import com.cysario.fly.membershipcard.deposit.MembershipCardDepositActivity;
import com.cysario.fly.membershipcard.detail.model.MembershipCardDetailDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupListDTO;
import com.cysario.fly.membershipcard.point.MembershipCardPointActivity;
import com.cysario.fly.myqrcode.MyQRCodeActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * A card group's detail (extras groupId, pageTitle): the seller and its offer, receiving the card
 * (login, phone verification and the terms first, through MobileAuthReceiveCardHelperActivity),
 * using it (my QR code) and the offer, deposit and point pages.
 */
public class MembershipCardDetailActivity extends FlyBaseToolbarActivity implements DetailView {
    /**
     * Request codes that tell onActivityResult which started screen answered; each is paired there
     * with its own expected result_type.
     */
    private static final int REQUEST_RECEIVE_CARD = 1;
    private static final int REQUEST_MOBILE_AUTH = 2;

    private DetailPresenter presenter;
    private int groupId;
    /**
     * Whether the member already holds this card. It is known only after loadGroup succeeds and is
     * false until then; the page buttons read it when clicked.
     */
    private boolean isApply;
    /**
     * Kept so that showProgress does not stack a second dialog and onCancel can close the one
     * shown.
     */
    private ProgressDialog progressDialog;
    private AlertDialog useCardDialog;
    /**
     * Holds the group list requests so that onDestroy can cancel them before the views go away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextView sellerText, offerText, statusText, receiveButton;

    @Override
    public void initContent(ViewGroup container) {
        // This is 0 when the extra is missing, and loadGroup then matches only a group whose id is
        // 0.
        groupId = getIntent().getIntExtra("groupId", 0);
        String title = getIntent().getStringExtra("pageTitle");
        // A given title is shown at once; without one, showGroup later uses the seller name.
        if (!FlyTextUtils.isNullOrEmpty(title)) {
            setTitle(title);
        }
        FrameLayout layout = container.findViewById(R.id.container);
        layout.addView(View.inflate(this, R.layout.membershipcard_detail_activity, null));
        sellerText = findViewById(R.id.tv_membershipcard_detail_seller);
        offerText = findViewById(R.id.tv_membershipcard_detail_offer);
        statusText = findViewById(R.id.tv_membershipcard_detail_status);
        receiveButton = findViewById(R.id.btn_membershipcard_detail_receive);

        presenter = new DetailPresenter(this, ModelFactory.createCardDetailModel());
        // The placeholder gives the presenter the id and a seller name (the page title, possibly
        // null) before the network answers; showGroup replaces it.
        MembershipCardDetailDTO detail = new MembershipCardDetailDTO();
        detail.setmGroupId(groupId);
        detail.setSellerName(title);
        presenter.setCardDetail(detail);

        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestCard();
            }
        });
        findViewById(R.id.btn_membershipcard_detail_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onUseCard();
            }
        });
        findViewById(R.id.btn_membershipcard_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share();
            }
        });
        // The three detail pages get the same extras through pageListener.
        findViewById(R.id.btn_membershipcard_detail_offer).setOnClickListener(pageListener(MembershipCardOfferActivity.class));
        findViewById(R.id.btn_membershipcard_detail_deposit).setOnClickListener(pageListener(MembershipCardDepositActivity.class));
        findViewById(R.id.btn_membershipcard_detail_point).setOnClickListener(pageListener(MembershipCardPointActivity.class));
        loadGroup();
    }

    /**
     * The listener reads groupId and isApply when clicked, not when built. A click after loadGroup
     * succeeds passes the loaded state, and a click before it passes isApply false.
     */
    private View.OnClickListener pageListener(final Class<? extends Activity> page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MembershipCardDetailActivity.this, page);
                intent.putExtra("groupId", groupId);
                intent.putExtra("isapply", isApply);
                startActivity(intent);
            }
        };
    }

    /** Reads the group from the card group list: its seller, offer and whether the member holds it. */
    private void loadGroup() {
        // Asks for the full group list, not for one group, with fixed filter strings and the
        // device's density bucket.
        showProgress();
        disposables.add(ServiceRegistry.getInstance().membershipCardService
                .getMembershipCardGroupListV2("0", "0", "0", "0", "0",
                        Integer.toString(SystemUtility.getDensityBucket()), "true", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardGroupListDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardGroupListDTO>> response) {
                        // The dialog is closed first on every outcome, so a failed or unmatched
                        // answer never leaves it showing.
                        onCancel();
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            // A linear search by id: the first match wins and the method returns.
                            // For example, groupId 12 with list ids 5, 12, 12 shows the second
                            // entry.
                            for (MembershipCardGroupDTO group : response.body().getData().getMembershipCardGroupDTOList()) {
                                if (group.getGroupId() == groupId) {
                                    showGroup(group);
                                    return;
                                }
                            }
                            // Reached when the list is valid but no entry has this id. The seller
                            // and offer texts and the receive button stay as they were.
                            statusText.setText(R.string.membershipcard_detail_not_found);
                        } else {
                            // With no body, -1000 is passed as the code and the HTTP status text
                            // as the message.
                            showToast(response.code(), response.body() != null ? response.body().getCode() : -1000,
                                    response.body() != null ? response.body().getMessage() : response.message());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onCancel();
                        // -1 is passed as the HTTP code because no response arrived.
                        showToast(-1, -1000, e.getMessage());
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Disposing first drops any pending answer, so its callback never touches the views of a
        // destroyed screen.
        disposables.dispose();
        super.onDestroy();
    }

    private void showGroup(MembershipCardGroupDTO group) {
        // A new detail built from the group replaces the placeholder, so from now on the presenter
        // holds the loaded seller, offer, service and apply state.
        MembershipCardDetailDTO detail = new MembershipCardDetailDTO();
        detail.setmGroupId(group.getGroupId());
        detail.setSellerName(group.getSellerName());
        detail.setmOfferDescription(group.getOfferDescription());
        detail.setAvailableService(group.getAvailableService());
        detail.setApply(group.isApply());
        presenter.setCardDetail(detail);
        isApply = group.isApply();
        // The seller name becomes the title only when no pageTitle extra was given, so an explicit
        // title is never overwritten.
        if (getSupportActionBar() != null && FlyTextUtils.isNullOrEmpty(getIntent().getStringExtra("pageTitle"))) {
            setTitle(group.getSellerName());
        }
        sellerText.setText(group.getSellerName());
        offerText.setText(group.getOfferDescription());
        statusText.setText(isApply ? R.string.membershipcard_detail_applied : R.string.membershipcard_detail_not_applied);
        // Receiving is offered only for a card not yet held.
        receiveButton.setVisibility(isApply ? View.GONE : View.VISIBLE);
    }

    private void showProgress() {
        // A new dialog is made only when none is showing, so a reload while one is open reuses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent counts as result_type 0, which neither branch accepts.
        int resultType = data == null ? 0 : data.getIntExtra("result_type", 0);
        // Only RESULT_OK with the result_type expected for each request moves the presenter on.
        // Any other combination, a cancelled screen included, is ignored.
        if (requestCode == REQUEST_RECEIVE_CARD && resultCode == RESULT_OK && resultType == 6) {
            presenter.onStatusChanged(resultType);
        } else if (requestCode == REQUEST_MOBILE_AUTH && resultCode == RESULT_OK && resultType == 5) {
            presenter.verifyMobileAuth();
        }
    }

    /* ---------- DetailView ---------- */

    /** An empty message with false asks for the screen to be loaded again. */
    @Override
    public void onResult(String message, boolean cancelable) {
        // The arguments are not read: every call reloads the group, shows the progress dialog
        // again and then refreshes the texts and isApply.
        loadGroup();
    }

    @Override
    public void onCancel() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void resetView() {
        // Only the three texts are cleared; isApply and the receive button keep their state until
        // the next showGroup.
        sellerText.setText("");
        offerText.setText("");
        statusText.setText("");
    }

    /** The card can be used once the member's phone is verified: offers to verify it now. */
    @Override
    public void showUseCardDialog() {
        // The dialog is kept in a field so that dismissDialog can close it; each call replaces the
        // reference.
        useCardDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.membershipcard_use_card_mobileauth)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MembershipCardDetailActivity.this, MobileAuthReceiveCardHelperActivity.class);
                        // The answer comes back under REQUEST_MOBILE_AUTH. This proccess_type
                        // value differs from the 222 sent by openCardRequest.
                        intent.putExtra("proccess_type", 111);
                        startActivityForResult(intent, REQUEST_MOBILE_AUTH);
                    }
                })
                .create();
        useCardDialog.show();
    }

    @Override
    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openCardRequest(int groupId) {
        Intent intent = new Intent(this, MobileAuthReceiveCardHelperActivity.class);
        intent.putExtra("proccess_type", 222);
        // The helper takes an array of group ids; this screen always sends just its own.
        intent.putExtra("group_id_array", new int[]{groupId});
        startActivityForResult(intent, REQUEST_RECEIVE_CARD);
    }

    @Override
    public void shareOffer(int groupId, String sellerName, String sellerDesc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, sellerName);
        // A null description becomes empty, so the text is then the seller name followed by a
        // newline.
        intent.putExtra(Intent.EXTRA_TEXT, sellerName + "\n" + (sellerDesc == null ? "" : sellerDesc));
        startActivity(Intent.createChooser(intent, getString(R.string.membershipcard_share)));
    }

    @Override
    public void dismissDialog() {
        // Does nothing if the dialog was never built or is already closed.
        if (useCardDialog != null && useCardDialog.isShowing()) {
            useCardDialog.dismiss();
        }
    }

    @Override
    public void showQrCode() {
        Intent intent = new Intent(this, MyQRCodeActivity.class);
        // Only the group id is passed, under a key prefixed with the target class name.
        intent.putExtra("MyQRCodeActivity.groupId", groupId);
        startActivity(intent);
    }
}
