/*
 * Shows a product's web content page above a strip of product tags. newInstance packs the URL and
 * tags into the arguments. onCreateView inflates the layout with the page theme, reads the
 * arguments back, binds the views, then loads the URL and fills the tag view.
 */
package com.cysario.fly.deal.product.productcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.product.view.ProductTagView;
import com.cysario.fly.widget.TouchyWebView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class UserRightsAndBenefitsFragment extends BaseFragment {

    private TouchyWebView contentWebView;
    private ProductTagView tagView;

    private String productUrl;
    private ArrayList<String> tagList;


    public static UserRightsAndBenefitsFragment newInstance(String url, ArrayList<String> productTaglist, int theme) {
        UserRightsAndBenefitsFragment userRightsAndBenefitsFragment = new UserRightsAndBenefitsFragment();

        Bundle bundle = new Bundle();
        // Stored with putSerializable but read back in onCreateView with getStringArrayList under
        // the same key.
        bundle.putSerializable("product_taglist", productTaglist);
        bundle.putString("product_url", url);
        userRightsAndBenefitsFragment.setArguments(bundle);
        userRightsAndBenefitsFragment.setPageTheme(theme);
        return userRightsAndBenefitsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A themed inflater lets the layout pick up the theme that newInstance set on the
        // fragment.
        LayoutInflater inflaterOverride = createThemedInflater(getActivity(), getPageTheme());

        View view = inflaterOverride.inflate(R.layout.product_user_rights_and_benefits, container, false);
        setRootView(view);
        // 初始化
        Bundle bundle = getArguments();
        productUrl = bundle.getString("product_url");
        tagList = bundle.getStringArrayList("product_taglist");
        // 要記得init view
        initViews();
        // load web
        if (!StringUtils.isNullOrEmpty(productUrl)) {
            // A null or empty URL leaves the web view unloaded.
            contentWebView.loadUrl(productUrl);
        }
        // set data
        if (tagList != null) {
            // A null list leaves the tag view at its layout visibility. An empty list hides the
            // tag view but is still passed to setStringTags.
            tagView.setVisibility(tagList.size() == 0 ? View.GONE : View.VISIBLE);
            tagView.setStringTags(tagList);

        }
        return view;
    }

    /**
     * Called from onCreateView after setRootView. The URL load and tag steps right after it depend
     * on both fields being set.
     */
    private void initViews(){
        contentWebView = this.<TouchyWebView>findCachedView(R.id.wv_content);
        tagView = this.<ProductTagView>findCachedView(R.id.subtag_box);
    }
}
