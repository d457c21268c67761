/*
 * Container fragment that stacks page fragments over a map and batches their transactions.
 * onCreateView builds a white root with two full-size layers and installs or recovers the root
 * fragment. attachMapFragment fills the lower layer with the map, and presentFragment fills the
 * upper one with pages. presentFragment hides the current page and shows or adds the new one
 * inside one shared transaction. suspendTransactions and resumeTransactions can hold that
 * transaction open, so several changes commit together and the listener hears of the final page
 * once. The pending transaction and the root fragment are static, so every instance shares them.
 */
package com.velsanix.map.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.velsanix.location.api.DXIntegratedLocationManager;

import java.util.ArrayList;
import java.util.List;

public class DXNavigationViewControler extends Fragment {
    private FrameLayout rootLayout = null;
    private FrameLayout spareLayout = null;
    private FrameLayout childContainer = null;
    private FrameLayout stackContainer = null;

    private Fragment mapFragment = null;
    private NavListener listener = null;
    protected boolean locked = false;
    protected Fragment currentFragment = null;
    private String rootTag = "RootView";

    /**
     * Pages presented so far, in order of first presentation; a page already here is shown again
     * rather than added a second time.
     */
    private List<Fragment> fragmentStack = new ArrayList<>();
    private static FragmentTransaction pendingTransaction = null;
    private static Fragment rootFragment = null;

    public Fragment findFragment(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Begins a transaction on the child fragment manager only when none is pending; if that
     * throws, the error is printed and null is returned.
     */
    public FragmentTransaction getOrBeginTransaction() {
        if (pendingTransaction == null) {
            try {
                // lazy
                pendingTransaction = getChildFragmentManager().beginTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return pendingTransaction;
    }

    public void attachMapFragment(Fragment mfrag) {
        mapFragment = mfrag;
        // Commits at once in its own transaction, bypassing both the shared pending one and the
        // lock; the id matches the childContainer built in onCreateView.
        getChildFragmentManager().beginTransaction().add(253755393, mfrag).commit();
    }

    public void setListener(NavListener l) {
        listener = l;
    }

    protected void clearTransaction() {
        pendingTransaction = null;
    }

    public void setRootFragment(Fragment fragment) {
        rootFragment = fragment;
        Log.e("[xxxxx]====DXNavigationFragment", (rootFragment == null) ? "setRootFragment: m_rootFragment is null" : "setRootFragment:" + rootFragment.toString());
    }

    protected void commitPending() {
        // While locked, the transaction is kept for resumeTransactions to commit.
        if (locked) {
            return;
        }
        if (pendingTransaction != null) {
            try {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return; // not attached
                }
                // A finishing or destroyed activity leaves the transaction pending rather than
                // committing it.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    pendingTransaction.commit();
                    pendingTransaction = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void removeFromStack(Fragment fragment) {
        // Only drops the page from the list; the page is not hidden or removed from the fragment
        // manager here.
        if (fragmentStack.contains(fragment)) {
            if (fragment instanceof DXBaseViewController) {
                Log.d("NativeToJsMessageQueue", "remove from fragmentStack:" + ((DXBaseViewController) fragment).viewName + " fragmentStackContent:" + fragmentStack.toString());
            }
            fragmentStack.remove(fragment);
        }
    }

    public void commitPendingAllowingLoss() {
        if (locked) {
            return;
        }
        if (pendingTransaction != null) {
            try {
                FragmentActivity activity = getActivity();
                if (activity != null  &&  !activity.isFinishing() && !activity.isDestroyed()) {
                    pendingTransaction.commitAllowingStateLoss();
                    pendingTransaction = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void presentFragment(Fragment fragment) {
        String warning = "";
        FragmentTransaction ft = null;
        if (fragment == null) {
            warning = "fragment is null.";
        } else if (currentFragment == fragment) {
            return;
        } else {
            ft = getOrBeginTransaction();
            if (ft == null) {
                warning = " getCurrentTransaction FragmentTransaction is null.";
            }
        }
        if (!warning.equals("")) {
            Log.d("presentFragment", warning);
            return;
        }
        // With pages on the stack, the current one is hidden in the same transaction that shows
        // the new one.
        if (fragmentStack.size() > 0) {
            ft.hide(currentFragment);
            if (currentFragment instanceof DXBaseViewController) {
                String name = ((DXBaseViewController) currentFragment).viewName;
            }
        }

        String name = "";
        if (fragment instanceof DXBaseViewController) {
            name = ((DXBaseViewController) fragment).viewName;
        }
        // A page presented before is only shown again; a new one is added to stackContainer,
        // tagged with its viewName, or with an empty tag for other fragment types.
        if (fragmentStack.contains(fragment)) {
            ft.show(fragment);
        } else {
            try {
                fragmentStack.add(fragment);
                ft.add(253755394, fragment, name);
            } catch (ClassCastException exception) {
                exception.printStackTrace();
            }
        }

        // When locked, this commit is skipped, so currentFragment moves on now while the screen
        // and the listener catch up only in resumeTransactions.
        commitPendingAllowingLoss();
        currentFragment = fragment;
        notifyCurrentFragment();
    }

    protected void notifyCurrentFragment() {
        if (locked) {
            return;
        }
        if (listener!=null) {
            listener.onFragmentAttached(currentFragment);
        }
    }

    public FragmentTransaction suspendTransactions() {
        // Locks and makes sure a transaction is open; later presentFragment calls add to it until
        // resumeTransactions commits everything with state loss allowed.
        locked = true;
        pendingTransaction = getOrBeginTransaction();
        return pendingTransaction;
    }

    public void resumeTransactions() {
        locked = false;
        commitPendingAllowingLoss();
        notifyCurrentFragment();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public DXMapViewFragment getMapFragment() {
        // Throws ClassCastException if the attached map fragment is not a DXMapViewFragment, and
        // returns null before attachMapFragment has run.
        DXMapViewFragment mfrag = (DXMapViewFragment)mapFragment;
        return mfrag;
    }

    /**
     * Overridden without calling super, so visibility hints sent to this fragment have no effect.
     */
    @Override
    public void setUserVisibleHint(boolean val) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootLayout = new FrameLayout(getActivity());
        rootLayout.setId(267386880);
        rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        childContainer = new FrameLayout(getActivity());
        childContainer.setId(253755393);
        FrameLayout.LayoutParams childContainerLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(childContainer, childContainerLP);

        stackContainer = new FrameLayout(getActivity());
        stackContainer.setId(253755394);
        FrameLayout.LayoutParams stackContainerLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(stackContainer, stackContainerLP);

        // Any leftover transaction and the old page list are dropped, since the view is being
        // built afresh.
        clearTransaction();
        fragmentStack.clear();
        FragmentTransaction ft = getOrBeginTransaction();
        Fragment existingRoot = findFragment(rootTag);
        // A root already tagged "RootView" in the child fragment manager is reused rather than
        // added a second time.
        if (existingRoot != null) {
            currentFragment = existingRoot;
            fragmentStack.add(currentFragment);
        } else if (ft!=null && rootFragment!=null) {
            // The root goes into rootLayout itself rather than into either layer, and is committed
            // now unless transactions are locked.
            ft.add(rootLayout.getId(), rootFragment, rootTag);
            currentFragment = rootFragment;
            commitPending();
            fragmentStack.add(currentFragment);
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("NativeToJsMessageQueue:", "onDestroyView");
        // Tearing down the view clears the shared location result and the page list before the
        // listener is told to release.
        DXIntegratedLocationManager.getInstance().mLocationResult.reset();
        fragmentStack.clear();
        super.onDestroyView();
        if (listener != null) {
            listener.onRelease();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
