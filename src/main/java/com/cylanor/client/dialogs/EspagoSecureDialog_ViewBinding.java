/*
 * Binds EspagoSecureDialog's single button when ButterKnife.bind runs: the constructor attaches a
 * listener that calls openEspagoLink, and unbind removes it again.
 */
package com.cylanor.client.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Routes EspagoSecureDialog's btnOpenEspagoLink to openEspagoLink(). A layout without it throws
 * when binding.
 */
public class EspagoSecureDialog_ViewBinding implements Unbinder {
    private EspagoSecureDialog target;

    private View btnOpenEspagoLinkView;

    @UiThread
    public EspagoSecureDialog_ViewBinding(final EspagoSecureDialog target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.btnOpenEspagoLink, "method 'openEspagoLink'");
        btnOpenEspagoLinkView = view;
        // The debouncing listener ignores a second tap in quick succession, so one tap opens the
        // browser once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openEspagoLink();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Unbind may run only once; a second call throws instead of touching the already cleared
        // view field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        btnOpenEspagoLinkView.setOnClickListener(null);
        btnOpenEspagoLinkView = null;
    }
}
