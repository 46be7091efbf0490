/*
 * Shows one membership card in a fragment: a header picture with a blurred copy, a card face and a
 * QR-code face that swap with a flip animation, and sections for labels, stores, usage records and
 * related deals, all filled from one UerMembershipCardsDTO. setCardData must run before
 * onCreateView, because view creation reads that data straight away. Pictures go into one
 * soft-reference map under fixed string keys; loader callbacks fill it and then redraw the header
 * through applyPullOffset. Drags on the pull layout resize the header, and taps or flings on the
 * card start the flip, whose listener swaps the faces halfway through.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.FastBlur;
import com.cysario.fly.app.image.ImageLoadErrorListener;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.intimatedetail.utility.IntimatePullLayout;
import com.cysario.fly.deal.intimatedetail.utility.IntimateScrollView;
import com.cysario.fly.deal.intimatedetail.utility.PullRefreshListener;
import com.cysario.fly.deal.product.ProductDTO;
import com.cysario.fly.deal.product.ProductSmallView;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.deal.product.productcontent.ProductListFragment;
import com.cysario.fly.utility.ShareHelper;
import com.cysario.fly.myrfcard.model.CardFormats;
import com.cysario.fly.myrfcard.model.StoreInfoDTO;
import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO;
import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO.CardInfoDTO;
import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO.LogsDTO;
import com.teldebex.e7plife.R;
import com.cysario.fly.deal.product.FlipAnimation;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the card data, the bound views, the picture cache and the flip state. A new instance must
 * be given data through setCardData before its view is created.
 */
public class MyRFCardInfoFragment extends BaseFragment {

	/**
	 * The card face and the QR face occupy the same spot. The flip listener keeps exactly one of
	 * them VISIBLE and the other INVISIBLE, and showingQrCode records which one is showing.
	 */
	RFCardsCardView cardView;
	RFCardsQRCodeView qrCodeView;
	private TextView cardTypeText;
    private TextView noticeText;
    private TextView limitText;
    private TextView mergeOfferText;
    private TextView modifyTimeText;;
    private TextView orderText;
    private TextView amountText;
    private TextView systemUpdateTimeText;
    private TextView expireTimeText;
    private TextView otherPremiumsText;
    private TextView discountExpireTimeText;
    private TextView discountText;
    private TableRow noticeRow;
    
    private LinearLayout updateLayout;
    private Dialog updateDialog;
    private RelativeLayout otherPremiumsGroup, discountGroup, discountExpireTimeGroup;
    private LinearLayout storesListGroup, storesGroup, recordListGroup, recordGroup;
	private ImageView originImage;
	private ImageView blurImage;

	Activity activity;
	UerMembershipCardsDTO membershipCards;
	ArrayList<StoreInfoDTO> stores;
	private ArrayList<LogsDTO> logs;
	ArrayList<ProductDTO> deals;
	/**
	 * Values are SoftReferences, so the garbage collector may clear a picture while its key stays
	 * in the map. Callers therefore check hasBitmap or a null result from getCachedBitmap rather
	 * than containsKey alone.
	 */
	HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * showingQrCode starts false, so the card face is shown first. flipRight is written by the
     * gesture callbacks just before createFlipAnimation and the flip listener read it.
     */
    boolean showingQrCode, flipRight;
    /**
     * Set by initCardSizes to the screen width and width*5/9. For example, a 1080-pixel-wide
     * screen gives 1080 x 600.
     */
    int cardWidth, cardHeight;
    /**
     * Float copy of the starting cardHeight. applyPullOffset divides by it to fade the blur, so it
     * must be non-zero before the header is drawn.
     */
    private float baseHeight;

    /**
     * Fixed keys into bitmapCache. cardImageKey is also passed as the loader tag for the card
     * picture, and the card views get that tag back as their cache key.
     */
    private String cardImageKey = "10001";
    private String sellerImageKey = "10002";
	private String blurImageKey = "10003";
    private String backgroundImageKey = "10004";
    private String kaImageKey = "10005";

	private View pullLayoutContainer;
    IntimatePullLayout pullLayout;
    private IntimateScrollView scrollLayout;
	/**
	 * Cleared while applyPullOffset is resizing the header, so onPull offsets that arrive during
	 * that update are ignored.
	 */
	boolean scrollSyncEnabled = true;
	/**
	 * Copied from the card data's level. CardFormats.getCardIndex maps it to the entry of
	 * getCards() that supplies the expiry date, date-limit text and combine-use text.
	 */
	private int cardLevel = 0;

	/**
	 * Returns an empty fragment; data comes later through the chained setCardData call.
	 */
	public static MyRFCardInfoFragment newInstance() {
		return new MyRFCardInfoFragment();
	}

	/**
	 * Keeps the whole DTO and pulls out its store, log and deal lists. cards must be non-null, and
	 * onCreateView later calls deals.size() without a null check, so the deal list must be
	 * non-null too. Returns this so the call can be chained after newInstance.
	 */
	public MyRFCardInfoFragment setCardData(UerMembershipCardsDTO cards) {
		membershipCards = cards;
		stores = membershipCards.getStores();
		logs = membershipCards.getLogs();
		deals = membershipCards.getDealList();
		return this;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		setHasOptionsMenu(true);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.rfcards_card_info_fragment, container, false);
		setRootView(v);
		// Must run before populateContent, which writes into every field bound here.
		bindViews();
		setActionBarTitle(membershipCards.getSellerName());
        // Card sizes first: populateContent may size the header at once from a held picture.
        initCardSizes();
        populateContent();
        // Runs last, so pull callbacks only begin once the header has been drawn from any cached
        // picture.
        setupPullLayout();
		return v;
	}

	/**
	 * Prefixes a fixed label to the seller name. The cast means the host must be a BaseActivity,
	 * otherwise a ClassCastException is thrown.
	 */
	private void setActionBarTitle(String title) {
		ActionBar bar = ((BaseActivity)activity).getSupportActionBar();
		bar.setTitle("會員卡 " + title);
		bar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Each cast must match the widget type declared in the layout for that id, or binding throws
	 * ClassCastException.
	 */
	private void bindViews() {
		originImage = (ImageView)findCachedView(R.id.iv_origin);
		blurImage = (ImageView)findCachedView(R.id.iv_blur);
		pullLayoutContainer = findCachedView(R.id.ll_card_info_pullLayout);
        pullLayout = (IntimatePullLayout)findCachedView(R.id.pullLayout);
        scrollLayout = (IntimateScrollView)findCachedView(R.id.scroll_layout);
		cardView = (RFCardsCardView)findCachedView(R.id.rfcard_card_view);
		qrCodeView = (RFCardsQRCodeView)findCachedView(R.id.rfcard_qrcode_view);
		otherPremiumsText = (TextView)findCachedView(R.id.txt_other_premiums);
		otherPremiumsGroup = (RelativeLayout)findCachedView(R.id.rl_other_premiums_group);
		discountText = (TextView)findCachedView(R.id.txt_discount_text);
		discountGroup = (RelativeLayout)findCachedView(R.id.rl_discount_group);
		discountExpireTimeText = (TextView)findCachedView(R.id.txt_discount_expire_time);
		discountExpireTimeGroup = (RelativeLayout)findCachedView(R.id.rl_discount_expire_time_group);
		noticeRow = (TableRow)findCachedView(R.id.tr_notice_row1);
		cardTypeText = (TextView)findCachedView(R.id.txt_card_type);
        noticeText = (TextView)findCachedView(R.id.txt_notice1);
        limitText = (TextView)findCachedView(R.id.txt_limit);
        mergeOfferText = (TextView)findCachedView(R.id.txt_merge_offer);
        modifyTimeText = (TextView)findCachedView(R.id.txt_modify_time);
        storesListGroup = (LinearLayout)findCachedView(R.id.ll_stores_list_group);
        storesGroup = (LinearLayout)findCachedView(R.id.ll_stores_group);
        orderText = (TextView)findCachedView(R.id.txt_order);
        amountText = (TextView)findCachedView(R.id.txt_amount);
        systemUpdateTimeText = (TextView)findCachedView(R.id.txt_system_update_time);
        expireTimeText = (TextView)findCachedView(R.id.txt_expire_time);
        recordListGroup = (LinearLayout)findCachedView(R.id.ll_record_list_group);
        recordGroup = (LinearLayout)findCachedView(R.id.ll_record_group);
        updateLayout = (LinearLayout)findCachedView(R.id.update_layout);
	}

    /**
     * Fills the whole screen in one pass. It wires the flip gestures, starts the header and card
     * picture loads (which finish later on callbacks), then writes labels, stores, records, the
     * upgrade trigger and up to two deals.
     */
    private void populateContent() {
    	cardLevel = membershipCards.getLevel();

        // Both faces forward their touches to gestureDetector. The detector is created in the next
        // statement, before any touch event can reach the listener.
        cardView.setOnTouchListener(touchListener);
        qrCodeView.setOnTouchListener(touchListener);
        // Both gestures do the same work. They set flipRight, then start the first half of the
        // flip on whichever face is showing; a fling decides the direction by the sign of its
        // horizontal speed, a tap by which half of the card it lands on.
        gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {

                // Only positive velocityX counts as rightward; a speed of exactly zero flips left.
                if (velocityX > 0) {
                    flipRight = true;
                    if (showingQrCode) {
                    	qrCodeView.startAnimation(createFlipAnimation());
                	} else {
                    	cardView.startAnimation(createFlipAnimation());
                	}
                } else {
                    flipRight = false;
                    if (showingQrCode) {
                    	qrCodeView.startAnimation(createFlipAnimation());
                	} else {
                    	cardView.startAnimation(createFlipAnimation());
                	}
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapUp( MotionEvent e ) {

                // Half of the card face's width is the split point. With a width of 1080 the split
                // is 540, so a tap at x = 700 flips right and one at x = 300 flips left.
                int direction = cardView.getWidth() / 2;
                if ( e.getX() > direction ) {
                    flipRight = true;
                    if (showingQrCode) {
                    	qrCodeView.startAnimation(createFlipAnimation());
                	} else {
                    	cardView.startAnimation(createFlipAnimation());
                	}
                } else {
                    flipRight = false;
                    if (showingQrCode) {
                    	qrCodeView.startAnimation(createFlipAnimation());
                	} else {
                    	cardView.startAnimation(createFlipAnimation());
                	}
                }
                return super.onSingleTapUp(e);
            }
        });

        // Draws the header at rest if a seller picture is already cached; when none is cached, the
        // call returns without doing anything.
        applyPullOffset(0);
        // The seller picture is fetched only when no live copy is cached. On success it is stored,
        // then a blurred copy is stored, and each store redraws the header. On failure a bundled
        // drawable goes through the same path instead.
        if (!hasBitmap(sellerImageKey)) {
			new ImageLoader().loadUrlWithListeners(activity, membershipCards.getSellerImagePath(), 0, null,
			                     new BitmapCallback<String>() {
				                     @Override
				                     public void onBitmapLoaded(String key, Object tag, Bitmap bitmap) {
				                         cacheSellerImage(bitmap);
										 // blurBitmap scales to cardWidth x cardHeight, which
										 // initCardSizes set before this method ran.
										 cacheBlurImage(blurBitmap(bitmap));
			                         }
		                     } , new ImageLoadErrorListener() {
				public void onFailed(String key, Object tag ,Exception exception, Drawable drawable) {
					loadFallbackBackground();
				}
			}, null, false);
		}

        // Shows either the cached background or a loading drawable before the real card picture
        // arrives.
        setupCardBackground();

        String url = null;
        // Reuses cached pictures only when both keys are still alive. Otherwise the source depends
        // on the seller card type: type 0 loads the background image and tints it with the
        // background color, and any other type loads the full card image.
        if (hasBitmap(cardImageKey) && hasBitmap(kaImageKey)) {
        	cardView.setCardBackgroundImage(getCachedBitmap(cardImageKey));
            qrCodeView.setCardBackgroundImage(getCachedBitmap(kaImageKey));
        }
        else {
            if(membershipCards.getSellerCardType()==0) {
                new ImageLoader().loadUrlWithListener(activity, membershipCards.getBackgroundImage(), 0, cardImageKey,
                        new BitmapCallback<String>() {
                            @Override
                            public void onBitmapLoaded(String key, Object tag, Bitmap bitmap) {
                                // Color.parseColor throws IllegalArgumentException when the color
                                // string is not in a form it accepts. That exception would escape
                                // this callback.
                                int color = Color.parseColor(membershipCards.getBackgroundColor());
                                // Each face builds its own picture from the loaded bitmap and
                                // hands the result back through the listener, which stores it
                                // under the key the face supplies.
                                cardView.setCardBackgroundImage(tag.toString(), bitmap, color,
                                        new BitmapCacheListener() {
                                            @Override
                                            public void onBitmapCreated(String key, Bitmap bitmap) {
                                                bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
                                            }
                                        }
                                );

                                qrCodeView.setCardBackgroundImage(tag.toString(), bitmap, color,
                                        new BitmapCacheListener() {
                                            @Override
                                            public void onBitmapCreated(String key, Bitmap bitmap) {
                                                bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
                                            }
                                        }
                                );
                            }
                        }, false);
            }
        else{
                new ImageLoader().loadUrlWithListener(activity, membershipCards.getSellerFullCardImagePath(), 0, cardImageKey,
                        new BitmapCallback<String>() {
                            @Override
                            public void onBitmapLoaded(String key, Object tag, Bitmap bitmap) {
                                cardView.setKACardBackgroundImage(tag.toString(), bitmap,
                                        new BitmapCacheListener() {
                                            @Override
                                            public void onBitmapCreated(String key, Bitmap bitmap) {
                                                bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
                                            }
                                        }
                                );


                                qrCodeView.setKACardBackgroundImage(tag.toString(), bitmap,
                                        new BitmapCacheListener() {
                                            @Override
                                            public void onBitmapCreated(String key, Bitmap bitmap) {
                                                bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
                                            }
                                        }
                                );
                            }
                        }, false);
            }
        }

        // The QR face gets the whole URL, and the verify code is the text after the last "code=".
        // For "...?code=AB12" that gives "AB12". If "code=" is absent, lastIndexOf returns -1 and
        // the substring starts at index 4.
        url = membershipCards.getCardQRCodeUrl();
        qrCodeView.setQRCode(url);
        String verifyCode = url.substring(url.lastIndexOf("code=") + 5, url.length());
        qrCodeView.setVerifyCode(String.format(activity.getString(R.string.rfcards_verify_code), verifyCode));
        // Only type 0 cards show an icon, the store name and a store-count subtitle; every other
        // type switches the card face into KA mode instead.
        if(membershipCards.getSellerCardType()==0) {
            new ImageLoader().loadUrlWithListener(activity, membershipCards.getIconImagePath(), 0, null,
                    new BitmapCallback<String>() {
                        @Override
                        public void onBitmapLoaded(String key, Object tag, Bitmap bitmap) {
                            cardView.setIcon(bitmap);
                        }
                    }, false);

            cardView.setStoreName(membershipCards.getSellerName());

            // A single store leaves the subtitle blank and several stores show a count. With a
            // null or empty list the subtitle is not set at all.
            if (stores != null && stores.size() > 0) {
                if (stores.size() == 1) {
                    cardView.setStoreSubName("");
                } else {
                    cardView.setStoreSubName(String.format(activity.getString(R.string.rfcard_group_store_count), stores.size()));
                }
            }
        } else  {
            cardView.setKAMode();
        }

		// populate labels.
		String value = membershipCards.getOtherPremiums();
		// A null or empty premium hides the whole row rather than showing an empty value.
		if(value != null && !value.equals("")) {
			otherPremiumsGroup.setVisibility(View.VISIBLE);
			otherPremiumsText.setText(value);
		}else{
			otherPremiumsGroup.setVisibility(View.GONE);
		}

        String discountValue = null;
		// A discount is shown only for a percent strictly between 0 and 1, for example 0.85. A
		// value of 0, 1 or anything outside that range leaves discountValue null, so the discount
		// row is hidden.
		if (membershipCards.getPaymentPercent() > 0 && membershipCards.getPaymentPercent() <1) {
			discountValue = CardFormats.formatDiscount(membershipCards.getPaymentPercent());
		}
		if(discountValue != null && !discountValue.equals("")) {
			discountGroup.setVisibility(View.VISIBLE);
			discountText.setText( discountValue + "折");
		}else{
			discountGroup.setVisibility(View.GONE);
		}

		// 會員期限
		String discountExpireTime = membershipCards.getCards().get(CardFormats.getCardIndex(cardLevel)).getCloseTime();
		if(discountExpireTime != null && !discountExpireTime.equals("")) {
			discountExpireTimeGroup.setVisibility(View.VISIBLE);
			discountExpireTimeText.setText(CardFormats.formatDate(discountExpireTime));
		}else{
			discountExpireTimeGroup.setVisibility(View.GONE);
		}

		//店家介紹
		LinearLayout storeIntroductionLayout = (LinearLayout)findCachedView(R.id.llv_store_introduction);
		// Each intro item is prefixed with a newline and a bullet, so the text always starts with
		// a line break. An empty list hides the whole section.
		if(membershipCards.getSellerIntro().size()==0)
			storeIntroductionLayout.setVisibility(View.GONE);
		else{
			storeIntroductionLayout.setVisibility(View.VISIBLE);
			StringBuilder storeIntro = new StringBuilder();
			for (int i=0;i<membershipCards.getSellerIntro().size();i++){
				storeIntro.append("\n").append("• ").append(membershipCards.getSellerIntro().get(i));
			}
			TextView tvStoreIntro =(TextView)findCachedView(R.id.tv_store_introduction);
			tvStoreIntro.setText(storeIntro.toString());
		}


        cardTypeText.setText(CardFormats.getLevelName(membershipCards.getLevel()));
        // A null or empty instruction hides the notice row.
        if(StringUtils.isNullOrEmpty(membershipCards.getInstruction())) {
            noticeRow.setVisibility(View.GONE);
        } else {
        	noticeRow.setVisibility(View.VISIBLE);
            noticeText.setText(membershipCards.getInstruction());
        }
        limitText.setText(CardFormats.getAvailableDateText(membershipCards.getCards().get(CardFormats.getCardIndex(cardLevel)).getAvailableDateType()));
        mergeOfferText.setText(CardFormats.getCombineUseText(membershipCards.getCards().get(CardFormats.getCardIndex(cardLevel)).isCombineUse()));
        modifyTimeText.setText(activity.getString(R.string.rfcards_last_modify_date_title)  + CardFormats.formatDate(membershipCards.getLastModifyTime()));
        // Each strip is hidden when its thumbnail list is empty; the title travels to the image
        // viewer.
        setupImageStrip("店內環境", membershipCards.getSellerSrndgThumbnailPath(), R.id.ll_store_view, R.id.image_scroll_view_info);
        setupImageStrip("店內菜色", membershipCards.getSellerServiceImgThumbnailPath(), R.id.ll_store_menu_view, R.id.image_scroll_view_info_menu);
        populateStores();

        orderText.setText(String.valueOf(membershipCards.getOrderCount()));
        amountText.setText(CardFormats.formatAmount(membershipCards.getAmountTotal()));
        // The system update time row is always blanked and hidden.
        systemUpdateTimeText.setText("");
        systemUpdateTimeText.setVisibility(View.GONE);
        expireTimeText.setText(CardFormats.formatDate(membershipCards.getCardValidDate()));
        populateRecords();

        // The upgrade trigger is active only when there is more than one card; otherwise it is
        // hidden. The dialog it opens lists the cards from index 1 onward.
        if(membershipCards.getCards().size() > 1) {
            updateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCardsDialog();
                }
            });
        }else
            updateLayout.setVisibility(View.GONE);

        // 其他相關商品
        LinearLayout otherDealItem = (LinearLayout)findCachedView(R.id.llv_other_deal_view);
        LinearLayout otherDealMore = (LinearLayout)findCachedView(R.id.llv_other_deal_more);
        LinearLayout dealList = (LinearLayout)findCachedView(R.id.lv_other_deal_list);
        // At most two deal rows are shown inline. A "more" row appears only when there are three
        // or more deals.
        if(deals.size()<1)
            otherDealItem.setVisibility(View.GONE);
        else{
        	// Both bounds matter. With 5 deals the loop builds rows 0 and 1; with 1 deal it builds
        	// only row 0.
        	for (int i=0;i<2 && i< deals.size();i++){
                dealList.addView(createDealView(deals.get(i),i));
            }

            if(deals.size()>2){
                View view = View.inflate(getActivity(), R.layout.rfcards_store_item_more, null);
                TextView textView = findTextView(view,R.id.txt_stores_more);

                textView.setText("查看更多相關商品");
                otherDealMore.addView(view);
                otherDealMore.setOnClickListener(new View.OnClickListener() {

                    // Swaps in a list of all deals inside this screen's container. addToBackStack
                    // lets the back button return to the card.
                    @Override
                    public void onClick(View arg0) {

                        ((BaseActivity)activity).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rfcards_info_container, ProductListFragment.newInstance(deals))
                            .addToBackStack("")
                            .commit();
                    }
                });
            }
        }
    }

	/**
	 * The row's view id is its position, which matches its index in deals because rows are built
	 * in order from 0. The click handler uses that id to find the deal, and the image loader uses
	 * it as the tag.
	 */
	private View createDealView(ProductDTO deal, int position) {
        ProductSmallView dealRow = new ProductSmallView(getActivity());
        dealRow.setId(position);
        dealRow.setProductDTO(getActivity(),deal);
        dealRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, ProductActivity.class);
                final int id = v.getId();
                // Calls toString on the deal's id, so a null id would throw here.
                String bid =  deals.get(id).getId().toString();
                intent.putExtra("bid",bid);
                startActivity(intent);
            }
        });
        loadDealImage(dealRow,deal.getImagePath());
        return dealRow;
    }

	/**
	 * Hides the strip's container when there are no images. Otherwise it fills the scroll view,
	 * and a click opens the viewer with the id of the view handed to onClick as the start index.
	 */
	private void setupImageStrip(final String title, final ArrayList<String> images, int contentViewId, int imageViewId) {
		if (images.size() == 0) {
			findCachedView(contentViewId).setVisibility(View.GONE);
		} else {
			findCachedView(contentViewId).setVisibility(View.VISIBLE);
			RFCardsImageScrollView scrollView = (RFCardsImageScrollView)findCachedView(imageViewId);
			scrollView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openImageViewer(title, v.getId(), images);
				}
			});
			scrollView.setImageResource(images);
		}
	}

	/**
	 * The list goes in as a Serializable extra under "images", alongside "title" and "index".
	 */
	final void openImageViewer(String title,int id, ArrayList<String> imagePaths) {
		Intent intent = new Intent(activity, ImageViewerActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("index", id);
		intent.putExtra("images", imagePaths);
		startActivity(intent);
	}

	/**
	 * Uses the cached background when it is still alive. Otherwise the face shows the loading
	 * drawable and reports the bitmap it builds, which is cached so the next view creation can
	 * reuse it.
	 */
	private void setupCardBackground() {
		if (hasBitmap(backgroundImageKey)) {
            cardView.setCardBackgroundImage(getCachedBitmap(backgroundImageKey));
		} else {
            cardView.setLoadingBackgroundImage(backgroundImageKey, R.drawable.card_loading, new BitmapCacheListener() {
				@Override
				public void onBitmapCreated(String key, Bitmap bitmap) {
					putBitmap(key, bitmap);
				}
			});
		}
	}

    /**
     * The row id is the load tag. The result is applied only when the returned tag still equals
     * the row's id; the int id is autoboxed for the equals call.
     */
    private void loadDealImage(final ProductSmallView dealInfoRowView, String imagePath) {
        new ImageLoader().loadUrlWithListener(activity, imagePath, 0, dealInfoRowView.getId(),
            new BitmapCallback<String>() {
                @Override
                public void onBitmapLoaded(String key, Object tag, Bitmap bitmap) {
                    if (tag.equals(dealInfoRowView.getId()))
                        dealInfoRowView.setImage(bitmap);
                }
            }, false);
    }

    /**
     * Loads the bundled drawable through an android.resource URI built from the package name and
     * resource id. The result goes through the same store, blur and redraw steps as a loaded
     * seller picture.
     */
    final void loadFallbackBackground() {
		new ImageLoader().loadUri(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.card_img_bg), null,
			                     new BitmapCallback<Uri>() {
				                     @Override
				                     public void onBitmapLoaded(Uri key, Object tag, Bitmap bitmap) {
					                     cacheSellerImage(bitmap);
					                     cacheBlurImage(blurBitmap(bitmap));
				                     }
			                     }, false);

    }

    /**
     * The card takes the full screen width at a 9:5 ratio; a 720-pixel-wide screen gives 720 x
     * 400. The provider returns the fields live, so later changes to them are what the card view
     * sees.
     */
    private void initCardSizes() {
        cardWidth = getResources().getDisplayMetrics().widthPixels;
        cardHeight = getResources().getDisplayMetrics().widthPixels * 5 / 9;
        baseHeight = (float) cardHeight;
        cardView.setBackgroundSizeListener(new CardSizeProvider() {
            @Override
            public int getCardWidth() {
                return cardWidth;
            }

            @Override
            public int getCardHeight() {
                return cardHeight;
            }
        });
    }

    /**
     * The top margin is width*5/27, one third of the card height. For 1080 pixels that is 200, a
     * third of 600. The params object is changed in place.
     */
    private void setupPullLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pullLayoutContainer.getLayoutParams();
        params.setMargins(0, getResources().getDisplayMetrics().widthPixels * 5 / 27, 0, 0);

        // Refresh just calls the layout's own refresh. Each pull offset resizes the header unless
        // an update is already running.
        pullLayout.setOnRefreshListener(new PullRefreshListener() {
            @Override
            public void onRefresh() {
                pullLayout.refresh();
            }

            @Override
            public void onPull(int maxHeight, int yOffset) {
                if (scrollSyncEnabled)
                    applyPullOffset(yOffset);
            }
        }, 0);
        scrollLayout.setPullLayout(pullLayout, getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Grows the header as the layout is pulled while keeping the 9:5 ratio: width grows by
     * yOffset*9/5 (integer division) and height by yOffset. For yOffset 100 on a 1080 x 600 card,
     * the header becomes 1260 x 700. The blur copy shares the same params and fades as alpha =
     * (baseHeight - yOffset)/baseHeight, floored at 0: 150 gives 0.75 and 600 or more gives 0.
     */
    private void applyPullOffset(int yOffset) {
        Bitmap bitmap = getCachedBitmap(sellerImageKey);
        // Nothing is drawn until a seller picture is cached, or after the collector has cleared
        // it.
        if (bitmap == null || bitmap.getHeight() < 0 || bitmap.getWidth() < 0) return;
        scrollSyncEnabled = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) originImage.getLayoutParams();
        params.width = cardWidth + (yOffset * 9 / 5);
        params.height = cardHeight + yOffset;
		originImage.setImageBitmap(bitmap);
		// View.setAlpha(float) needs API 11 or above, so the blur layer is only updated on newer
		// devices.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			blurImage.setLayoutParams(originImage.getLayoutParams());
            blurImage.setImageBitmap(getCachedBitmap(blurImageKey));
			blurImage.setAlpha((baseHeight - yOffset < 0 ? 0 : baseHeight-yOffset) / baseHeight);
		}
        scrollSyncEnabled = true;
    }

    /**
     * Returns null both when the key was never stored and when its soft reference has been
     * cleared.
     */
    private Bitmap getCachedBitmap(String key) {
        return bitmapCache.containsKey(key)? bitmapCache.get(key).get() : null;
    }

	/**
	 * A null input returns null, which cacheAndRefresh then ignores. The picture is scaled to the
	 * card size before blurring, and the scaled copy is recycled; the input bitmap itself is not
	 * recycled.
	 */
	private Bitmap blurBitmap(Bitmap origin) {
		Bitmap blurBitmap = null;
		if (origin == null) {
			return null;
		} else {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(origin, cardWidth, cardHeight, false);
			blurBitmap = FastBlur.blur(scaledBitmap);
			scaledBitmap.recycle();
		}
		return blurBitmap;
	}

	private void cacheSellerImage(Bitmap bitmap) {
		cacheAndRefresh(sellerImageKey, bitmap);
	}

	private void cacheBlurImage(Bitmap bitmap) {
		cacheAndRefresh(blurImageKey, bitmap);
	}

	/**
	 * Null bitmaps are dropped. Each store redraws the header at offset 0, so a picture load
	 * triggers two redraws: one after the original is stored, which may still have no blur, and
	 * one after the blur.
	 */
	private void cacheAndRefresh(String key, Bitmap bitmap) {
		if (bitmap != null) {
			putBitmap(key, bitmap);
			applyPullOffset(0);
		}
	}

    /**
     * Replaces any earlier entry under the same key.
     */
    final void putBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
    }

    private boolean hasBitmap(String key) {
        return bitmapCache.containsKey(key) && bitmapCache.get(key).get() != null;
    }

	GestureDetectorCompat gestureDetector;
	/**
	 * Returns true for every event, including ACTION_DOWN, so the faces keep receiving the whole
	 * gesture and the detector can see the full tap or fling.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	gestureDetector.onTouchEvent(event);
            return true;
        }
    };

	/**
	 * Builds the first half of a flip: a turn from 0 to 90 degrees for a right flip, or 0 to -90
	 * for a left flip, around the centre of the face now showing. The QR face turns over 600 ms
	 * and the card face over 300 ms. flipListener finishes the flip when this half ends.
	 */
	final FlipAnimation createFlipAnimation() {
		FlipAnimation animation;
		if (showingQrCode) {
			if (flipRight) {
				animation = new FlipAnimation(0, 90, qrCodeView.getWidth() / 2f,
				                                                qrCodeView.getHeight() / 2f, 500, true);
			} else {
				animation = new FlipAnimation(0, -90, qrCodeView.getWidth() / 2f,
				                                                qrCodeView.getHeight() / 2f, 500, true);
			}
			animation.setDuration(600);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(flipListener);
		} else {
			if (flipRight) {
				animation = new FlipAnimation(0, 90, cardView.getWidth() / 2f,
				                                    cardView.getHeight() / 2f, 500, true);
			} else {
				animation = new FlipAnimation(0, -90, cardView.getWidth() / 2f,
				                                    cardView.getHeight() / 2f, 500, true);
			}
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(flipListener);
		}
		return animation;
	}

	/**
	 * Swaps faces when the first half ends. It flips showingQrCode, makes the other face visible,
	 * and runs the second half on it from 270 to 360 degrees (or -270 to -360), so the turn
	 * appears to continue. The second half has no listener, so it does not chain into another
	 * flip.
	 */
	private Animation.AnimationListener flipListener = new Animation.AnimationListener() {
        FlipAnimation flipAnimation;
        @Override public void onAnimationStart( Animation animation ) {}
        @Override public void onAnimationRepeat( Animation animation ) {}

        @Override
        public void onAnimationEnd( Animation animation ) {

            // The branch taken depends on the face that just turned away. Within each branch, left
            // and right differ only in the sign of the angles.
            if ( showingQrCode ) {
                if ( flipRight ) {
                    showingQrCode = false;
                    cardView.setVisibility( View.VISIBLE);
                    qrCodeView.setVisibility( View.INVISIBLE);
                    flipAnimation =
                        new FlipAnimation( 270, 360, cardView.getWidth() / 2f,
                                               cardView.getHeight() / 2f, 500, false );
                    flipAnimation.setDuration( 300 );
                    flipAnimation.setFillAfter( true );
                    flipAnimation.setInterpolator( new AccelerateInterpolator() );
                    cardView.startAnimation( flipAnimation );
                } else {
                    showingQrCode = false;
                    cardView.setVisibility( View.VISIBLE);
                    qrCodeView.setVisibility( View.INVISIBLE);
                    flipAnimation =
                        new FlipAnimation( -270, -360, cardView.getWidth() / 2f,
                                               cardView.getHeight() / 2f, 500, false );
                    flipAnimation.setDuration( 300 );
                    flipAnimation.setFillAfter( true );
                    flipAnimation.setInterpolator( new AccelerateInterpolator() );
                    cardView.startAnimation( flipAnimation );
                }
            } else {
                if ( flipRight ) {
                    showingQrCode = true;
                    cardView.setVisibility( View.INVISIBLE);
                    qrCodeView.setVisibility( View.VISIBLE);
                    flipAnimation =
                        new FlipAnimation( 270, 360, qrCodeView.getWidth() / 2f,
                                                qrCodeView.getHeight() / 2f, 500, false );
                    flipAnimation.setDuration( 600);
                    flipAnimation.setFillAfter( true );
                    flipAnimation.setInterpolator( new AccelerateInterpolator() );
                    qrCodeView.startAnimation( flipAnimation );
                } else {
                    showingQrCode = true;
                    cardView.setVisibility( View.INVISIBLE);
                    qrCodeView.setVisibility( View.VISIBLE);
                    flipAnimation =
                        new FlipAnimation( -270, -360, qrCodeView.getWidth() / 2f,
                                                qrCodeView.getHeight() / 2f, 500, false );
                    flipAnimation.setDuration( 600 );
                    flipAnimation.setFillAfter( true );
                    flipAnimation.setInterpolator( new AccelerateInterpolator() );
                    qrCodeView.startAnimation( flipAnimation );
                }
            }
        }
    };

	/**
	 * Shows only the first store inline, after clearing any earlier rows. With two or more stores
	 * a "more" row opens the store preview in "list" mode with the full list; a null or empty list
	 * hides the section.
	 */
	private void populateStores() {
        if (stores == null || stores.size() < 1) {
            storesGroup.setVisibility( View.GONE);
        } else {
            storesGroup.setVisibility( View.VISIBLE);
            storesListGroup.removeAllViews();
            storesListGroup.addView(createStoreView(stores.get(0)));

            if (stores.size() > 1) {
                View view = View.inflate(getActivity(), R.layout.rfcards_store_item_more, null);
                view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(activity, RFCardsPreviewStoresActivity.class);
						intent.putExtra("StoreList",stores);
						intent.putExtra("mode","list");
						getActivity().startActivity(intent);
					}
				});
                TextView textView = findTextView(view,R.id.txt_stores_more);
                textView.setText(getString(R.string.rfcards_see_more_stores));
                storesListGroup.addView( view);
            }
        }
    }

    /**
     * Tapping a store opens the same preview in "store" mode with the whole list. The distance
     * label is made INVISIBLE rather than GONE when empty, so the row keeps its layout.
     */
    private View createStoreView(StoreInfoDTO store) {
		View view = View.inflate(getActivity(), R.layout.rfcards_store_item, null);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(activity, RFCardsPreviewStoresActivity.class);
					intent.putExtra("StoreList",stores);
					intent.putExtra("mode","store");
					getActivity().startActivity(intent);
				}
			});
		findTextView(view,R.id.txt_store_name).setText(store.getStoreName());
		findTextView(view, R.id.txt_address).setText(store.getAddress());
		findTextView(view, R.id.txt_phone).setText(store.getPhone());
        TextView distanceText = findTextView(view, R.id.txt_distance);

        if(StringUtils.isNullOrEmpty(store.getDistanceDesc())) {
            distanceText.setVisibility(View.INVISIBLE);
        }else{
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(store.getDistanceDesc());
        }
		return view;
	}

	/**
	 * Rows are appended without clearing. The first row hides its top connector and a single row
	 * also hides its bottom one. The last row always hides its bottom connector.
	 */
	private void populateRecords() {
        // A null or empty log list adds nothing, and the section is left as the layout defines it.
        if(logs != null && logs.size() > 0) {
            for(int i = 0; i < logs.size(); i++) {
                View view = View.inflate(getActivity(), R.layout.rfcards_record_item, null);
            	View line_top = view.findViewById(R.id.line_start);
            	View line_bottom = view.findViewById(R.id.line_end);
            	if(i==0) {
            		line_top.setVisibility(View.INVISIBLE);
            		if(logs.size() == 1) {
            			line_bottom.setVisibility(View.INVISIBLE);
            		}
            	}
            	if(i==logs.size()-1)
            		line_bottom.setVisibility(View.INVISIBLE);
                	LogsDTO temp = logs.get(i);
                findTextView(view, R.id.txt_record).setText(temp.getMemo());
                findTextView(view, R.id.txt_record_time).setText(CardFormats.formatDate(temp.getLogTime()));
                recordListGroup.addView( view);
            }
        } 
	}

	/**
	 * The view under that id must be a TextView, or the cast throws ClassCastException.
	 */
	private TextView findTextView(View view, int textViewId) {
		return (TextView)view.findViewById(textViewId);
	}
	
	/**
	 * Builds the dialog once, with a row for each card from index 1 onward, and reuses it on later
	 * calls. Amounts use "#,###", so 12345 shows as "12,345". If showing a kept dialog throws, the
	 * dialog is discarded and rebuilt once; a failure while showing the rebuilt one is not caught.
	 */
	final void showCardsDialog() {
        if(updateDialog == null) {
            updateDialog = new Dialog(activity, R.style.dialog_theme);
            updateDialog.setContentView(R.layout.intimate_dialog_update);
    
            LinearLayout layout = (LinearLayout)updateDialog.findViewById(R.id.update_layout);
            for(int i = 1; i < membershipCards.getCards().size(); i++){
                CardInfoDTO cardInfo = membershipCards.getCards().get(i);
                View view = View.inflate(getActivity(), R.layout.intimate_dialog_update_row, null);
                ImageView cardIcon = (ImageView)view.findViewById(R.id.img);
                cardIcon.setImageResource(CardFormats.getLevelIconResource(cardInfo.getLevel()));
                findTextView(view, R.id.card_text).setText(CardFormats.getLevelName(cardInfo.getLevel()));
                findTextView(view,R.id.order).setText(String.valueOf(cardInfo.getOrderNeeded()));
                findTextView(view,R.id.amount).setText(new DecimalFormat("#,###").format(cardInfo.getAmountNeeded()));
                findTextView(view,R.id.payment).setText(CardFormats.formatDiscount(cardInfo.getPaymentPercent()) + " 折");
                findTextView(view,R.id.other).setText(cardInfo.getOtherPremiums());

                layout.addView(view);
            }
            updateDialog.show();
        }else{
            try {
                updateDialog.show();
            } catch (Exception e) {
                updateDialog = null;
                showCardsDialog();
            }
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the helper here pairs with onCreateOptionsMenu, which creates a new one when
		// the field is null.
		if (shareHelper != null) {
			shareHelper = null;
		}
	}

	/**
	 * Inflates the share menu and makes sure a ShareHelper exists. The item listener returns true
	 * for every item, but acts only on the share item and only when card data is present.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.product_content_action, menu);
		if (shareHelper == null) {
			shareHelper = new ShareHelper(activity);
		}
		if(menu != null){
			menu.findItem(R.id.action_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_share:
                            if (membershipCards != null) {
								// Shares using the group id, seller name and offer text, anchored
								// to this fragment's root view. The chosen medium comes back
								// through shareActionListener.
								shareHelper.setShareInfo(String.valueOf(membershipCards.getmGroupId()),
										membershipCards.getSellerName(),
										membershipCards.getmOfferDescription()).setAnchorView(getView()).setClickListener(shareActionListener).show4();
							}
                            break;
                    }
					return true;
				}
			});
		}
	}
	ShareHelper shareHelper;
	/**
	 * The clicked view's id is taken as the share medium and passed to share.
	 */
	View.OnClickListener shareActionListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			share(v.getId());
		}
	};
	/**
	 * Needs shareHelper to be non-null, which holds only after onCreateOptionsMenu and before
	 * onDestroyView.
	 */
	public void share(int shareMedia) {
		shareHelper.onShareClicked(shareMedia);
	}

	public void onShareResult(int requestCode, int resultCode, int tag, Intent data) {
		shareHelper.onShareClicked(requestCode);
	}
}
