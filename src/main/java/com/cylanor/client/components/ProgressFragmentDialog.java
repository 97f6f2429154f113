package com.cylanor.client.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cylanor.client.R;

/**
 * A small dialog with a spinning progress indicator and a message set by setProgressMessage.
 */
public class ProgressFragmentDialog extends Dialog {

    private final TextView tvProgressMessage;

    public ProgressFragmentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_fragment_dialog);
        tvProgressMessage = findViewById(R.id.tvProgressMessage);
    }

    public void setProgressMessage(String message) {
        tvProgressMessage.setText(message);
    }
}
