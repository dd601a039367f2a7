/*
 * Graph node for the shortest-path search. minDistance and previous are the search's working
 * state, and compareTo orders vertices by minDistance so a priority queue polls the nearest first.
 */
package net.pelsania.candylabyrinth.utils;

import android.graphics.Point;

/**
 * A graph node for Dijkstra: one labyrinth cell with its outgoing edges.
 */
public class Vertex implements Comparable<Vertex> {
    public final String name;
    public Edge[] adjacencies = new Edge[0];
    public double minDistance = Double.POSITIVE_INFINITY;
    public Vertex previous;
    private final Point point;

    public Vertex(String name, Point point) {
        this.name = name;
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }

    @Override
    public int compareTo(Vertex other) {
        return Double.compare(minDistance, other.minDistance);
    }
}
