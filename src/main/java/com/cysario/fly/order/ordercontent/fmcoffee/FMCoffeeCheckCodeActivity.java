/*
 * Hosts the check-code screen: initContent reads the "hilife" flag and a serialized FamiCodeDTO
 * from the launching intent, sets the toolbar title and puts a FMCoffeeCheckCodeFragment into the
 * container. Back presses and the toolbar home button share one path. That path pops the fragment
 * back stack while entries remain, and only falls through to the default behaviour when the stack
 * is empty.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.teldebex.e7plife.R;

public class FMCoffeeCheckCodeActivity extends FlyBaseToolbarActivity {

    private void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Reads the name stored with the back-stack entry at nextIndex and uses it as the toolbar
     * title. An entry added without a name leaves the title unchanged, and an index outside the
     * stack throws and is only logged.
     */
    private void setTitleFromBackStack(FragmentManager fm, int nextIndex) {
        try {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(nextIndex);
            String title = entry.getName();
            if (title != null) {
                setToolbarTitle(title);
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
    }

	@Override
	public void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            int stackCount = fm.getBackStackEntryCount();
            // With entries on the stack, the title is taken from the topmost entry before it is
            // popped (count minus one, e.g. index 1 for two entries). The method then returns so
            // the activity stays open; with no entries it reaches super.onBackPressed.
            if (stackCount > 0) {
                int nextIndex = stackCount - 1;
                setTitleFromBackStack(fm, nextIndex);

                try {
                    fm.popBackStackImmediate();
                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }

                // Re-shows the action bar in case a popped fragment had hidden it.
                if (!getSupportActionBar().isShowing())
                    getSupportActionBar().show();

                return;
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

        super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Routes the up arrow enabled by showBackButton through onBackPressed, so both follow the
		// same back-stack logic.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void initContent(ViewGroup contentView) {
        showBackButton();

		try {

            boolean hiLife = getIntent().getBooleanExtra("hilife", false);
            FamiCodeDTO data = (FamiCodeDTO)getIntent().getSerializableExtra("data");

            setToolbarTitle(getString(R.string.use_checkcode));

			ProgressFragment frag = FMCoffeeCheckCodeFragment.newInstance(data, hiLife, this.getThemeResId());
			// The container id is stored in the fragment as its pending count; the use-code
			// fragment in this package reads getPendingCount() back as the container to replace
			// into.
			frag.setPendingCount(getContainerId());

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(getContainerId(), frag);
			ft.commit();
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	public void showBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
