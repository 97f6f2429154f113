package com.cylanor.client.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Binds DetailsFragment's views by ID and wires its click handlers. Construction throws if any
 * required view is missing from the layout or has the wrong type.
 */
public class DetailsFragment_ViewBinding implements Unbinder {
  private DetailsFragment target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View view7f0901be;

  private View view7f090076;

  private View view7f0901c8;

  private View view7f090118;

  public DetailsFragment_ViewBinding(final DetailsFragment target, View source) {
    this.target = target;

    View view;
    target.llDateTime = Utils.findRequiredViewAsType(source, R.id.llDateTime, "field 'llDateTime'", LinearLayout.class);
    target.llVehicleType = Utils.findRequiredViewAsType(source, R.id.llVehicleType, "field 'llVehicleType'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llPayment, "field 'llPayment' and method 'summaryPayment'");
    target.llPayment = Utils.castView(view, R.id.llPayment, "field 'llPayment'", LinearLayout.class);
    view7f0901be = view;
    // Debounced so a rapid second tap does not fire the handler again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.summaryPayment();
      }
    });
    target.llAttribute = Utils.findRequiredViewAsType(source, R.id.llAttribute, "field 'llAttribute'", LinearLayout.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
    target.tvPayment = Utils.findRequiredViewAsType(source, R.id.tvPayment, "field 'tvPayment'", TextView.class);
    target.tvVehicleType = Utils.findRequiredViewAsType(source, R.id.tvVehicleType, "field 'tvVehicleType'", TextView.class);
    target.tvAttributes = Utils.findRequiredViewAsType(source, R.id.tvAttributes, "field 'tvAttributes'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCancelOrder, "field 'btnCancelOrder' and method 'cancelOrder'");
    target.btnCancelOrder = Utils.castView(view, R.id.btnCancelOrder, "field 'btnCancelOrder'", Button.class);
    view7f090076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelOrder();
      }
    });
    // llSummaryComment and fabClose are click targets only and have no field in the fragment.
    view = Utils.findRequiredView(source, R.id.llSummaryComment, "method 'summaryComment'");
    view7f0901c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.summaryComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabClose, "method 'close'");
    view7f090118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    DetailsFragment target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDateTime = null;
    target.llVehicleType = null;
    target.llPayment = null;
    target.llAttribute = null;
    target.tvComment = null;
    target.tvPayment = null;
    target.tvVehicleType = null;
    target.tvAttributes = null;
    target.tvDateTime = null;
    target.btnCancelOrder = null;

    // Listeners are removed so the views no longer reference the fragment through the handlers.
    view7f0901be.setOnClickListener(null);
    view7f0901be = null;
    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f0901c8.setOnClickListener(null);
    view7f0901c8 = null;
    view7f090118.setOnClickListener(null);
    view7f090118 = null;
  }
}
