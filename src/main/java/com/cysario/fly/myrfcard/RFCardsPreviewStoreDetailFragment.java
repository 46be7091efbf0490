/*
 * Shows one store's details from a StoreInfoDTO kept in the arguments: name, phone, address,
 * opening time, closing days, and three optional groups of rows for transport, web links and
 * remarks. onCreateView binds the views first and then calls populate. populate copies the DTO
 * into member strings, fills the fixed views, and calls addInfoRows. addInfoRows inflates one row
 * per non-empty value and hides any group left without rows, using the shared flag hasVisibleRow,
 * which is reset between groups. Link rows carry their position as a view tag that indexes
 * linkUrls. Taps on the address or phone open a map or the dialer.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.CoordinatesDTO;
import com.cysario.fly.myrfcard.model.StoreInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顯示店家資訊的預覽頁面。
 */
public class RFCardsPreviewStoreDetailFragment extends BaseFragment {

    /**
     * Captured in onAttach, which runs before onCreateView. It supplies the row titles and starts
     * the map and dialer intents.
     */
    private Activity activity;
    /**
     * Kept from onCreateView so that addInfoRow can inflate rows later with the same inflater.
     */
    private LayoutInflater inflater;

    private LinearLayout trafficGroup;
    private LinearLayout openTimeGroup;
    private LinearLayout closeDateGroup;
    private LinearLayout webGroup;
    private LinearLayout otherGroup;

    private TextView storeNameText;
    private TextView avgSpendText;
    private TextView addressText;
    private TextView phoneText;
    private TextView openTimeText;
    private TextView closeDateText;

    private TextView avgSpendTitleText;

    private ImageView addressIcon;
    private ImageView phoneIcon;

    private String storeName;
    private String phone;
    private String address;
    private String avgSpend;
    private String openTime;
    private String closeDate;
    private String remarks;
    private String mrt;
    private String car;
    private String bus;
    private String otherVehicles;
    private String webUrl;
    private String fbUrl;
    private String plurkUrl;
    private String blogUrl;
    private String otherUrl;
    private CoordinatesDTO coordinates;

    boolean hasStoreData = false;
    /**
     * Shared by every addInfoRow call. addInfoRows sets it back to false after checking each
     * group, so one group's rows cannot keep the next group visible.
     */
    boolean hasVisibleRow = false; //目前區塊是否已加入任何資料


    /**
     * 已加入的連結數量，亦作為連結索引
     */
    private int linkCount = 0;
    /**
     * Appended in step with linkCount, so tag n always points at the nth non-empty link. For
     * example, if only fbUrl and blogUrl are set, the fb row gets tag 0 and the blog row gets tag
     * 1.
     */
    private List<String> linkUrls = new ArrayList<String>();


    /**
     * 產生一個UI片段
     *
     * @param pageTheme   設定這個顯示片段的主題
     * @param storeInfoDTO 要顯示的店家資料
     */
    public static RFCardsPreviewStoreDetailFragment newInstance(int pageTheme, StoreInfoDTO storeInfoDTO) {
        final RFCardsPreviewStoreDetailFragment f = new RFCardsPreviewStoreDetailFragment();
        f.setPageTheme(pageTheme);

        // The "storeData" key must match the one read in populate.
        f.getArguments().putSerializable("storeData", storeInfoDTO);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.rfcards_preview_store_detail_fragment, container, false);

        this.inflater = inflater;

        // bindViews must run first, because populate writes to the views it binds.
        bindViews(view);
        populate();

        return view;
    }


    /**
     * 綁定需要的UI元件
     */
    private void bindViews(View view) {
        storeNameText = (TextView) view.findViewById(R.id.txt_store_name);
        avgSpendText = (TextView) view.findViewById(R.id.txt_avg_spend);
        addressText = (TextView) view.findViewById(R.id.txt_address);
        phoneText = (TextView) view.findViewById(R.id.txt_phone);
        openTimeText = (TextView) view.findViewById(R.id.txt_open_time);
        closeDateText = (TextView) view.findViewById(R.id.txt_close_date);

        avgSpendTitleText = (TextView) view.findViewById(R.id.txt_avg_spend_title);

        // The address and phone text and icons all share one listener, which tells them apart by
        // view id.
        addressText.setOnClickListener(mapPhoneClickListener);
        phoneText.setOnClickListener(mapPhoneClickListener);

        addressIcon = (ImageView) view.findViewById(R.id.iv_address);
        phoneIcon = (ImageView) view.findViewById(R.id.iv_phone);

        addressIcon.setOnClickListener(mapPhoneClickListener);
        phoneIcon.setOnClickListener(mapPhoneClickListener);

        //如果沒有任何資料，就收折起來
        trafficGroup = (LinearLayout) view.findViewById(R.id.ll_traffic_group);
        // These containers are collapsed with GONE later when they end up with no content.
        openTimeGroup = (LinearLayout) view.findViewById(R.id.ll_open_time_group);
        closeDateGroup = (LinearLayout) view.findViewById(R.id.ll_close_date_group);
        webGroup = (LinearLayout) view.findViewById(R.id.ll_web_group);
        otherGroup = (LinearLayout) view.findViewById(R.id.ll_other_group);

    }

    /**
     * 將資料對應到UI view上
     */
    private void populate() {
        final StoreInfoDTO item = (StoreInfoDTO) getArguments().getSerializable("storeData");

        // With no DTO, the views keep their layout defaults and no optional rows are added.
        if (item == null) return;

        storeName = item.getStoreName();
        phone = item.getPhone();
        address = item.getAddress();
        coordinates = item.getCoordinates();
        // avgSpend is always set to an empty string here, so the first check below always hides
        // the average-spend text and its title.
        avgSpend = "";
        openTime = item.getOpenTime();
        closeDate = item.getCloseDate();
        mrt = item.getMrt();
        car = item.getCar();
        bus = item.getBus();
        otherVehicles = item.getOtherVehicles();
        webUrl = item.getWebUrl();
        fbUrl = item.getFbUrl();
        plurkUrl = item.getPlurkUrl();
        blogUrl = item.getBlogUrl();
        otherUrl = item.getOtherUrl();
        remarks = item.getRemarks();

        //基本店家資料
        storeNameText.setText(storeName);
        phoneText.setText(phone);
        addressText.setText(address);

        //以下如果沒有資料，不顯示該塊
        if (avgSpend == null || avgSpend.equals("")) {
            avgSpendText.setVisibility(View.GONE);
            avgSpendTitleText.setVisibility(View.GONE);
        } else openTimeText.setText(avgSpend);

        // The whole group is hidden, not just the text, so its title row disappears as well.
        if (openTime == null || openTime.equals(""))
            openTimeGroup.setVisibility(View.GONE);
        else openTimeText.setText(openTime);

        if (closeDate == null || closeDate.equals(""))
            closeDateGroup.setVisibility(View.GONE);
        else closeDateText.setText(closeDate);

        addInfoRows();
    }

    /**
     * 動態將資料填入版面配置，依序放入各區塊
     */
    private void addInfoRows() {
        //交通
        addInfoRow(activity.getString(R.string.rfcards_title_mrt), mrt, false, trafficGroup);
        addInfoRow(activity.getString(R.string.rfcards_title_car), car, false, trafficGroup);
        addInfoRow(activity.getString(R.string.rfcards_title_bus), bus, false, trafficGroup);
        addInfoRow(activity.getString(R.string.rfcards_title_other_vehicles), otherVehicles, false, trafficGroup);
        // True here if at least one of the four transport values was non-empty.
        if (!hasVisibleRow)
            trafficGroup.setVisibility(View.GONE);

        // Without this reset, a transport row would keep the web group visible even when every URL
        // is empty.
        hasVisibleRow = false;
        //網站相關
        addInfoRow(activity.getString(R.string.rfcards_web_url), webUrl, true, webGroup);
        addInfoRow(activity.getString(R.string.rfcards_web_fb), fbUrl, true, webGroup);
        addInfoRow(activity.getString(R.string.rfcards_web_plurk), plurkUrl, true, webGroup);
        addInfoRow(activity.getString(R.string.rfcards_web_blog), blogUrl, true, webGroup);
        addInfoRow(activity.getString(R.string.rfcards_web_other_url), otherUrl, true, webGroup);
        if (!hasVisibleRow)
            webGroup.setVisibility(View.GONE);


        hasVisibleRow = false;
        //備註
        addInfoRow("備註 ： ", remarks, false, otherGroup);
        // The remarks group is visible only when the remarks text is non-empty.
        if (!hasVisibleRow)
            otherGroup.setVisibility(View.GONE);
        // This final reset leaves the flag false after the last group.
        hasVisibleRow = false;
    }

    /**
     * 新增UI配置列來呈現如交通方式等資料
     *
     * @param titleText   標題
     * @param contentText 內容，空白時不新增
     * @param isLink      該列為連結
     * @param group       添加區域群組
     */
    private void addInfoRow(String titleText, String contentText, boolean isLink, LinearLayout group) {

        // An empty value adds no row, leaves the flag unchanged and, for links, uses no index.
        if (contentText == null || contentText.equals("")) return;

        hasVisibleRow = true;
        View itemView = null;

        if (isLink) {
            // A link row shows only its title. The URL itself is not displayed and is kept in
            // linkUrls for the click handler.
            itemView = inflater.inflate(R.layout.rfcards_preview_store_detail_fragment_web_item, group, false);

            final TextView titleText_ = (TextView) itemView.findViewById(R.id.txt_title);
            titleText_.setText(titleText);

            //link有點擊動作
            itemView.setTag(linkCount); //用來辨識連結位置
            itemView.setOnClickListener(linkClickListener);

            // Adding the URL before incrementing the count keeps linkUrls.get(tag) lined up with
            // the tag set above.
            linkUrls.add(contentText);
            linkCount++;
        } else {
            itemView = inflater.inflate(R.layout.rfcards_preview_store_detail_fragment_content_item, group, false);

            final TextView titleText_ = (TextView) itemView.findViewById(R.id.txt_title);
            final TextView contentText_ = (TextView) itemView.findViewById(R.id.txt_content);
            titleText_.setText(titleText);
            contentText_.setText(contentText);
        }

        // Each row goes at the end of its group, so rows appear in the order addInfoRows calls
        // them.
        group.addView(itemView);
    }


    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The Integer tag is turned into a string and parsed back into the list index below.
            final String data = v.getTag().toString();

            if (data == null || data.equals(""))
                return;

            int index = Integer.parseInt(data);

            try {
                // If no app handles ACTION_VIEW for the URI, startActivity throws; the exception
                // is caught and only its stack trace is printed.
                final Uri uri = Uri.parse(linkUrls.get(index));
                final    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    private View.OnClickListener mapPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Uri uri = null;
            Intent intent = null;

            switch (view.getId()) {
                case R.id.iv_address:
                case R.id.txt_address:
                    // Coordinates win over the address text. The query takes the form
                    // geo:0,0?q=<coordinates>(<name>), with the store name as the label.
                    // Uri.encode leaves parentheses unescaped, so they are replaced by hand to
                    // keep them from closing the label early. For example, "Cafe (A)" becomes
                    // Cafe%20%28A%29.
                    if (coordinates != null && coordinates.isValuable()) {

                        uri = Uri.parse("geo:0,0?q=" + coordinates.toString() + "(" + Uri.encode(storeName).replace("(", "%28").replace(")", "%29") + ")");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    } else if (!StringUtils.isNullOrEmpty(address)) {
                        uri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    break;
                case R.id.iv_phone:
                case R.id.txt_phone:
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    if (phone != null && !phone.equals("")) {
                        uri = Uri.parse("tel:" + phone);
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                    }
                    break;
            }
            // When no branch built an intent, for example with no phone number, the tap does
            // nothing.
            if (uri != null && intent != null) {
                try {
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
}
