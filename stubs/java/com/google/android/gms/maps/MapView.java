// Stand-in for Google Maps' com.google.android.gms.maps.MapView (play-services-maps): a plain placeholder view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a solid placeholder (pale green for the normal map, darker for satellite or hybrid) with
 * the map's markers drawn on it. getMapAsync calls back on the main thread once onCreate has run,
 * always with the same GoogleMap. The lifecycle calls are accepted as the real view wants them.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        map = new GoogleMap(context, this);
    }

    /**
     * There is no thread check here; the real getMapAsync throws IllegalStateException when called
     * off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (created) {
            deliver();
        }
    }

    private void deliver() {
        handler.post(() -> {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * savedInstanceState is ignored, and onSaveInstanceState writes nothing, so a recreated view
     * starts again at the default camera, unlike the real view, which restores its saved camera.
     */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (!pending.isEmpty()) {
            deliver();
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        pending.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                canvas.drawColor(Color.rgb(0x4E, 0x63, 0x4A));
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                canvas.drawColor(Color.rgb(0xE8, 0xE0, 0xC8));
                break;
            case GoogleMap.MAP_TYPE_NONE:
                canvas.drawColor(Color.rgb(0xF0, 0xF0, 0xF0));
                break;
            default:
                canvas.drawColor(Color.rgb(0xD8, 0xEC, 0xD0));
                break;
        }
        Projection projection = map.getProjection();
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markersForDrawing()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                canvas.drawCircle(p.x, p.y - radius, radius, paint);
            }
        }
    }
}
