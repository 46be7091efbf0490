/*
 * Shows one sent gift in detail: the product's image, name and prices, the recipients as an icon
 * group with a short name summary, and a per-recipient list. It is the view for a presenter:
 * onCreate builds the views, the list adapter and the presenter from intent extras, onStart asks
 * the presenter to reload, and the presenter answers through showGiftDetail, showCard,
 * showGiftItem or showLoadError. Taps on the detail button, the my-card row and the recipient rows
 * are forwarded to the presenter. returnedFromPreview is set from a result for request 123 and
 * read in onStart to decide whether the fade transition is applied.
 */
package com.cysario.fly.mgm.trace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.LetterTileDrawable;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.mgm.card.CardPreviewActivity;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.UserIconGroupState;
import com.cysario.fly.mgm.trace.model.FriendDTO;
import com.cysario.fly.mgm.trace.model.ReceiverItemDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDetailDTO;
import com.cysario.fly.mgm.widget.UserIconGroupView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class MgmGiftTraceDetailActivity extends FlyBaseActivity implements TraceGiftDetailView {
    /**
     * Set by onActivityResult when the request code is 123, then read and cleared in onStart.
     */
    private boolean returnedFromPreview = false;

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private RecyclerView recyclerView;
    private GiftReceiverAdapter receiverAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView dealImage;
    private TextView nameText;
    private TextView sendCountText;
    private TextView friendListDescText;
    private UserIconGroupView iconGroup;
    private TextView descriptionText;
    private TextView discountText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView detailButton;
    private TableRow myCardRow;
    /**
     * These four drawables are created on first use in showReceivers and reused on later calls.
     */
    private Drawable defaultIcon = null;
    private Drawable facebookIcon = null;
    private Drawable lineIcon = null;
    private LetterTileDrawable.Builder iconBuilder;

    /**
     * Assigned at the end of onCreate's setup; if an earlier step throws it stays null and later
     * calls fail inside their own try blocks.
     */
    private TraceGiftView presenter;

    /**
     * Starts with an empty title; appBarListener sets the title later, according to the collapsing
     * bar's state.
     */
    private void setupToolbar() {
        try {
            setSupportToolbar(this.toolbar);
            getActionBarCompat().setDisplayHomeAsUpEnabled(true);
            getActionBarCompat().setTitle("");
            getActionBarCompat().setDisplayShowHomeEnabled(true);
            getActionBarCompat().setHomeButtonEnabled(true);
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showCard(CardShowDTO cardShow) {
        try {
            cardShow.setPageTitle(cardShow.getSenderName());
            cardShow.setPreview(false);
            Intent intent = new Intent(this, CardPreviewActivity.class);
            intent.putExtra("data", cardShow);
            startActivityForResult(intent, 123);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showGiftItem(String itemBid) {
        try {
            Intent detailIntent = new Intent(MgmGiftTraceDetailActivity.this, ProductContentNewActivity.class);
            detailIntent.putExtra("bid", itemBid.toString());
            startActivity(detailIntent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showLoadError() {
        try {
            Toast.makeText(this, R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The object passed in is the UserIconGroupState made in showReceivers, which names the group
     * view and the slot whose placeholder the downloaded bitmap replaces.
     */
    private BitmapCallback<String> imageCallback = new BitmapCallback<String>() {
        @Override
        public void onBitmapLoaded(String s, Object object, Bitmap bitmap) {
            try {
                UserIconGroupState state = (UserIconGroupState)object;
                state.getGroupView().setIcon(state.getIconCount(), bitmap);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Row taps are forwarded to the presenter; the status argument is not used.
     */
    private GiftReceiverAdapter.ClickListener receiverListener = new GiftReceiverAdapter.ClickListener() {
        @Override
        public void onCancelClick(int status, ReceiverItemDTO item) {
            try {
                presenter.onCancelSendClick(item);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onReplyClick(int status, ReceiverItemDTO item) {
            try {
                presenter.onReceivedCardClick(item);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    @Override
    public void showGiftDetail(TraceGiftDetailDTO data, List<ReceiverItemDTO> recevierList) {
        try {
            showGiftInfo(data.getGiftData());
            showReceivers(data.getReceiverList(), 3);
            // Counts every receiver entry, including the duplicates that showReceivers drops.
            sendCountText.setText(getString(R.string.mgm_where_sendcount, data.getReceiverList().size()));

            discountText.setText(data.getDiscountString());
            priceText.setText(getString(R.string.deal_price, data.getItemPrice()));
            originalPriceText.setText(getString(R.string.deal_ori_price, data.getItemOrigPrice()));
            Paint textPaint = originalPriceText.getPaint();
            // setFlags replaces all paint flags with strike-through alone, so anti-aliasing is
            // switched back on right after.
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            textPaint.setAntiAlias(true);

            receiverAdapter.setItems(recevierList);
            receiverAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result resets the flag, so it is true only after a result for request 123.
        returnedFromPreview = requestCode == 123;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mgm_gift_trace_detail_fragment);

        try {
            appBar = (AppBarLayout)findViewById(R.id.appBarLayout_mgmtrace_detail);
            appBar.addOnOffsetChangedListener(appBarListener);
            collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsingToolbarLayout_mgmtrace_detail);
            toolbar = (Toolbar)findViewById(R.id.toolbar_mgmtrace_detail);
            recyclerView = (RecyclerView)findViewById(R.id.rv_mgm_trace_detail);
            dealImage = (ImageView)findViewById(R.id.iv_deal);
            nameText = (TextView)findViewById(R.id.tv_name);
            sendCountText = (TextView)findViewById(R.id.tv_sendgiftcount);
            friendListDescText = (TextView)findViewById(R.id.tv_friendlistdesc);
            iconGroup = (UserIconGroupView)findViewById(R.id.icon_group);
            descriptionText = (TextView)findViewById(R.id.tv_description);
            TableRow priceRow = (TableRow)findViewById(R.id.tr_price);
            discountText = (TextView)findViewById(R.id.tvDiscount);
            priceText = (TextView)findViewById(R.id.tvPrice);
            originalPriceText = (TextView)findViewById(R.id.tvOriPrice);
            detailButton = (TextView)findViewById(R.id.tv_detail);
            myCardRow = (TableRow)findViewById(R.id.tr_mycard);

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            detailButton.setOnClickListener(detailClickListener);
            myCardRow.setOnClickListener(myCardClickListener);

            setupToolbar();

            // Shows the gift info passed by the caller at once, before the presenter's loaded data
            // replaces it.
            GiftInfoDTO giftData = (GiftInfoDTO) getIntent().getSerializableExtra("giftInfo");
            showGiftInfo(giftData);

            String orderGuid = getIntent().getStringExtra("orderGuid");
            String sendDate = getIntent().getStringExtra("sendTime");

            receiverAdapter = new GiftReceiverAdapter(getResources(), receiverListener, giftData, sendDate);
            recyclerView.setAdapter(receiverAdapter);
            presenter = new TraceGiftPresenter(this,
                    ModelFactory.createMgmTraceModel(),
                    ModelFactory.createMgmCardQueryModel(),
                    ModelFactory.createMgmReceiveModel(),
                    orderGuid, sendDate);
            returnedFromPreview = false;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        try { AnalyticsTracker.sendAppView("禮物到哪兒明細"); }
        catch (Exception ex) { LogUtils.logException(ex); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private AppBarLayout.OnOffsetChangedListener appBarListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            try {
                // The scrim is fully shown only when the bar is collapsed, and only then is the
                // title set.
                if (collapsingToolbar.getContentScrim().getOpacity() == PixelFormat.OPAQUE) {
                    getActionBarCompat().setTitle("禮物到哪兒");
                } else {
                    getActionBarCompat().setTitle("");
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                presenter.onGiftItemClick();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private View.OnClickListener myCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                presenter.onSentCardClick();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        try {
            presenter.reloadGiftDetail();

            if (!returnedFromPreview) {
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            returnedFromPreview = false;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Fills the icon group with at most maxIcon deduplicated receivers and writes a name summary;
     * with an empty list the group stays cleared and the summary text is left unchanged.
     */
    public void showReceivers(List<ReceiverItemDTO> receivers, int maxIcon) {
        try {
            // Clearing first keeps repeated calls from piling up icons.
            iconGroup.clearIcons();

            if (FlyTextUtils.isListEmpty(receivers)) return;

            if (defaultIcon == null) {
                defaultIcon = CircleDrawable.wrapScaled(ResourcesCompat.getDrawable(getResources(), R.drawable.mgm_senduser_default, null), iconGroup.getIconSize());
            }

            if (iconBuilder == null) {
                LetterTileDrawable.Builder builder = new LetterTileDrawable.Builder();
                builder.setTextColor(Color.WHITE);
                builder.setColors(getResources().getIntArray(R.array.rfcards_background_color_array));
                iconBuilder = builder;
            }

            // keep only the first receiver for each receive value
            List<String> dupCheck = new ArrayList<String>();
            List<ReceiverItemDTO> receiveList = new ArrayList<ReceiverItemDTO>();
            for (ReceiverItemDTO dto : receivers) {
                if (!dupCheck.contains(dto.getReceive().getValue())) {
                    dupCheck.add(dto.getReceive().getValue());
                    receiveList.add(dto);
                }
            }

            // Line and Facebook receivers get those platform icons, named ones get a letter tile
            // and unnamed ones the default icon; e.g. with maxIcon 3 and five distinct receivers
            // only the first three get icons.
            for (int i = 0; i < receiveList.size() && i < maxIcon; i++) {
                FriendDTO friend = receiveList.get(i).getReceive();
                if (FriendTypeEnum.Line.getValue().equals(friend.getValue())) {
                    if (lineIcon == null) {
                        lineIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.mgm_invite_line_icon, null);
                    }
                    iconGroup.addDrawableIcon(lineIcon);
                } else if (FriendTypeEnum.Facebook.getValue().equals(friend.getValue())) {
                    if (facebookIcon == null) {
                        facebookIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.mgm_invite_facebook_icon, null);
                    }
                    iconGroup.addDrawableIcon(facebookIcon);
                } else {
                    if (FlyTextUtils.isNullOrEmpty(friend.getName())) {
                        iconGroup.addDrawableIcon(defaultIcon);
                    } else {
                        LetterTileDrawable.Builder builder = iconBuilder;
                        builder.setName(friend.getName());
                        iconGroup.addDrawableIcon(builder.build());
                    }
                }

                // The slot is the icon just added, at index getNowIconCount() - 1, so
                // imageCallback later replaces that same icon with the downloaded bitmap.
                String iconUrl = friend.getUrl();
                if (!FlyTextUtils.isNullOrEmpty(iconUrl)) {
                    new ImageLoader().loadUrlWithListener(FlyApp.getInstance(), iconUrl, 0,
                            new UserIconGroupState(iconGroup, iconGroup.getNowIconCount() - 1),
                            imageCallback, false);
                }
            }

            // Builds a separator before each of at most two names, e.g. names A and B give "、A、B";
            // substring(1) drops the leading separator, which is safe because the list is not
            // empty here.
            String descPart = "";
            for (int i = 0; i < receiveList.size() && i < 2; i++) {
                descPart += "、" + receiveList.get(i).getReceive().getName();
            }

            // Beyond two receivers the etc form is used, still passing the full deduplicated
            // count.
            if (receiveList.size() > 2) {
                friendListDescText.setText(getString(R.string.mgm_people_etc, descPart.substring(1), receiveList.size()));
            } else {
                friendListDescText.setText(getString(R.string.mgm_people, descPart.substring(1), receiveList.size()));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Called from onCreate with the intent's data and again from showGiftDetail; null is ignored,
     * so the current content stays.
     */
    public void showGiftInfo(GiftInfoDTO item) {
        if (item == null) return;

        try {
            // The loading drawable shows until the product image arrives.
            new ImageLoader().loadUrlSimple(this, item.getAppPicUrl(), dealImage, R.drawable.full_img_loading, false);
            nameText.setText(item.getItemName());

            descriptionText.setText(item.getName());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

}
