/*
 * Connects FinishFragment to its inflated layout. The constructor looks up each required view by
 * id, assigns it to the fragment's public field, and wires the finish button to
 * FinishFragment.finish through a debouncing listener. unbind undoes all of this and may run only
 * once per binding.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class FinishFragment_ViewBinding implements Unbinder {
    private FinishFragment target;

    /**
     * Kept so that unbind can detach the click listener it set.
     */
    private View btnFinish;

    public FinishFragment_ViewBinding(final FinishFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if no view has this id or the view has another type; the
        // quoted text names the field in that error.
        target.tvPaymentInfo = Utils.findRequiredViewAsType(source, R.id.tvPaymentInfo, "field 'tvPaymentInfo'", TextView.class);
        target.tvPaymentPrice = Utils.findRequiredViewAsType(source, R.id.tvPaymentPrice, "field 'tvPaymentPrice'", TextView.class);
        target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
        target.ivRate1 = Utils.findRequiredViewAsType(source, R.id.ivRate1, "field 'ivRate1'", ImageView.class);
        target.ivRate2 = Utils.findRequiredViewAsType(source, R.id.ivRate2, "field 'ivRate2'", ImageView.class);
        target.ivRate3 = Utils.findRequiredViewAsType(source, R.id.ivRate3, "field 'ivRate3'", ImageView.class);
        target.ivRate4 = Utils.findRequiredViewAsType(source, R.id.ivRate4, "field 'ivRate4'", ImageView.class);
        target.ivRate5 = Utils.findRequiredViewAsType(source, R.id.ivRate5, "field 'ivRate5'", ImageView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btnFinish, "method 'finish'");
        btnFinish = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so a double tap does not start two
        // rating requests through finish.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.finish();
            }
        });
    }

    @Override
    public void unbind() {
        FinishFragment target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPaymentInfo = null;
        target.tvPaymentPrice = null;
        target.etComment = null;
        target.ivRate1 = null;
        target.ivRate2 = null;
        target.ivRate3 = null;
        target.ivRate4 = null;
        target.ivRate5 = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so the
        // button no longer holds it.
        btnFinish.setOnClickListener(null);
        btnFinish = null;
    }
}
