/*
 * Allocates shape ids per drawing. Each ShapeContainer is mapped to one current cluster,
 * shapeCountMap counts the ids issued in each cluster, and lastClusterNumber tracks the highest
 * cluster handed out so that a new drawing gets the next one. nextShapeId is the entry point. It
 * calls assignClusterNumber on a drawing's first request and again whenever that drawing's cluster
 * is full.
 */
package com.tf.drawing;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Hands out shape ids the Escher way: each drawing (a slide, a sheet) owns clusters of 1024 ids,
 * cluster n holding the ids n*1024 to n*1024+1023.
 */
public class DrawingIDMap {

    public static final int CLUSTER_SIZE = 1024;

    /** the highest cluster handed out */
    protected int lastClusterNumber;

    /** cluster number to the ids used in it */
    protected Map<Integer, Integer> shapeCountMap = new HashMap<Integer, Integer>();

    /**
     * Keys are compared by identity, not equals. Each drawing keeps only its latest cluster here.
     */
    private final Map<ShapeContainer, Integer> clusterOf = new IdentityHashMap<ShapeContainer, Integer>();

    /**
     * @param shapeId the cluster the drawing asks for
     * @return the cluster the drawing gets
     */
    protected int assignClusterNumber(Integer shapeId, ShapeContainer container) {
        // Cluster 0 is never handed out, so a request for 0 or less starts at 1.
        int cluster = Math.max(1, shapeId.intValue());
        // Clusters taken by another drawing are skipped, but a cluster already belonging to this
        // container is reused. For example, a request for 2, with 2 and 3 held by other drawings,
        // yields 4.
        while (shapeCountMap.containsKey(cluster) && !Integer.valueOf(cluster).equals(clusterOf.get(container))) {
            cluster++;
        }
        registerCluster(cluster);
        // A reused cluster keeps its count; only a cluster seen for the first time starts at zero.
        if (!shapeCountMap.containsKey(cluster)) {
            shapeCountMap.put(cluster, 0);
        }
        // Replaces any earlier cluster of this container. The old cluster stays in shapeCountMap,
        // so no other drawing can be given it.
        clusterOf.put(container, cluster);
        return cluster;
    }

    /**
     * @return the cluster of an id, -1 for none
     */
    protected final int toClusterNumber(int spid) {
        // For example, 3073 / 1024 = 3. Ids of 0 or less belong to no cluster.
        return spid <= 0 ? -1 : spid / CLUSTER_SIZE;
    }

    protected final void registerCluster(Integer cluster) {
        lastClusterNumber = Math.max(lastClusterNumber, cluster.intValue());
    }

    /**
     * @return a new shape id in the drawing's cluster
     */
    public final long nextShapeId(ShapeContainer container) {
        Integer cluster = clusterOf.get(container);
        if (cluster == null) {
            cluster = assignClusterNumber(lastClusterNumber + 1, container);
        }
        int count = shapeCountMap.containsKey(cluster) ? shapeCountMap.get(cluster) : 0;
        // A cluster issues at most 1023 ids, at offsets 1 to 1023, so offset 0 (n*1024) is never
        // issued. The 1024th request moves the drawing to a fresh cluster.
        if (count >= CLUSTER_SIZE - 1) {
            cluster = assignClusterNumber(lastClusterNumber + 1, container);
            count = 0;
        }
        shapeCountMap.put(cluster, count + 1);
        // The first call on an empty map gets cluster 1 and count 0, giving id 1*1024+0+1 = 1025.
        // The long cast keeps the product from overflowing int.
        return (long) cluster * CLUSTER_SIZE + count + 1;
    }
}
