/*
 * Connects AddCardActivity to its layout. The constructor looks up each view by id, stores it in
 * the matching activity field, and routes the cancel and add buttons to cancel and addCard through
 * click listeners. unbind reverses this by clearing the fields and listeners, and it may be called
 * only once.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class AddCardActivity_ViewBinding implements Unbinder {
  private AddCardActivity target;

  /**
   * Button views are kept so that unbind can remove their listeners.
   */
  private View btnCancelView;

  private View btnAddCardView;

  public AddCardActivity_ViewBinding(AddCardActivity target) {
    // Uses the window's decor view as the root, so ids are searched in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public AddCardActivity_ViewBinding(final AddCardActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field if the id is missing or has
    // the wrong type, so the layout and the fields must stay in step.
    target.etCreditCardNo = Utils.findRequiredViewAsType(source, R.id.etCreditCardNo, "field 'etCreditCardNo'", EditText.class);
    target.etCreditCardCVC2CVV2 = Utils.findRequiredViewAsType(source, R.id.etCreditCardCVC2CVV2, "field 'etCreditCardCVC2CVV2'", EditText.class);
    target.etCreditCardExpire1 = Utils.findRequiredViewAsType(source, R.id.etCreditCardExpire1, "field 'etCreditCardExpire1'", EditText.class);
    target.etCreditCardExpire2 = Utils.findRequiredViewAsType(source, R.id.etCreditCardExpire2, "field 'etCreditCardExpire2'", EditText.class);
    target.etFirstname = Utils.findRequiredViewAsType(source, R.id.etFirstname, "field 'etFirstname'", EditText.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'cancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    // The debouncing listener ignores clicks that arrive before the previous click has been
    // handled, which limits double taps on the buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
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
  }

  @Override
  public void unbind() {
    AddCardActivity target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCreditCardNo = null;
    target.etCreditCardCVC2CVV2 = null;
    target.etCreditCardExpire1 = null;
    target.etCreditCardExpire2 = null;
    target.etFirstname = null;
    target.etLastname = null;
    target.btnCancel = null;
    target.btnAddCard = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnAddCardView.setOnClickListener(null);
    btnAddCardView = null;
  }
}
