/*
 * Shows one group's membership card offer and lets a member apply for it. onCreate reads the group
 * and referee ids from the arguments and asks for a location. onCreateView creates a
 * ReceiveLoader, registers this fragment as its data, action and error listener, and asks it to
 * load. onReceiveLoaded then fills the card, the notes, the stores, the related products and the
 * action bar. The apply flow goes applyCard, then onShowCompanyInfo, then confirmApply, then
 * onGetSuccess or onFailure. Header bitmaps are kept in a map of soft references under fixed keys,
 * and updateParallax redraws the header from that map as the page is pulled.
 */
package com.cysario.fly.deal.receive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.FastBlur;
import com.cysario.fly.app.image.ImageLoadErrorListener;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.intimatedetail.utility.ConfirmListener;
import com.cysario.fly.deal.intimatedetail.utility.IntimateInfoDialog;
import com.cysario.fly.deal.intimatedetail.utility.IntimatePullLayout;
import com.cysario.fly.deal.intimatedetail.utility.IntimateScrollView;
import com.cysario.fly.deal.intimatedetail.utility.PullRefreshListener;
import com.cysario.fly.deal.product.ProductDTO;
import com.cysario.fly.deal.product.ProductSmallView;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.deal.product.productcontent.ProductListFragment;
import com.cysario.fly.deal.receive.model.ReceiveActionListener;
import com.cysario.fly.deal.receive.model.ReceiveDTO;
import com.cysario.fly.deal.receive.model.ReceiveDataListener;
import com.cysario.fly.deal.receive.model.ReceiveErrorListener;
import com.cysario.fly.deal.receive.model.ReceiveLoader;
import com.cysario.fly.deal.receive.model.ReceiveModel;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.utility.ShareHelper;
import androidx.appcompat.app.AppCompatActivity;
import com.cysario.fly.myrfcard.BitmapCacheListener;
import com.cysario.fly.myrfcard.CardSizeProvider;
import com.cysario.fly.myrfcard.ImageViewerActivity;
import com.cysario.fly.myrfcard.RFCardsCardView;
import com.cysario.fly.myrfcard.RFCardsImageScrollView;
import com.cysario.fly.myrfcard.model.CardFormats;
import com.teldebex.e7plife.R;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

/**
 * One instance serves as all three listener types of its ReceiveModel. It is added in onCreateView
 * and onResume and removed in onDestroyView.
 */
public class ReceiveFragment extends BaseFragment implements ReceiveDataListener, ReceiveActionListener, ReceiveErrorListener {

	/**
	 * Found in the host activity's layout, not in this fragment's view, so the activity must
	 * already contain receive_refresh when onCreate runs.
	 */
	PullToRefreshLayout refreshLayout;
	int groupId;
	/**
	 * Passed to confirmApply along with groupId when the user confirms the company info dialog.
	 */
	String refereeId = "";
	/**
	 * Header size in pixels, set by initSizes to the screen width and width * 5 / 9 (1080 gives
	 * 600).
	 */
	int imageWidth;
	int imageHeight;
	/**
	 * Cleared while updateParallax runs, so pull callbacks arriving during a redraw are skipped.
	 */
	boolean canUpdateLayout = true;
	/**
	 * Keeps the unpulled header height as the reference for the blur overlay's alpha.
	 */
	private float baseImageHeight;
	ReceiveModel receiveModel;
	ReceiveDTO receiveDTO;
	/**
	 * The first entry of the loaded card list; this is the card the page describes.
	 */
	private ReceiveDTO.ReceiveCardDTO cardDTO;
	ArrayList<ProductDTO> dealList;
	Activity activity;
	RFCardsCardView cardView;
	/**
	 * Soft references can be cleared under memory pressure, so a present key does not guarantee a
	 * bitmap; isCached and getCachedBitmap both check the referent.
	 */
	HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Fixed keys that separate the card icon, the card background, the original header and the
	 * blurred header inside bitmapCache.
	 */
	String iconCacheKey = "10000";
	private String cardBgCacheKey = "10001";
	private String originBgCacheKey = "10002";
	private String blurBgCacheKey = "10003";
	private LayoutInflater inflater;
	ShareHelper shareHelper;
	/**
	 * Stays 0.0 until the location callback runs, and is reset to 0.0 if requesting a location
	 * throws.
	 */
	double latitude = 0.0;
	double longitude = 0.0;

	/**
	 * The fragment is created through arguments rather than constructor fields, and onCreate reads
	 * both values back under the same keys.
	 */
	public static ReceiveFragment newInstance(Integer groupId, String refereeId) {
		ReceiveFragment frag = new ReceiveFragment();
		Bundle args = new Bundle();
		args.putInt("GroupId", groupId);
		args.putString("RefereeId", refereeId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The callback only overwrites the coordinates; loadReceive in onCreateView sends
			// whatever values the fields hold at that moment.
			LocationUtility.requestLocation(this.activity, LocationUtility.LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
				@Override
				public void onLocationResult(Location location) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			});
		} catch (Exception e) {
			latitude = 0.0;
			longitude = 0.0;
		}
		Bundle args = getArguments();
		groupId = args.getInt("GroupId");
		refereeId = args.getString("RefereeId");
		refreshLayout=(PullToRefreshLayout) activity.findViewById(R.id.receive_refresh);
		// Kept for inflating rows, links and dialog rows later, outside onCreateView.
		inflater = (LayoutInflater) activity.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.receive_fragment,
				container, false);
		this.setRootView(rootView);
		this.cardView = (RFCardsCardView) findView(R.id.rfcard_card_view);
		// A new model is built for each view, and listeners are registered before loadReceive so
		// no callback is missed. The refresh spinner then shows until a result or error callback
		// clears it.
		receiveModel = new ReceiveLoader();
		receiveModel.addDataListener((ReceiveDataListener)this);
		receiveModel.addActionListener((ReceiveActionListener)this);
		receiveModel.addErrorListener((ReceiveErrorListener)this);
		receiveModel.loadReceive(groupId, longitude, latitude);
		refreshLayout.setRefreshing(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Runs here because it needs cardView, which onCreateView assigns, and the screen metrics.
		initSizes();

	}

	@Override
	public void onResume() {
		// Registers again on every resume; onDestroyView is the matching place where all three are
		// removed.
		receiveModel.addDataListener((ReceiveDataListener)this);
		receiveModel.addActionListener((ReceiveActionListener)this);
		receiveModel.addErrorListener((ReceiveErrorListener)this);
		super.onResume();
	}

	@Override public void onDestroyView(){
		// Stops the model from calling back into a fragment whose views are gone. The share helper
		// is dropped with the view.
		receiveModel.removeDataListener((ReceiveDataListener)this);
		receiveModel.removeActionListener((ReceiveActionListener)this);
		receiveModel.removeErrorListener((ReceiveErrorListener)this);
		if(shareHelper != null){
			shareHelper = null;
		}
		super.onDestroyView();
	}

	private void setupActionBar() {
		// Assumes the host is an AppCompatActivity with a support action bar.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		String title="會員卡說明";
		actionBar.setTitle(title);
	}

	@Override
	public void onReceiveLoaded(ReceiveDTO data) {
		refreshLayout.setRefreshing(false);
		this.receiveDTO = data;
		cardDTO= data.getCards().get(0);
		this.dealList = data.getDealList();
		setHasOptionsMenu(true);
		setupActionBar();
		bindCardInfo();
	}

	@Override
	public void onLoadFailed(final String message) {
		refreshLayout.setRefreshing(false);
		activity.onBackPressed();
		FlyApp.showToast(message);
	}

	@Override
	public void onShowCompanyInfo(final String message){
		refreshLayout.setRefreshing(false);
		new IntimateInfoDialog(activity, R.style.dialog_theme);
		IntimateInfoDialog dialog = new IntimateInfoDialog(activity, R.style.dialog_theme);
		dialog.setInfo(activity, message, receiveDTO.getCompanyName(), receiveDTO.getSellerName(), receiveDTO.getPhone(), receiveDTO.getEmail() );
		dialog.setConfirmListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				receiveModel.confirmApply(groupId, refereeId);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onNoPermission(final String message){
		refreshLayout.setRefreshing(false);
		FlyApp.showToast("無法取得版權內容，請確認網路狀態");
 	}

	@Override
	public void onGetSuccess(){
		refreshLayout.setRefreshing(false);
		FlyApp.showToast("索取成功");
		activity.finish();
	}

	@Override
	public void onFailure(final String message){
		refreshLayout.setRefreshing(false);
		FlyApp.showToast(message);
	}

	/**
	 * Starts the image loads first, then shows or hides each section depending on whether its data
	 * is present. Several rows are appended to containers here, so each call adds more views.
	 */
	private void bindCardInfo() {
		loadCardImages();
		if (StringUtils.isNullOrEmpty(cardDTO.getOtherPremiums())) {
			findView(R.id.llv_receive_other_premiums_layout)
			.setVisibility(View.GONE);
		} else {
			findView(R.id.llv_receive_other_premiums_layout)
			.setVisibility(View.VISIBLE);
			setTextById(R.id.txt_receive_other_premiums,
					cardDTO.getOtherPremiums());
		}

		// A payment percent of 1 means full price and hides the row. Any other value is shown
		// through formatDiscount with the 折 suffix.
		if (cardDTO.getPaymentPercent() == 1) {
			findView(R.id.llv_receive_percent_layout).setVisibility(
					View.GONE);
		} else {
			findView(R.id.llv_receive_percent_layout).setVisibility(
					View.VISIBLE);
			setTextById(R.id.txt_receive_percent,
					CardFormats.formatDiscount(cardDTO.getPaymentPercent())+"折");
		}

		if (StringUtils.isNullOrEmpty(cardDTO.getCloseTime())) {
			findView(R.id.llv_receive_maturity_time_layout).setVisibility(
					View.GONE);
		} else {
			findView(R.id.llv_receive_maturity_time_layout).setVisibility(
					View.VISIBLE);
			setTextById(R.id.txt_receive_maturity_time,
					CardFormats.formatDate(cardDTO.getCloseTime()));
		}
//收卡按鈕
		Button btnGetCard = (Button) findView(R.id.btn_receive_get_card);
		// An already applied card gets a disabled button. Otherwise a click without a member
		// ticket opens login instead of applying.
		if(receiveDTO.getIsApply()){
			btnGetCard.setEnabled(false);
			btnGetCard.setBackgroundResource(R.drawable.btn_primary_disable);
		}else{
			btnGetCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (MemberManager.getInstance().hasMemberTicket()) {
						receiveModel.applyCard();
						refreshLayout.setRefreshing(true);
					}
					else{
						Intent login = new Intent(activity, LoginActivity.class);
						startActivity(login);
					}


				}
			});
		}

		LinearLayout llvSI = (LinearLayout) findView(R.id.llv_receive_store_introduction);
		// Each entry is prefixed with a newline and a bullet, so ["A","B"] becomes "\n• A\n• B",
		// with a leading line break.
		if (receiveDTO.getSellerIntro().size() == 0){
			llvSI.setVisibility(View.GONE);
		}else{
			llvSI.setVisibility(View.VISIBLE);
			StringBuilder stringBuilder = new StringBuilder();
			for(int i = 0; i < receiveDTO.getSellerIntro().size(); i++){
				stringBuilder.append("\n").append("• ").append(receiveDTO.getSellerIntro().get(i));
			}
			((TextView)findView(R.id.tv_store_introduction)).setText(stringBuilder.toString());
		}

		setTextById(R.id.txt_receive_card_level,levelName(cardDTO.getLevel()));
		LinearLayout llvUpgrade = (LinearLayout) findView(R.id.llv_receive_how_to_upgrade);
		// The upgrade link appears only when the group has more than one card level.
		if (receiveDTO.getCards().size() > 1){
			llvUpgrade.setVisibility(View.VISIBLE);
			llvUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUpgradeDialog();

				}
			});
		}else{
			llvUpgrade.setVisibility(View.GONE);
		}

		LinearLayout llvInfoTable = (LinearLayout) findView(R.id.llv_receive_card_info);
		addNotesRows(llvInfoTable);
		setTextById(R.id.txt_receive_last_modify_time,CardFormats.formatDate(receiveDTO.getLastModifyTime()));

//門市
		bindImageScroll("店內環境",receiveDTO.getSellerSrndgThumbnailPath(),R.id.llv_receive_store_view,R.id.image_scroll_view);
		bindImageScroll("店內菜色", receiveDTO.getSellerServiceImgThumbnailPath(), R.id.llv_receive_store_menu_view, R.id.image_scroll_view_menu);
		final LinearLayout llvshopInfo = (LinearLayout) findView(R.id.shops_info);
		// Only the first store is shown inline, so the store list must not be empty. The distance
		// gets the 約 prefix only when a description exists.
		setTextById(R.id.shop_name, receiveDTO.getStores().get(0).getStoreName());
		setTextById(R.id.shop_address, receiveDTO.getStores().get(0).getAddress());
		setTextById(R.id.shop_phone, receiveDTO.getStores().get(0).getPhone());
		setTextById(R.id.shop_distance,(StringUtils.isNullOrEmpty(receiveDTO.getStores().get(0).getDistanceDesc())?"":"約"+receiveDTO.getStores().get(0).getDistanceDesc()));
		llvshopInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the detail container for the store detail and puts it on the back stack,
				// so back returns to this page.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.connect_detail,  ReceiveShopDetailFragment.newInstance(receiveDTO.getStores().get(0)))
						.addToBackStack("")
						.commit();
			}
		});
		final LinearLayout llvMoreShop = (LinearLayout) findView(R.id.llv_receive_more_shop);
		// The link depends on the selected store count, but the full store list is what gets
		// passed on.
		if(receiveDTO.getSelectedStoreCount() > 1 ){
			View moreShop =  inflater.inflate(R.layout.rfcards_store_item_more, null);
			((TextView) moreShop.findViewById(R.id.txt_stores_more)).setText("查看更多店家");
			llvMoreShop.addView(moreShop);
			llvMoreShop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.connect_detail, ReceiveMoreShopFragment.newInstance(receiveDTO.getStores()))
							.addToBackStack("")
							.commit();
				}
			});
		}
//關聯商品
		final LinearLayout llvOtherDealView = (LinearLayout) findView(R.id.llv_receive_other_deal_view);
		final LinearLayout llvOtherDeal = (LinearLayout) findView(R.id.llv_receive_other_deal_more);
		final LinearLayout dealListView = (LinearLayout) findView(R.id.lv_receive_other_deal_list);
		// At most two products are shown inline. With 5 deals, items 0 and 1 are shown along with
		// a link to the full list. With 1 or 2 deals, all are shown and there is no link. With
		// none, the section is hidden.
		if(dealList.size() > 0){
			if(dealList.size() > 2){
				for(int i = 0; i < 2; i++) {
						ProductSmallView cameoView = new ProductSmallView(activity);
						cameoView.setProductDTO(activity, dealList.get(i));
						// The list index doubles as the view id. The click handler uses it to find
						// its deal (id 1 gives dealList.get(1)), and loadProductImage uses it as
						// the load tag.
						cameoView.setId(i);
						cameoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(activity, ProductActivity.class);
								intent.putExtra("bid", dealList.get(view.getId()).getId().toString());
								startActivity(intent);
							}
						});
						loadProductImage(cameoView, dealList.get(i).getImagePath());
						dealListView.addView(cameoView);
				}

				View moreView = inflater.inflate(R.layout.rfcards_store_item_more, null);
				((TextView) moreView.findViewById(R.id.txt_stores_more)).setText("查看更多相關商品");
				llvOtherDeal.addView(moreView);
				llvOtherDeal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((BaseActivity)activity).getSupportFragmentManager().beginTransaction()
							.replace(R.id.connect_detail, ProductListFragment.newInstance(dealList))
							.addToBackStack("")
							.commit();
					}
				});
			}else{
				for(int i = 0; i < dealList.size(); i++) {
					ProductSmallView cameoView = new ProductSmallView(activity);
					cameoView.setProductDTO(activity, dealList.get(i));
					cameoView.setId(i);
					cameoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(activity, ProductActivity.class);
							intent.putExtra("bid", dealList.get(view.getId()).getId().toString());
							startActivity(intent);
						}
					});
					loadProductImage(cameoView, dealList.get(i).getImagePath());
					dealListView.addView(cameoView);
				}
			}
		}else{
			llvOtherDealView.setVisibility(View.GONE);
		}
		// Each pull reports a scale value that drives the header parallax, unless a redraw is
		// already running.
		final IntimatePullLayout mPulllayout = (IntimatePullLayout) findView(R.id.pullLayout);
		mPulllayout.setOnRefreshListener(new PullRefreshListener() {
			@Override
			public void onRefresh() {
				mPulllayout.refresh();
			}
			@Override
			public void onPull(int scrollY, int scaleY) {
				if (canUpdateLayout) {
					updateParallax(scaleY);
				}

			}
		}, 0);
		IntimateScrollView scrollView = (IntimateScrollView) findView(R.id.scroll_layout);
		// The scroll view is linked to the pull layout and given the screen height in pixels.
		scrollView.setPullLayout(mPulllayout,getResources().getDisplayMetrics().heightPixels);
	}
	/**
	 * The id must name a TextView, or the cast throws.
	 */
	private void setTextById(final int id, final String text) {
		((TextView)findView(id)).setText(text);
	}
	/**
	 * An empty image list hides the whole section. Otherwise a click opens the viewer with the id
	 * of the clicked view as the starting index.
	 */
	private void bindImageScroll(final String title, final ArrayList<String> images,final int viewId,final int scrollId){
		if (images.size() == 0){
			findView(viewId).setVisibility(View.GONE);
		}else{
			findView(viewId).setVisibility(View.VISIBLE);
			RFCardsImageScrollView imageScrollView = (RFCardsImageScrollView)findView(scrollId);
			imageScrollView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				openImageViewer(title, view.getId(), images);
				}
			});
			imageScrollView.setImageResource(images);
		}
	}
	/**
	 * The viewer receives the title, the starting index and the full list of image paths as
	 * extras.
	 */
	private void openImageViewer(final String title, final int index, final ArrayList<String> images){
		Intent intent = new Intent(activity, ImageViewerActivity.class);
		intent.putExtra("title",title);
		intent.putExtra("index",index);
		intent.putExtra("images",images);
		startActivity(intent);
	}
	/**
	 * Draws from whatever is cached first. When the original header is missing, the seller image
	 * is fetched and stored both as-is and blurred, and each store redraws the header. A failed
	 * fetch falls back to the bundled default background.
	 */
	private void loadCardImages(){
		updateParallax(0);
		if(!isCached(originBgCacheKey)){
			new ImageLoader().loadUrlWithListeners(activity, receiveDTO.getSellerImagePath(), 0, null, new BitmapCallback<String>() {
				@Override
				public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
					cacheOriginBitmap(bitmap);
					cacheBlurBitmap(scaleAndBlur(bitmap));
				}
			}, new ImageLoadErrorListener() {

				@Override
				public void onFailed(String url, Object tag, Exception exception, Drawable failDrawable) {
					loadDefaultBackground();


				}
			}, null, false);
		}

		cardView = (RFCardsCardView) findView(R.id.rfcard_card_view);
		// A cached card background is reused. Otherwise card type 0 loads the background image and
		// tints it with the parsed background colour, and any other type loads the full card image
		// in KA mode. In both cases the card view hands back the built bitmap, which is cached
		// under its tag.
		if (isCached(this.cardBgCacheKey)) {

			cardView.setCardBackgroundImage(getCachedBitmap(this.cardBgCacheKey));
		} else {
			if (receiveDTO.getSellerCardType() == 0) {
				new ImageLoader().loadUrlWithTag(activity, receiveDTO.getBackgroundImagePath(), this.cardBgCacheKey, new BitmapCallback<String>() {
					@Override
					public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
						// Color.parseColor throws IllegalArgumentException when the colour string
						// is not in a format it accepts.
						int color = Color.parseColor(receiveDTO.getBackgroundColor());
						cardView.setCardBackgroundImage(tag.toString(), bitmap, color, new BitmapCacheListener() {
							@Override
							public void onBitmapCreated(String tag, Bitmap bitmap) {
								bitmapCache.put(tag, new SoftReference<Bitmap>(bitmap));
							}
						});
					}
				}, false);
			} else {
				new ImageLoader().loadUrlWithTag(activity, receiveDTO.getSellerFullCardImagePath(), this.cardBgCacheKey, new BitmapCallback<String>() {
					@Override
					public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
						cardView.setKACardBackgroundImage(tag.toString(), bitmap, new BitmapCacheListener() {
							@Override
							public void onBitmapCreated(String tag, Bitmap bitmap) {
								bitmapCache.put(tag, new SoftReference<Bitmap>(bitmap));
							}
						});
					}
				}, false);
			}
		}

		// Only card type 0 gets an icon, a store name and a sub name. The sub name is empty for
		// one store and uses the rfcard_group_store_count format for more, so 3 stores are
		// formatted with 3.
		if (receiveDTO.getSellerCardType() == 0){
			new ImageLoader().loadUrlWithTag(activity, receiveDTO.getIconImagePath(), iconCacheKey, new BitmapCallback<String>() {
				@Override
				public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
					// The tag check ties this result to the icon request before it is cached and
					// drawn.
					if (tag.equals(iconCacheKey)) {
						bitmapCache.put(tag.toString(), new SoftReference<Bitmap>(bitmap));
						cardView.setIcon(bitmap);
					}
				}
			}, false);
			cardView.setStoreName(receiveDTO.getSellerName());


			String groupStoreCount = "";
			if (receiveDTO.getStores() != null && receiveDTO.getStores().size() > 0) {
				if (receiveDTO.getStores().size() == 1) {
					groupStoreCount = "";
				} else {
					groupStoreCount = String.format(activity.getString(R.string.rfcard_group_store_count), receiveDTO.getStores().size());
				}
				cardView.setStoreSubName(groupStoreCount);
			}
		}else{
			cardView.setKAMode();
		}
	}
	/**
	 * The load is tagged with the view's id, and the bitmap is set only when the returned tag
	 * matches that id.
	 */
	private void loadProductImage(final ProductSmallView view, final String imageUrl){
				new ImageLoader().loadUrlWithTag(activity, imageUrl, view.getId(), new BitmapCallback<String>() {
					@Override
					public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
						if (tag.equals(view.getId())) {
							view.setImage(bitmap);
						}
					}
				}, false);
	}

	/**
	 * Decodes the bundled card_img_bg and caches it as both the original and the blurred header,
	 * just as a fetched image would be.
	 */
	final void loadDefaultBackground() {
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.card_img_bg);
		cacheOriginBitmap(bitmap);
		cacheBlurBitmap(scaleAndBlur(bitmap));
	}

	/**
	 * The card view reads its size through the provider, which returns the current field values
	 * each time. For example, a 1080 px wide screen gives 1080 x 600.
	 */
	private void initSizes() {
		imageWidth = getResources().getDisplayMetrics().widthPixels;
		imageHeight = getResources().getDisplayMetrics().widthPixels * 5 / 9;
		this.baseImageHeight = imageHeight;

		cardView.setBackgroundSizeListener(new CardSizeProvider() {
			@Override
			public int getCardWidth() {
				return imageWidth;
			}

			@Override
			public int getCardHeight() {
				return imageHeight;
			}
		});
	}
	/**
	 * Does nothing until an original header bitmap is cached. Width grows by 9/5 of the pull so
	 * the 9:5 ratio holds: a pull of 100 on 1080 x 600 gives 1260 x 700.
	 */
	private void updateParallax(int scrollY) {
		ImageView imgOrigin = (ImageView)findView(R.id.iv_origin);
		ImageView imgBlur = (ImageView)findView(R.id.iv_blur);
		int width;
		int height;
		Bitmap originBitmap = getCachedBitmap(originBgCacheKey);
		if (originBitmap == null || originBitmap.getHeight() < 0 || originBitmap.getWidth() < 0) {
			return;
		}
		canUpdateLayout = false;
		RelativeLayout.LayoutParams originLayoutParam = (RelativeLayout.LayoutParams)imgOrigin.getLayoutParams();
		width = imageWidth + scrollY * 9 / 5;
		height = imageHeight + scrollY;

		originLayoutParam.width = width;
		originLayoutParam.height = height;
		imgOrigin.setImageBitmap(originBitmap);

		// View.setAlpha needs API 11, so older devices get no blur overlay. The overlay shares the
		// original's layout params so it covers the same area.
		if (Build.VERSION.SDK_INT > 10) {
			imgBlur.setLayoutParams(imgOrigin.getLayoutParams());
			imgBlur.setImageBitmap(getCachedBitmap(blurBgCacheKey));
			// The alpha is max(0, base - pull) / base. With a base of 600, a pull of 0 gives 1, a
			// pull of 300 gives 0.5, and a pull of 600 or more gives 0, so the blur fades out as
			// the page is pulled.
			float alpha = (baseImageHeight - scrollY) < 0 ? 0 : (baseImageHeight - scrollY);
			alpha = alpha / baseImageHeight;
			imgBlur.setAlpha(alpha);
		}
		canUpdateLayout = true;
	}
	private Bitmap getCachedBitmap(final String tag) {
		// Returns null both when the key is absent and when the soft reference has been cleared.
		return bitmapCache.containsKey(tag) ? bitmapCache.get(tag).get() : null;
	}
	/**
	 * Scales to the header size before blurring and recycles only that scaled copy; the source
	 * bitmap is left alone. Null input returns null.
	 */
	private Bitmap scaleAndBlur(final Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
		final Bitmap blurBitmap = FastBlur.blur(scaledBitmap);
		scaledBitmap.recycle();
		return blurBitmap;
	}
	private void cacheOriginBitmap(final Bitmap bitmap) {
		cacheBitmap(originBgCacheKey, bitmap);
	}

	private void cacheBlurBitmap(final Bitmap bitmap) {
		cacheBitmap(blurBgCacheKey, bitmap);
	}
	private void cacheBitmap(final String tag, final Bitmap bitmap) {
		// A null bitmap is not stored. Each stored bitmap immediately redraws the header at rest.
		if (bitmap != null) {
			putBitmap(tag, bitmap);
			updateParallax(0);
		}
	}
	private void putBitmap(final String tag, final Bitmap bitmap) {
		bitmapCache.put(tag, new SoftReference<Bitmap>(bitmap));
	}
	/**
	 * True only when the key exists and its bitmap has not been reclaimed.
	 */
	private boolean isCached(final String tag) {
		return bitmapCache.containsKey(tag) && bitmapCache.get(tag).get() != null;
	}
	final void showUpgradeDialog(){
		Dialog cardDialog = new Dialog(activity, R.style.dialog_theme);
		cardDialog.setContentView(R.layout.intimate_dialog_update);
		LinearLayout linearLayout = (LinearLayout)cardDialog.findViewById(R.id.update_layout);
		// Level 1 cards are left out of the upgrade list. otherPremiums must not be null, since
		// its length is read. A payment percent of 0, or 1 (full price), leaves that cell empty.
		for(ReceiveDTO.ReceiveCardDTO upgradeCard : receiveDTO.getCards()){
			if(upgradeCard.getLevel() != 1){
				View cardRow =  inflater.inflate(R.layout.intimate_dialog_update_row, null);
				ImageView  img = (ImageView) cardRow.findViewById(R.id.img);
				TextView    cardTxt = (TextView) cardRow.findViewById(R.id.card_text);
				TextView    orderTxt = (TextView) cardRow.findViewById(R.id.order);
				TextView    amountTxt = (TextView) cardRow.findViewById(R.id.amount);
				TextView    paymentTxt = (TextView) cardRow.findViewById(R.id.payment);
				TextView    otherTxt = (TextView) cardRow.findViewById(R.id.other);
				img.setImageResource(levelIconRes(upgradeCard.getLevel()));
				cardTxt.setText(levelName(upgradeCard.getLevel()));
				orderTxt.setText(String.valueOf(upgradeCard.getOrderNeeded()));
				// Grouped with commas, so 12500 shows as 12,500.
				amountTxt.setText(new DecimalFormat("#,###").format( upgradeCard.getAmountNeeded()));
				if(upgradeCard.getPaymentPercent() != 0 && upgradeCard.getPaymentPercent() != 1){
					paymentTxt.setText(CardFormats.formatDiscount(upgradeCard.getPaymentPercent()) + "折");
				}
				if(upgradeCard.getOtherPremiums().length() != 0){
					otherTxt.setText(upgradeCard.getOtherPremiums());
				}
				linearLayout.addView(cardRow);
			}
		}
		cardDialog.show();
	}

	private void addInfoRow(LinearLayout llvInfoTable, String infoTitle ,String info) {
		// Adds one title and value row to the end of the given table.
		View itemView = inflater.inflate(R.layout.receive_info_row, null);
		((TextView)itemView.findViewById(R.id.row_title)).setText(infoTitle);

		((TextView)itemView.findViewById(R.id.row_info)).setText(info);

		llvInfoTable.addView(itemView);
	}

	private void addNotesRows(LinearLayout llvInfoTable) {

//注意事項
		if(cardDTO.getInstruction() != null){
			// A non-null but empty instruction still gets the row, holding only the two fixed
			// notes. A non-empty one is placed first with its own bullet. A null instruction adds
			// no row.
			if(cardDTO.getInstruction().length() != 0){
				addInfoRow(llvInfoTable, "注意事項","•" + cardDTO.getInstruction() + "\n• 結帳時請主動出示，恕無法折換現金\n•本公司保留修改或取消活動之權益");
			}else{
				addInfoRow(llvInfoTable, "注意事項","• 結帳時請主動出示，恕無法折換現金\n•本公司保留修改或取消活動之權益");
			}
		}

//使用限制
		if(cardDTO.getAvailableDateDesc() != null && cardDTO.getAvailableDateDesc().length() != 0){
			// The usage limit row appears only when the text is non-null and non-empty.
			addInfoRow(llvInfoTable, "使用限制",cardDTO.getAvailableDateDesc());
		}
//合併優惠
		if(this.cardDTO.getCombineUse() != null){
			// A null combineUse adds no row, and either boolean value picks one of two fixed
			// texts.
			if(this.cardDTO.getCombineUse()){
				addInfoRow(llvInfoTable, "合併優惠","可與店內優惠合併使用");
			}else{
				addInfoRow(llvInfoTable, "合併優惠","不可與店內優惠合併使用");
			}
		}

//卡片使用到期日
		if(receiveDTO.getCardValidDate() != null && receiveDTO.getCardValidDate().length() != 0){
			// The card expiry date is formatted through CardFormats.formatDate.
			addInfoRow(llvInfoTable, "卡片使用到期日",CardFormats.formatDate(receiveDTO.getCardValidDate()));
		}
	}


	/**
	 * Level 4 maps to ic_level_3 and level 3 to ic_level_2. Level 2 and any other level, including
	 * 1, map to ic_level_1.
	 */
	private int levelIconRes(final int cardLevel) {
		int levelIconRes = (cardLevel == 4) ? R.drawable.ic_level_3
				: (cardLevel == 3) ? R.drawable.ic_level_2
						: (cardLevel == 2) ? R.drawable.ic_level_1
								: R.drawable.ic_level_1;
								return levelIconRes;
	}

	/**
	 * Levels 4, 3 and 2 have their own names, and every other level falls back to 普卡.
	 */
	private String levelName(final int cardLevel) {
		String tempName = (cardLevel == 4) ? "鈦金卡"
				: (cardLevel == 3) ? "白金卡"
						: (cardLevel == 2) ? "金卡"
								: "普卡";

		return tempName;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.product_content_action, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	public void onActivityResult(int requestCode, int resultCode, int data, android.content.Intent intent) {
		this.shareHelper.onShareClicked(requestCode);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.onBackPressed();
				break;
			case R.id.action_share:
				if(receiveDTO != null){
					if(shareHelper == null){
						shareHelper = new ShareHelper(activity);
					}
					// Shares the group id, the seller name and the offer description, with clicks
					// forwarded to the helper by view id.
					shareHelper.setShareInfo(String.valueOf(receiveDTO.getGroupId()), receiveDTO.getSellerName(),
									receiveDTO.getOfferDescription())
							.setAnchorView(getView())
							.setClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									shareHelper.onShareClicked(v.getId());
								}
							}).show4();
				}
				break;
			default:
				break;
		}
		return   super.onOptionsItemSelected(item);
	}

}
