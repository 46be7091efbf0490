/*
 * Shows promotional card groups in a ViewPager with one dot per group that marks the selected
 * page, and offers buttons to get more cards. The login flag comes from the arguments bundle and
 * swaps both messages to their not-logged-in text. The groups come from withPromoGroups, which
 * must be called before onCreateView because initViews reads them there. Page changes flow from
 * the pager listener into updatePageIndicator, which tracks the marked dot in currentPage.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.deal.DealsActivity;
import com.cysario.fly.deal.receive.ReceiveAvtivity;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class MyRFCardProvideNewFragment extends BaseFragment {
    private ViewPager viewPager;
    /**
     * Index of the dot drawn red; starts at 0, matching the pager's first page.
     */
    private int currentPage = 0;
    private Button addMoreButton;
    ArrayList<MemberShipCardlistDTO.PromoGroupList> promoGroups = new ArrayList<MemberShipCardlistDTO.PromoGroupList>();
    Activity activity;

    private LinearLayout indicatorLayout;

    /**
     * The flag is stored with putSerializable as a Boolean and read back with getBoolean, which
     * returns false when the key is absent.
     */
    public static MyRFCardProvideNewFragment newInstance(boolean isLogin) {
        MyRFCardProvideNewFragment fragment = new MyRFCardProvideNewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MyRFCardActivity.RFCARD_LOGIN_STATE_KEY, isLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance; the list is kept only in the field.
     */
    public MyRFCardProvideNewFragment withPromoGroups(ArrayList<MemberShipCardlistDTO.PromoGroupList> promoGroups) {
        this.promoGroups = promoGroups;
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.rfcards_provide_new_card_fragment, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        // False selects the not-logged-in wording for both messages; true keeps the layout's own
        // text.
        if (getArguments().getBoolean(MyRFCardActivity.RFCARD_LOGIN_STATE_KEY) == false) {
            TextView haveNoCardMessageTextView = (TextView) view.findViewById(R.id.txt_msg_have_no_rfcard);
            TextView provideMessageTextView = (TextView) view.findViewById(R.id.txt_msg_provide_rfcard);

            haveNoCardMessageTextView.setText(R.string.rfcards_msg_have_no_rfcard_without_login);
            provideMessageTextView.setText(R.string.rfcards_msg_provide_rfcard_without_login);
        }

        viewPager = (ViewPager) view.findViewById(R.id.vp_cards);
        // receiveListener is handed to the pager adapter for its receive buttons.
        viewPager.setAdapter(new PromoCardPagerAdapter(activity, viewPager, promoGroups, receiveListener));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int curPosition) {
                updatePageIndicator(curPosition);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Dots are added only when a group list is set.
        if (promoGroups != null) {
            indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_pager_group);
            addPageIndicators(indicatorLayout);
        }

        addMoreButton = (Button) view.findViewById(R.id.btn_add_more_cards);
        addMoreButton.setOnClickListener(addMoreListener);
    }

    private void addPageIndicators(LinearLayout indicatorLayout) {
        int screenWidth, screenHeight;
        // Below API level 10 the size comes from the Display's width and height getters; otherwise
        // it comes from DisplayMetrics pixels.
        if (android.os.Build.VERSION.SDK_INT < 10) {
            Display screenSize = activity.getWindowManager().getDefaultDisplay();
            screenWidth = screenSize.getWidth();
            screenHeight = screenSize.getHeight();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        // Dot side is the shorter screen side divided by 40. Example: 1080x1920 gives 27 px, with
        // a 13 px right margin.
        int length = (screenWidth<=screenHeight ? screenWidth/40 : screenHeight/40);
        for (int i = 0; i < promoGroups.size(); i++) {
            ImageView imageView =  new ImageView(activity);
            imageView.setImageResource(R.drawable.shape_oval_white);
            // The tag "img-" plus the index is how updatePageIndicator finds each dot.
            imageView.setTag("img-" + i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length, length);
            // Only the first nine dots get a right margin.
            if(i < 9) layoutParams.setMargins(0, 0, length/2, 0);
            imageView.setLayoutParams(layoutParams);
            indicatorLayout.addView(imageView);
        }

        // Marks the pager's current page once all dots exist.
        updatePageIndicator(viewPager.getCurrentItem());
    }

    private void updatePageIndicator(int currentPosition) {
        // Turns the previously marked dot white, then marks the new position red; a missing tag is
        // skipped by the null checks.
        ImageView oldImageView = (ImageView) indicatorLayout.findViewWithTag("img-" + currentPage);
        if (oldImageView != null) {
            oldImageView.setImageResource(R.drawable.shape_oval_white);
        }

        currentPage = currentPosition;

        ImageView newImageView = (ImageView) indicatorLayout.findViewWithTag("img-" + currentPage);
        if (newImageView != null) {
            newImageView.setImageResource(R.drawable.shape_oval_red);
        }
    }

    private View.OnClickListener addMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, DealsActivity.class);
            intent.putExtra("Channel", ChannelEnum.RFCard);
            startActivity(intent);
            // Closes the host activity after starting the deals screen.
            activity.finish();
        }
    };

    private View.OnClickListener receiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag is parsed as a decimal index into promoGroups; a non-numeric
            // tag throws NumberFormatException, and an index past the list's end throws.
            String groupIndex = v.getTag().toString();
            int index = Integer.parseInt(groupIndex);
            Intent intent = new Intent(getActivity(), ReceiveAvtivity.class);
            intent.putExtra("GroupId", promoGroups.get(index).getGroupId());
            intent.putExtra("RefereeId", "");
            startActivity(intent);
        }
    };
}
