/*
 * Screen contract the presenter drives. It covers rendering of brands, recommendations, categories
 * and the location label, the location picker, and navigation to other screens. onResult and
 * onCancel come from ResultListener.
 */
package com.cysario.fly.membershipcard;

import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.cysario.fly.membershipcard.model.MembershipCardCategoryListDTO;
import com.cysario.fly.membershipcard.model.MembershipCardRecommendListDTO;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.widget.RubberView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface MembershipCardHomeView2 extends ResultListener {
    void showRecommendations(List<MembershipCardBrandDTO> brands, MembershipCardRecommendListDTO recommendList, boolean recommendEmpty);

    void showBrand(MembershipCardBrandDTO brand);

    void showLocation(String channelName, String locationName);

    void showCategories(int locationId, ArrayList<MembershipCardCategoryListDTO> categoryList, String imgUrl);

    void showLocationPicker();

    /**
     * The path holds one sibling index per level, not location ids.
     */
    void selectLocationPath(ArrayDeque<Integer> path);

    void showAllBrands();

    void hideLocationPicker();

    /**
     * Keyed by depth, then by the concatenated sibling indexes of the ancestors.
     */
    void showLocationMap(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> locationMap);

    void showRegularStores(int position, String currentTitle);

    void showCategoryList(String currentTitle, int locationId, int position);
}
