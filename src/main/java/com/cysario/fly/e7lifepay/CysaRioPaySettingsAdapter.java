/*
 * Backs a settings list by loading two parallel string arrays from resources into row objects, one
 * row per title. The constructor seeds the row at the sound index with the given switch state.
 * getView draws each row, showing a switch image only at that index and an arrow on every other
 * row. toggleSwitch flips a row's stored state and calls notifyDataSetChanged so that the list
 * redraws the matching image.
 */
package com.cysario.fly.e7lifepay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The settings adapter, which is used to show the settings that user can modify for CysaRio Pay. */
public class CysaRioPaySettingsAdapter extends BaseAdapter {
    private Context context;

    /**
     * Read only while initSettings builds the rows. Later changes live in the row objects, not
     * here.
     */
    private boolean soundSwitchOn;
    private List<SettingsDTO> settings = new ArrayList<SettingsDTO>();

    public CysaRioPaySettingsAdapter(Context context, boolean soundSwitchOn) {
        this.context = context;
        this.soundSwitchOn = soundSwitchOn;
        // Context must be assigned before this call, because the resource arrays are read through
        // it.
        initSettings();
    }

    /**
     * Flips the stored state of any row, though only the sound row's state is drawn. For example,
     * row 2 that is off becomes on, and the call returns true. An index outside the list throws
     * from List.get.
     */
    public boolean toggleSwitch(int index) {
        // flip the current switch state
        boolean switchOn = !settings.get(index).isSwitchOn();
        settings.get(index).setIsSwitchOn(switchOn);

        notifyDataSetChanged();

        return switchOn;
    }

    private String[] getTitleArray() {
        if (context != null) {
            return context.getResources().getStringArray(R.array.e7lifepay_settings_title);
        }

        return null;
    }

    private String[] getMessageArray() {
        if (context != null) {
            return context.getResources().getStringArray(R.array.e7lifepay_settings_message);
        }

        return null;
    }

    private void initSettings() {
        String[] titleArray = getTitleArray();
        String[] messageArray = getMessageArray();
        // The row count follows the title array. The message array is read at the same index, so
        // it needs at least as many entries. Rows other than the sound row keep the default false
        // state.
        for (int i = 0; i < titleArray.length; i++) {
            SettingsDTO setting = new SettingsDTO();
            setting.setTitle(titleArray[i]);
            setting.setMessage(messageArray[i]);
            if (i == CysaRioSettingEnum.SoundSwitch.getValue()) {
                // it's the time to set the initial state.
                setting.setIsSwitchOn(soundSwitchOn);
            }
            settings.add(setting);
        }
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Their text and visibility are overwritten below,
        // so stale content from another position does not remain.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cysario_pay_settings_item, null);
        }
        TextView tvTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_settings_title);
        TextView tvMessage = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_settings_message);

        // Only the sound setting has a switch control.
        ImageView ivSwitch = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_switch);
        ImageView ivArrow = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_arrow);

        SettingsDTO settingItem = settings.get(position);

        tvTitle.setText(settingItem.getTitle());
        tvMessage.setText(settingItem.getMessage());

        // SoundSwitch maps to position 2, so only the third row gets the on or off switch image.
        if (position == CysaRioSettingEnum.SoundSwitch.getValue()) {
            ivSwitch.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);

            ivSwitch.setImageResource(settingItem.isSwitchOn() ? R.drawable.switch_pay_on : R.drawable.switch_pay_off);
        } else {
            ivSwitch.setVisibility(View.GONE);
            ivArrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public enum CysaRioSettingEnum {
        /**
         * Each value is a row position and must match the order of entries in the resource arrays.
         */
        ChangePassword(0), Reset(1), SoundSwitch(2);
        int mValue;

        CysaRioSettingEnum(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * A mutable holder for one row. Instances are replaced in the list only at construction and
     * are changed in place afterward.
     */
    public class SettingsDTO implements Serializable {
        String Title;
        String Message;
        boolean IsSwitchOn;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public boolean isSwitchOn() {
            return IsSwitchOn;
        }

        public void setIsSwitchOn(boolean isSwitchOn) {
            IsSwitchOn = isSwitchOn;
        }
    }
}
