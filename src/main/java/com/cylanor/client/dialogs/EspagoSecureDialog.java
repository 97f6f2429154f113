package com.cylanor.client.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;

/**
 * Tells the passenger that the card payment of the selected order needs a 3-D Secure
 * confirmation and opens the confirmation page in the browser. It cannot be dismissed by the user:
 * MainActivity removes it once the order no longer carries a 3-D Secure link, and only passes a
 * new link through updateEspagoLink while it is shown.
 */
public class EspagoSecureDialog extends AppCompatDialogFragment {

    private static final String ARG_ESPAGO_LINK = "espagoLink";

    private String espagoLink = "";

    /**
     * The link travels in the arguments under "espagoLink", so it is restored with the fragment.
     */
    public static EspagoSecureDialog newInstance(String espagoLink) {
        EspagoSecureDialog dialog = new EspagoSecureDialog();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_ESPAGO_LINK, espagoLink);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_espago_secure_dialog, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            espagoLink = bundle.getString(ARG_ESPAGO_LINK, "");
        }

        setCancelable(false);

        return view;
    }

    /**
     * Replaces the link the button opens; also kept in the arguments so a recreated dialog uses
     * the newest one.
     */
    public void updateEspagoLink(String espagoLink) {
        this.espagoLink = espagoLink;
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString(ARG_ESPAGO_LINK, espagoLink);
        }
    }

    /**
     * Opens the 3-D Secure page in the browser. The dialog stays until MainActivity removes it.
     */
    @OnClick(R.id.btnOpenEspagoLink)
    public void openEspagoLink() {
        if (espagoLink == null || espagoLink.isEmpty() || getActivity() == null) {
            return;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(espagoLink)));
    }

}
