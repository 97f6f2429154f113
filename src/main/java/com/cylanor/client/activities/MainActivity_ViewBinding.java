/*
 * Binds the views of MainActivity's layout to the activity's fields and connects click handlers to
 * its methods, using Butter Knife's helper utilities. The constructor looks up each view by
 * resource id under a root view, casts it to the declared widget type and assigns it to a field on
 * the activity. For clickable views it also keeps the raw View in a private field here and
 * attaches a listener that forwards the click to a no-argument method on the activity. unbind()
 * reverses all of this: it nulls the activity's fields, detaches every listener and drops the
 * stored views, and it may succeed only once per binding.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.cylanor.client.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity being populated; it is set to null by unbind(), and that null is the marker that
   * makes a second unbind() call fail.
   */
  private MainActivity target;

  /**
   * Each of the nineteen View fields below holds a view that received a click listener, so that
   * unbind() can remove that listener later without looking the view up again.
   */
  private View fabMenuView;

  private View fabCenterAllView;

  private View rlMarkerOriginPrecisionView;

  private View rlMarkerDestinationPrecisionView;

  private View btnSaveOriginView;

  private View btnSaveDestinationView;

  private View btnCancelDestinationView;

  private View rlSetDestinationView;

  private View rlAddressProposed1View;

  private View rlAddressProposed2View;

  private View btnOrderTaxiView;

  private View rlPersonChangeView;

  /**
   * From here on the stored views have no matching field on the activity; only their click is
   * bound, so this class holds the only reference made by the binding.
   */
  private View btnCarsChooseTaxiView;

  private View fabManualPointAView;

  private View rlSttributesSectionView;

  private View rlPaymentSectionView;

  private View tvSetDestinationView;

  private View btnDriverView;

  private View btnDetailsView;

  /**
   * Uses the window's decor view as the search root, so any id in the whole window can be found;
   * the content view must already be set, or the required lookups throw.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run top to bottom and each required lookup throws IllegalStateException, with the
   * quoted description in its message, if the id is absent or the view has the wrong type. If one
   * throws partway through, the listeners attached before it stay on their views and no binding
   * object is returned to unbind them.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.rlSplashScreen = Utils.findRequiredViewAsType(source, R.id.rlSplashScreen, "field 'rlSplashScreen'", RelativeLayout.class);
    target.fContainerAnchor = Utils.findRequiredViewAsType(source, R.id.fContainerAnchor, "field 'fContainerAnchor'", FrameLayout.class);
    target.fContainerCars = Utils.findRequiredViewAsType(source, R.id.fContainerCars, "field 'fContainerCars'", FrameLayout.class);
    target.fContainer = Utils.findRequiredViewAsType(source, R.id.fContainer, "field 'fContainer'", FrameLayout.class);
    target.fHeader = Utils.findRequiredViewAsType(source, R.id.fHeader, "field 'fHeader'", FrameLayout.class);
    // The description names both the field and the method because this single view serves both;
    // castView then checks that it really is a FloatingActionButton before it is assigned.
    View view = Utils.findRequiredView(source, R.id.fabMenu, "field 'fabMenu' and method 'menu'");
    target.fabMenu = Utils.castView(view, R.id.fabMenu, "field 'fabMenu'", FloatingActionButton.class);
    fabMenuView = view;
    // DebouncingOnClickListener ignores a further click that arrives before the main thread has
    // handled the previous one, so a quick double tap calls menu() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener uses the final constructor parameter target, not this.target, so
        // it keeps working even though unbind() later clears the field; unbind() therefore removes
        // the listener itself.
        target.menu();
      }
    });
    // The same local variable view is reused for every clickable lookup; each value is copied into
    // its own field before the variable is reassigned.
    view = Utils.findRequiredView(source, R.id.fabCenterAll, "field 'fabCenterAll' and method 'center'");
    target.fabCenterAll = Utils.castView(view, R.id.fabCenterAll, "field 'fabCenterAll'", FloatingActionButton.class);
    fabCenterAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.center();
      }
    });
    // Views that only need a field use findRequiredViewAsType, which does the lookup and the type
    // check in one call and attaches no listener.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.rlMarkerPrecise = Utils.findRequiredViewAsType(source, R.id.rlMarkerPrecise, "field 'rlMarkerPrecise'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlMarkerOriginPrecision, "field 'rlMarkerOriginPrecision' and method 'markerOriginPrecise'");
    target.rlMarkerOriginPrecision = Utils.castView(view, R.id.rlMarkerOriginPrecision, "field 'rlMarkerOriginPrecision'", RelativeLayout.class);
    rlMarkerOriginPrecisionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markerOriginPrecise();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlMarkerDestinationPrecision, "field 'rlMarkerDestinationPrecision' and method 'markerDestinationPrecise'");
    target.rlMarkerDestinationPrecision = Utils.castView(view, R.id.rlMarkerDestinationPrecision, "field 'rlMarkerDestinationPrecision'", RelativeLayout.class);
    rlMarkerDestinationPrecisionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markerDestinationPrecise();
      }
    });
    // These containers and layouts are bound only so the activity can show, hide or fill them;
    // none of them gets a click handler here.
    target.rlConnectionPanel = Utils.findRequiredViewAsType(source, R.id.rlConnectionPanel, "field 'rlConnectionPanel'", RelativeLayout.class);
    target.rlSetDestinationSection = Utils.findRequiredViewAsType(source, R.id.rlSetDestinationSection, "field 'rlSetDestinationSection'", RelativeLayout.class);
    target.clMainLayout = Utils.findRequiredViewAsType(source, R.id.clMainLayout, "field 'clMainLayout'", CoordinatorLayout.class);
    target.llOrderButtons = Utils.findRequiredViewAsType(source, R.id.llOrderButtons, "field 'llOrderButtons'", LinearLayout.class);
    target.llDestinationButtons = Utils.findRequiredViewAsType(source, R.id.llDestinationButtons, "field 'llDestinationButtons'", LinearLayout.class);
    target.llOriginButtons = Utils.findRequiredViewAsType(source, R.id.llOriginButtons, "field 'llOriginButtons'", LinearLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'", NavigationView.class);
    target.llOrdersContainer = Utils.findRequiredViewAsType(source, R.id.llOrdersContainer, "field 'llOrdersContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSaveOrigin, "field 'btnSaveOrigin' and method 'saveOrigin'");
    target.btnSaveOrigin = Utils.castView(view, R.id.btnSaveOrigin, "field 'btnSaveOrigin'", Button.class);
    btnSaveOriginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveOrigin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSaveDestination, "field 'btnSaveDestination' and method 'saveDestination'");
    target.btnSaveDestination = Utils.castView(view, R.id.btnSaveDestination, "field 'btnSaveDestination'", Button.class);
    btnSaveDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveDestination();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelDestination, "field 'btnCancelDestination' and method 'cancelDestination'");
    target.btnCancelDestination = Utils.castView(view, R.id.btnCancelDestination, "field 'btnCancelDestination'", Button.class);
    btnCancelDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDestination();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSetDestination, "field 'rlSetDestination' and method 'setDestination'");
    target.rlSetDestination = Utils.castView(view, R.id.rlSetDestination, "field 'rlSetDestination'", RelativeLayout.class);
    rlSetDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDestination();
      }
    });
    // The two address TextViews are bound apart from their clickable RelativeLayout parents below:
    // text is set on the TextView while the tap is caught on the container.
    target.tvAddressProposed1 = Utils.findRequiredViewAsType(source, R.id.tvAddressProposed1, "field 'tvAddressProposed1'", TextView.class);
    target.tvAddressProposed2 = Utils.findRequiredViewAsType(source, R.id.tvAddressProposed2, "field 'tvAddressProposed2'", TextView.class);
    // A tap on either proposed address container calls a method specific to that slot, so slot 1
    // and slot 2 never share a handler.
    view = Utils.findRequiredView(source, R.id.rlAddressProposed1, "field 'rlAddressProposed1' and method 'setAddressProposed1AsDestination'");
    target.rlAddressProposed1 = Utils.castView(view, R.id.rlAddressProposed1, "field 'rlAddressProposed1'", RelativeLayout.class);
    rlAddressProposed1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAddressProposed1AsDestination();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAddressProposed2, "field 'rlAddressProposed2' and method 'setAddressProposed2AsDestination'");
    target.rlAddressProposed2 = Utils.castView(view, R.id.rlAddressProposed2, "field 'rlAddressProposed2'", RelativeLayout.class);
    rlAddressProposed2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAddressProposed2AsDestination();
      }
    });
    target.tvArrivedTimeInfo = Utils.findRequiredViewAsType(source, R.id.tvArrivedTimeInfo, "field 'tvArrivedTimeInfo'", TextView.class);
    target.tvPaymentTypeChoosen = Utils.findRequiredViewAsType(source, R.id.tvPaymentTypeChoosen, "field 'tvPaymentTypeChoosen'", TextView.class);
    target.llCarsPanel = Utils.findRequiredViewAsType(source, R.id.llCarsPanel, "field 'llCarsPanel'", LinearLayout.class);
    // Bound as a Button with a click that calls orderTaxi().
    view = Utils.findRequiredView(source, R.id.btnOrderTaxi, "field 'btnOrderTaxi' and method 'orderTaxi'");
    target.btnOrderTaxi = Utils.castView(view, R.id.btnOrderTaxi, "field 'btnOrderTaxi'", Button.class);
    btnOrderTaxiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orderTaxi();
      }
    });
    target.rlCarsButtons = Utils.findRequiredViewAsType(source, R.id.rlCarsButtons, "field 'rlCarsButtons'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlPersonChange, "field 'rlPersonChange' and method 'personChange'");
    target.rlPersonChange = Utils.castView(view, R.id.rlPersonChange, "field 'rlPersonChange'", RelativeLayout.class);
    rlPersonChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personChange();
      }
    });
    target.tvPersonCount = Utils.findRequiredViewAsType(source, R.id.tvPersonCount, "field 'tvPersonCount'", TextView.class);
    // The description mentions only the method, because no activity field receives this view; the
    // cast is skipped and the plain View is enough to attach the listener.
    view = Utils.findRequiredView(source, R.id.btnCarsChooseTaxi, "method 'carsChooseTaxi'");
    btnCarsChooseTaxiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.carsChooseTaxi();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabManualPointA, "method 'manualPointA'");
    fabManualPointAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manualPointA();
      }
    });
    // The id is spelled rlSttributesSection and must match the layout resource exactly, while the
    // handler it calls is attributesOpen().
    view = Utils.findRequiredView(source, R.id.rlSttributesSection, "method 'attributesOpen'");
    rlSttributesSectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attributesOpen();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlPaymentSection, "method 'paymentOpen'");
    rlPaymentSectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentOpen();
      }
    });
    // This TextView calls setDestination2(), a different handler from the setDestination() bound
    // to rlSetDestination above.
    view = Utils.findRequiredView(source, R.id.tvSetDestination, "method 'setDestination2'");
    tvSetDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDestination2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDriver, "method 'driver'");
    btnDriverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.driver();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDetails, "method 'details'");
    btnDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.details();
      }
    });
  }

  /**
   * Clears every reference made by the constructor; call it when the activity's views are torn
   * down, and only once.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before any other step, so even if a later line throws, a repeated call
    // still reports that the bindings are cleared.
    this.target = null;

    // Nulls all thirty-four fields the constructor assigned; activity code that reads one of these
    // after unbinding gets null, not a stale view.
    target.rlSplashScreen = null;
    target.fContainerAnchor = null;
    target.fContainerCars = null;
    target.fContainer = null;
    target.fHeader = null;
    target.fabMenu = null;
    target.fabCenterAll = null;
    target.drawerLayout = null;
    target.rlMarkerPrecise = null;
    target.rlMarkerOriginPrecision = null;
    target.rlMarkerDestinationPrecision = null;
    target.rlConnectionPanel = null;
    target.rlSetDestinationSection = null;
    target.clMainLayout = null;
    target.llOrderButtons = null;
    target.llDestinationButtons = null;
    target.llOriginButtons = null;
    target.navigationView = null;
    target.llOrdersContainer = null;
    target.btnSaveOrigin = null;
    target.btnSaveDestination = null;
    target.btnCancelDestination = null;
    target.rlSetDestination = null;
    target.tvAddressProposed1 = null;
    target.tvAddressProposed2 = null;
    target.rlAddressProposed1 = null;
    target.rlAddressProposed2 = null;
    target.tvArrivedTimeInfo = null;
    target.tvPaymentTypeChoosen = null;
    target.llCarsPanel = null;
    target.btnOrderTaxi = null;
    target.rlCarsButtons = null;
    target.rlPersonChange = null;
    target.tvPersonCount = null;

    // Each listener captured the activity, so removing it from the view ends the view's hold on
    // the activity; the stored field is then nulled so this object holds no view either.
    fabMenuView.setOnClickListener(null);
    fabMenuView = null;
    fabCenterAllView.setOnClickListener(null);
    fabCenterAllView = null;
    rlMarkerOriginPrecisionView.setOnClickListener(null);
    rlMarkerOriginPrecisionView = null;
    rlMarkerDestinationPrecisionView.setOnClickListener(null);
    rlMarkerDestinationPrecisionView = null;
    btnSaveOriginView.setOnClickListener(null);
    btnSaveOriginView = null;
    btnSaveDestinationView.setOnClickListener(null);
    btnSaveDestinationView = null;
    btnCancelDestinationView.setOnClickListener(null);
    btnCancelDestinationView = null;
    rlSetDestinationView.setOnClickListener(null);
    rlSetDestinationView = null;
    rlAddressProposed1View.setOnClickListener(null);
    rlAddressProposed1View = null;
    rlAddressProposed2View.setOnClickListener(null);
    rlAddressProposed2View = null;
    btnOrderTaxiView.setOnClickListener(null);
    btnOrderTaxiView = null;
    rlPersonChangeView.setOnClickListener(null);
    rlPersonChangeView = null;
    // These views were never stored on the activity, so this is the only place their listeners can
    // be removed.
    btnCarsChooseTaxiView.setOnClickListener(null);
    btnCarsChooseTaxiView = null;
    fabManualPointAView.setOnClickListener(null);
    fabManualPointAView = null;
    rlSttributesSectionView.setOnClickListener(null);
    rlSttributesSectionView = null;
    rlPaymentSectionView.setOnClickListener(null);
    rlPaymentSectionView = null;
    tvSetDestinationView.setOnClickListener(null);
    tvSetDestinationView = null;
    btnDriverView.setOnClickListener(null);
    btnDriverView = null;
    // This is the last of the nineteen listener pairs, and the order of removal does not matter
    // because each pair touches only its own view.
    btnDetailsView.setOnClickListener(null);
    btnDetailsView = null;
  }
}
