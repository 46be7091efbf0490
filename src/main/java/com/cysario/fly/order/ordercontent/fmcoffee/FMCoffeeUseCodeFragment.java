/*
 * Lets the user page horizontally through one or more codes and then confirm the exchange.
 * onCreateView sets up a horizontal PagerRecyclerView, and onViewCreated binds the codes from the
 * arguments and selects page 0. onPageSelected then keeps the pin text, the back link and the
 * confirm bar in step with the shown page, whether the page changes by swipe or by the adapter's
 * previous/next actions. Confirming sends one lock request for all coupon ids; once it ends either
 * way, this fragment is replaced by a use-record list built locally. The pending request is held
 * in lockDisposable and disposed in onDestroy.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.fmcoffee.model.CodeLockBodyDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.widget.PagerRecyclerView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Response;

public class FMCoffeeUseCodeFragment extends ProgressFragment implements ResultListener {
	/**
	 * Read from the arguments in onViewCreated; every page, the confirm count and the lock request
	 * go through this list.
	 */
	private ArrayList<FamiCodeDTO> codes;
	private TextView screenDescView, phoneDescView, pinDescView, desc1View, confirmButton;
	private View bottomLayout;

	private PagerRecyclerView pager;
	private LinearLayoutManager layoutManager;
    private TextView backView;
    /**
     * Kept so onDestroy can dispose the request. Once it is disposed neither callback runs, so
     * submitUseRecords is not reached for a destroyed fragment.
     */
    private io.reactivex.disposables.Disposable lockDisposable;

    /**
     * Sends the order guid and all coupon ids, with the request on the io scheduler and the result
     * on the main thread, where the fragment replacement happens. Both callbacks do the same
     * thing: onCancel first, matching the onResult call the confirm click makes before starting
     * the request, then submitUseRecords.
     */
    private void lockCodes(String orderGuid, List<String> couponIds) {
        CodeLockBodyDTO body = new CodeLockBodyDTO();
        body.setCouponIdList(couponIds);
        body.setOrderGuid(orderGuid);

        // the use records are shown whether the lock request succeeds or fails
        lockDisposable = ServiceRegistry.getInstance().orderService.confirmExchangeAndLock(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                @Override
                public void onError(Throwable e) {
                    FMCoffeeUseCodeFragment.this.onCancel();
                    FMCoffeeUseCodeFragment.this.submitUseRecords();
                }

                @Override
                public void onSuccess(Response<WebApiCmdResponse> response) {
                    FMCoffeeUseCodeFragment.this.onCancel();
                    FMCoffeeUseCodeFragment.this.submitUseRecords();
                }
            }
        );
    }

	/**
	 * Arguments use the keys "data", "couponData" and "HiLife" (capital H, unlike the check-code
	 * fragment's "hilife"). The analytics call runs outside any try, so couponData and codes must
	 * not be null here; it reports codes.size() as the count.
	 */
	public static FMCoffeeUseCodeFragment newInstance(CouponDataDTO couponData, ArrayList<FamiCodeDTO> codes, boolean hilife, int pageTheme) {
		FMCoffeeUseCodeFragment f = new FMCoffeeUseCodeFragment();
		f.setPageTheme(pageTheme);
		f.getArguments().putSerializable("data", codes);
		f.getArguments().putSerializable("couponData", couponData);
        f.getArguments().putBoolean("HiLife", hilife);

        AnalyticsTracker.trackTicketCheck(couponData.getCouponName(), couponData.getBusinessHourGuid(), codes.size());

        return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.order_fmcoffee_usecode_fragment, container, false);
		setRootView(v);

		try {
            backView = (TextView) findCachedView(R.id.tvBack);

			pager = (PagerRecyclerView) findCachedView(R.id.rv_fmcoffee_usecode);
			pager.setHasFixedSize(true);
			pager.setItemAnimator(new DefaultItemAnimator());

			layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			pager.setLayoutManager(layoutManager);

            // For non-hilife lists, clipping to padding is off and the pager_clip dimension is
            // used as padding on both sides, so the neighbouring pages show at the edges. Hilife
            // lists keep the default padding, and the adapter is told to use full width in
            // onViewCreated.
            boolean hilife = getArguments().getBoolean("HiLife", false);
            if (!hilife) {
                pager.setClipToPadding(false);
                int padding = getResources().getDimensionPixelSize(R.dimen.pager_clip);
                pager.setPadding(padding, 0, padding, 0);
            }

			desc1View = (TextView) findCachedView(R.id.tv_desc1);
			screenDescView = (TextView) findCachedView(R.id.tv_desc_screen);
			phoneDescView = (TextView) findCachedView(R.id.tv_desc_phone);
			pinDescView = (TextView) findCachedView(R.id.tv_desc_pin);
			bottomLayout = findCachedView(R.id.rl_bottom);
			confirmButton = (TextView) findCachedView(R.id.btn_codeexchange_ok);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
            // The back link, visible only on the first page, logs an analytics event and finishes
            // the activity; the hosting activity ignores back presses.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.sendEventNoParams("全家寄杯立即使用", "點擊重選數量");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    closeActivity();
                }
            });

			phoneDescView.setText(Html.fromHtml(getString(R.string.coupongroup_fmcoffee_code_desc_1)));

			codes = (ArrayList<FamiCodeDTO>) getArguments().getSerializable("data");

			// The confirm text is formatted with the number of codes (e.g. 3 for three codes),
			// whichever page is shown.
			confirmButton.setText(getString(R.string.coupongroup_fmcoffee_code_confirm, codes.size()));
			confirmButton.setOnClickListener(confirmClickListener);

			final CouponDataDTO data = (CouponDataDTO) getArguments().getSerializable("couponData");

			FamiCodeAdapter adapter = new FamiCodeAdapter(data.getCouponName());
			adapter.setItems(codes);
			adapter.setListener(pageChangeListener);
            adapter.setFullWidth(getArguments().getBoolean("HiLife", false));

			pager.setAdapter(adapter);
			pager.setPagerMode(true);
			pager.setListener(pagerListener);

			// Sets the first page's state up front. With a single code, page 0 is both first and
			// last, so the back link and the confirm bar show together.
			onPageSelected(0);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Hides the action bar while this screen is shown; a failure is only logged.
			getActionBarCompat().hide();
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

    @Override
    public void onCreate(Bundle options) {
        super.onCreate(options);
        try {
            AnalyticsTracker.sendAppView("全家寄杯立即使用");
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy cancels a lock request still in flight, and nulling the
        // field keeps it from being disposed twice.
        if (lockDisposable != null) {
            lockDisposable.dispose();
            lockDisposable = null;
        }
        super.onDestroy();
    }

	/**
	 * Updates the page state right away instead of waiting for the smooth scroll to finish.
	 */
	private void scrollToPage(RecyclerView rv, int newPage) {
		try {
			rv.smoothScrollToPosition(newPage);
			onPageSelected(newPage);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * For three codes, page 0 shows the back link and hides the confirm bar, page 1 hides both,
	 * and page 2 hides the back link and shows the bar. A position outside the list makes
	 * codes.get throw, which is logged and leaves the views as they were.
	 */
	private void onPageSelected(int position) {
		try {
			FamiCodeDTO fc = codes.get(position);
            LogUtils.logDebug("onPageSelected[%d], FamiCodeDTO=[%s]", position, fc.toString());

            updatePinCodeText(fc.getPincode());

            if (backView != null)
                backView.setVisibility(position==0 ? View.VISIBLE : View.GONE);

            if (position==(codes.size()-1))
                bottomLayout.setVisibility(View.VISIBLE);
            else
                bottomLayout.setVisibility(View.GONE);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Handles the adapter's previous/next actions. The bounds checks make previous on page 0 and
	 * next on the last page do nothing and send no event.
	 */
	FamiCodeAdapter.OnCodeActionListener pageChangeListener = new FamiCodeAdapter.OnCodeActionListener() {
		@Override
		public void onPrevious(int position) {
			if (position>0) {
                try {
                    AnalyticsTracker.sendEventWithParam("全家寄杯立即使用", "點擊前一頁", "label", String.valueOf(position-1));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

				scrollToPage(pager, position-1);
			}
		}

		@Override
		public void onNext(int position) {
			try {
				if (position<codes.size()-1) {
	                try {
	                    AnalyticsTracker.sendEventWithParam("全家寄杯立即使用", "點擊下一頁", "label", String.valueOf(position+1));
	                } catch (Exception e) {
	                    LogUtils.logException(e);
	                }

					scrollToPage(pager, position+1);
				}
			}
			catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * onPageChanging keeps the views in step with swipes. The two direction callbacks only log
	 * analytics, and only when byUser is true.
	 */
	PagerRecyclerView.OnPageChangeListener pagerListener = new PagerRecyclerView.OnPageChangeListener() {
		@Override
		public void onPageChanging(PagerRecyclerView pager, int nextPage) {
			try {
                onPageSelected(nextPage);
			}
			catch (Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void onPagePrevious(PagerRecyclerView pager, int nextPage, boolean byUser) {
            if(byUser) {
                try {
                    AnalyticsTracker.sendEventWithParam("全家寄杯立即使用", "滑動左到右", "label", String.valueOf(nextPage));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
		}

		@Override
		public void onPageNext(PagerRecyclerView pager, int prevPage, boolean byUser) {
            if(byUser) {
                try {
                    AnalyticsTracker.sendEventWithParam("全家寄杯立即使用", "滑動右到左", "label", String.valueOf(prevPage));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
		}
	};

	View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("全家寄杯立即使用", "點擊確認已兌換");
            }
            catch (Exception e) {
                LogUtils.logException(e);
            }

            try {
                // Collects the coupon ids of every code, not just the one on screen, so one
                // request covers them all.
                List<String> couponIds = new ArrayList<String>();
                for (FamiCodeDTO code : codes) {
                    couponIds.add(code.getCouponId());
                }

                CouponDataDTO data = (CouponDataDTO) getArguments().getSerializable("couponData");

                // onResult is called before the request starts; lockCodes calls onCancel on either
                // outcome.
                FMCoffeeUseCodeFragment.this.onResult("", false);
                lockCodes(data.getOrderGuid(), couponIds);
            }
			catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * Builds one UseRecordDTO per code without waiting for server data. Each gets the current time
	 * formatted with zone, the coupon name, its own coupon id, pincode and barcodes, a used type
	 * of 9 with its fixed description, and showMgmLockedNo off.
	 */
	private void submitUseRecords() {
		try {
			ArrayList<UseRecordDTO> useRecords = new ArrayList<UseRecordDTO>();

            CouponDataDTO couponData = (CouponDataDTO)getArguments().getSerializable("couponData");
            for (FamiCodeDTO famiCode : codes) {
                UseRecordDTO record = new UseRecordDTO();
                record.setUsageVerifiedTime(DateUtility.formatDateTimeWithZone(Calendar.getInstance().getTime()));
                record.setItemName(couponData.getCouponName());
                record.setCouponId(famiCode.getCouponId());
                record.setCouponUsedType(9);
                record.setCouponUsedTypeDesc("資料處理中");
                record.setPincode(famiCode.getPincode());
                record.setBarcode(famiCode.getBarcode());
                record.setShowMgmLockedNo(false);

                useRecords.add(record);
            }

			// getPendingCount() holds the container id the activity stored with setPendingCount,
			// so the record fragment replaces this one in the same container and gets the same
			// value as its own pending count. The current action bar title is passed along before
			// the title is switched to the use-detail string.
			ProgressFragment frag = FMCoffeeUseRecordFragment.newInstance(couponData, useRecords, true, getPageTheme());
            frag.setPendingCount(getPendingCount());
			FragmentUtils.replaceFragment(getActivity(), getPendingCount(), frag, getActionBarTitle());
			setActionBarTitleRes(R.string.order_fmcoffee_use_detail_title);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

    public void updatePinCodeText(String pincode) {
        CouponDataDTO couponData = (CouponDataDTO) getArguments().getSerializable("couponData");

        // The text choice follows the coupon type in couponData, not the HiLife argument. For
        // HiLifeCoffee the pincode is ignored and only the screen description is shown.
        if (couponData.getCouponType() == OrderEnums.CouponType.HiLifeCoffee) {
            screenDescView.setText(R.string.coupongrout_hilife_code_desc);
            phoneDescView.setVisibility(View.GONE);
            pinDescView.setVisibility(View.GONE);
            desc1View.setVisibility(View.GONE);
        }
        else {
            try {
                screenDescView.setText(R.string.coupongroup_fmcoffee_code_desc_0);
                phoneDescView.setVisibility(View.VISIBLE);
                pinDescView.setVisibility(View.VISIBLE);
                desc1View.setVisibility(View.VISIBLE);
                pinDescView.setText(Html.fromHtml(getString(R.string.coupongroup_fmcoffee_code_desc_pin, pincode)));
            }
            catch (Exception e) {
                LogUtils.logException(e);
            }
        }

    }

    /**
     * If the fragment is detached, getActivity() returns null and the resulting failure is only
     * logged.
     */
    public void closeActivity() {
        try {
            getActivity().finish();
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
