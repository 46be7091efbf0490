/*
 * Builds the Other information screen as a column of rows added to ll_info_group. Each row is
 * tagged with a numeric string that a single shared click listener parses to choose an analytics
 * event and a target activity. initContent inflates the layout, sets the title and looks up the
 * row container before adding the rows, because row inflation uses that container as parent. One
 * row holds a toggle that stores a SCREENSHOT_SWITCH preference and adds or clears FLAG_SECURE on
 * this window, asking for confirmation before screenshots are allowed.
 */
package com.cysario.fly.membercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.NavigationEnum;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.guideline.GuidelineActivity;
import com.cysario.fly.guideline.LatestFeatureMgmVersionActivity;
import com.cysario.fly.setting.PreferenceEnum;
import com.cysario.fly.setting.SettingOtherActivity;
import com.cysario.fly.setting.SettingRestoreActivity;
import com.cysario.fly.styleshow.StyleShowActivity;
import com.teldebex.e7plife.R;

/**
 * 其他資訊。
 */
public class OtherInfoActivity extends FlyBaseNavigationActivity {
    private LinearLayout infoGroup;
    private LayoutInflater inflater;
    /**
     * Tags are parsed as ints, so a non-numeric or missing tag throws and is only logged, and
     * cases that leave intent null start nothing. For example, tag 4 sends two analytics calls and
     * opens SettingOtherActivity with PreferenceEnum.AboutUs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            try {
                int id = Integer.parseInt(view.getTag().toString());
                Intent intent = null;
                switch (id) {
                    case 1:
                        // 回復原始設定
                        AnalyticsTracker.sendEventWithPairs("其他資訊", "回復原始設定");
                        intent = new Intent(OtherInfoActivity.this, SettingRestoreActivity.class);
                        break;
                    case 2:
                        // 查看新手說明
                        AnalyticsTracker.sendEventWithPairs("其他資訊", "查看新手說明");
                        intent = new Intent(OtherInfoActivity.this, GuidelineActivity.class);
                        break;
                    case 3:
                        // 查看最新功能說明
                        if(FlyApp.getInstance().getAppConfig().isShowMgm()) {
                            AnalyticsTracker.sendEventWithPairs("其他資訊", "查看最新功能說明(MGM)");
                            intent = new Intent(OtherInfoActivity.this, LatestFeatureMgmVersionActivity.class);
                        }
                        break;
                    case 4:
                        // 關於我們
                        AnalyticsTracker.sendEventWithPairs("其他資訊", "查看關於我們");
                        AnalyticsTracker.sendAppView("關於我們");
                        intent = new Intent(OtherInfoActivity.this, SettingOtherActivity.class);
                        intent.putExtra("preference", PreferenceEnum.AboutUs);
                        break;
                    case 5:
                        // 會員隱私權保護政策
                        AnalyticsTracker.sendEventWithPairs("其他資訊", "查看會員隱私權保護政策");
                        AnalyticsTracker.sendAppView("會員隱私權保護政策");
                        intent = new Intent(OtherInfoActivity.this, SettingOtherActivity.class);
                        intent.putExtra("preference", PreferenceEnum.PrivacyPolicy);
                        break;
                    case 6:
                        AnalyticsTracker.sendEventWithPairs("其他資訊", "查看會員服務條款");
                        AnalyticsTracker.sendAppView("會員服務條款");
                        intent = new Intent(OtherInfoActivity.this, SettingOtherActivity.class);
                        intent.putExtra("preference", PreferenceEnum.TermsOfService);
                        break;
                    case 7:
                        // 版本, 不需要點擊
                        break;
                    case 8:
                        AnalyticsTracker.sendEventWithPairs("其他資訊", "查看客服中心");
                        AnalyticsTracker.sendAppView("客服中心");
                        intent = new Intent(OtherInfoActivity.this, WebViewActivity.class);
                        // WebViewActivity receives both the page address and the title shown for
                        // it through these extras.
                        intent.putExtra("url", "http://www.service.example/Ppon/APPNewbieGuide.aspx ");
                        intent.putExtra("title", getString(R.string.other_cservice));
                        break;
                    case 9:
                        AnalyticsTracker.sendEventWithPairs("其他資訊", "點擊熟客卡使用及權益說明");
                        AnalyticsTracker.sendAppView("熟客卡使用及權益說明");
                        intent = new Intent(OtherInfoActivity.this, SettingOtherActivity.class);
                        intent.putExtra("preference", PreferenceEnum.MembershipCardAgremment);
                        break;
                    case 10:
                        // Flipping the toggle fires the listener set in createToggleItem. Tapping
                        // anywhere on the row therefore goes through the same confirm or
                        // secure-flag path as tapping the switch itself.
                        ToggleButton toggle = (ToggleButton) findView(R.id.toggle);
                        toggle.setChecked(!toggle.isChecked());
                        break;
                    case 999:
                        intent = new Intent(OtherInfoActivity.this, StyleShowActivity.class);
                        break;
                    default:
                        break;
                }

                if (intent != null) {
                    startActivity(intent);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Shares the lazily created inflater with createInfoItem. Inflating against infoGroup with
     * attachToRoot false gives the row that parent's layout params and leaves the adding to
     * addItems.
     */
    private View createToggleItem(String name, String id) {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        View view = inflater.inflate(R.layout.other_info_item_with_toggle, infoGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_info_name);
        textView.setText(name);

        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggle);
        // The saved state is applied before the listener is attached, so restoring a checked
        // switch does not open the confirmation dialog; with no saved value the switch starts off.
        toggleButton.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SCREENSHOT_SWITCH", false));
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on asks for confirmation in a dialog that back or an outside
                // touch cannot dismiss, so one of the two buttons always decides the outcome.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OtherInfoActivity.this);
                    builder.setTitle(getString(R.string.other_screenshot_dialog_title));
                    builder.setMessage(getString(R.string.other_screenshot_dialog_message));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button is already checked, so this setChecked does not fire the
                            // listener again; the window then allows screenshots and the choice is
                            // saved.
                            buttonView.setChecked(true);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            PreferenceManager.getDefaultSharedPreferences(OtherInfoActivity.this).edit().putBoolean("SCREENSHOT_SWITCH", true).apply();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unchecking here fires the listener with false, which runs the else
                            // branch below: FLAG_SECURE is set and false is stored, and this
                            // handler then stores false once more.
                            buttonView.setChecked(false);
                            PreferenceManager.getDefaultSharedPreferences(OtherInfoActivity.this).edit().putBoolean("SCREENSHOT_SWITCH", false).apply();
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Turning off sets FLAG_SECURE, which keeps the window's content out of
                    // screenshots and non-secure displays, and saves the choice.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                    PreferenceManager.getDefaultSharedPreferences(OtherInfoActivity.this).edit().putBoolean("SCREENSHOT_SWITCH", false).apply();
                }
            }
        });

        view.setTag(id);
        view.setOnClickListener(itemClickListener);

        return view;
    }

    /**
     * Only the row tagged "7" shows the version text, taken from SystemUtility.getVersionName;
     * every other row hides it with GONE so it takes no space.
     */
    private View createInfoItem(String name, String id) {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        View view = inflater.inflate(R.layout.other_info_item, infoGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_info_name);
        textView.setText(name);

        TextView versionTextView = (TextView) view.findViewById(R.id.tv_version);
        if (id.equals("7")) {
            versionTextView.setVisibility(View.VISIBLE);
            versionTextView.setText(SystemUtility.getVersionName());
        }
        else {
            versionTextView.setVisibility(View.GONE);
        }

        view.setTag(id);
        view.setOnClickListener(itemClickListener);

        return view;
    }

    private void bindViews() {
        infoGroup = (LinearLayout) findViewById(R.id.ll_info_group);
    }

    /**
     * The addView order is the display order. Each tag must match a case in itemClickListener,
     * where 7 does nothing and 10 flips the screenshot toggle.
     */
    private void addItems() {

        infoGroup.addView(createInfoItem(getString(R.string.other_reset), "1"));
        infoGroup.addView(createInfoItem(getString(R.string.other_introduction), "2"));
        infoGroup.addView(createInfoItem(getString(R.string.other_latestfeature), "3"));

        infoGroup.addView(createInfoItem(getString(R.string.other_about), "4"));
        infoGroup.addView(createInfoItem(getString(R.string.other_privacy), "5"));
        infoGroup.addView(createInfoItem(getString(R.string.other_termsofuse), "6"));
        infoGroup.addView(createInfoItem(getString(R.string.other_version), "7"));
        infoGroup.addView(createInfoItem(getString(R.string.other_cservice), "8"));
        infoGroup.addView(createToggleItem(getString(R.string.other_screenshot), "10"));
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void initContent(ViewGroup parent) {
        FrameLayout container = (FrameLayout) parent.findViewById(R.id.container);
        // Inflated with no parent and added to the container supplied by the base class. bindViews
        // must follow this, since ll_info_group lives in this layout.
        container.addView(View.inflate(this, R.layout.other_info_activity, null));
        setupTitleBar();
        bindViews();
        addItems();
    }

    public void setupTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("其他");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a closed drawer lets back leave the activity.
        if (getDrawerLayout().isDrawerOpen(Gravity.START)) {
            getDrawerLayout().closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation state is set right after super.onCreate, and an app-view event is sent each
        // time the activity is created.
        this.setNavEnabled(true);
        this.setCurrentNavigation(NavigationEnum.Other);
        AnalyticsTracker.sendAppView("其它");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the base class's back handling directly, so the up button skips the drawer
                // check in this class's onBackPressed.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
