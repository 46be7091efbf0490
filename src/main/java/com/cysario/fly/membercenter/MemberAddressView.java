/*
 * Lets a user pick a city and a town from two PopDialog lists and type the rest of the address in
 * an EditText. The three texts go in and out through plain getters and setters. The text in
 * cityView is the only link between the two dialogs: picking a city writes it there, and the town
 * dialog reads it back to ask LocationLookup for that city's townships. Choosing a different city
 * clears the town, and the town dialog opens at once whenever the town is empty, so one city pick
 * usually leads straight into a town pick.
 */
package com.cysario.fly.membercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.location.LocationLookup;
import com.cysario.fly.location.TownshipDTO;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Address picker: city and town come from dialogs fed by LocationLookup, and the street part
 * is free text. The town list depends on the chosen city, so a town is never offered before a city
 * is set.
 */
public class MemberAddressView extends RelativeLayout {
    private TextView cityView;
    private TextView townView;
    private EditText addressView;
    private PopDialog cityDialog;
    /**
     * Unlike cityDialog, this is replaced by a new PopDialog on each showTownDialog call, because
     * its list depends on the current city.
     */
    private PopDialog townDialog;

    public MemberAddressView(Context context) {
        super(context);
        initViews(context);
    }

    public MemberAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MemberAddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * A city equal to the current text keeps the chosen town, and a different one clears it. The
     * town dialog then opens only when the town is blank. So picking city A again while town X is
     * set changes nothing, while picking city B clears X and opens B's towns.
     */
    private void onCitySelected(String cityName) {
        if(!cityView.getText().toString().equals(cityName)) {
            cityView.setText(cityName);
            townView.setText("");
        }
        if(townView.getText().toString().trim().length() == 0) {
            onTownClicked();
        }
    }

    private void applyTown(String townName) {
        townView.setText(townName);
    }

    /**
     * Runs from each of the three constructors, so the child views exist before any getter or
     * setter is called. The inflated layout must contain tvCity, tvTown and etAddress for the
     * lookups below to succeed.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.member_address_view, this);
        cityView = (TextView)findViewById(R.id.tvCity);
        townView = (TextView)findViewById(R.id.tvTown);
        addressView = (EditText)findViewById(R.id.etAddress);

        cityView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showCityDialog();
            }
        });

        townView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onTownClicked();
            }
        });

    }

    /**
     * The city dialog is built once and reused. The city list is read from LocationLookup
     * only on this first build.
     */
    private void showCityDialog() {
        if (cityDialog == null) {
            cityDialog = new PopDialog(getContext());
            cityDialog.setCanceledOnTouchOutside(true);
            cityDialog.setTitle(R.string.dialog_title_city);

            List<String> cityNames = new ArrayList<String>();
            for (CityDTO city : LocationLookup.getAllCities()) {
                cityNames.add(city.getName());
            }
            // The click handler indexes this final array, so each position maps to the order
            // LocationLookup.getAllCities returned on the first build.
            final String[] items = cityNames.toArray(new String[cityNames.size()]);
            cityDialog.setItems(items, 0, new AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> arg0,
                                        View arg1, int position, long arg3) {
                    // Dismissed before onCitySelected, which may open the town dialog straight
                    // away.
                    cityDialog.dismiss();
                    onCitySelected(items[position]);
                }

            });
            cityDialog.setCancelButton(getResources()
                    .getString(R.string.button_custom_dialog_cancel),
                    new PopDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(PopDialog dialog) {
                            cityDialog.dismiss();
                        }
                    });

        }
        // The isShowing check keeps a repeat tap from calling show on a dialog that is already on
        // screen.
        if (cityDialog == null || cityDialog.isShowing() == true)
            return;
        cityDialog.show();
    }

    private void onTownClicked() {
        String cityName = cityView.getText().toString();
        // Only an empty string counts as no city here. The hint text of cityView doubles as the
        // toast message shown before the city dialog opens.
        if(cityName.isEmpty()) {
            Toast.makeText(getContext(), cityView.getHint(), Toast.LENGTH_SHORT).show();
            showCityDialog();
        } else {
            showTownDialog(cityName);
        }
    }

    private void showTownDialog(String cityName) {
        // Returns with no dialog when FlyTextUtils.isNullOrEmpty accepts the name; onTownClicked
        // already rules out the empty case.
        if(FlyTextUtils.isNullOrEmpty(cityName))
            return;
        townDialog = new PopDialog(getContext());
        townDialog.setCanceledOnTouchOutside(true);
        townDialog.setTitle(R.string.dialog_title_county);
        townDialog.setCancelButton(getResources()
                        .getString(R.string.button_custom_dialog_cancel),
                new PopDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(PopDialog dialog) {
                        townDialog.dismiss();
                    }
                });
        List<String> townNames = new ArrayList<String>();
        // The load for cityName runs first, and the names listed are whatever getAllTownships
        // returns after it, read again on each opening.
        LocationLookup.loadTownshipsForCity(cityName);
        for (TownshipDTO township : LocationLookup.getAllTownships()) {
            townNames.add(township.getName());
        }
        final String[] items = townNames
                .toArray(new String[townNames.size()]);
        townDialog.setItems(items, 0, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // The town text is written before the dismiss, and the name comes from the list
                // built for the city read when the dialog opened.
                MemberAddressView.this.applyTown(items[position]);
                townDialog.dismiss();
            }
        });
        if (townDialog == null || townDialog.isShowing() == true)
            return;
        townDialog.show();
    }

    public String getAddress() {
        return addressView.getText().toString();
    }

    public String getCity() {
        return cityView.getText().toString();
    }

    public String getTown() {
        return townView.getText().toString();
    }

    public void setAddress(String address) {
        addressView.setText(address);
    }

    /**
     * Unlike a pick from the dialog, setting the city here leaves the town text untouched, so
     * callers restoring an address should set both.
     */
    public void setCity(String city) {
        cityView.setText(city);
    }

    public void setTown(String town) {
        townView.setText(town);
    }
}
