/*
 * Shows a channel's products as markers on a map by feeding E7MapFragment a listener and a marker
 * provider, with the data loaded through ProductMapLoader. Each camera move calls loadMarkers with
 * the current camera and the stored filter. The loader reports back through dataListener, and
 * showMapResults adds the markers. Tapping one item, or a cluster of one, opens product detail in
 * map mode; larger clusters show a result list instead. The menu's grid item asks the
 * ProductListHost activity to switch to the list view.
 */
package com.cysario.fly.deal.channel;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.product.model.ProductMapDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.map.CameraInfo;
import com.cysario.fly.map.E7MapFragment;
import com.cysario.fly.map.MarkerProvider;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ProductMapFragment extends E7MapFragment<ProductMapDTO> implements ProductMapView {

    // Delegate
    private com.cysario.fly.deal.product.model.ProductMapLoader dataLoader;
    // Host
    ProductListHost host;

    // Listener & Provider
    private MapListener<ProductMapDTO> mapListener = new MapListener<ProductMapDTO>() {
        // A null selection is recorded as a message rather than opening anything.
        @Override

        public void onItemSelected(ProductMapDTO data) {
            try {
                if (data == null) {
                    ErrorLogger.logAndRecordMessage("onListItemClickListener, sclickData == null");
                } else {
                    openProductDetail(data.getBid());
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onClusterSelected(ArrayList<ProductMapDTO> data) {
            try {
                if (data == null) {
                    ErrorLogger.logAndRecordMessage("onMarkerInfoWindowLlick, data list = null, something wrong...");
                    return;
                }
                // enter the map result list view mode
                if (data.size() > 1) {
                    showResultList(data);
                    showDescription("店家資訊", false);
                } else if (data.size() == 1) {
                    openProductDetail(data.get(0).getBid());
                } else {
                    ErrorLogger.logAndRecordMessage("onMarkerInfoWindowLlick, data list size = 0, something wrong...");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onCameraChanged(com.cysario.fly.map.CameraInfo cameraInfo) {
            try {
                // Reads the camera from getCameraInfo() rather than the argument and passes false
                // as isRefresh, unlike reloadWithFilter.
                loadMarkers(getCameraInfo(), getFilterSelections(), false);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    };

    private MarkerProvider<ProductMapDTO> markerProvider = new MarkerProvider<ProductMapDTO>() {
        @Override
        public double getLatitude(ProductMapDTO data) {
            return data.getLatitude();
        }

        @Override
        public double getLongitude(ProductMapDTO data) {
            return data.getLongitude();
        }

        @Override
        public String getId(ProductMapDTO data) {
            return data.getBid();
        }

        @Override
        public boolean shouldCluster(List<ProductMapDTO> data) {
            // A group of one stays a single marker; only two or more are clustered.
            return data.size() > 1; // group only when there is more than one item
        }

        @Override
        public String getTitle(ProductMapDTO data) {
            return data.getDealName();
        }

        @Override
        public String getExtraText(ProductMapDTO data) {
            return " ";
        }

        @Override
        public String getSnippet(ProductMapDTO data) {
            // A missing price gives a blank snippet. Otherwise intValue drops the fraction, so a
            // price of 299.5 shows "NT$299 起".
            if (data.getPrice() == null) {
                return " ";
            } else {
                return "NT$" + data.getPrice().intValue() + " 起";
            }
        }

        @Override
        public String getDescription(ProductMapDTO data) {
            return " ";
        }

    }; // end markerProvider

    private com.cysario.fly.deal.product.model.ProductMapModel.OnDataListener dataListener = new com.cysario.fly.deal.product.model.ProductMapModel.OnDataListener() {
        @Override
        public void onDataLoaded(List<ProductMapDTO> mapDataArray) {
            try {
                showMapResults(mapDataArray);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onError(String errorMsg) {
            try {
                // Null or empty messages show no toast, but the loader is reset on every error.
                if (errorMsg != null && !errorMsg.equals("")) {
                    FlyApp.showToast(errorMsg);
                }
                onReset();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onReset() {
            try {
                dataLoader.reset();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }; // end dataListener

    //region Arguments
    ChannelEnum channel = ChannelEnum.InStore;

    /**
     * Channel and filter are kept in the arguments bundle so they are restored when the fragment
     * is re-created.
     */
    public static ProductMapFragment newInstance(ChannelEnum channel, FilterSelections filterSelections, int theme) {
        ProductMapFragment pmf = new ProductMapFragment();
        pmf.setPageTheme(theme);
        pmf.getArguments().putSerializable("channel", channel);
        pmf.getArguments().putSerializable("filter", filterSelections);
        return pmf;
    }
    //endregion

    //region Life Cycle
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // host stays null when the activity is not a ProductListHost; the grid item's switch then
        // fails inside its try and is logged.
        if(activity instanceof ProductListHost) {
            host = (ProductListHost) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        channel = (ChannelEnum) getArguments().getSerializable("channel");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener and marker provider are given to the base map fragment before the loader is
        // created.
        super.setListener2(mapListener);
        super.setDataAdapter2(markerProvider);
        try {
            dataLoader = new com.cysario.fly.deal.product.model.ProductMapLoader();
            // The loader is reset before its listener is attached.
            dataLoader.reset();
            if (dataLoader != null) {
                dataLoader.setListener(dataListener);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_map_action, menu);
        ErrorLogger.logInfo("onCreateOptionsMenu(), menu=[" + menu + "]");
        if (menu != null) {
            MenuItem gridItem = menu.findItem(R.id.action_deal_grid);
            gridItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        host.switchToListView();
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                    // Returning true marks the grid click as handled.
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataLoader != null) {
            dataLoader.release();
        }
    }

    @Override
    public boolean isPlayServicesAvailable() {
        // Map availability is reported only while the fragment is added and visible.
        return (isAdded() && isVisible());
    }

    @Override
    public void reloadWithFilter(FilterSelections filter) {
        // Stores the new filter, releases the current resources, reloads with isRefresh true, then
        // refreshes markers.
        try {
            setFilterSelections(filter);
            releaseResources();
            loadMarkers(getCameraInfo(), filter, true);
            refreshMarkers();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void showMapResults(List<ProductMapDTO> mapDataArray) {
        // Results are dropped while the map is hidden. A null result does nothing, and an empty
        // one shows the no-deal toast.
        if (isVisible()) {
            if (mapDataArray == null) {
                return;
            }
            if (mapDataArray.size() == 0) {
                FlyApp.showToast(getString(R.string.map_nodeal));
                return;
            }
            addMarkers(mapDataArray);
        }
    }

    private void openProductDetail(String bid) {
        //region ga tracking
        try {
            // Tracking sits in its own try so a tracking failure does not stop the detail screen
            // from opening.
            AnalyticsTracker.sendEventWithPairs(
                    channel.getTrackingCat(),
                    "地圖_點擊檔次",
                    "bid",
                    bid);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        //endregion

        //region open product detail
        try {
            Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("bid", bid);
            // Tells the detail screen it was opened from the map.
            bundle.putBoolean("isMapMode", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        //endregion
    }

    public void loadMarkers(com.cysario.fly.map.CameraInfo cameraInfo, FilterSelections filterSelections, boolean isRefresh) {
        try {
            // Prefers the camera area. Without a camera it falls back to the last known location,
            // passing longitude before latitude. With neither, nothing is loaded.
            if (cameraInfo != null) {
                dataLoader.loadByCamera(filterSelections, cameraInfo, isRefresh);
            } else {
                Location location = LocationUtility.getLastLocation();
                if (location != null) {
                    dataLoader.loadByLocation(filterSelections, location.getLongitude(), location.getLatitude(), isRefresh);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private FilterSelections getFilterSelections() {
        return (FilterSelections) getArguments().getSerializable("filter");
    }

    public void setFilterSelections(FilterSelections filter) {
        getArguments().putSerializable("filter", filter);
    }
}
