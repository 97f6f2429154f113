/*
 * Shows a panel that asks the host to close the bottom container with 1, either when OK is tapped
 * or on its own after a countdown. A Handler posts a Runnable once per second that counts
 * timeToClose down and calls ok when it reaches zero. Pending posts are removed both before a new
 * countdown starts and in onDestroy. The host activity must implement MainCommunication.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;

public class OnboardFragment extends Fragment {
    /**
     * Runs the countdown ticks on the looper of the thread that created the fragment.
     */
    private Handler closeFragmentHandler = new Handler();
    /**
     * Ticks left before closing; starting at 3 with a tick each second, it reads 2, 1, then 0, and
     * the fourth tick closes the panel about four seconds after the view is created.
     */
    private int timeToClose = 3;

    private MainCommunication mainCommunication;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainCommunication) {
            mainCommunication = (MainCommunication) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainCommunication = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the host set in onAttach, which the lifecycle runs before onResume.
        mainCommunication.centerAll();
    }

    public OnboardFragment() {
    }

    public static OnboardFragment newInstance() {
        OnboardFragment fragment = new OnboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboard, container, false);
        ButterKnife.bind(this, root);

        loadComponents(root);
        return root;
    }

    private void loadComponents(View root) {
        // Drops ticks left over from an earlier view so that two countdowns never run together;
        // timeToClose is not reset, so a new countdown carries on from the value already reached.
        if (closeFragmentHandler != null) {
            closeFragmentHandler.removeCallbacksAndMessages(null);
        }
        // counts down once per second and closes the panel when the countdown ends
        closeFragmentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes any other pending tick before closing, so the panel is closed only once
                // by the countdown.
                if (timeToClose == 0) {
                    if (closeFragmentHandler != null) {
                        closeFragmentHandler.removeCallbacksAndMessages(null);
                    }
                    ok();
                } else {
                    timeToClose--;
                    closeFragmentHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @OnClick(R.id.btnOk)
    public void ok() {
        // Used both by the OK button and by the countdown; the argument 1 is passed through to the
        // host as it stands.
        mainCommunication.closeBottomContainer(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so ok cannot run after the fragment is destroyed, when onDetach is
        // about to clear mainCommunication.
        if (closeFragmentHandler != null) {
            closeFragmentHandler.removeCallbacksAndMessages(null);
        }
    }
}
