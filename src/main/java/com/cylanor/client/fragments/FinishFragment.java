/*
 * Shows the end-of-order screen with the amount the customer paid, the payment method used, five
 * rating stars and a comment box, and sends the driver rating when the finish button is tapped.
 * The order is passed in by newInstance as a Parcelable argument and read back in onCreate.
 * onCreateView then binds the views and fills them in loadComponents, in that order, because
 * loadComponents reads the bound fields. The rate field is shared state: the star listeners set it
 * through rateDriver, updateDriverRate redraws the stars from it, and finish sends it through
 * SocketManager. The host activity must implement MainCommunication, which this fragment asks to
 * center content on resume and to reset when there is no order.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.Payment;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

public class FinishFragment extends Fragment {
    /**
     * The public view fields are assigned by FinishFragment_ViewBinding during ButterKnife.bind in
     * onCreateView, and set back to null by its unbind, so they are only usable between those two
     * calls.
     */
    @BindView(R.id.tvPaymentInfo)
    public TextView tvPaymentInfo;
    @BindView(R.id.tvPaymentPrice)
    public TextView tvPaymentPrice;
    @BindView(R.id.etComment)
    public EditText etComment;
    /**
     * Each star image needs a numeric tag in the layout, because rateDriver turns the tapped
     * view's tag into the rating.
     */
    @BindView(R.id.ivRate1)
    public ImageView ivRate1;
    @BindView(R.id.ivRate2)
    public ImageView ivRate2;
    @BindView(R.id.ivRate3)
    public ImageView ivRate3;
    @BindView(R.id.ivRate4)
    public ImageView ivRate4;
    @BindView(R.id.ivRate5)
    public ImageView ivRate5;

    /**
     * Rating that finish sends: 0 until loadComponents sets it to 5, then whatever the last tapped
     * star's tag held.
     */
    private int rate = 0;
    /**
     * Stays null when the fragment has no arguments; loadComponents and finish both check for that
     * case.
     */
    private Order order;

    /**
     * Set in onAttach and cleared in onDetach, so any callback running after detach would find it
     * null.
     */
    private MainCommunication mainCommunication;

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * MainCommunication, since onResume and finish call into it.
     */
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
        // Needs the host set in onAttach, which the fragment lifecycle runs before onResume.
        mainCommunication.centerAll();
    }

    /**
     * Android recreates fragments through this empty public constructor and restores the arguments
     * bundle, which is why the order travels in arguments and not through a constructor parameter.
     */
    public FinishFragment() {}

    public static FinishFragment newInstance(Order order) {
        FinishFragment fragment = new FinishFragment();
        Bundle args = new Bundle();
        // The key "order" must match the one read in onCreate.
        args.putParcelable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so order stays null here.
        if (getArguments() != null) {
            order = getArguments().getParcelable("order");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_finish, container, false);
        // Binding has to come before loadComponents, which reads the bound views and sets their
        // listeners.
        ButterKnife.bind(this, root);

        loadComponents(root);
        return root;
    }

    private void loadComponents(View root) {
        // With no order there is nothing to show; finish then takes its no-order branch and asks
        // the host to reset instead of sending a rating.
        if (order==null) {
            finish();
            return;
        }
        // Stays empty when no entry in Storage.payments matches, and the payment line then shows
        // blank.
        String paymentMethodName = "";
        for (Payment p : Storage.payments) {
            // Codes are compared ignoring case, so a stored code "E" matches an order code "e".
            if (p.getCode().equalsIgnoreCase(order.getPaymentMethodCode())) {
                // For any code other than "e", the first matching payment wins and its display
                // name comes from Utils.getPaymentNameByCode.
                if (!order.getPaymentMethodCode().equalsIgnoreCase("e")) {
                    paymentMethodName = Utils.getPaymentNameByCode(getActivity(), p.getCode());
                    break;
                } else {
                    // card payments are matched by the card used for the order
                    if (p.getEspago().getId()==order.getCardId()) {
                        // Builds the card label from the card's company and last four digits;
                        // company X with last4 1234 gives "X - **** 1234".
                        paymentMethodName = p.getEspago().getCompany() +" - **** " + p.getEspago().getLast4();
                        break;
                    }
                }
            }
        }
        // Double.toString prints the raw value, so 12.5 shows as "12.5" and 12 as "12.0", followed
        // by a space and the configured currency.
        tvPaymentPrice.setText(Double.toString(order.getAmountPaidByCustomer()) + " " + Config.getCurrency());
        tvPaymentInfo.setText(paymentMethodName);
        // Clears every star before the listeners are attached; the default of five is applied at
        // the end of this method.
        updateDriverRate(0);
        // Every star uses the same handler, so the rating comes only from the tapped view's tag
        // and not from which listener ran.
        ivRate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDriver(v);
            }
        });
        ivRate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDriver(v);
            }
        });
        ivRate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDriver(v);
            }
        });
        ivRate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDriver(v);
            }
        });
        ivRate5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDriver(v);
            }
        });
        // Five stars are shown and, until another star is tapped, sent by finish().
        rate = 5;
        updateDriverRate(5);
    }

    /**
     * The tag is parsed as an int; a missing tag or one that is not a number throws here, before
     * rate changes.
     */
    public void rateDriver(View v) {
        rate = Integer.parseInt(v.getTag().toString());
        updateDriverRate(rate);
    }

    /**
     * Fills stars 1 through rating with the selected drawable and the rest with the unselected
     * one; rating 3, for example, selects stars 1 to 3 and clears 4 and 5. Drawables come from
     * getActivity(), so this needs the fragment attached.
     */
    public void updateDriverRate(int rating) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (rating==1) {

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            } else {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            }

        } else if (rating==2) {

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            } else {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            }

        } else if (rating==3) {

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            } else {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            }

        } else if (rating==4) {

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            } else {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            }

        } else if (rating==5) {

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
            } else {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_selected_special) );
            }

        } else {

            // Any rating outside 1 to 5, including the 0 used while loading, shows all five stars
            // unselected.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            } else {
                ivRate1.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate2.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate3.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate4.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
                ivRate5.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_unselected) );
            }

        }
    }

    /**
     * Called by the finish button through the binding class's debouncing listener, and also
     * directly from loadComponents when there is no order.
     */
    @OnClick(R.id.btnFinish)
    public void finish() {
        String comment = "";
        // Falls back to an empty comment when the field reports no text.
        if (etComment.getText()!=null) {
            comment = etComment.getText().toString();
        }
        // A comment longer than 200 characters is cut to its first 200.
        if (comment.length()>200) {
            comment = comment.substring(0,200);
        }
        // Only a zero-length comment is replaced with the default text; a comment of spaces is
        // sent as typed.
        if (comment.isEmpty()) {
            comment = getString(R.string.everything_was_ok);
        }

        if (order!=null) {
            // Sends the order id, the current rate, the prepared comment and true through the
            // shared SocketManager instance.
            SocketManager.getInstance(getActivity()).rateDriver(order.getId(), rate, comment, true);
        } else {
            // Without an order nothing is rated, and the host is asked to reset with these three
            // flags.
            mainCommunication.resetAll(true, false, true);
        }
    }

}
