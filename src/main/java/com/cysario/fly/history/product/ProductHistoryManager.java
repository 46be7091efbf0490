/*
 * Records viewed products in the default SharedPreferences under KEY_HISTORYPRODUCT, as a JSON
 * array of strings. Each string in the array is a Gson-serialized ProductHistoryItem.
 * recordProductView builds an item from a ProductDetailDTO, serializes it and puts it at the front
 * of the stored list, capped at 20 entries, committing the change at once. loadHistory decodes the
 * stored list into a static item list shared by every instance. clearHistory and the remove
 * methods change only that in-memory list, so loadHistory must run before them and saveHistory
 * after them for their changes to persist.
 */
package com.cysario.fly.history.product;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Keeps viewed products as a JSON list of JSON strings in the default preferences, most recent first.
public class ProductHistoryManager {
    private Gson gson;
    /**
     * Static and shared by all instances; both addToHistory and loadHistoryItems overwrite it with
     * a fresh read from preferences.
     */
    private static ArrayList<String> historyJson;
    /**
     * Static and set only by loadHistory. It stays null until then, and clearHistory and the
     * remove methods dereference it.
     */
    private static ArrayList<ProductHistoryItem> historyItems;

    public ProductHistoryManager() {
        gson = SystemUtility.getGson();
    }

    private ArrayList<String> readJsonList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        String json = prefs.getString(ProductHistoryManager.KEY_HISTORYPRODUCT, "");
        ArrayList<String> historyJson = new ArrayList<>();
        // A missing key gives the empty default, which yields an empty list; anything else is
        // decoded by Gson.
        if (!json.equals("")) {
            historyJson = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return historyJson;
    }

    private boolean saveJsonList(ArrayList<String> historyJson) {
        boolean success = false;
        // A null list, as toJsonList returns before any load, writes nothing and reports false.
        if (historyJson != null) {
            JsonElement jsonElement = gson.toJsonTree(historyJson);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance()).edit();
            editor.putString(ProductHistoryManager.KEY_HISTORYPRODUCT, jsonElement.toString());
            // commit() writes synchronously and returns whether the write succeeded.
            success = editor.commit();
        }
        return success;
    }

    private void addToHistory(String jsonString) {
        historyJson = readJsonList();
        // Duplicates are found by comparing whole JSON strings. The same deal viewed again with a
        // changed field, such as a new price, counts as a new entry rather than being moved.
        if (historyJson.contains(jsonString)) {
            historyJson.remove(jsonString);
        } else if (historyJson.size() >= itemLimitation) {
            historyJson.remove(itemLimitation - 1);
        }
        // Inserting at index 0 puts the newest view first. A repeated view was removed above, so
        // it moves to the front instead of appearing twice.
        historyJson.add(0, jsonString);
        saveJsonList(historyJson);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date) {
        // Uses the default locale, like the parser in ProductHistoryItem.getDealEndDate, so the
        // two stay symmetric.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
        return format.format(date);
    }

    private ArrayList<ProductHistoryItem> loadHistoryItems() {
        historyJson = readJsonList();
        if (historyJson != null) {
            ArrayList<ProductHistoryItem> items = new ArrayList<>();
            for (String json : historyJson) {
                items.add(SystemUtility.getGson().fromJson(json, ProductHistoryItem.class));
            }
            return items;
        } else {
            return null;
        }
    }

    private ArrayList<String> toJsonList() {
        if (historyItems != null) {
            ArrayList<String> strings = new ArrayList<>();
            for (ProductHistoryItem item : historyItems) {
                strings.add(gson.toJson(item));
            }
            return strings;
        } else {
            return null;
        }
    }

    public ArrayList<ProductHistoryItem> clearHistory() {
        // Only the in-memory list is cleared; preferences keep the old data until saveHistory
        // runs.
        historyItems.clear();
        return historyItems;
    }

    public ArrayList<ProductHistoryItem> removeHistoryAt(int index) {
        // Removes by position, so every later item shifts down by one.
        historyItems.remove(index);
        return historyItems;
    }

    public ArrayList<ProductHistoryItem> removeHistoryIndexes(ArrayList<Integer> itemsToDeleteIndexes) {
        // Each removal shifts the later items left, so the indexes should run from high to low.
        // For example, removing [1, 3] from five items deletes the original items 1 and 4, while
        // [3, 1] deletes items 3 and 1. intValue() picks remove(int) rather than remove(Object).
        for (Integer index : itemsToDeleteIndexes) {
            historyItems.remove(index.intValue());
        }
        return historyItems;
    }

    public static final String KEY_HISTORYPRODUCT = "KEY_HISTORYPRODUCT";
    /**
     * The cap on stored entries that addToHistory enforces.
     */
    private static final int itemLimitation = 20;

    public void recordProductView(ProductDetailDTO productDetailDTO) {
        // Any failure while copying from the DTO, such as a null getDealListInfo(), is logged and
        // nothing is recorded.
        try {
            ProductHistoryItem item = new ProductHistoryItem();
            item.setBid(productDetailDTO.getDealListInfo().getId());
            item.setImagePath(productDetailDTO.getDealListInfo().getImagePath());
            item.setDealEndTime(formatDate(productDetailDTO.getEndTime()));
            item.setDealName(productDetailDTO.getName());
            item.setDiscountString(productDetailDTO.getDiscount());
            item.setOriginalPrice(productDetailDTO.getOriginalPrice());
            item.setBehaviorType(
                    productDetailDTO.getDealListInfo().getBehaviorType());
            item.setDiscountType(
                    productDetailDTO.getDealListInfo().getDiscountDisplayType());
            item.setPrice(productDetailDTO.getDealListInfo().getDisplayPrice());
            item.setMultiDeal(productDetailDTO.getDealListInfo().getIsMultiDeal());
            item.setDiscountPrice(productDetailDTO.getDealListInfo().getDiscountPrice());
            gson.toJson(item);
            // The stored entry is the item's full JSON, and that full string is also what the
            // duplicate check compares.
            addToHistory(gson.toJson(item));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public ArrayList<ProductHistoryItem> loadHistory() {
        // Replaces the shared list with a fresh decode, discarding any edits that were not saved.
        historyItems = loadHistoryItems();
        return historyItems;
    }

    public boolean saveHistory() {
        // Returns false without writing when loadHistory has not run, because toJsonList then
        // gives null.
        return saveJsonList(toJsonList());
    }
}
