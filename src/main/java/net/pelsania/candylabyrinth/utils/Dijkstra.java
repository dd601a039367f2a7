package net.pelsania.candylabyrinth.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Shortest paths over Vertex graphs. The search state lives in the vertices, so a graph that is
 * searched again is reset first.
 */
public class Dijkstra {

    public static void reset(Map<?, Vertex> vertices) {
        for (Vertex v : vertices.values()) {
            v.minDistance = Double.POSITIVE_INFINITY;
            v.previous = null;
        }
    }

    public static void computePaths(Vertex source) {
        source.minDistance = 0.;
        PriorityQueue<Vertex> vertexQueue = new PriorityQueue<Vertex>();
        vertexQueue.add(source);

        while (!vertexQueue.isEmpty()) {
            Vertex u = vertexQueue.poll();
            for (Edge e : u.adjacencies) {
                Vertex v = e.target;
                double distanceThroughU = u.minDistance + e.weight;
                if (distanceThroughU < v.minDistance) {
                    vertexQueue.remove(v);
                    v.minDistance = distanceThroughU;
                    v.previous = u;
                    vertexQueue.add(v);
                }
            }
        }
    }

    /**
     * The path from the last computed source to target, source first. An unreachable target gives
     * a path holding only itself.
     */
    public static List<Vertex> getShortestPathTo(Vertex target) {
        List<Vertex> path = new ArrayList<Vertex>();
        for (Vertex vertex = target; vertex != null; vertex = vertex.previous) {
            path.add(vertex);
        }
        Collections.reverse(path);
        return path;
    }
}
