package com.velsanix.wktinterface;

import androidx.fragment.app.FragmentActivity;

import com.velsanix.map.interfaces.CommandReceiver;

/**
 * What a plugin sees of its host: the activity, the receiver of the page's commands and the
 * CordovaFragment that loaded the page.
 */
public interface CordovaInterface {
    FragmentActivity getActivity();

    CommandReceiver getCommonInvokeInterface();

    CordovaFragment getFragment();
}
