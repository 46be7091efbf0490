/*
 * Keeps one process-wide set of channel configs, seeded with placeholder entries and replaced by
 * server category data, which comes either from a cached JSON string in shared preferences while
 * it is unexpired or from a CategoryLoader fetch. Once data arrives, per-channel default filter
 * ids are rebuilt from stored preferences and the first entry of each list, and the pending
 * LoadCallback is called once and cleared. load must finish before getDefaultFilter returns
 * anything but null. It also maps channel and tag ids to drawable resources, depending on the icon
 * theme read at construction.
 */
package com.cysario.fly.common.channel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.dataversion.DataVersionUtility;
import com.cysario.fly.deal.channel.model.CategoryDTO;
import com.cysario.fly.deal.channel.model.CategoryLoader;
import com.cysario.fly.deal.channel.model.CategoryLoaderImpl;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.deal.channel.model.ProductChannel;
import com.cysario.fly.deal.channel.model.RFCardChannel;
import com.google.gson.reflect.TypeToken;
import com.teldebex.e7plife.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChannelConfigManager {

    /**
     * success is true for cached or fetched data and false when the fetch failed; on failure the
     * list still holds whatever channels were applied before.
     */
    public interface LoadCallback {
        void onLoaded(List<ChannelConfig> channels, boolean success);
    }

    /**
     * Read once in the constructor; only the Default theme makes getIconResId return a non-zero
     * drawable.
     */
    private DataVersionUtility.IconThemeEnum iconTheme;
    private ChannelConfigManager() {
        initChannels();
        loadIconTheme();
    }

    /**
     * channelMap is keyed by channel type and never loses keys; channelList stays empty until
     * updateChannels fills it with the server's ordered, filtered list.
     */
    private HashMap<ChannelEnum, ChannelConfig> channelMap = new HashMap<>();
    private List<ChannelConfig> channelList = new ArrayList<>();

    /**
     * Null until loadLocationDefaults first runs; each run replaces the whole map.
     */
    private HashMap<ChannelEnum, HashMap<FilterEnum, ArrayDeque<Integer>>> defaultLocations;

    public ChannelConfig getChannelInfo(ChannelEnum channel) {
        return channelMap.get(channel);
    }

    /**
     * The stored value is an expiry time in milliseconds; a missing key reads as 0, which is
     * always in the past, so the cache counts as expired and an empty string is returned.
     */
    private String getCachedCategoryData() {
        Context appContext = FlyApp.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        long timeLimitMilsec = preferences.getLong("CHANNEL_CATEGORY_UPDATETIME", 0);

        if (System.currentTimeMillis() > timeLimitMilsec) {
            return "";
        }

        String json = preferences.getString("CHANNEL_CATEGORY_DATA", "");
        return json;
    }

    /**
     * Checks only the top-level items, unlike hasLocationId; a null id never matches.
     */
    private boolean containsId(List<? extends IHierarchicalNamedEntity> items, Integer id) {
        if (id == null) {
            return false;
        }
        for (IHierarchicalNamedEntity item : items) {
            if (item.getId() == id) {
                return true;
            }
        }

        return false;
    }

    private static ArrayDeque<Integer> singletonQueue(int value) {
        List<Integer> data = Collections.singletonList(value);
        return new ArrayDeque<>(data);
    }

    /**
     * A new loader replaces the field on every call. Success and failure both rebuild the defaults
     * from whatever channelMap holds at that moment and then deliver channelList once, clearing
     * the callback so a second report cannot reach it.
     */
    private void fetchCategories(ChannelEnum channel) {
        channelLoader = new CategoryLoaderImpl();
        channelLoader.setCallback(new CategoryLoader.CategoryCallback() {
            @Override
            public void onSuccess() {
                loadLocationDefaults();

                if (callback != null) {
                    callback.onLoaded(channelList, true);
                    callback = null;
                }
            }

            @Override
            public void onFailure() {
                loadLocationDefaults();

                if (callback != null) {
                    callback.onLoaded(channelList, false);
                    callback = null;
                }
            }
        });

        channelLoader.loadCategories(channel);
    }

    /**
     * Tag ids 1 to 5 each map to their own drawable; any other id gives 0.
     */
    public int getAcquisitionIconRes(int id) {
        switch (id) {
            case 1:
                return R.drawable.ic_channel_tag_status1;
            case 2:
                return R.drawable.ic_channel_tag_status2;
            case 3:
                return R.drawable.ic_channel_tag_status3;
            case 4:
                return R.drawable.ic_channel_tag_status4;
            case 5:
                return R.drawable.ic_channel_tag_status5;
            default:
                return 0;
        }
    }

    /**
     * Returns null when either argument is null, load has not run yet, the channel got no
     * defaults, or that filter has no entry. The field is read once into a local so the null check
     * and the lookup use the same map even if it is replaced in between. The returned deque is the
     * stored one, so changing it changes later results.
     */
    public ArrayDeque<Integer> getDefaultFilter(ChannelEnum channel, FilterEnum filter) {
        if (channel == null || filter == null) {
            return null;
        }

        HashMap<ChannelEnum, HashMap<FilterEnum, ArrayDeque<Integer>>> defaultLocations = this.defaultLocations;

        if (defaultLocations == null) {
            return null;
        }

        HashMap<FilterEnum, ArrayDeque<Integer>> ids = defaultLocations.get(channel);

        if (ids == null) {
            return null;
        }

        return ids.get(filter);
    }

    /**
     * Any theme other than Default gives 0 for every channel; RFCard and GiftCertificate share one
     * icon, as do Shin_kong and ShinKongDelivery.
     */
    public int getIconResId(ChannelEnum channel) {
        if (iconTheme == DataVersionUtility.IconThemeEnum.Default) {
            switch (channel) {
                case InStore:
                    return R.drawable.ic_channel_instore;
                case Travel:
                    return R.drawable.ic_channel_travel;
                case Spa:
                    return R.drawable.ic_channel_spa;
                case Immediate:
                    return R.drawable.ic_channel_immediate;
                case Delivery:
                    return R.drawable.ic_channel_delivery;
                case FamilyMart:
                    return R.drawable.ic_channel_familymart;
                case Piin:
                    return R.drawable.ic_channel_piin;
                case RFCard:
                case GiftCertificate:
                    return R.drawable.ic_channel_rfcard;
                case Shin_kong:
                case ShinKongDelivery:
                    return R.drawable.ic_channel_shinkong;
                case LastDay:
                    return R.drawable.ic_channel_lastday;
                case PCHome:
                    return R.drawable.ic_channel_pchome;
                case Curation:
                    return R.drawable.ic_channel_curation;
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * Builds the instance on first use, which seeds the channels and reads the icon theme; later
     * calls return that same object.
     */
    public static ChannelConfigManager getInstance() {
        if (instance == null) {
            instance = new ChannelConfigManager();
        }

        return instance;
    }

    /**
     * Only id 4 has a resource; every other id gives 0.
     */
    public int getSpecialIconRes(int id) {
        switch (id) {
            case 4:
                return 2131231459;
            default:
                return 0;
        }
    }

    /**
     * The callback is stored before anything else because the loader's callbacks read it from the
     * field. force skips the cache and fetches with ChannelEnum.None; otherwise an unreadable or
     * unparsable cache is logged and falls through to a fetch for InStore.
     */
    public void load(LoadCallback callback, boolean force) {
        this.callback = callback;

        if (force) {
            fetchCategories(ChannelEnum.None);
            return;
        }

        CategoryDTO dto = null;

        try {
            String json = getCachedCategoryData();
            if (!FlyTextUtils.isNullOrEmpty(json)) {
                dto = SystemUtility.getGson().fromJson(json, new TypeToken<CategoryDTO>(){}.getType());
            }
        } catch (Exception e){
            LogUtils.logException(e);
        }

        // With a parsed cache the callback runs at once, on the calling thread, before load
        // returns.
        if (dto != null) {
            applyCategoryDto(dto);
            loadLocationDefaults();

            callback.onLoaded(channelList, true);
            this.callback = null;
        } else {
            // fallback to request option
            fetchCategories(ChannelEnum.InStore);
        }
    }

    /**
     * Registers placeholders for fourteen channels, RFCard as an RFCardChannel and the rest as
     * ProductChannel. Calling it again overwrites every key, dropping server data applied earlier.
     */
    private void initChannels() {
        channelMap.put(ChannelEnum.InStore, new ProductChannel(ChannelEnum.InStore, null));
        channelMap.put(ChannelEnum.Delivery, new ProductChannel(ChannelEnum.Delivery, null));
        channelMap.put(ChannelEnum.Travel, new ProductChannel(ChannelEnum.Travel, null));
        channelMap.put(ChannelEnum.Spa, new ProductChannel(ChannelEnum.Spa, null));
        channelMap.put(ChannelEnum.FamilyMart, new ProductChannel(ChannelEnum.FamilyMart, null));
        channelMap.put(ChannelEnum.Piin, new ProductChannel(ChannelEnum.Piin, null));
        channelMap.put(ChannelEnum.Immediate, new ProductChannel(ChannelEnum.Immediate, null));
        channelMap.put(ChannelEnum.RFCard, new RFCardChannel(ChannelEnum.RFCard, false));
        channelMap.put(ChannelEnum.Shin_kong, new ProductChannel(ChannelEnum.Shin_kong, null));
        channelMap.put(ChannelEnum.GiftCertificate, new ProductChannel(ChannelEnum.GiftCertificate, null));
        channelMap.put(ChannelEnum.LastDay, new ProductChannel(ChannelEnum.LastDay, null));
        channelMap.put(ChannelEnum.ShinKongDelivery, new ProductChannel(ChannelEnum.ShinKongDelivery, null));
        channelMap.put(ChannelEnum.PCHome, new ProductChannel(ChannelEnum.PCHome, null));
        channelMap.put(ChannelEnum.Curation, new ProductChannel(ChannelEnum.Curation, null));
    }

    private void loadIconTheme() {
        FlyApp app = FlyApp.getInstance();
        String iconThemeString = app.getAppConfig().getIconTheme();
        iconTheme = DataVersionUtility.IconThemeEnum.getIconThemebyString(iconThemeString);
    }

    /**
     * Each server channel whose type is registered and currently held as a ProductChannel has its
     * location preference checked, is marked updated and replaces the map entry. An unregistered
     * one is removed from the caller's own list and i steps back so the next item is not skipped:
     * for [A, X, B] with X unknown, X goes at i = 1, i drops to 0, and the loop's increment reads
     * B at index 1. RFCard stays in the list but keeps its RFCardChannel in the map.
     */
    public void updateChannels(List<ProductChannel> serverChannels){
        for (int i = 0; i < serverChannels.size(); i++) {
            ProductChannel productChannel = serverChannels.get(i);
            ChannelConfig channel = channelMap.get(productChannel.getChannelType());
            ChannelEnum certainChannel = ChannelEnum.fromId(productChannel.getId());
            certainChannel.setName(productChannel.getName());

            if (channel != null) {
                if (channel instanceof ProductChannel) {
                    productChannel.setUpdated();
                    saveLocationPref(productChannel);
                    channelMap.put(productChannel.getChannelType(), productChannel);
                }
            } else {
                serverChannels.remove(productChannel);
                i--;
            }
        }

        channelList.clear();
        channelList.addAll(serverChannels);
    }

    /**
     * Resets to placeholders first so channels the server no longer sends lose stale data; an
     * exception is logged and leaves whatever entries were replaced before it.
     */
    private void applyCategoryDto(CategoryDTO dto) {
        try {
            initChannels();
            List<ProductChannel> serverChannels = dto.getCategoryNodes();
            updateChannels(serverChannels);

        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Each listed channel's preferred location id comes from preferences, with the same built-in
     * defaults saveLocationPref uses; channels given null fall back to their first location.
     * GiftCertificate and PCHome are not listed, so getDefaultFilter returns null for them.
     */
    private void loadLocationDefaults() {
        defaultLocations = new HashMap<>();

        Context appContext = FlyApp.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // setup fallback ids
        putDefaultFilters(defaultLocations,
            ChannelEnum.InStore, prefs.getInt("CHANNEL_INSTORE_LOCATION_ID", 94));

        putDefaultFilters(defaultLocations,
            ChannelEnum.Travel, prefs.getInt("CHANNEL_TRAVEL_LOCATION_ID", 90));

        putDefaultFilters(defaultLocations,
            ChannelEnum.Spa, prefs.getInt("CHANNEL_SPA_LOCATION_ID", 142));

        putDefaultFilters(defaultLocations,
            ChannelEnum.Immediate, prefs.getInt("CHANNEL_IMMEDIATE_LOCATION_ID", 94));

        putDefaultFilters(defaultLocations,
            ChannelEnum.Delivery, null);

        putDefaultFilters(defaultLocations,
            ChannelEnum.FamilyMart, null);

        putDefaultFilters(defaultLocations,
            ChannelEnum.Piin, null);

        putDefaultFilters(defaultLocations,
            ChannelEnum.RFCard, prefs.getInt("CHANNEL_RFCARD_LOCATION_ID", 0));

        putDefaultFilters(defaultLocations,
            ChannelEnum.Shin_kong, prefs.getInt("CHANNEL_SHINKONG_LOCATION_ID", 2162));

        putDefaultFilters(defaultLocations,
            ChannelEnum.LastDay, null);

        putDefaultFilters(defaultLocations,
            ChannelEnum.ShinKongDelivery, null);

        putDefaultFilters(defaultLocations,
            ChannelEnum.Curation, null);
    }

    // searches the nested levels, at most five deep
    private boolean hasLocationId(List<IHierarchicalNamedEntity> items, int checkId, int level) {
        if (items == null){
            return false;
        }

        // Called with level 0, so levels 0 through 5 are searched and an id sitting at level 6 is
        // not found.
        if (level > 5) {
            return false;
        }

        // Depth-first: an item's whole subtree is searched before its next sibling.
        for (IHierarchicalNamedEntity item : items) {
            if (item.getId() == checkId) {
                return true;
            }

            if (!item.hasNextLevel()) {
                continue;
            }

            if (hasLocationId((List) item.getNextLevel(), checkId, level + 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An unregistered channel adds nothing. The preferred id wins only if it is among the
     * top-level locations, otherwise the first location is used: with InStore's 94 and locations
     * [5, 94] the default is 94, with [5, 7] it is 5. Classification and sorting always take the
     * first entry, and an empty or null list leaves that filter out, but the channel always gets a
     * map, even an empty one.
     */
    private void putDefaultFilters(HashMap<ChannelEnum, HashMap<FilterEnum, ArrayDeque<Integer>>> defaultLocations, ChannelEnum channel, Integer fallbackId) {
        ChannelConfig channelConfig = getChannelInfo(channel);

        if (channelConfig == null) {
            return;
        }

        HashMap<FilterEnum, ArrayDeque<Integer>> filterDefaults = new HashMap<>();

        if (channelConfig.getLocations() != null && channelConfig.getLocations().size() > 0) {
            int fallback_value = channelConfig.getLocations().get(0).getId();
            if (containsId(channelConfig.getLocations(), fallbackId)) {
                fallback_value = fallbackId;
            }

            filterDefaults.put(FilterEnum.Location, singletonQueue(fallback_value));
        }

        if (channelConfig.getClassifications() != null && channelConfig.getClassifications().size() > 0) {
            int fallback_value = channelConfig.getClassifications().get(0).getId();
            filterDefaults.put(FilterEnum.Classification, singletonQueue(fallback_value));
        }

        if (channelConfig.getSortings() != null && channelConfig.getSortings().size() > 0) {
            int fallback_value = channelConfig.getSortings().get(0).getId();
            filterDefaults.put(FilterEnum.Sorting, singletonQueue(fallback_value));
        }

        defaultLocations.put(channel, filterDefaults);
    }

    /**
     * Only InStore, Travel, Spa, Shin_kong and Immediate have a stored location; every other
     * channel, RFCard included, returns without writing.
     */
    private void saveLocationPref(ProductChannel productChannel) {
        ChannelEnum channelEnum = ChannelEnum.fromId(productChannel.getId());
        String pref = "";
        int defaultValue = 0;

        switch (channelEnum) {
            case InStore:
                pref = "CHANNEL_INSTORE_LOCATION_ID";
                defaultValue = 94;
                break;

            case Travel:
                pref = "CHANNEL_TRAVEL_LOCATION_ID";
                defaultValue = 90;
                break;

            case Spa:
                pref = "CHANNEL_SPA_LOCATION_ID";
                defaultValue = 142;
                break;

            case Shin_kong:
                pref = "CHANNEL_SHINKONG_LOCATION_ID";
                defaultValue = 2162;
                break;

            case Immediate:
                pref = "CHANNEL_IMMEDIATE_LOCATION_ID";
                defaultValue = 94;
                break;
            case Delivery:
            case FamilyMart:
            case Piin:
            case ShinKongDelivery:
            case PCHome:
            case Curation:
                return;
            default:
                return;
        }

        Context appContext = FlyApp.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        int originalValue = prefs.getInt(pref, defaultValue);

        int valueToSave = originalValue;
        List<IHierarchicalNamedEntity> items = (List) productChannel.getLocations();

        // If the stored id appears nowhere in the location tree it is replaced by the first
        // top-level location: stored 94, tree without 94, first location 12, so 12 is saved. A
        // null or empty list keeps the stored value, and even an unchanged value is written, which
        // saves the built-in default on first use.
        if (items != null && !hasLocationId(items, originalValue, 0) && items.size() > 0) {
            valueToSave = items.get(0).getId();
        }

        prefs
            .edit()
            .putInt(pref, valueToSave)
            .apply();
    }

    private static ChannelConfigManager instance;

    private CategoryLoader channelLoader;
    /**
     * Holds the pending callback until one delivery clears it; a later load call replaces it, so
     * an earlier fetch that finishes afterward reports to the newer callback.
     */
    private LoadCallback callback;
}
