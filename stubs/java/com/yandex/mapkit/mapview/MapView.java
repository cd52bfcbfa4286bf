// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

/** A plain view that holds the map; it draws nothing. */
public class MapView extends FrameLayout {
    private final Map map = new Map(this);
    private final MapWindow mapWindow = new MapWindow(this);
    private ScreenRect focusRect;
    private boolean started;

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Map getMap() { return map; }

    public MapWindow getMapWindow() { return mapWindow; }

    /**
     * Only sets the flag; MapKit's onStart and onStop start and stop the map's rendering.
     */
    public void onStart() { started = true; }

    public void onStop() { started = false; }

    public boolean isStarted() { return started; }

    public void setFocusRect(ScreenRect focusRect) { this.focusRect = focusRect; }

    public ScreenRect getFocusRect() { return focusRect; }

    public int width() { return getWidth(); }

    public int height() { return getHeight(); }
}
