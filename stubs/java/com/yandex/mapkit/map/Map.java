// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.geo.Projection;
import com.yandex.mapkit.layers.Layer;
import com.yandex.mapkit.layers.LayerOptions;
import com.yandex.mapkit.logo.Logo;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.resource_url_provider.DefaultUrlProvider;
import com.yandex.mapkit.tiles.UrlProvider;
import java.util.ArrayList;
import java.util.List;

/**
 * A map's camera, objects, layers and listeners. A camera move is done at once and told to the
 * camera listeners as finished; tap, longTap and tapObject stand for the user's touches.
 */
public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private final MapView view;
    private final Logo logo = new Logo();
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private final List<Layer> layers = new ArrayList<>();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final List<InputListener> inputListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0, 0, 0);
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;

    public Map(MapView view) { this.view = view; }

    public Logo getLogo() { return logo; }

    public MapObjectCollection getMapObjects() { return mapObjects; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public float getMinZoom() { return 0f; }

    public float getMaxZoom() { return 21f; }

    public boolean isZoomGesturesEnabled() { return zoomGesturesEnabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }

    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }

    public void move(CameraPosition position) { move(position, CameraUpdateReason.APPLICATION); }

    /**
     * The animation is ignored and the callback runs before this method returns, whereas MapKit
     * animates over the given duration and calls back only when the move ends.
     */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        move(position, CameraUpdateReason.APPLICATION);
        if (callback != null) callback.onMoveFinished(true);
    }

    /** A move the user made with a gesture. */
    public void moveByGesture(CameraPosition position) { move(position, CameraUpdateReason.GESTURES); }

    private void move(CameraPosition position, CameraUpdateReason reason) {
        cameraPosition = position;
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, position, reason, true);
        }
    }

    /** The camera that shows the whole box inside the view's focus rect (or the whole view). */
    public CameraPosition cameraPosition(BoundingBox box) {
        ScreenRect rect = view.getFocusRect();
        double width = rect == null ? view.width() : rect.getBottomRight().getX() - rect.getTopLeft().getX();
        double height = rect == null ? view.height() : rect.getBottomRight().getY() - rect.getTopLeft().getY();
        double west = MapWindow.x(box.getSouthWest().getLongitude()), east = MapWindow.x(box.getNorthEast().getLongitude());
        double north = MapWindow.y(box.getNorthEast().getLatitude()), south = MapWindow.y(box.getSouthWest().getLatitude());
        double zoom = Math.min(Math.log(width / 256 / (east - west)), Math.log(height / 256 / (south - north))) / Math.log(2);
        if (Double.isNaN(zoom) || zoom > getMaxZoom()) zoom = getMaxZoom();
        Point target = new Point(MapWindow.latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
        return new CameraPosition(target, (float) Math.max(getMinZoom(), zoom), cameraPosition.getAzimuth(), cameraPosition.getTilt());
    }

    public VisibleRegion getVisibleRegion() {
        MapWindow window = view.getMapWindow();
        return new VisibleRegion(
            window.screenToWorld(new ScreenPoint(0, 0)),
            window.screenToWorld(new ScreenPoint(view.width(), 0)),
            window.screenToWorld(new ScreenPoint(0, view.height())),
            window.screenToWorld(new ScreenPoint(view.width(), view.height())));
    }

    /**
     * Listeners are kept strongly here, unlike MapKit, which holds camera and input listeners
     * weakly, so a listener the app does not keep a reference to still gets calls in this stub.
     */
    public void addCameraListener(CameraListener listener) { cameraListeners.add(listener); }

    public void removeCameraListener(CameraListener listener) { cameraListeners.remove(listener); }

    public void addInputListener(InputListener listener) { inputListeners.add(listener); }

    public void removeInputListener(InputListener listener) { inputListeners.remove(listener); }

    /**
     * The layer options, resource URL provider and projection are ignored here, whereas MapKit
     * uses them to cache and place the layer's tiles.
     */
    public Layer addLayer(String layerId, String contentType, LayerOptions layerOptions, UrlProvider urlProvider,
                          DefaultUrlProvider resourceUrlProvider, Projection projection) {
        Layer layer = new Layer(layerId, contentType, urlProvider, layers);
        layers.add(layer);
        return layer;
    }

    public List<Layer> getLayers() { return new ArrayList<>(layers); }

    /** A tap on the map where no object is. */
    public void tap(Point point) {
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapTap(this, point);
    }

    public void longTap(Point point) {
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapLongTap(this, point);
    }
}
