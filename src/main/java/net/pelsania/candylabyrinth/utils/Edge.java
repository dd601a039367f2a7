/*
 * An immutable one-way weighted link that the shortest-path search follows to its target.
 */
package net.pelsania.candylabyrinth.utils;

/**
 * A weighted edge towards target.
 */
public class Edge {
    public final Vertex target;
    public final double weight;

    public Edge(Vertex target, double weight) {
        this.target = target;
        this.weight = weight;
    }
}
