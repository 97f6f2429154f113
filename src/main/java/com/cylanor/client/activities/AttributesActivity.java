/*
 * Lets the user tick attribute codes and type a comment, then returns both to the caller as an
 * activity result. The initial selection, comment and two labels come from the launching intent.
 * On start the screen listens for the attribute-update broadcast and asks the socket manager for
 * attributes. Each broadcast runs updateData, which copies the selection into the checked flags of
 * the shared Storage.attributes list and refreshes the adapter. Toggles come back through
 * updateSelectedAttribute, and the Done button returns the set and the comment with RESULT_OK.
 */
package com.cylanor.client.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.adapters.AttributesAdapter;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.models.Attribute;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AttributesActivity extends AppCompatActivity {

  @BindView(R.id.etComment) public EditText etComment;
  @BindView(R.id.rvAttributes) public RecyclerView rvAttributes;
  @BindView(R.id.tvLabelTop) public TextView tvLabelTop;
  @BindView(R.id.tvLabelBottom) public TextView tvLabelBottom;
  @BindView(R.id.tvTitle) public TextView tvTitle;

  private String labelTop;
  private String labelBottom;
  private String comment;
  /**
   * Holds attribute codes rather than objects, so checked flags can be rebuilt from it whenever
   * the shared list is reloaded; being a set, duplicate codes collapse.
   */
  private Set<String> selectedAttributes = new HashSet<>();
  /**
   * Each broadcast re-applies the current selection to the freshly stored attributes; it only
   * hears broadcasts while registered between onStart and onStop.
   */
  private CustomReceiver brUpdateAttributes = new CustomReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateData();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.activity_attributes);

    ButterKnife.bind(this);

    // Without extras the screen closes at once, returning an empty selection and whatever text the
    // comment field holds.
    Bundle b = getIntent().getExtras();
    if (b != null) {
      // No labels come while no car is offered yet.
      labelTop = b.getString("label_top", "");
      labelBottom = b.getString("label_bottom", "");
      comment = b.getString("comment");

      selectedAttributes = new HashSet<>(Arrays.asList(b.getStringArray("selectedAttributes")));
    } else {
      closeActivity();
      return;
    }

    loadComponents();
  }

  private void closeActivity() {
    // Read from the field rather than the stored value, so the user's edits are what gets
    // returned.
    comment = etComment.getText().toString();

    Intent returnIntent = new Intent();
    // toArray() yields Object[]; copyOf with String[].class builds a String[] of the same length,
    // e.g. {"a","b"} becomes String[2], matching the getStringArray read in onCreate.
    returnIntent.putExtra("selectedAttributes", Arrays.copyOf(selectedAttributes.toArray(), selectedAttributes.toArray().length, String[].class));
    returnIntent.putExtra("comment", comment);

    setResult(Activity.RESULT_OK, returnIntent);
    finish();
    overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
  }

  @Override
  public void onBackPressed() {
    // No setResult here, so the caller gets Activity's default RESULT_CANCELED with no data and
    // any edits are dropped.
    super.onBackPressed();
    overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
  }

  private void loadComponents() {
    rvAttributes.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    rvAttributes.setLayoutManager(layoutManager);
    RecyclerView.Adapter adapter = new AttributesAdapter(this);
    rvAttributes.setAdapter(adapter);
    rvAttributes.setItemAnimator(null);

    etComment.setText(comment);

    // Both labels empty shows only the title; if either is non-empty, both labels show, even one
    // that is blank.
    if (labelBottom.isEmpty() && labelTop.isEmpty()) {
      tvTitle.setVisibility(View.VISIBLE);
      tvLabelTop.setVisibility(View.GONE);
      tvLabelBottom.setVisibility(View.GONE);

      tvLabelTop.setText("");
      tvLabelBottom.setText("");
    } else {
      tvTitle.setVisibility(View.GONE);
      tvLabelTop.setVisibility(View.VISIBLE);
      tvLabelBottom.setVisibility(View.VISIBLE);

      tvLabelTop.setText(labelTop);
      tvLabelBottom.setText(labelBottom);
    }
  }

  @OnClick(R.id.btnDone)
  public void ok() {
    closeActivity();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    registerBroadcast();
    // The attribute list is applied only when the UPDATE_ATTRIBUTES broadcast arrives, which is
    // listened for between onStart and onStop: so it is asked for only now.
    SocketManager.getInstance(this).getAttributes();
  }

  @Override
  protected void onStop() {
    unregisterBroadcast();
    super.onStop();
  }

  private void registerBroadcast() {
    brUpdateAttributes.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_ATTRIBUTES));
  }

  private void unregisterBroadcast() {
    brUpdateAttributes.unregister(this);
  }

  /**
   * Writes into the shared Storage.attributes objects, so their checked flags always mirror this
   * screen's set before the adapter refreshes.
   */
  public void updateData() {
    if (rvAttributes != null) {

      for (Attribute attribute : Storage.attributes) {
        if (selectedAttributes.contains(attribute.getCode())) {
          attribute.setChecked(true);
        } else {
          attribute.setChecked(false);
        }
      }

      AttributesAdapter adapter = (AttributesAdapter) rvAttributes.getAdapter();
      if (adapter != null) {
        adapter.updateData();
      }
    }
  }

  /**
   * Adding a code already present or removing one that is absent leaves the set as it was; flags
   * are re-applied either way.
   */
  public void updateSelectedAttribute(String code, boolean value) {
    if (value) {
      selectedAttributes.add(code);
    } else {
      selectedAttributes.remove(code);
    }

    updateData();
  }

  /**
   * Returns the live set, not a copy, so changes made through it alter what closeActivity returns.
   */
  public Set<String> getSelectedAttributes() {
    return selectedAttributes;
  }
}
