package com.cysario.fly.deal.channel;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.ChannelLocationPrefs;
import com.cysario.fly.deal.channel.model.ProductListLoader;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Response;

/**
 * Pages products for one channel into a single growing list and reports it to a ChannelView3.
 * loadPage records the requested offset in pendingCount and sends a Retrofit request built from
 * the filter. A reply is kept only while the list size still equals that offset, which drops stale
 * or repeated replies. totalCount from the last reply stops further pages, and reset clears both
 * counters and the list. The ProductListLoader callback set in the constructor applies the same
 * rules to replies from the loader.
 */
public class ChannelPresenterImpl implements ChannelPresenter
{

	private ChannelView3 view;
	private ChannelEnum channel ;

	private ProductListLoader model;
	private io.reactivex.disposables.Disposable dealRequest;
	/**
	 * Offset of the request in flight, or -1 when none is expected.
	 */
	private int pendingCount = -1;
	private List<ProductDTO> deals = new ArrayList<ProductDTO>();

	/**
	 * Total reported by the server, or -1 before the first reply.
	 */
	private int totalCount = -1;
	private ProductListLoader.ProductListCallback queryListener = new ProductListLoader.ProductListCallback()
	{
		@Override
		public void onFailure()
		{
			LogUtils.logObject("ChannelListApi.ProductsQueryListener, onQueryFailed");
			try

			{
				if (view != null) {
					view.hideLoading();
					view.onLoadFailed();
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}


		@Override
		public void onSuccess(ProductListDTO productList)
		{
			try
			{
				// Only a reply for the current list length is kept. With 20 deals, a reply for
				// offset 20 appends its deals. A second reply for offset 20 then sees 40 != 20 and
				// is dropped.
				if (deals.size() == pendingCount)
				{
					if (productList.getDealList() != null)
						deals.addAll(productList.getDealList());

					totalCount = productList.getTotalCount();

					if (totalCount == 0 || deals.size() == 0) {
						view.hideLoading();
					} else {
						view.onDataLoaded(deals);

						// Reaching the total switches the view to its end-of-list footer.
						if (deals.size() >= totalCount) {
							view.onNoMoreData();
						}
					}
				}
			} catch (Exception e)
			{
				LogUtils.logException(e);
			}

		}
	};

	public ChannelPresenterImpl(ChannelView3 view, ChannelEnum channel, ProductListLoader model)
	{
		this.channel = channel ;
		this.view = view;
		this.model = model;
		model.setCallback(queryListener);

	}

	@Override
	public void onClickDeal(final ProductDTO product)
	{
		try
		{
			if(product==null){
				LogUtils.logAndRecordMessage("product list pager presenter, onClickDeal product==null");
				return ;
			}
			// Only FamilyMart products are checked for being sold out, by finding category id 320
			// among their categories. Other channels open the product directly.
			if( channel.equals( ChannelEnum.FamilyMart))
			{
				boolean isSoldOut = false ;

				for(int i=0; i<product.getCategories().size();i++)
				{
					if( product.getCategories() .get( i ).intValue() == 320)
					{
						isSoldOut = true ;
						break;
					}
				}
				view.openProductDetailOrSoldOut(product.getId(), isSoldOut);
			} else {
				view.openProductDetail( product.getId() );
			}

		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}


	private void loadProducts(final FilterSelections filter, final int itemCount)
	{
		// 最後一個行政區與類別合併為 cd_list
		List<Object> mergeTempCD = new ArrayList<>();
		// With more than one location id, the last one joins the classification ids in one JSON
		// array. For example, locations [3, 17] and classifications [5] send "[17,5]". With one
		// location id, only the classifications are sent.
		if(filter.getLocationIds().size() > 1){
			mergeTempCD.add(filter.getLocationIds().get((filter.getLocationIds().size() -1)));
		}
		mergeTempCD.addAll(filter.getClassificationIds());

		// The request runs on the io scheduler and its result is observed on the Android main
		// thread, so view callbacks run on the UI thread. The last argument is the offset of the
		// first item wanted.
		dealRequest = ServiceRegistry.getInstance().dealService.getDealSynopses(
			Config.getOauthToken(),
			String.valueOf(filter.getChannel().getId()),
			String.valueOf(ChannelLocationPrefs.getFirstLocationId(filter, 0)),
			new JSONArray(mergeTempCD).toString(),
			String.valueOf(filter.getSortId()),
			new JSONArray( filter.getAcquisitionIds()).toString(),
			"false",
			String.valueOf(itemCount)
		) .subscribeOn(io.reactivex.schedulers.Schedulers.io())
		  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
		  .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {
			  @Override
			  public void onError(Throwable e) {
				  try
				  {
					  if (view != null) {
						  view.hideLoading();
						  view.onLoadFailed();
					  }
				  } catch (Exception er)
				  {
					  LogUtils.logException(er);
					  // The original error is recorded only when informing the view itself throws.
					  LogUtils.logAndRecordError(e.getMessage());
				  }
			  }

			  @Override
			  public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> response) {
				  try
				  {
					  // A non-2xx response, a missing body, or a body flagged not OK or not valid
					  // takes the failure path below.
					  if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid() ) {
						  if (deals.size() == pendingCount)
						  {
							  if (response.body().getData().getDealList() != null)
								  deals.addAll(response.body().getData().getDealList());

							  totalCount = response.body().getData().getTotalCount();

							  if (totalCount == 0 || deals.size() == 0) {
								  view.hideLoading();
							  } else {
								  view.onDataLoaded(deals);

								  if (deals.size() >= totalCount) {
									  view.onNoMoreData();
								  }
							  }
						  }
					  }else{
						  if (view != null) {
							  view.hideLoading();
							  view.onLoadFailed();
						  }
					  }
				  } catch (Exception er)
				  {
					  LogUtils.logException(er);
				  }

			  }
		  });
	}

	@Override
	public void reset(){
		// Both counters go back to -1 so the next loadPage passes the totalCount check, and the
		// deal list is emptied so the answer for offset 0 is kept.
		if (dealRequest != null) dealRequest.dispose();
		this.pendingCount = -1;
		this.totalCount = -1;
		deals.clear();
	}

	@Override
	public void loadMore(FilterSelections filter)
	{

		// Equal values mean a request for the current length is still unanswered, or the last page
		// added nothing. In either case no new request is made until reset or onComplete sets
		// pendingCount to -1.
		if (pendingCount != deals.size())
		{
			loadPage(filter,deals.size());
		}
	}

	@Override
	public void onComplete ()
	{
		// onAttach is where the loader cancels a task still in flight.
		model.onAttach();
		if (dealRequest != null) dealRequest.dispose();
		// The cancelled offset may be asked for again once the view is back.
		this.pendingCount = -1;
	}

	@Override
	public void loadPage(FilterSelections filter, int itemCount)
	{
		try
		{
			// Pages only while the total is unknown or the offset is below it. With a total of 45,
			// offset 40 loads and offset 45 does nothing.
			if (totalCount == -1 || itemCount < totalCount)
			{
				pendingCount = itemCount;
				view.showLoading();
				loadProducts(filter, itemCount);
			}
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

}
