package com.cysario.fly.pay.model;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.deal.product.productcontent.model.ComboDealDTO;

import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Asks the server for a product's plans (its combo deals). Answers that come after detachView are
 * dropped.
 */
public class SubProductsPresenterImpl implements SubProductsPresenter {
	private SubProductsView view;

	@Override
	public void attachView(SubProductsView view) {
		this.view = view;
	}

	@Override
	public void detachView(SubProductsView view) {
		if (this.view == view) {
			this.view = null;
		}
	}

	@Override
	public void requestSubProducts(UUID productId) {
		if (view != null) {
			view.showLoading();
		}
		ServiceRegistry.getInstance().dealService.getComboDeals(productId.toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse<ComboDealDTO>>>() {
					@Override
					public void onSuccess(Response<WebServiceCmdResponse<ComboDealDTO>> response) {
						if (view == null) {
							return;
						}
						view.hideLoading();
						// A failed status, a missing body or a body that is not OK reads as a
						// network error, as on the current plan list.
						if (response.isSuccessful() && response.body() != null
								&& response.body().isResponseOK() && response.body().isDataValid()) {
							view.onSubProductsLoaded(response.body().getData().getComboDeals());
						} else {
							view.onNetworkError();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if (view == null) {
							return;
						}
						view.hideLoading();
						view.onNetworkError();
					}
				});
	}
}
