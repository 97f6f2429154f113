package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Order;
import com.cylanor.client.utils.Storage;

import java.util.Locale;

/**
 * Mode 7 panel (selected order in state D, the dispatcher is looking for a car): the search
 * countdown and the cancel button. The countdown starts from the selected order's timerLeft out
 * of timerTotal seconds (timer_left / timer_total of the order list), ticks down once a second
 * here, and is set again from the order by updateTimer() on every sync. A timerTotal of 0 or less
 * (not sent by the server) hides the countdown. The host must implement MainCommunication.
 */
public class WaitingFragment extends Fragment {

    @BindView(R.id.pbWaitingTimer)
    public ProgressBar pbWaitingTimer;
    @BindView(R.id.tvWaitingTimer)
    public TextView tvWaitingTimer;

    private MainCommunication mainCommunication;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private int timerTotal = 0;
    private int timerLeft = 0;

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (timerLeft > 0) {
                timerLeft--;
            }
            showTimer();
            if (timerLeft > 0) {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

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

    public static WaitingFragment newInstance() {
        WaitingFragment fragment = new WaitingFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        updateTimer();
    }

    /**
     * Restarts the countdown from the selected order. Without a selected order the countdown
     * keeps running from its current value.
     */
    public void updateTimer() {
        Order order = Storage.getSelectedOrder();
        if (order != null) {
            timerTotal = order.getTimerTotal();
            timerLeft = Math.max(0, Math.min(order.getTimerLeft(), timerTotal));
        }

        timerHandler.removeCallbacks(timerRunnable);
        showTimer();
        if (timerLeft > 0) {
            timerHandler.postDelayed(timerRunnable, 1000);
        }
    }

    /**
     * Shows the time left as minutes:seconds and as the part of the bar still to go.
     */
    private void showTimer() {
        if (pbWaitingTimer == null || tvWaitingTimer == null) {
            return;
        }

        if (timerTotal <= 0) {
            pbWaitingTimer.setVisibility(View.GONE);
            tvWaitingTimer.setVisibility(View.GONE);
            return;
        }

        pbWaitingTimer.setVisibility(View.VISIBLE);
        tvWaitingTimer.setVisibility(View.VISIBLE);
        pbWaitingTimer.setMax(timerTotal);
        pbWaitingTimer.setProgress(timerLeft);
        tvWaitingTimer.setText(String.format(Locale.getDefault(), "%d:%02d",
                timerLeft / 60, timerLeft % 60));
    }

    /**
     * Opens the host's list of cancellation reasons for the selected order (the same as Back in
     * mode 7).
     */
    @OnClick(R.id.btnCancelOrder)
    public void cancelOrder() {
        if (mainCommunication != null) {
            mainCommunication.cancelOrder(Storage.getSelectedOrder());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown stops with the view, so no tick writes into views that are gone.
        timerHandler.removeCallbacks(timerRunnable);
    }

}
