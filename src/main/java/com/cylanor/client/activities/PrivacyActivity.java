/*
 * Shows the privacy text as HTML in a single text view. regulations starts a load through
 * RegulationsManager when the screen is created. setRegulations, when given a list, stores it,
 * picks the entry titled "privacy" and renders it. Both exits record the leave time under
 * BACK_FROM_ACTIVITY_TIME before closing.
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

public class PrivacyActivity extends AppCompatActivity {

    @BindView(R.id.tvInfo)public TextView tvInfo;
    @BindView(R.id.btnClose)public Button btnClose;
    private ArrayList<Regulation> regulations = new ArrayList<>();

    @OnClick(R.id.btnClose)
    public void close(){
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        finish();
    }

    @Override
    public void onBackPressed() {
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy);
        ButterKnife.bind(this);
        loadComponents();
    }

    private void loadComponents() {
        regulations();
    }

    public void regulations(){
        RegulationsManager regulationsManager = new RegulationsManager(this);
        try {
            regulationsManager.regulations();
        } catch (IOException e) {
            // The exception is only logged, so the text view keeps its layout text.
            e.printStackTrace();
        }
    }

    public void setRegulations(ArrayList<Regulation> regulations){
        this.regulations = regulations;
        // If no entry matches, tvInfo is left unchanged.
        Regulation item = getFragmentRegulation("privacy");

        if(item != null){
            // The overload with FROM_HTML_MODE_COMPACT exists from API 24; older releases use the
            // single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                tvInfo.setText(Html.fromHtml(item.getHtml(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvInfo.setText(Html.fromHtml(item.getHtml()));
            }
        }
    }

    /**
     * Titles match ignoring case. The loop does not stop at the first match, so with duplicate
     * titles the last one wins, and the result is null when none match.
     */
    private Regulation getFragmentRegulation(String title){
        Regulation regulation = null;
        for(Regulation item: regulations){
            if(item.getTitle().equalsIgnoreCase(title)){
                regulation = item;
            }
        }
        return regulation;
    }
}
