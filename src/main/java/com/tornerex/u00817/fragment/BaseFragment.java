/*
 * Base class for the app's fragments. onCreate takes an analytics tracker from the application
 * object, and onResume reports a screen view named after the concrete subclass. Helpers reach the
 * hosting MainActivity to set its top title, and broadcast a cart refresh.
 */
package com.tornerex.u00817.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tornerex.u00817.TorneRexApplication;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.common.Common;

public class BaseFragment extends Fragment {

    protected Tracker mTracker;// google analytics.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The casts need an attached activity whose application is a TorneRexApplication. Any
            // failure is caught and leaves mTracker null, which onResume checks before reporting.
            TorneRexApplication application = (TorneRexApplication) getActivity().getApplication();
            mTracker = application.getAnaliticsTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mTracker != null) {
            try {
                // Uses the runtime class, so a subclass such as BestPrd1Fragment is reported under
                // its own name.
                mTracker.setScreenName(getClass().getSimpleName());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected MainActivity getMain() {
        return (MainActivity) getActivity();
    }

    protected void setTop(String title) {
        if (Common.isNullString(title)) return;
        getMain().setTopTitle(title);
    }

    protected void setTop(int title) {
        // A resource id of 0 means no title and is skipped, as a null string is in the other
        // overload.
        if (title == 0) return;
        getMain().setTopTitle(getString(title));
    }

    protected void refreshCart() {
        try { // 장바구니 갱신시키기
            // Receivers registered for ORDER, such as BestPrd1Fragment's, recompute the cart total
            // when this fires. Failures are only logged.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ORDER"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
