package com.cylanor.client.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylanor.client.activities.MainActivity;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of activity_main. It wraps the map view in a layout that watches the touches
 * passing to the map and tells MainActivity when a finger goes down (touchMapDown: the pickup pin
 * starts following the map) and comes up (touchMapUp). The touches still reach the map.
 */
public class CustomSupportMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper touchableWrapper = new TouchableWrapper(inflater.getContext());
        if (mapView != null) {
            touchableWrapper.addView(mapView);
        }
        return touchableWrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mainActivity.touchMapDown();
                        break;
                    case MotionEvent.ACTION_UP:
                        mainActivity.touchMapUp();
                        break;
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
