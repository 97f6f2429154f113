/*
 * Connects PaymentsActivity's layout views to its fields and click methods, and undoes that wiring
 * in unbind. The one-argument constructor searches from the window's decor view, and each required
 * lookup throws if the view is missing from the layout. Button clicks pass through debouncing
 * listeners before reaching close, addCard and addDiscount.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class PaymentsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call throws.
   */
  private PaymentsActivity target;

  /**
   * Views that received listeners are kept so that unbind can detach them.
   */
  private View btnCloseView;
  private View btnAddCardView;
  private View btnAddDiscountView;

  public PaymentsActivity_ViewBinding(PaymentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PaymentsActivity_ViewBinding(final PaymentsActivity target, View source) {
    this.target = target;

    View view;
    target.tvPaymentInfo = Utils.findRequiredViewAsType(source, R.id.tvPaymentInfo, "field 'tvPaymentInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'close'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", Button.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddCard, "field 'btnAddCard' and method 'addCard'");
    target.btnAddCard = Utils.castView(view, R.id.btnAddCard, "field 'btnAddCard'", Button.class);
    btnAddCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCard();
      }
    });
    target.rvCards = Utils.findRequiredViewAsType(source, R.id.rvCards, "field 'rvCards'", RecyclerView.class);
    target.rvDiscounts = Utils.findRequiredViewAsType(source, R.id.rvDiscounts, "field 'rvDiscounts'", RecyclerView.class);
    target.rlDiscountInfo = Utils.findRequiredViewAsType(source, R.id.rlDiscountInfo, "field 'rlDiscountInfo'", RelativeLayout.class);
    target.rlAddDiscount = Utils.findRequiredViewAsType(source, R.id.rlAddDiscount, "field 'rlAddDiscount'", RelativeLayout.class);
    // btnAddDiscount has a click method but no field in the activity, so only its view is held
    // here.
    view = Utils.findRequiredView(source, R.id.btnAddDiscount, "method 'addDiscount'");
    btnAddDiscountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDiscount();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields null, the activity's updatePayments skips both lists because of its null
    // checks.
    target.tvPaymentInfo = null;
    target.btnClose = null;
    target.btnAddCard = null;
    target.rvCards = null;
    target.rvDiscounts = null;
    target.rlDiscountInfo = null;
    target.rlAddDiscount = null;

    // Removing the listeners stops the views from calling back into the activity.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnAddCardView.setOnClickListener(null);
    btnAddCardView = null;
    btnAddDiscountView.setOnClickListener(null);
    btnAddDiscountView = null;
  }
}
