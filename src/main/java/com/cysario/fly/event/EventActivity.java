/*
 * Shows one event's deals. The event arrives either as a serialized object or as an id resolved
 * through EventApiLoader, and a product or coupon list fragment then goes into the deals container
 * according to the event type. That fragment reports its first loaded list back through
 * EventActivityListener. The activity then decides whether to hide the description bar, show it,
 * open it with an animation, or jump straight to a single product. Event ids whose description has
 * already been opened are kept as a comma-separated string in default shared preferences, so the
 * opening animation plays once per event.
 */
package com.cysario.fly.event;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;

import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.deal.coupon.SellerDTO;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.event.model.Event;
import com.cysario.fly.event.model.EventApiLoader;
import com.cysario.fly.event.model.EventListCallback;
import com.cysario.fly.event.model.EventLoader;
import com.cysario.fly.event.model.EventType;
import com.cysario.fly.home.HomeActivity;
import com.teldebex.e7plife.R;

import java.util.Arrays;
import java.util.List;

public class EventActivity extends BaseActivity implements EventActivityListener {
	
	Event event;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);
		
		if (getIntent() != null) {
			
			if (getIntent().getExtras().containsKey("Event_event_arg")) {
				event = (Event)getIntent().getExtras().getSerializable("Event_event_arg");
				showEventFragment();
			}
			else if (getIntent().getExtras().containsKey("Event_eventId_arg")) {
				loadEventById(getIntent().getExtras().getInt("Event_eventId_arg"));
			}
		}
	}
	
	/**
	 * Finishes the activity when there is no event or its type is neither Product nor Coupon;
	 * otherwise the matching fragment replaces whatever is in the deals container.
	 */
	final void showEventFragment() {
		if (event == null) {
			finish();
		}
		else if (event.getType().equals(EventType.Product)) {
			EventProductsFragment fragment = EventProductsFragment.newInstance(event.Id);
			getSupportFragmentManager().beginTransaction().replace(R.id.event_deals_fragment, fragment).commit();
		}
		else if (event.getType().equals(EventType.Coupon)) {
			EventCouponsFragment fragment = EventCouponsFragment.newInstance(event.Id);
			getSupportFragmentManager().beginTransaction().replace(R.id.event_deals_fragment, fragment).commit();
		}
		else {
			finish();
		}
	}

	
	/**
	 * Loads the whole event list and keeps the first event whose Id matches; when none does, event
	 * becomes null and showEventFragment closes the screen.
	 */
	private void loadEventById(final int eventId) {
		EventLoader loader = new EventApiLoader(this);
		loader.setCallback(new EventListCallback() {
			
			@Override
			public void onSuccess(List<Event> events) {
				Event selectedEvent = null;
				for (Event event : events) {
					if (event.Id == eventId) {
						selectedEvent = event;
						break;
					}
				}
				
				event = selectedEvent;
				showEventFragment();
			}
			
			@Override
			public void onFailure() {
			}
		});
		
		loader.load();
		
	}

	@Override
	public void onProductsLoaded(List<ProductDTO> products) {
		
		// With no products the description bar is shown and opened with animation.
		if (products == null || products.size() == 0) {
			showEventDescription(true, true);
		}
		else if (products.size() == 1) {
			//redirect to deal detail page
			finish();
			// finish() is called first so this screen does not stay beneath the product page; the
			// product id travels as a string under "bid".
			Intent intent = new Intent(this, ProductActivity.class);
			intent.putExtra("bid", products.get(0).getId().toString());
			startActivity(intent);
		}
		else if (products.size() > 1) {
			//show description
			if (event.Description == null || event.Description.isEmpty()) {
				showEventDescription(false, false);
			}
			else {
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
				String showedEventIds = preference.getString("SHOWED_EVENT_IDS", "");
				// True when the id is already in the stored list. For example, "12,15" splits into
				// ["12","15"], while an empty string splits into [""], which matches no id.
				boolean shouldShow = Arrays.asList(showedEventIds.split(",")).contains(String.valueOf(event.Id));
				// The bar is always shown here, but it opens with animation only the first time
				// this event's description appears.
				showEventDescription(true, !shouldShow);
				if (!shouldShow) {
					// Appends the id with a comma only when the list is non-empty, so "" becomes
					// "12" and then "12" becomes "12,15".
					showedEventIds = (showedEventIds.isEmpty()) ? showedEventIds + event.Id : showedEventIds + "," + event.Id;  
					preference.edit().putString("SHOWED_EVENT_IDS", showedEventIds).apply();
				}					
			}
		}
	}

	@Override
	public void onSellersLoaded(List<SellerDTO> sellers) {
		// Same rules as onProductsLoaded, except that a single seller leaves the coupon list on
		// screen with no redirect.
		if (sellers == null || sellers.size() == 0) {
			showEventDescription(true, true);
		}
		else if (sellers.size() == 1) {
			// a single seller needs no further handling
		}
		else if (sellers.size() > 1) {
			//show description
			if (event.Description == null || event.Description.isEmpty()) {
				showEventDescription(false, false);
			}
			else {
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
				String showedEventIds = preference.getString("SHOWED_EVENT_IDS", "");
				boolean shouldShow = Arrays.asList(showedEventIds.split(",")).contains(String.valueOf(event.Id));
				showEventDescription(true, !shouldShow);
				if (!shouldShow) {
					showedEventIds = (showedEventIds.isEmpty()) ? showedEventIds + event.Id : showedEventIds + "," + event.Id;  
					preference.edit().putString("SHOWED_EVENT_IDS", showedEventIds).apply();
				}					
			}
		}
			
		
	}

	/**
	 * Needs a non-null event because the title comes from it; it is reached only from the list
	 * callbacks, which run after event was set. It also turns on the up arrow.
	 */
	private void showEventDescription(boolean show, boolean animate) {
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(event.Title);
		EventDescriptionView eventDescView = (EventDescriptionView)findView(R.id.event_description);
		// the list keeps room for the closed 活動詳情 bar only while the bar shows
		((ViewGroup.MarginLayoutParams) findView(R.id.event_deals_fragment).getLayoutParams()).bottomMargin = show ? getResources().getDimensionPixelSize(R.dimen.space48) : 0;
		if (!show) {
			eventDescView.setVisibility(View.GONE);
		}
		else  {
			eventDescView.setVisibility(View.VISIBLE);
			eventDescView.setEvent(this, event);
			if (animate) {
				eventDescView.open();
			}
		}
	

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			// Up navigation happens only when a parent activity is declared; the flags reuse an
			// existing parent instance instead of stacking a new one.
			if (NavUtils.getParentActivityName(this) != null) {
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
			}
			// Home is reported as handled even without a parent, so it gets no further handling.
			handled = true;
			break;

		default:
			break;
		}

		return handled;
	}
	
	@Override
	public void onBackPressed() {
		// When the activity was started with the is_external extra, the home screen is started
		// first and the normal back handling then finishes this activity.
		if (getIntent() != null && getIntent().hasExtra("is_external")) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		
		super.onBackPressed();
	}



}
