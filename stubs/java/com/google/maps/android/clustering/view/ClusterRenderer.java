// Stand-in for android-maps-utils' com.google.maps.android.clustering.view.ClusterRenderer.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/** Draws the clusters that a ClusterManager worked out. */
public interface ClusterRenderer<T extends ClusterItem> {
    /** Replaces the markers drawn so far with markers for these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The cluster a marker of this renderer stands for, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The item a marker of this renderer stands for, or null. */
    T getClusterItem(Marker marker);

    void onAdd();

    void onRemove();
}
