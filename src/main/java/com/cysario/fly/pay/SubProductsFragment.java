/*
 * Shows a product header and that product's list of options, fetched through a presenter, and
 * reports a tapped row to the hosting activity. The product arrives in the arguments bundle built
 * by newInstance and is read in onCreate. onCreateView creates the presenter, attaches this
 * fragment as its view and requests the options by product id. Results come back through
 * onSubProductsLoaded or onNetworkError. The host is kept as SubProductSelectListener from
 * onAttach until onDetach, which also detaches the presenter's view.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.deal.product.productcontent.ProductDetailDTO;
import com.cysario.fly.deal.product.productcontent.SubProductAdapter;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.SubProductDTO;
import com.cysario.fly.pay.model.SubProductsPresenter;
import com.cysario.fly.pay.model.SubProductsPresenterImpl;
import com.cysario.fly.pay.model.SubProductsView;
import com.cysario.fly.pay.view.ProductInfoView;
import com.teldebex.e7plife.R;

import java.util.List;

public class SubProductsFragment extends BaseFragment implements
		SubProductsView {
	public static final String ARG_PRODUCT = "product";
	/**
	 * Null when the host does not implement the interface; taps on rows then do nothing.
	 */
	SubProductSelectListener listener;

	private ListView listView;
	private ProductInfoView productInfoView;

	private SubProductsPresenter presenter;
	private ProductDetailDTO product;

	/**
	 * Keeping the product in the arguments lets it survive when the system re-creates the
	 * fragment.
	 */
	public static SubProductsFragment newInstance(ProductDetailDTO product) {
		SubProductsFragment fragment = new SubProductsFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_PRODUCT, product);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null != getArguments()) {
			product = (ProductDetailDTO) this.getArguments().getSerializable(
					ARG_PRODUCT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pay_sub_products_fragment,
				container, false);

		listView = (ListView) rootView.findViewById(R.id.llv_pay_sub_products);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item,
					int position, long id) {
				// The row comes from the adapter, so it is one of the SubProductDTO objects given
				// to onSubProductsLoaded.
				SubProductDTO selected = (SubProductDTO) parent.getAdapter()
						.getItem(position);
				if (listener != null) {
					listener.onSubProductSelected(selected);
				}
			}
		});

		// 初始化 presenter
		presenter = new SubProductsPresenterImpl();
		// The view is attached before the request below, so the presenter has somewhere to deliver
		// the result.
		presenter.attachView(this);

		// 將參數展開
		if (null != product) {
			// Without a product, neither the header nor the request runs, and the list stays
			// empty.
			productInfoView = (ProductInfoView) rootView
					.findViewById(R.id.productInfoView);
			productInfoView.setProductInfo(product.getImageUri(), product.getName(), "",
					product.getEndTime());
			presenter.requestSubProducts(product.getId());
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (SubProductSelectListener) activity;
		} catch (ClassCastException e) {
			AppLog.logException(e);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
		// Undoes the attachView made in onCreateView.
		presenter.detachView(this);
	}

	/**
	 * The loading callbacks and onCheckOutLoaded are empty: this screen shows no progress
	 * indicator and does not use checkout data.
	 */
	@Override
	public void showLoading() {
	}

	@Override
	public void onCheckOutLoaded(CheckOutDTO checkout) {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void onSubProductsLoaded(List<SubProductDTO> subProducts) {

		// A result that arrives while the fragment is not visible is dropped with no retry, so the
		// list stays empty.
		if (isVisible() == true) {
			// 設定 adapter
			SubProductAdapter adapter = new SubProductAdapter(getActivity(),
					subProducts);

			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onNetworkError() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog cannot be cancelled; its only button closes the host activity, ending the
		// flow.
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(
				R.string.error_network_connect));
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		builder.show();
	}
}
