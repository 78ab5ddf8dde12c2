/*
 * Wraps the osmdroid MapView of the screen's layout, and mapViewInit must run before any other
 * method that touches the map, since it finds the view, adds the tap overlay and creates the drone
 * and phone markers that droneUpdatePos and handsetUpdatePos later move. Screen points and taps
 * become latitude and longitude through the map's projection, and the helpers return them in a
 * HashMap under "gps_lat" and "gps_lng" with the values passed through unchanged. Waypoint markers
 * are kept in their own list, so clearing them leaves the drone and phone markers in place.
 */
package com.calsatix.app.activity.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.calsatix.app.R;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The osmdroid map inside activity_map. osmdroid's map is WGS-84, the same datum as the drone's
 * and the phone's GPS, so map and GPS coordinates need no conversion.
 */
public class MapAdapterActivity extends BaseDroneControlActivity {

    public interface OnMapClickListener {
        /**
         * x is the latitude and y the longitude of the tapped point.
         */
        void onMapClick(double x, double y);
    }

    /**
     * Null until mapViewInit runs, and every method here except setOnMapClickListener and
     * GPSConverterFromMapLatLng dereferences it.
     */
    private MapView mapView;
    /**
     * May be null; taps are still consumed then.
     */
    private OnMapClickListener onMapClickListener;
    /**
     * Made once in mapViewInit; only droneUpdatePos sets its position.
     */
    private Marker droneMarker;
    /**
     * Made once in mapViewInit; only handsetUpdatePos sets its position.
     */
    private Marker handsetMarker;
    /**
     * Holds only waypoint markers, so clearGuidedPoint can take exactly these off the overlays.
     */
    private final List<Marker> guidedMarkers = new ArrayList<>();

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    /**
     * Sets the map up as the small window at the bottom-left, with one marker each for the drone
     * and the phone.
     */
    public void mapViewInit(Bundle savedInstanceState) {
        // osmdroid sends this user agent with its tile requests; the package name gives each app
        // its own.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        mapView = findViewById(R.id.mapView);
        mapView.setMultiTouchControls(true);
        // A wide view until setMapType zooms in to 17.
        mapView.getController().setZoom(3.0);
        // Added before any marker, so the markers, added later, are drawn above it.
        mapView.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                if (onMapClickListener != null)
                    onMapClickListener.onMapClick(p.getLatitude(), p.getLongitude());
                // Returning true marks the tap as handled even when no listener is set.
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                // Long presses are not handled, and false leaves them to other overlays.
                return false;
            }
        }));
        droneMarker = newMarker("drone", Color.RED);
        handsetMarker = newMarker("phone", Color.BLUE);

        // The window takes the switch button's size and sits at the bottom-left with its margins;
        // passing new params through mapviewSetLayoutParams replaces these whole.
        RelativeLayout.LayoutParams layoutParams_small = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.switch_button_width),
                (int) getResources().getDimension(R.dimen.switch_button_height));
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams_small.leftMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_left);
        layoutParams_small.bottomMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_bottom);
        mapviewSetLayoutParams(layoutParams_small);
    }

    /**
     * A marker drawn as a round badge in its colour with its title written on it.
     */
    private Marker newMarker(String title, int color) {
        // A 48 by 48 pixel badge; the radius-24 circle centred at (24, 24) fills it edge to edge.
        Bitmap badge = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(24, 24, 24, paint);
        paint.setColor(Color.WHITE);
        // Titles longer than two characters get 14 px text, so "drone", "phone" and a waypoint
        // "100" are small, while "7" or "12" get 24 px.
        paint.setTextSize(title.length() > 2 ? 14 : 24);
        paint.setTextAlign(Paint.Align.CENTER);
        // Baseline at y 32, 8 px below the centre, so the glyphs sit near the middle of the badge.
        canvas.drawText(title, 24, 32, paint);
        Marker marker = new Marker(mapView);
        marker.setTitle(title);
        marker.setIcon(new BitmapDrawable(getResources(), badge));
        // The centre anchor puts the badge's middle on the position rather than its bottom edge.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        // With no info window, tapping a marker opens no bubble.
        marker.setInfoWindow(null);
        mapView.getOverlays().add(marker);
        return marker;
    }

    /**
     * The pair comes back unchanged, under the keys that addGuidedPoint(Point, int) reads.
     */
    public HashMap<String, Double> GPSConverterFromMapLatLng(double lat, double lng) {
        HashMap<String, Double> result = new HashMap<>();
        result.put("gps_lat", lat);
        result.put("gps_lng", lng);
        return result;
    }

    public HashMap<String, Double> mapfromScreenLocation(Point point) {
        // fromPixels takes pixels relative to the map view, so the point must be in the map's own
        // coordinates, not the screen's.
        IGeoPoint geoPoint = mapView.getProjection().fromPixels(point.x, point.y);
        return GPSConverterFromMapLatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    /**
     * A waypoint marker labelled with its number.
     */
    public void addGuidedPoint(double lat, double lng, int num) {
        // A dark green badge; one or two digits get the 24 px text.
        Marker marker = newMarker(String.valueOf(num), Color.rgb(0, 128, 0));
        marker.setPosition(new GeoPoint(lat, lng));
        guidedMarkers.add(marker);
        mapView.invalidate();
    }

    public void addGuidedPoint(Point point, int num) {
        HashMap<String, Double> result = mapfromScreenLocation(point);
        // Both keys are always present, because GPSConverterFromMapLatLng puts both, so unboxing
        // finds no null.
        addGuidedPoint(result.get("gps_lat"), result.get("gps_lng"), num);
    }

    public void clearGuidedPoint() {
        // Removes only this list's markers, then empties the list so the next waypoints start a
        // fresh set.
        mapView.getOverlays().removeAll(guidedMarkers);
        guidedMarkers.clear();
        mapView.invalidate();
    }

    public void droneUpdatePos(double lat, double lon) {
        droneMarker.setPosition(new GeoPoint(lat, lon));
        mapView.invalidate();
    }

    public void handsetUpdatePos(double lat, double lng) {
        handsetMarker.setPosition(new GeoPoint(lat, lng));
        mapView.invalidate();
    }

    /**
     * Centres the map on the point at street zoom.
     */
    public void setMapType(double lat, double lng) {
        // Changes only the zoom and the centre; the tile source is left as it is.
        mapView.getController().setZoom(17.0);
        mapView.getController().setCenter(new GeoPoint(lat, lng));
    }

    /**
     * Replaces the view's layout params whole, so callers pass a complete set.
     */
    public void mapviewSetLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        mapView.setLayoutParams(layoutParams);
    }
}
