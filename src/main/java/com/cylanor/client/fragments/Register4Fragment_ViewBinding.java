/*
 * Binds Register4Fragment's annotated fields and click handlers to a view tree, in the form
 * ButterKnife.bind uses. The constructor looks up each required view in source, assigns it to the
 * fragment's public field, and routes clicks on the two agreement labels to termsAgree and
 * privacyAgree. unbind reverses this by nulling the fields and removing the listeners, and it may
 * run only once.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class Register4Fragment_ViewBinding implements Unbinder {
  private Register4Fragment target;

  /**
   * The label views are kept so unbind can remove the click listeners it set.
   */
  private View tvTermsAgreeView;

  private View tvPrivacyAgreeView;

  public Register4Fragment_ViewBinding(final Register4Fragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has the wrong type.
    target.cbTermsAgree = Utils.findRequiredViewAsType(source, R.id.cbTermsAgree, "field 'cbTermsAgree'", CheckBox.class);
    target.cbPrivacyAgree = Utils.findRequiredViewAsType(source, R.id.cbPrivacyAgree, "field 'cbPrivacyAgree'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tvTermsAgree, "field 'tvTermsAgree' and method 'termsAgree'");
    target.tvTermsAgree = Utils.castView(view, R.id.tvTermsAgree, "field 'tvTermsAgree'", TextView.class);
    tvTermsAgreeView = view;
    // The debouncing listener ignores a second click that arrives right after the first, so a
    // quick double tap toggles the checkbox once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.termsAgree();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacyAgree, "field 'tvPrivacyAgree' and method 'privacyAgree'");
    target.tvPrivacyAgree = Utils.castView(view, R.id.tvPrivacyAgree, "field 'tvPrivacyAgree'", TextView.class);
    tvPrivacyAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyAgree();
      }
    });
    target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'tvTerms'", TextView.class);
    target.tvPrivacy = Utils.findRequiredViewAsType(source, R.id.tvPrivacy, "field 'tvPrivacy'", TextView.class);
  }

  @Override
  public void unbind() {
    Register4Fragment target = this.target;
    // Clearing target before the field resets makes a second unbind hit this check and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbTermsAgree = null;
    target.cbPrivacyAgree = null;
    target.tvTermsAgree = null;
    target.tvPrivacyAgree = null;
    target.tvTerms = null;
    target.tvPrivacy = null;

    // Removing the listeners stops the views from keeping a reference to the fragment after it is
    // unbound.
    tvTermsAgreeView.setOnClickListener(null);
    tvTermsAgreeView = null;
    tvPrivacyAgreeView.setOnClickListener(null);
    tvPrivacyAgreeView = null;
  }
}
