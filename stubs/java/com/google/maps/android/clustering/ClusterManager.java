// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterManager: real distance-based clustering, done on this machine.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the items and groups them as the library's default algorithm does: each item not yet
 * taken gathers the others within 100dp of it at the present zoom (whole zoom levels), the
 * nearest claim winning. cluster() works the groups out and hands them to the renderer at once
 * (on the calling thread); camera idles re-cluster when the zoom level changed. Marker taps reach
 * the cluster or item listeners.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {

    private static final int MAX_DISTANCE_AT_ZOOM = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    /**
     * Items sit in a plain list, so adding the same item twice keeps both copies, and they are
     * grouped as two items; the library's default algorithm keeps its items in a set, where a
     * repeated add returns false.
     */
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private int lastZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
        this.renderer.onAdd();
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        this.renderer.onAdd();
        cluster();
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.onClusterItemClickListener = listener;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public boolean addItems(Collection<T> newItems) {
        return items.addAll(newItems);
    }

    public boolean removeItem(T item) {
        return items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Groups the items for the present zoom and has the renderer draw them. */
    public void cluster() {
        lastZoom = (int) map.getCameraPosition().zoom;
        // The library works the clusters out on a background task and renders them afterwards;
        // here the old markers are gone and the new ones are drawn before cluster() returns.
        renderer.onClustersChanged(clusters(lastZoom));
    }

    @Override
    public void onCameraIdle() {
        // Only a change of the whole zoom level re-clusters here, so moving from 10.2 to 10.8
        // redraws nothing; the library's manager re-clusters on any change of the camera's zoom
        // value.
        if ((int) map.getCameraPosition().zoom != lastZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    private Set<Cluster<T>> clusters(int zoom) {
        // Items in a world one unit wide (Web Mercator); the span is 100dp at this zoom.
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, zoom) / 256.0;
        int n = items.size();
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng p = items.get(i).getPosition();
            x[i] = p.longitude / 360.0 + 0.5;
            double sin = Math.sin(Math.toRadians(p.latitude));
            y[i] = 0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5;
        }
        Map<Integer, StaticCluster<T>> owner = new HashMap<>();
        Map<Integer, Double> distance = new HashMap<>();
        Set<StaticCluster<T>> result = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            if (owner.containsKey(i)) {
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(items.get(i).getPosition());
            result.add(cluster);
            for (int j = 0; j < n; j++) {
                if (Math.abs(x[j] - x[i]) > span / 2 || Math.abs(y[j] - y[i]) > span / 2) {
                    continue;
                }
                double d = (x[j] - x[i]) * (x[j] - x[i]) + (y[j] - y[i]) * (y[j] - y[i]);
                StaticCluster<T> previous = owner.get(j);
                if (previous != null) {
                    if (distance.get(j) < d) {
                        continue;
                    }
                    previous.items.remove(items.get(j));
                }
                distance.put(j, d);
                cluster.items.add(items.get(j));
                owner.put(j, cluster);
            }
        }
        Set<Cluster<T>> nonEmpty = new LinkedHashSet<>();
        for (StaticCluster<T> cluster : result) {
            if (!cluster.items.isEmpty()) {
                nonEmpty.add(cluster);
            }
        }
        return nonEmpty;
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng center;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng center) {
            this.center = center;
        }

        @Override
        public LatLng getPosition() {
            return center;
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(items);
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
