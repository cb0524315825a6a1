/*
 * Stand-in of Baidu map's BaiduMap that the app calls (stubs/baidumap: the Baidu map SDK is not served here and
 * needs native libraries). It keeps the markers and the info window it is given and the status it was moved to,
 * and hands a marker click and status changes to the app's listeners. It draws nothing.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindow infoWindow;
    private MapStatus mapStatus;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        if (overlay instanceof Marker) {
            markers.add((Marker) overlay);
        }
        return overlay;
    }

    /** Removes every overlay; the info window stays, as on the SDK. */
    public void clear() {
        markers.clear();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    /** Moves the map at once; the status listener hears the change as the SDK tells it. */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(mapStatus);
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    void toTop(Marker marker) {
        if (markers.remove(marker)) {
            markers.add(marker);
        }
    }

    /** Not Baidu API: the markers on the map, the topmost last, for the host to check. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Not Baidu API: the info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** Not Baidu API: the status the map was last moved to, or null. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Not Baidu API: a tap on a marker, handed to the app's listener as the map would. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
