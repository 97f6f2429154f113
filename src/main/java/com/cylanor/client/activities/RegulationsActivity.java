/*
 * Displays the terms entry of the regulations as HTML; the load is started through
 * RegulationsManager when the screen is created. Closing with the button or the back key first
 * stores the current time under BACK_FROM_ACTIVITY_TIME.
 */
package com.cylanor.client.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.models.Regulation;
import com.cylanor.client.rest.RegulationsManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class RegulationsActivity extends AppCompatActivity {

    @BindView(R.id.btnClose)
    public Button btnClose;

    @BindView(R.id.tvInfo)
    public TextView tvInfo;

    /**
     * Empty until setRegulations replaces it.
     */
    private ArrayList<Regulation> regulations = new ArrayList<>();

    @OnClick(R.id.btnClose)
    public void close() {
        // The timestamp is stored before finish, so this exit writes it just as the back key does.
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_regulations);

        ButterKnife.bind(this);

        loadComponents();
    }


    private void loadComponents() {
        regulations();
    }

    public void regulations() {
        RegulationsManager regulationsManager = new RegulationsManager(this);
        try {
            regulationsManager.regulations();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Public so the loaded list can be handed in. The text view changes only when an entry titled
     * terms exists; otherwise it keeps its layout content.
     */
    public void setRegulations(ArrayList<Regulation> regulations) {
        this.regulations = regulations;
        Regulation regulation = getFragmentRegulation("terms");
        if (regulation != null) {
            // The overload that takes a flag exists from API 24 on, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvInfo.setText(Html.fromHtml(regulation.getHtml(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvInfo.setText(Html.fromHtml(regulation.getHtml()));
            }
        }

    }

    @Override
    public void onBackPressed() {
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        super.onBackPressed();
    }

    private Regulation getFragmentRegulation(String key) {
        Regulation regulation = null;
        // The loop does not break, so the last case-insensitive match wins. For example, titles
        // Terms then TERMS return the second entry. If nothing matches, the result is null.
        for (Regulation current : regulations) {
            if (current.getTitle().equalsIgnoreCase(key)) regulation = current;
        }
        return regulation;
    }
}
