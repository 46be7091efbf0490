/*
 * Shows the product overview page. newInstance stores the ProductDetailDTO as a serializable
 * argument. onCreateView inflates the layout, hands the product to ProductDetailView and puts its
 * remark into the text view below it.
 */
package com.cysario.fly.deal.product.productcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

public class ProductOverviewFragment extends BaseFragment
{
	public static ProductOverviewFragment newInstance(final ProductDetailDTO product)
	{
		final ProductOverviewFragment fragment = new ProductOverviewFragment();

		final Bundle args = new Bundle();
		args.putSerializable("product", product);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.product_overview_fragment, container, false);

		final ProductDetailView productView = (ProductDetailView) root
				.findViewById(R.id.product_detail_view);
		final TextView remarkText = (TextView) root.findViewById(R.id.txt_product_what_17_say);

		final Bundle data = getArguments();

		// Without a "product" argument the layout is returned with its views left unfilled.
		if (data.containsKey("product"))
		{
			final ProductDetailDTO product = (ProductDetailDTO) data.getSerializable("product");
			productView.setProductDetail(getActivity(), product);

			remarkText.setText(product.getRemark());
		}
		return root;
	}
}
