/*
 * Lets the user pick a pickup point A and a destination point B, by typing with Places
 * autocomplete or by choosing a previous destination, and returns both PointLocation objects to
 * the caller. The pointA flag tracks which field is being edited; touching or typing in a field
 * sets it. A chosen suggestion is fetched for its coordinates and fills the current point.
 * Choosing for A moves focus to B, and choosing for B finishes with RESULT_OK. Previous
 * destinations arrive by broadcast after onStart asks the socket manager for them. Every way out
 * stores the current time under the BACK_FROM_ACTIVITY_TIME preference.
 */
package com.cylanor.client.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.cylanor.client.R;
import com.cylanor.client.adapters.AutocompleteAdapter;
import com.cylanor.client.adapters.PlaceDestinationsAdapter;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.models.PlaceDestination;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends AppCompatActivity
    implements AutocompleteAdapter.PlaceAutocompleteInterface {

  @BindView(R.id.rvPlaces) public RecyclerView rvPlaces;
  @BindView(R.id.etPointA) public EditText etPointA;
  @BindView(R.id.etPointB) public EditText etPointB;
  @BindView(R.id.btnDone) public Button btnDone;
  @BindView(R.id.rvPlaceDestinations) public RecyclerView rvPlaceDestinations;
  @BindView(R.id.btnSetOnMap) public Button btnSetOnMap;
  @BindView(R.id.ivClearDestination) public ImageView ivClearDestination;

  private PlacesClient placesClient;
  private AutocompleteAdapter autocompleteAdapter;
  /**
   * True while field A is being edited; it decides which point a chosen place fills and whether
   * choosing it finishes the screen.
   */
  private boolean pointA;
  /**
   * Required: loadComponents closes the screen when the intent does not supply it, and the code
   * after that reads it without a null check.
   */
  private PointLocation pointLocationA;
  /**
   * May be null on entry; it is created on demand when a place is chosen for B.
   */
  private PointLocation pointLocationB;
  /**
   * Replaced by each broadcast and cleared whenever either field's text changes, so previous
   * destinations show only until the user types.
   */
  private ArrayList<PlaceDestination> placeDestinations = new ArrayList<>();
  private CustomReceiver brUpdateUserDestinations = new CustomReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Swaps in a new list object; the adapter sees it only because updateData hands it over.
      placeDestinations = intent.getParcelableArrayListExtra("placeDestinations");
      updateData();
    }
  };

  @OnClick(R.id.btnSetOnMap)
  public void setOnMap() {
    // Unlike back(), this also returns pointA so the caller knows which point the map pick is for.
    Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
    Intent returnIntent = new Intent();
    returnIntent.putExtra("setOnMap", true);
    returnIntent.putExtra("pointA", pointA);
    returnIntent.putExtra("pointLocationA", pointLocationA);
    returnIntent.putExtra("pointLocationB", pointLocationB);
    setResult(Activity.RESULT_OK, returnIntent);
    finish();
    overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
  }

  @OnClick(R.id.ivClearDestination)
  public void clearDestination() {
    // B becomes an empty PointLocation, not null. Clearing the text fires B's watcher, which sets
    // pointA to false, clears the previous destinations and queries with "".
    pointLocationB = new PointLocation();
    etPointB.setText("");
    updateData();
  }

  @OnClick(R.id.btnDone)
  public void back() {
    Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
    Intent returnIntent = new Intent();
    returnIntent.putExtra("setOnMap", false);
    returnIntent.putExtra("pointLocationA", pointLocationA);
    returnIntent.putExtra("pointLocationB", pointLocationB);
    setResult(Activity.RESULT_OK, returnIntent);
    finish();
    overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
  }

  @Override
  public void onBackPressed() {
    Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
    // No result is set, so the caller gets RESULT_CANCELED and neither point is returned.
    super.onBackPressed();
    overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
  }

  @Override
  public void onPlaceClick(ArrayList<AutocompleteAdapter.PlaceAutocomplete> arrayList, final int position) {
    // A bad position throws inside the try and is only logged by the outer catch.
    if (null == arrayList) return;

    try {
      // String.valueOf turns a null field into the text "null" instead of failing.
      final String placeId = String.valueOf(arrayList.get(position).getPlaceDestination().getPlaceId());
      final String addressStreet = String.valueOf(arrayList.get(position).getPlaceDestination().getAddressStreet());
      final String addressCity = String.valueOf(arrayList.get(position).getPlaceDestination().getAddressCity());

      // Only coordinates are requested; street and city come from the suggestion already in hand.
      List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG);

      FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();

      // Asynchronous: the callbacks run after the keyboard has already been hidden below.
      placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
        @Override
        public void onSuccess(FetchPlaceResponse response) {
          Place place = response.getPlace();

          Geocoder coder = new Geocoder(getApplicationContext(), Locale.getDefault());
          List<Address> addresses = null;
          try {
            // The geocoder result acts only as a gate: the point is filled only if at least one
            // address comes back, and the address itself is never used.
            addresses = coder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);

            if (addresses != null && addresses.size() > 0) {
              PointLocation currentPoint = null;

              // Point A is only updated in place; point B is created first if it is still null.
              if (pointA) {
                currentPoint = pointLocationA;
                etPointA.setText(addressStreet);
              } else {
                if (pointLocationB == null) {
                  pointLocationB = new PointLocation();
                }
                currentPoint = pointLocationB;
                etPointB.setText(addressStreet);
              }

              if (currentPoint != null) {
                currentPoint.setPlaceId(placeId);
                currentPoint.setAddressStreet(addressStreet);
                currentPoint.setAddressCity(addressCity);
                currentPoint.setLatitude(place.getLatLng().latitude);
                currentPoint.setLongitude(place.getLatLng().longitude);
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          // No address (none found, or the lookup failed): the point is not stored, so the screen
          // stays as it is.
          if (addresses == null || addresses.isEmpty()) {
            return;
          }

          // After A, focus moves to B with all its text selected so typing replaces it; after B,
          // the same result as back() is returned.
          if (pointA) {
            etPointB.requestFocus();
            if (etPointB.getText() != null) {
              etPointB.setSelection(0, etPointB.getText().toString().length());
            }
          } else {
            Utils.saveLong(AutocompleteActivity.this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("setOnMap", false);
            returnIntent.putExtra("pointLocationA", pointLocationA);
            returnIntent.putExtra("pointLocationB", pointLocationB);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          // Only ApiException failures are logged; any other failure is ignored and the screen
          // stays open.
          if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            apiException.getStatusCode();
            Log.e(ConstMain.TAG, "Place not found: " + e.getMessage());
          }
        }
      });

      // The keyboard is hidden as soon as the request is sent, without waiting for the fetch.
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(etPointB.getWindowToken(), 0);

      inputMethodManager.hideSoftInputFromWindow(etPointB.getWindowToken(), 0);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(ConstMain.TAG, e.toString());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_autocomplete);

    ButterKnife.bind(this);

    loadComponents();
  }

  private void loadComponents() {
    Bundle b = getIntent().getExtras();
    if (b != null) {
      pointA = b.getBoolean("pointA");

      pointLocationA = b.getParcelable("pointLocationA");
      pointLocationB = b.getParcelable("pointLocationB");
    }

    // With no point A, whether extras are missing or lack it, the screen closes with no result but
    // still stores the exit time.
    if (pointLocationA == null) {
      Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
      finish();
      overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
      return;
    }

    // Places is initialized once per process with the key from resources, while a new client is
    // created on every launch.
    if (!Places.isInitialized()) {
      Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
    }

    placesClient = Places.createClient(getApplicationContext());

    LinearLayoutManager llm = new LinearLayoutManager(this);
    rvPlaces.setLayoutManager(llm);
    // Passing this as the listener routes suggestion taps to onPlaceClick.
    autocompleteAdapter = new AutocompleteAdapter(this, R.layout.places_autocomplete_item, placesClient, this);
    rvPlaces.setAdapter(autocompleteAdapter);

    rvPlaceDestinations.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    rvPlaceDestinations.setLayoutManager(layoutManager);
    // Starts with the same list object; later broadcasts replace the field and reach the adapter
    // through updateData.
    RecyclerView.Adapter adapter = new PlaceDestinationsAdapter(this, placeDestinations);
    rvPlaceDestinations.setAdapter(adapter);

    etPointA.setText(pointLocationA.getAddressStreet());

    // B's text is shown only when B exists and has a non-empty street.
    if (pointLocationB != null && !pointLocationB.getAddressStreet().isEmpty()) {
      etPointB.setText(pointLocationB.getAddressStreet());
    }

    // Returning false lets the field still take focus and place the cursor; the touch only
    // switches the active point and refreshes suggestions for its current text.
    etPointA.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        pointA = true;
        autocompleteAdapter.updateAutocomplete(etPointA.getText().toString());

        return false;
      }
    });

    etPointA.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in A drops the previous destinations and queries with the new text.
        placeDestinations.clear();
        updateData();

        pointA = true;
        autocompleteAdapter.updateAutocomplete(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An emptied field is queried once more with "".
        if (s.toString().equals("")) {
          autocompleteAdapter.updateAutocomplete("");
        }
      }
    });

    etPointB.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Mirrors A's touch handling for field B.
        pointA = false;
        autocompleteAdapter.updateAutocomplete(etPointB.getText().toString());

        return false;
      }
    });

    etPointB.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in B drops the previous destinations and queries with the new text.
        placeDestinations.clear();
        updateData();

        pointA = false;
        autocompleteAdapter.updateAutocomplete(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.toString().equals("")) {
          autocompleteAdapter.updateAutocomplete("");
        }
      }
    });

    // Gaining focus puts the cursor at the end of the text.
    etPointA.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          etPointA.setSelection(((EditText) v).getText().length());
        }
      }
    });

    etPointB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          etPointB.setSelection(((EditText) v).getText().length());
        }
      }
    });

    // Initial focus goes to the field named by the intent. requestFocus first runs the focus
    // listener, which moves the cursor to the end, and the following setSelection then selects the
    // whole text.
    if (pointA) {
      etPointA.requestFocus();
      if (etPointA.getText() != null) {
        etPointA.setSelection(0, etPointA.getText().toString().length());
      }
    } else {
      etPointB.requestFocus();
      if (etPointB.getText() != null) {
        etPointB.setSelection(0, etPointB.getText().toString().length());
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    etPointA.removeTextChangedListener(null);
    etPointB.removeTextChangedListener(null);

    etPointA.setOnFocusChangeListener(null);
    etPointB.setOnFocusChangeListener(null);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Paired with the registration in onStart, so broadcasts are only heard while the screen is
    // started.
    unregisterBroadcast();
  }

  /**
   * Registered in onStart and unregistered in onStop, so the receiver stays paired across
   * restarts. The previous places are asked for once it listens, so the answer cannot come first.
   */
  @Override
  protected void onStart() {
    super.onStart();
    registerBroadcast();
    SocketManager.getInstance(this).autocompleteUserDestinations();
  }

  private void registerBroadcast() {
    brUpdateUserDestinations.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_USER_DESTINATIONS));
  }

  private void unregisterBroadcast() {
    brUpdateUserDestinations.unregister(this);
  }

  /**
   * Hands the current list object to the adapter, since broadcasts replace it rather than filling
   * it.
   */
  public void updateData() {
    if (rvPlaceDestinations != null) {
      PlaceDestinationsAdapter adapter = (PlaceDestinationsAdapter) rvPlaceDestinations.getAdapter();
      if (adapter != null) {
        adapter.updateData(placeDestinations);
      }
    }
  }

  /**
   * Same fill-and-advance steps as onPlaceClick, but the coordinates come straight from the
   * PlaceDestination, with no Places fetch or geocoding, so it runs synchronously.
   */
  public void finishActivityWithPlaceDestinations(final PlaceDestination placeDestination) {
    if (null == placeDestination) return;

    PointLocation currentPoint = null;

    if (pointA) {
      currentPoint = pointLocationA;
      etPointA.setText(placeDestination.getAddressStreet());
    } else {
      if (pointLocationB == null) {
        pointLocationB = new PointLocation();
      }
      currentPoint = pointLocationB;
      etPointB.setText(placeDestination.getAddressStreet());
    }

    if (currentPoint != null) {
      currentPoint.setPlaceId(placeDestination.getPlaceId());
      currentPoint.setAddressStreet(placeDestination.getAddressStreet());
      currentPoint.setAddressCity(placeDestination.getAddressCity());
      currentPoint.setLatitude(placeDestination.getLatitude());
      currentPoint.setLongitude(placeDestination.getLongitude());
    }

    // Once one is chosen, the previous destinations are cleared so the list does not linger over
    // field B.
    placeDestinations.clear();
    updateData();

    if (pointA) {
      etPointB.requestFocus();
      if (etPointB.getText() != null) {
        etPointB.setSelection(0, etPointB.getText().toString().length());
      }
    } else {
      Utils.saveLong(AutocompleteActivity.this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
      Intent returnIntent = new Intent();
      returnIntent.putExtra("setOnMap", false);
      returnIntent.putExtra("pointLocationA", pointLocationA);
      returnIntent.putExtra("pointLocationB", pointLocationB);
      setResult(Activity.RESULT_OK, returnIntent);
      finish();
      overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }
  }
}
