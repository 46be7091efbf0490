/*
 * Base fragment that gives subclasses a cached view lookup, action-bar title helpers, progress and
 * alert dialog builders, and a page theme kept in the fragment's arguments. The view cache works
 * only after setRootView; until then findView searches getView() directly. setPageTheme writes the
 * theme into the arguments under "pageTheme", and both onAttach overloads read it back, falling
 * back to R.style.AppTheme. The action-bar and dialog helpers catch failures and log them through
 * LogUtils instead of throwing, so calling them while detached or under a non-AppCompat host does
 * nothing visible.
 */
package com.cysario.fly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class BaseFragment extends Fragment {
    /**
     * Starts as AppTheme and is replaced on attach from the "pageTheme" argument, or directly by
     * setPageTheme.
     */
    private int pageTheme = R.style.AppTheme;

    // 不呼叫 super
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    // 缓存 findViewById 的结果
    private SparseArray<View> viewCache;

    /**
     * 根布局
     */
    private View rootView;

    /**
     * A fresh SparseArray is created each time, so views cached from an earlier root are never
     * returned for a new one. Call this after inflating and before any findCachedView call.
     */
    protected void setRootView(View view) {
        rootView = view;
        viewCache = new SparseArray<>();
    }

    /**
     * Forwards only while the fragment is visible and its host is a FlyBaseActivity. Otherwise it
     * silently does nothing, so callers need no lifecycle checks.
     */
    protected void showInformation(FlyBaseActivity.InformationType deal) {
        if(isVisible() && getActivity() instanceof FlyBaseActivity) {
            ((FlyBaseActivity) getActivity()).showInformation(deal);
        }
    }

    /**
     * Returns null until setRootView has run. Each id is searched in rootView and the result is
     * stored. The cast is unchecked, so asking for the wrong T fails with ClassCastException where
     * the caller assigns the result.
     */
    protected <T extends View> T findCachedView(int id) {
        if (rootView != null && viewCache != null) {
            View result = viewCache.get(id);
            // A stored null cannot be told apart from an absent key, so an id that is not in the
            // layout is searched again on every call.
            if (result == null) {
                result = rootView.findViewById(id);
                viewCache.put(id, result);
            }
            return (T) result;
        }
        return null;
    }

    /** The older fragments' name for findCachedView; before setRootView it looks in getView(). */
    protected <T extends View> T findView(int id) {
        // Until setRootView runs, every call searches getView() with no caching. After it runs,
        // only rootView is used. If both are null, the result is null.
        if (rootView == null && getView() != null) return (T) getView().findViewById(id);
        return findCachedView(id);
    }

    /**
     * True when there is no host, the host is finishing, or this fragment is being removed or is
     * detached.
     */
    protected boolean isPageUnavailable() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached();
    }

    protected void hideInformation(FlyBaseActivity.InformationType deal) {
        if(isVisible() && getActivity() instanceof FlyBaseActivity) {
            ((FlyBaseActivity) getActivity()).hideInformation(deal);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Never returns null. A missing action bar, a missing title or any exception gives "" instead.
     */
    public String getActionBarTitle() {
        try {
            if (getActionBarCompat() != null && getActionBarCompat().getTitle() != null) {
                return getActionBarCompat().getTitle().toString();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }

    /**
     * Without an AppCompat host or an action bar, the resulting exception is logged and the title
     * stays unchanged.
     */
    public void setActionBarTitleRes(int resID) {
        try {
            getActionBarCompat().setTitle(resID);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Returns the dialog unshown, and the caller must show it. Null only if constructing it threw.
     */
    public ProgressDialog createProgressDialog(Context context, String msg, boolean isCancelable) {
        ProgressDialog pDialog;
        try {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(msg);
            pDialog.setCancelable(isCancelable);
            return pDialog;

        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
        return null;
    }


    /**
     * Reads the text of the cached view with this id. NullPointerException results when there is
     * no root view or no such view, and ClassCastException when the view is not a TextView.
     */
    protected String getStringById(int resId) throws NullPointerException, ClassCastException {
        TextView view = this.findCachedView(resId);
        return view.getText().toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setActionBarSubtitle(String subtitle) {
        try {
            getActionBarCompat().setTitle(subtitle);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A null host makes the call throw and a non-AppCompat host fails the cast. Both are logged
     * and return null, as does a host without a support action bar.
     */
    public ActionBar getActionBarCompat() {
        try {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public int getPageTheme() {
        return pageTheme;
    }

    /**
     * Layers theme over context with a ContextThemeWrapper and clones the inflater into it, so
     * views inflated through the result resolve attributes from that theme.
     */
    public LayoutInflater createThemedInflater(Context context, int theme) {
        Context themedContext = new ContextThemeWrapper(context, theme);
        return LayoutInflater.from(context).cloneInContext(themedContext);
    }


    /**
     * The theme is kept in the arguments so that onAttach restores it when the fragment is
     * recreated. setArguments can throw once the fragment's state is saved. The failure is logged,
     * but an existing bundle has already been changed in place and the field is still updated.
     */
    public void setPageTheme(int pageTheme) {
        Bundle args = this.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("pageTheme", pageTheme);
        try {
            this.setArguments(args);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        this.pageTheme = pageTheme;
    }

    /**
     * Both strings are resolved first. getString throws when the fragment is not attached, which
     * is caught and logged so no dialog appears.
     */
    public void showAlertByRes(int titleID, int msgID) {
        try {
            String title = getString(titleID);
            String messageId = getString(msgID);
            showTitledAlert(title, messageId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * One neutral confirm button with no listener, so it only dismisses. Does nothing when there
     * is no host activity.
     */
    public void showAlert(String msg) {
        try {
            if (getActivity() != null) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).
                        setMessage(msg).
                        setNeutralButton(getString(R.string.confirm), null).
                        create();

                alert.show();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    public void showTitledAlert(String title, String message) {
        try {
            if (getActivity() != null) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).
                        setTitle(title).
                        setMessage(message).
                        setNeutralButton(getString(R.string.confirm), null).
                        create();
                alert.show();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Not cancelable, so the confirm button, which calls listener, is the only way to close it.
     */
    public void showAlertWithListener(String title, String message, DialogInterface.OnClickListener listener) {
        try {
            if (getActivity() != null) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).
                        setTitle(title).
                        setMessage(message).
                        setNeutralButton(getString(R.string.confirm), listener).
                        setCancelable(false).
                        create();
                alert.show();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The left text maps to the negative button and the right to the positive. Not cancelable, so
     * back or an outside touch does not dismiss it.
     */
    public void showConfirmDialog(String title, String message, String leftButtonText, DialogInterface.OnClickListener leftListener, String rightButtonText, DialogInterface.OnClickListener rightListener) {
        try {
            if (getActivity() != null) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).
                        setTitle(title).
                        setMessage(message).
                        setNegativeButton(leftButtonText, leftListener).
                        setPositiveButton(rightButtonText, rightListener).
                        setCancelable(false).
                        create();
                alert.show();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // Both overloads apply the same read, so running both gives the same value. A missing key
        // gives AppTheme, and null arguments leave the field as it is.
        super.onAttach(activity);
        if (getArguments() != null) {
            pageTheme = getArguments().getInt("pageTheme", R.style.AppTheme);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            pageTheme = getArguments().getInt("pageTheme", R.style.AppTheme);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
