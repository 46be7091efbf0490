/*
 * Shows a product's HTML description in a WebView. The product arrives as a serializable argument
 * set by newInstance, and its description is loaded as inline HTML. Link taps inside the page are
 * not followed in the WebView; they are sent as ACTION_VIEW intents to whatever app can open the
 * URL.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

public class ProductWebDescriptionFragment extends BaseFragment
{
	public static ProductWebDescriptionFragment newInstance(final ProductDetailDTO product)
	{
		final ProductWebDescriptionFragment fragment = new ProductWebDescriptionFragment();

		final Bundle args = new Bundle();
		args.putSerializable("product", product);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.product_web_description_fragment, container,
				false);

		WebView definitionWebView = (WebView) root.findViewById(R.id.wv_deal_detail);

		definitionWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url)
			{
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				it.setData(uri);
				try
				{
					getActivity().startActivity(it);
				}
				catch (ActivityNotFoundException e)
				{
					// No installed app can open this link; stay on the description.
				}
				return true;
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
			{
			}

			@Override
			public void onPageFinished(final WebView view, final String url)
			{
			}
		});

		final Bundle data = getArguments();

		if (data.containsKey("product"))
		{
			ProductDetailDTO product = (ProductDetailDTO) data.getSerializable("product");
			// With a null base URL, relative links and resources in the description have no base
			// to resolve against. The content is read as UTF-8 HTML.
			definitionWebView.loadDataWithBaseURL(null, product.getDescription(), "text/html",
					"utf-8", null);

		}
		return root;
	}
}
