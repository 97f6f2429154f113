/*
 * Connects DetailsFragment's annotated fields and click methods to the views of its inflated
 * layout. The constructor looks up each id in the source view and assigns the typed views to the
 * fragment's public fields. It also installs debounced click listeners that call summaryPayment,
 * cancelOrder, summaryComment and close. unbind reverses this, clearing the fields and listeners
 * so the fragment no longer holds the views.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class DetailsFragment_ViewBinding implements Unbinder {
  private DetailsFragment target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners; llSummaryComment and
   * fabClose have no field on the fragment itself.
   */
  private View llPaymentView;

  private View btnCancelOrderView;

  private View llSummaryCommentView;

  private View fabCloseView;

  public DetailsFragment_ViewBinding(final DetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with a message naming the field when the layout lacks the id
    // or the view has another type, so the layout and the fields must stay in step.
    target.llDateTime = Utils.findRequiredViewAsType(source, R.id.llDateTime, "field 'llDateTime'", LinearLayout.class);
    target.llVehicleType = Utils.findRequiredViewAsType(source, R.id.llVehicleType, "field 'llVehicleType'", LinearLayout.class);
    // One lookup serves both the llPayment field and its click handler; the description names both
    // so a failure message points at each.
    view = Utils.findRequiredView(source, R.id.llPayment, "field 'llPayment' and method 'summaryPayment'");
    target.llPayment = Utils.castView(view, R.id.llPayment, "field 'llPayment'", LinearLayout.class);
    llPaymentView = view;
    // The debouncing listener drops a click that arrives while a previous click is still being
    // handled, so a quick double tap calls summaryPayment once.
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
    btnCancelOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSummaryComment, "method 'summaryComment'");
    llSummaryCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.summaryComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabClose, "method 'close'");
    fabCloseView = view;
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
    // A second call throws, so unbind may run at most once per binding.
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

    // Listeners are removed so the views stop referencing the fragment through the anonymous
    // listener classes.
    llPaymentView.setOnClickListener(null);
    llPaymentView = null;
    btnCancelOrderView.setOnClickListener(null);
    btnCancelOrderView = null;
    llSummaryCommentView.setOnClickListener(null);
    llSummaryCommentView = null;
    fabCloseView.setOnClickListener(null);
    fabCloseView = null;
  }
}
