/*
 * Connects a PreviewDialog to its inflated layout. The constructor looks up each annotated view by
 * id, assigns it to the dialog's public fields, and wires the activate, cancel and close buttons
 * to the dialog's methods. unbind undoes all of this and may run only once.
 */
package com.cylanor.client.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class PreviewDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private PreviewDialog target;

  /**
   * The click views are kept so unbind can remove their listeners.
   */
  private View btnActivateView;

  private View btnCancelView;

  private View fabCloseView;

  @UiThread
  public PreviewDialog_ViewBinding(final PreviewDialog target, View source) {
    this.target = target;

    // Required lookups throw if the id is missing or the view has another type, so a layout
    // mismatch surfaces at bind time.
    target.tvPreviewOrderDate = Utils.findRequiredViewAsType(source, R.id.tvPreviewOrderDate, "field 'tvPreviewOrderDate'", TextView.class);
    target.tvPointA = Utils.findRequiredViewAsType(source, R.id.tvPointA, "field 'tvPointA'", TextView.class);
    target.tvPointB = Utils.findRequiredViewAsType(source, R.id.tvPointB, "field 'tvPointB'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btnActivate, "field 'btnActivate' and method 'activate'");
    target.btnActivate = Utils.castView(view, R.id.btnActivate, "field 'btnActivate'", Button.class);
    btnActivateView = view;
    // The debouncing listener ignores further clicks until it re-enables itself after the current
    // one, so rapid repeated taps produce one activate call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activate();
      }
    });
    target.tvPreviewDriverInfo = Utils.findRequiredViewAsType(source, R.id.tvPreviewDriverInfo, "field 'tvPreviewDriverInfo'", TextView.class);
    target.llDriverDetails = Utils.findRequiredViewAsType(source, R.id.llDriverDetails, "field 'llDriverDetails'", LinearLayout.class);
    target.ivDriverPhoto = Utils.findRequiredViewAsType(source, R.id.ivDriverPhoto, "field 'ivDriverPhoto'", ImageView.class);
    target.ivCarPhoto = Utils.findRequiredViewAsType(source, R.id.ivCarPhoto, "field 'ivCarPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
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
  @CallSuper
  public void unbind() {
    PreviewDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog's view fields are null and must not be touched.
    target.tvPreviewOrderDate = null;
    target.tvPointA = null;
    target.tvPointB = null;
    target.btnActivate = null;
    target.tvPreviewDriverInfo = null;
    target.llDriverDetails = null;
    target.ivDriverPhoto = null;
    target.ivCarPhoto = null;

    // Removing the listeners stops taps on a view that is still alive from calling back into the
    // dialog.
    btnActivateView.setOnClickListener(null);
    btnActivateView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    fabCloseView.setOnClickListener(null);
    fabCloseView = null;
  }
}
