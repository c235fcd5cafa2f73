// Stand-in for Google Maps' MapView: a plain view without tiles that places a pin for each marker where the camera
// (Web Mercator) puts it; tapping a pin opens its info window, tapping that tells the map's info-window listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "MapViewBundleKey.camera";

    private final GoogleMap mMap;
    private final TextView mInfoWindow;
    private boolean mResumed;
    private boolean mLoaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFFE5E3DF);
        mMap = new GoogleMap(this);
        mInfoWindow = new TextView(context);
        mInfoWindow.setBackgroundColor(Color.WHITE);
        mInfoWindow.setTextColor(Color.BLACK);
        mInfoWindow.setVisibility(GONE);
        mInfoWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onInfoWindowClick((Marker) v.getTag());
            }
        });
        addView(mInfoWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null) mMap.moveCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2]));
    }

    public void onResume() {
        mResumed = true;
        requestLayout();
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mMap.clear();
        removeAllViews();
    }

    /** The stand-in keeps no tiles, so there is nothing to free. */
    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = mMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    boolean isLoaded() {
        return mLoaded;
    }

    float worldSize() {
        return 256f * getResources().getDisplayMetrics().density;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    void addPin(Marker marker) {
        TextView pin = new TextView(getContext());
        // Unlike the library's marker icon, the pin here is a text label with the title, or a
        // fixed symbol when the title is null.
        pin.setText(marker.getTitle() != null ? marker.getTitle() : "\u25CF");
        pin.setTextColor(Color.WHITE);
        pin.setBackgroundColor(marker.getIcon().getColor());
        pin.setTag(marker);
        pin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Marker m = (Marker) v.getTag();
                mInfoWindow.setTag(m);
                mInfoWindow.setText(m.getSnippet() != null ? m.getTitle() + "\n" + m.getSnippet() : m.getTitle());
                mInfoWindow.setVisibility(VISIBLE);
                mInfoWindow.bringToFront();
            }
        });
        addView(pin, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        CameraPosition camera = mMap.getCameraPosition();
        double scale = worldSize() * Math.pow(2, camera.zoom);
        double cx = (camera.target.longitude + 180) / 360, cy = mercatorY(camera.target.latitude);
        int w = right - left, h = bottom - top;
        View pinOfInfo = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mInfoWindow || !(child.getTag() instanceof Marker)) continue;
            LatLng p = ((Marker) child.getTag()).getPosition();
            int x = (int) Math.round(w / 2.0 + ((p.longitude + 180) / 360 - cx) * scale);
            int y = (int) Math.round(h / 2.0 + (mercatorY(p.latitude) - cy) * scale);
            child.layout(x - child.getMeasuredWidth() / 2, y - child.getMeasuredHeight(),
                    x + (child.getMeasuredWidth() + 1) / 2, y);
            if (child.getTag() == mInfoWindow.getTag()) pinOfInfo = child;
        }
        if (pinOfInfo != null) {
            int x = (pinOfInfo.getLeft() + pinOfInfo.getRight()) / 2, y = pinOfInfo.getTop();
            mInfoWindow.layout(x - mInfoWindow.getMeasuredWidth() / 2, y - mInfoWindow.getMeasuredHeight(),
                    x + (mInfoWindow.getMeasuredWidth() + 1) / 2, y);
        }
        // Here the map counts as loaded after the first non-empty layout following onResume, as
        // there are no tiles to wait for; the library calls onMapLoaded only once the map has
        // finished rendering.
        if (!mLoaded && mResumed && w > 0 && h > 0) {
            mLoaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mMap.onLoaded();
                }
            });
        }
    }
}
