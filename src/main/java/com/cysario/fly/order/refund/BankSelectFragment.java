/*
 * Shows the refund banks two per row and sends every choice to a BankSelectPresenter built from
 * the bank list passed to newInstance. Tapping a bank label passes its number to
 * presenter.selectFirstLevel, and the presenter calls back into showBranchList, which opens a
 * branch picker dialog; picking a branch goes to presenter.selectBranch. The options menu opens a
 * dialog for typing bank and branch codes, which presenter.selectBank checks. The presenter
 * reports results through the BankSelectView callbacks, and showSelectedBank passes the chosen
 * branch to the listener registered with setBankSelectListener, which must be set before a
 * selection completes.
 */
package com.cysario.fly.order.refund;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.order.refund.model.BankDTO;
import com.cysario.fly.widget.AlertDialogBuilder;
import com.cysario.fly.widget.LabelListAdapter;
import com.cysario.fly.order.refundatm.BankSelectPresenter;
import com.cysario.fly.order.refundatm.BankSelectPresenterImpl;
import com.cysario.fly.order.refundatm.BankSelectView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank selection screen driven by BankSelectPresenter. Bank taps, branch picks and manual code
 * entry all go to the presenter, and the final branch is handed to BankSelectListener.
 */
public class BankSelectFragment extends ProgressFragment implements BankSelectView {
	/**
	 * Created in onActivityCreated, so bank taps, branch picks and code entry only reach it after
	 * the activity exists; if creation throws, the error is logged and the field stays null.
	 */
	private BankSelectPresenter presenter;
	private ListView bankListView;
	private BankAdapter bankAdapter;
	/**
	 * Built on the first showBranchList call and refilled on later calls, so one adapter serves
	 * every bank's branches.
	 */
	private LabelListAdapter<BankDTO> branchAdapter;

	/**
	 * Each dialog builder is created lazily and reused, so repeated calls update one dialog
	 * instead of stacking new ones.
	 */
	private AlertDialogBuilder branchDialog;
	private AlertDialogBuilder bankInputDialog;
	/**
	 * Inflated once and kept, so codes typed earlier are still in the fields when the input dialog
	 * is reopened.
	 */
	private View bankInputView;
	private EditText bankCodeInput;
	private EditText branchCodeInput;
	private BankSelectListener bankSelectedListener;

	/**
	 * The list is stored under the "data" argument key, which onActivityCreated reads back to
	 * build the presenter.
	 */
	public static BankSelectFragment newInstance(ArrayList<BankDTO> banks, int theme) {
		BankSelectFragment f = new BankSelectFragment();
		f.setPageTheme(theme);
		f.getArguments().putSerializable("data", banks);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment never gets onCreateOptionsMenu, so the manual-input
		// action would not appear.
		setHasOptionsMenu(true);

		// 記錄瀏覽資訊
		try {
			AnalyticsTracker.sendAppView(getActionBarTitle());
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refund_bank_input_action, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the manual-input action is handled here; any other item goes to the superclass.
		if (item.getItemId() == R.id.action_input) {
			try {
				AnalyticsTracker.sendEventNoParams("\u67e5\u8a62\u9280\u884c\u4ee3\u78bc", "\u81ea\u884c\u8f38\u5165");
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}

			showBankInputDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.order_refund_atm_select_bank_fragment, container, false);
		setRootView(rootView);

		bankListView = (ListView) rootView.findViewById(R.id.lv_bank);


		return rootView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// 取得list
			ArrayList<BankDTO> banks = (ArrayList<BankDTO>) getArguments().getSerializable("data");
			// Builds the presenter with the bank list from the arguments and a refund status
			// model, then asks it to load the list, which comes back through showBankList.
			presenter = new BankSelectPresenterImpl(this, banks, ModelFactory.createRefundStatusModel());
			presenter.loadBankList();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showBankList(List<BankDTO> bankList) {


		try {
			// listview
			if (bankAdapter == null) { // 防重建Adapter機制
				bankAdapter = new BankAdapter(getActivity(), bankList);
			}
			bankListView.setAdapter(bankAdapter);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showBranchList(List<BankDTO> branchList) {

		try {
			if (branchAdapter == null) {
				// Each branch is labelled as "branchNo - branchName"; the last constructor
				// argument sets the initial selection.
				branchAdapter = new LabelListAdapter<BankDTO>(getActivity(), branchList, 0) {
					@Override
					public String getLabel(BankDTO branch) {
						return String.format("%s - %s", branch.getBranchNo(), branch.getBranchName());
					}
				};
			} else {
				// On reuse the new branch list replaces the old one and the selection goes back to
				// the first row before the list redraws.
				branchAdapter.setItems(branchList);
				branchAdapter.setSelectedPosition(0);
				branchAdapter.notifyDataSetChanged();
			}


			if (branchDialog == null) {
				branchDialog = new AlertDialogBuilder(getActivity());
				branchDialog.setCanceledOnTouchOutside(true);
			}

			branchDialog.setDialogTitle(getString(R.string.order_refund_atm_branch_dialog_title));
			// The click listener is set again on each call; it reads the tapped branch from the
			// shared adapter, hands it to the presenter, then closes the dialog.
			branchDialog.setListAdapter(branchAdapter, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					BankDTO branch = (BankDTO) branchAdapter.getItem(i);
					presenter.selectBranch(branch);
					branchDialog.dismiss();
				}
			});
			branchDialog.setNegativeButton(getString(R.string.button_custom_dialog_cancel),
					new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							dialog.dismiss();
						}
					});

			// Skipping show when the dialog is already open keeps a second bank tap from showing
			// it twice.
			if (branchDialog != null && !branchDialog.isShowing()) {
				branchDialog.show();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	public void showBankInputDialog() {

		try {
			if (bankInputView == null) {
				// 初始化
				bankInputView = View.inflate(getActivity(), R.layout.order_refund_atm_select_bank_input, null);
				bankCodeInput = (EditText) bankInputView.findViewById(R.id.et_bank);
				branchCodeInput = (EditText) bankInputView.findViewById(R.id.et_branch);
			}


			if (bankInputDialog == null) {
				bankInputDialog = new AlertDialogBuilder(getActivity());
				bankInputDialog.setCanceledOnTouchOutside(true);
			}
			bankInputDialog.setDialogTitle(getString(R.string.order_refund_atm_bank_input_dialog_title));
			bankInputDialog.setCustomView(bankInputView);
			// The confirm listener is set again on each call and reads both fields only when the
			// button is pressed.
			bankInputDialog.setPositiveButton(getString(R.string.button_custom_dialog_confirm),
					new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							String bankCode = bankCodeInput.getText().toString();
							String branchCode = branchCodeInput.getText().toString();
							// The dialog closes only when the presenter accepts the codes, so
							// after a rejected code it stays open with the text kept for
							// correction; the analytics label records the result as "true" or
							// "false".
							final boolean checkOK = presenter.selectBank(bankCode, branchCode);
							if (checkOK) {
								dialog.dismiss();
							}

							try {
								AnalyticsTracker.sendEventWithPairs("\u67e5\u8a62\u9280\u884c\u4ee3\u78bc", "\u81ea\u884c\u8f38\u5165\u78ba\u8a8d", "label", String.valueOf(checkOK));
							} catch (Exception ex) {
								ErrorLogger.logException(ex);
							}
						}
					});
			bankInputDialog.setNegativeButton(getString(R.string.button_custom_dialog_cancel),
					new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							dialog.dismiss();
						}
					});

			// Skipping show when the dialog is already open keeps a second tap on the action from
			// showing it twice.
			if (bankInputDialog != null && !bankInputDialog.isShowing()) {
				bankInputDialog.show();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showLoadError() {

		try {
			FlyApp.showToast(getString(R.string.fail_internet_try_later));
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showBankNotFound() {
		try {
			showAlertByRes(R.string.alert_title_error, R.string.alert_bank_code);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showBranchNotFound() {
		try {
			showAlertByRes(R.string.alert_title_error, R.string.alert_branch_code);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showSelectedBank(BankDTO bank, BankDTO branch) {
		try {
			// Only the branch goes to the listener; if no listener was set, the resulting
			// NullPointerException is caught and logged and nothing is delivered.
			bankSelectedListener.onBankSelected(branch);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	// Shows two banks per row
	private class BankAdapter extends BaseAdapter {
		/**
		 * Each list row shows two banks, so row r holds the banks at indexes 2r and 2r+1.
		 */
		private Context context;
		private List<BankDTO> banks;

		public BankAdapter(Context context, List<BankDTO> banks) {
			this.context = context;
			this.banks = banks;
		}

		/**
		 * Rounds up so an odd count still gets a last row; for example, 5 banks give (5 + 1) / 2 =
		 * 3 rows.
		 */
		public int getCount() {
			return (banks.size() + 1) / 2;
		}

		public Object getItem(int position) {
			return getBank(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public BankDTO getBank(int position) {
			return banks.get(position);
		}

		/**
		 * Takes a bank index, not a row index, and returns null past the end of the list.
		 */
		public BankDTO getLeftBank(int position) {
			if (position < banks.size())
				return getBank(position);
			return null;
		}

		/**
		 * Also takes the left bank's index; for example, with 5 banks row 2 passes 4, index 5 is
		 * past the end, and the right cell is blank.
		 */
		public BankDTO getRightBank(int position) {
			if ((position + 1) < banks.size())
				return getBank(position + 1);
			return null;
		}

		private String formatBankLabel(BankDTO bank) {
			if (bank == null) {
				return "";
			}
			return String.format("%s (%s)", bank.getBankName(), bank.getBankNo());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {

				if (convertView == null) {
					convertView = View.inflate(getActivity(), R.layout.order_refund_atm_select_bank_item, null);
				}
				TextView leftLabel = ViewUtils.findViewCached(convertView, R.id.tv_left);
				ImageView splitImage = ViewUtils.findViewCached(convertView, R.id.iv_split);
				TextView rightLabel = ViewUtils.findViewCached(convertView, R.id.tv_right);
				// Even rows get the activated state and odd rows do not, so the row backgrounds
				// alternate.
				if (position % 2 == 0) {
					leftLabel.setActivated(true);
					splitImage.setActivated(true);
					rightLabel.setActivated(true);
				} else {
					leftLabel.setActivated(false);
					splitImage.setActivated(false);
					rightLabel.setActivated(false);
				}

				// A null bank is formatted as an empty label, and the click listener ignores empty
				// labels.
				leftLabel.setText(formatBankLabel(getLeftBank(position * 2)));
				rightLabel.setText(formatBankLabel(getRightBank(position * 2)));

				// One shared listener serves both cells because it finds the bank number from the
				// label text, not from the row position.
				leftLabel.setOnClickListener(clickListener);
				rightLabel.setOnClickListener(clickListener);
			} catch (Exception ex) {

				ErrorLogger.logException(ex);
			}
			return convertView;
		}


		// Reads the bank number from the "name (number)" label
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					if (view instanceof TextView) {
						String label = ((TextView) view).getText().toString();

						// Only labels ending in "(digits)" count, so blank cells are ignored. The
						// number is the text from just after the last "(" up to the final ")".
						// For example, "X (012)" gives "012".
						if (label.matches(".+?[(][0-9]+[)]")) {
							int startIndex = label.lastIndexOf("(") + 1;
							String bankID = label.substring(startIndex, label.length() - 1);

							ErrorLogger.log("clickBank=[" + bankID + "]");

							BankSelectFragment.this.presenter.selectFirstLevel(bankID);
						}
					}
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}

			}
		};
	}

	public void setBankSelectListener(BankSelectListener listener) {
		this.bankSelectedListener = listener;
	}

	public interface BankSelectListener {
		public void onBankSelected(BankDTO branch);
	}
}
