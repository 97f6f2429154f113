/*
 * Connects ProfileActivity to its layout. The constructor looks up each view by id, casts it to
 * the field's type and stores it in the activity, then attaches click listeners that call save(),
 * close() and phone(). unbind() undoes this exactly once, nulling the activity's fields and
 * removing the listeners.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Binds ProfileActivity's views and click handlers. btnSaveView, btnCloseView and tvPhoneView
 * keep the clicked views so unbind() can remove their listeners.
 */
public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View btnSaveView;

  private View btnCloseView;

  private View tvPhoneView;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // The window's decor view is the lookup root, so any id in the activity's view tree can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is missing, and castView throws
    // if the view has the wrong type. A layout mismatch therefore fails at bind time, not later as
    // a null field.
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'save'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    // DebouncingOnClickListener drops a click that follows another one too quickly, so a fast
    // double tap on Save runs save() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'close'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", Button.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // Views without click handlers are found and cast in a single call.
    target.etFirstname = Utils.findRequiredViewAsType(source, R.id.etFirstname, "field 'etFirstname'", EditText.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    target.etRefferalCode = Utils.findRequiredViewAsType(source, R.id.etRefferalCode, "field 'etRefferalCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvPhone, "field 'tvPhone' and method 'phone'");
    target.tvPhone = Utils.castView(view, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    tvPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phone();
      }
    });
    target.cbBlockEmails = Utils.findRequiredViewAsType(source, R.id.cbBlockEmails, "field 'cbBlockEmails'", CheckBox.class);
    target.llRefferalCode = Utils.findRequiredViewAsType(source, R.id.llRefferalCode, "field 'llRefferalCode'", LinearLayout.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'tvEmail'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSave = null;
    target.btnClose = null;
    target.etFirstname = null;
    target.etLastname = null;
    target.etRefferalCode = null;
    target.tvPhone = null;
    target.cbBlockEmails = null;
    target.llRefferalCode = null;
    target.tvEmail = null;

    // Listeners are removed because each anonymous listener captures target; a view still held
    // elsewhere would otherwise keep the activity reachable.
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    tvPhoneView.setOnClickListener(null);
    tvPhoneView = null;
  }
}
