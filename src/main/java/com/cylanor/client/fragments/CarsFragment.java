/*
 * Shows the car types proposed in Storage as a RecyclerView list, together with a discount banner
 * and three quick booking-time choices. The selected car, and the chosen time option, live in the
 * host activity reached through MainCommunication, not in this fragment. updateData makes sure a
 * car is selected, refreshes the adapter and the banner, and then repaints the time choices.
 * Clicks on a time choice go to the host first, and then the highlight is repainted from the
 * host's option term.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.adapters.CarsAdapter;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Storage;

public class CarsFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; most methods check it for null before use.
     */
    private MainCommunication mainCommunication;

    @BindView(R.id.rvCars)
    public RecyclerView rvCars;

    @BindView(R.id.tvTimeFastPickerNow)
    public TextView tvTimeFastPickerNow;

    @BindView(R.id.tvTimeFastPicker30)
    public TextView tvTimeFastPicker30;

    @BindView(R.id.tvTimeFastPickerLater)
    public TextView tvTimeFastPickerLater;

    @BindView(R.id.tvDiscountPanel)
    public TextView tvDiscountPanel;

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

    public static CarsFragment newInstance() {
        CarsFragment fragment = new CarsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CarsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cars, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {

        // The adapter receives the host so that selections made in the list reach the shared
        // selected car.
        rvCars.setHasFixedSize(true);
        rvCars.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCars.setAdapter(new CarsAdapter(getActivity(), mainCommunication));

        // Runs at once, so a car is already selected when the list first appears.
        updateData();
    }

    @OnClick(R.id.tvTimeFastPickerNow)
    public void timePickerNow() {
        timePick(1);
    }

    @OnClick(R.id.tvTimeFastPicker30)
    public void timePicker30() {
        timePick(2);
    }

    @OnClick(R.id.tvTimeFastPickerLater)
    public void timePickerLater() {
        timePick(3);
    }

    /**
     * Option 1 sets the term directly. Options 2 and 3 delegate to host methods, so the host
     * decides which term they produce. The highlight is repainted even when there is no host; in
     * that case updateOptionTerm changes nothing.
     */
    private void timePick(int option) {
        if (mainCommunication != null) {
            if (option == 1) {
                mainCommunication.setOptionTerm(option);
            } else if (option == 2) {
                mainCommunication.setCalendarTerm30Min();
            } else if (option == 3) {
                mainCommunication.scheduleOpen();
            }
        }
        updateOptionTerm();
    }

    /**
     * The adapter is told the id first, so the updateData call after it refreshes the list with
     * that selection in place.
     */
    public void setSelectCarWithIdAndUpdate(int id) {
        if (rvCars != null) {
            CarsAdapter adapter = (CarsAdapter) rvCars.getAdapter();
            if (adapter != null) {
                adapter.setSelectCarWithId(id);
            }
        }
        updateData();
    }

    public void updateData() {
        if (rvCars != null) {

            if (mainCommunication != null) {
                // The loop does not break, so when several cars match the default type, the last
                // match wins. For example, with types a, B, b and default "b", the third car is
                // selected. The comparison ignores case.
                if (mainCommunication.getSelectedCar() == null) {
                    for (CarProposed carProposed : Storage.proposedCars) {
                        if (carProposed.getType().equalsIgnoreCase(Config.getDefaultSelectedVehicleType())) {
                            mainCommunication.setSelectedCar(carProposed);
                        }
                    }
                }

                // Fallback to the first proposed car. With an empty list the selection stays null.
                if (mainCommunication.getSelectedCar() == null) {
                    for (CarProposed carProposed : Storage.proposedCars) {
                        mainCommunication.setSelectedCar(carProposed);
                        break;
                    }
                }
            }

            // The adapter is refreshed after the selection is settled so that the list reflects
            // it.
            CarsAdapter adapter = (CarsAdapter) rvCars.getAdapter();
            if (adapter != null) {
                adapter.updateData();
            }
        }

        // The text is cleared along with hiding the panel, so stale discount text cannot reappear
        // if the panel is shown again.
        if (Storage.discountInfo != null) {
            tvDiscountPanel.setVisibility(View.VISIBLE);
            tvDiscountPanel.setText(Storage.discountInfo.getDescription());
        }
        else {
            tvDiscountPanel.setVisibility(View.GONE);
            tvDiscountPanel.setText("");
        }

        updateOptionTerm();
    }

    /**
     * Every choice is reset to black text with no background, then exactly one is highlighted. Any
     * term other than 1 or 2, for example 3 or 0, highlights Later.
     */
    private void updateOptionTerm() {
        if (mainCommunication != null) {
            tvTimeFastPickerNow.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvTimeFastPicker30.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvTimeFastPickerLater.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvTimeFastPickerNow.setBackground(null);
            tvTimeFastPicker30.setBackground(null);
            tvTimeFastPickerLater.setBackground(null);
            if (mainCommunication.getOptionTerm() == 1) {
                tvTimeFastPickerNow.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.select_blue_edit_text));
                tvTimeFastPickerNow.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            } else if (mainCommunication.getOptionTerm() == 2) {
                tvTimeFastPicker30.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.select_blue_edit_text));
                tvTimeFastPicker30.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            } else {
                tvTimeFastPickerLater.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.select_blue_edit_text));
                tvTimeFastPickerLater.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            }
        }
    }


}
