/*
 * Shows the user's history in a list and lets them clear it. On creation it asks SocketManager for
 * the history and attaches a HistoryAdapter to the list. Replies arrive as UPDATE_HISTORY
 * broadcasts, handled only between onStart and onStop; each one makes the adapter reload and hides
 * the progress dialog. Clearing asks for confirmation before calling SocketManager, and leaving
 * through the close button or back stores the leave time under BACK_FROM_ACTIVITY_TIME.
 */
package com.cylanor.client.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.adapters.HistoryAdapter;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;

public class HistoryActivity extends AppCompatActivity {

    @BindView(R.id.rvHistory)
    public RecyclerView rvHistory;

    private CustomReceiver brUpdateHistory = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        loadComponents();
    }

    private void loadComponents() {
        // The request goes out before the adapter is attached; the rows appear once the update
        // broadcast reaches updateData.
        SocketManager.getInstance(this).getHistory(null, false);
        rvHistory.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(manager);
        HistoryAdapter adapter = new HistoryAdapter(this);
        rvHistory.setAdapter(adapter);
        // With no item animator, a reload replaces rows without change animations.
        rvHistory.setItemAnimator(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
    }

    @Override
    protected void onStop() {
        unregisterBroadcast();
        super.onStop();
    }

    @OnClick(R.id.btnClear)
    public void clear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
        // Item 0 is yes and item 1 is no. Only yes clears, and either choice dismisses the dialog,
        // which cannot be cancelled any other way.
        CharSequence items[] = new CharSequence[]{getString(R.string.yes), getString(R.string.no)};
        builder.setTitle(getString(R.string.are_you_sure_you_want_to_delete_all_stories))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                SocketManager.getInstance(HistoryActivity.this).clearHistory(false);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.show();
        alertDialog.setCancelable(false);
    }

    @OnClick(R.id.btnClose)
    public void close() {
        // Both exit paths record the leave time in preferences before finishing.
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        finish();
    }

    @Override
    public void onBackPressed() {
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        super.onBackPressed();
    }

    private void registerBroadcast() {
        brUpdateHistory.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_HISTORY));
    }

    private void unregisterBroadcast() {
        brUpdateHistory.unregister(this);
    }

    /**
     * rvHistory becomes null once the binding is unbound, and the adapter may be missing, so both
     * are checked. The progress dialog is hidden in every case.
     */
    public void updateData() {
        if (rvHistory != null) {
            HistoryAdapter adapter = (HistoryAdapter) rvHistory.getAdapter();
            if (adapter != null) {
                adapter.updateData();
            }
        }
        DialogManager.hideProgressDialog();
    }

    /**
     * Gives other code the list view; it returns null after unbinding.
     */
    public RecyclerView getHistoryRecyclerView() {
        return rvHistory;
    }
}
