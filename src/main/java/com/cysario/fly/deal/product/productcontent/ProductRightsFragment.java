/*
 * Shows a product web page together with its tags. A web view loads the given URL and a tag box
 * lists the given tags, both read back from the arguments that newInstance stores, and the view is
 * inflated under the theme that newInstance sets.
 */
package com.cysario.fly.deal.product.productcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.deal.product.view.ProductTagView;
import com.cysario.fly.widget.TouchyWebView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ProductRightsFragment extends BaseFragment {
  private TouchyWebView contentWebView;
  private ProductTagView tagView;

  private String productUrl;
  private ArrayList<String> tagList;

  public static ProductRightsFragment newInstance(String productUrl, ArrayList<String> tagListStr, int theme) {
    ProductRightsFragment fragment = new ProductRightsFragment();
    Bundle args = new Bundle();
    args.putSerializable("product_taglist", tagListStr);
    args.putString("product_url", productUrl);
    fragment.setArguments(args);
    fragment.setPageTheme(theme);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater localInflater = createThemedInflater(getActivity(), getPageTheme());

    View view = localInflater.inflate(R.layout.product_user_rights_and_benefits, container, false);
    setRootView(view);

    Bundle arguments = getArguments();
    productUrl = arguments.getString("product_url");
    tagList = arguments.getStringArrayList("product_taglist");

    bindViews();

    // A null or empty URL skips loading entirely.
    if (FlyTextUtils.isNullOrEmpty(productUrl) == false) {
      contentWebView.loadUrl(productUrl);
    }

    // A null list leaves the tag box as the layout defines it. An empty list hides the box, and
    // any tags make it visible.
    if (tagList != null) {
      tagView.setVisibility((tagList.size() == 0) ? View.GONE : View.VISIBLE);
      tagView.setStringTags(tagList);
    }

    return view;
  }

  private void bindViews() {
    contentWebView = (TouchyWebView) findCachedView(R.id.wv_content);
    tagView = (ProductTagView) findCachedView(R.id.subtag_box);
  }
}
