/*
 * Turns the walkable cells of a Level into a graph and uses it to choose the opponent's next step
 * toward a target cell. The constructor builds the graph once. Each call to move runs a fresh
 * Dijkstra search over the same shared vertices and returns only the first step of the shortest
 * path, so the caller asks again on every turn.
 */
package net.pelsania.candylabyrinth.manager;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.utils.Dijkstra;
import net.pelsania.candylabyrinth.utils.Edge;
import net.pelsania.candylabyrinth.utils.Vertex;

public class AIOpponent {
    /**
     * Vertices keyed by grid position. Only available cells get an entry, so a lookup for any
     * other point returns null.
     */
    HashMap<Point,Vertex> nodes = new HashMap<>();
    List<Edge> edges = new ArrayList<>();

    private Level mLevel;

    public AIOpponent(Context context, Level level, Point startPos) {
        mLevel = level;
        createGraphFromLevel(level);
    }

    private void createGraphFromLevel(Level level) {
        for(int y = 0; y < mLevel.getSize().y; y++) {
            for(int x = 0; x < mLevel.getSize().x; x++) {
               Point point = new Point(x, y);
               if( mLevel.isCellAvailable(point) ) {
                   Vertex node = new Vertex(Integer.toString(mLevel.getSize().x*x+y), point );
                   nodes.put(point, node);
               }
            }
        }

        // Edges are linked in a second pass so that every neighbour's vertex already exists in
        // nodes.
        for (Map.Entry<Point, Vertex> pairs : nodes.entrySet()) {
            ArrayList<Edge> edges = new ArrayList<>();

            Point left = new Point(pairs.getKey().x - 1, pairs.getKey().y);
            if(mLevel.isCellAvailable(left) ) edges.add(new Edge(nodes.get(left), 1));

            Point right = new Point(pairs.getKey().x + 1, pairs.getKey().y);
            if(mLevel.isCellAvailable(right) ) edges.add(new Edge(nodes.get(right), 1));

            Point up = new Point(pairs.getKey().x, pairs.getKey().y - 1);
            if(mLevel.isCellAvailable(up) ) edges.add(new Edge(nodes.get(up), 1));

            Point bottom = new Point(pairs.getKey().x, pairs.getKey().y + 1);
            if( mLevel.isCellAvailable( bottom) )    edges.add(new Edge(nodes.get(bottom), 1));

            pairs.getValue().adjacencies = edges.toArray(new Edge[edges.size()]);
        }
    }

    public Point move(Point fromPosition, Point toPosition) {
        // The same vertices serve every search, so their state is reset first.
        Dijkstra.reset(nodes);
        Vertex nodeAIPos = nodes.get( fromPosition );
        Vertex nodePlayerPos = nodes.get( toPosition );

        Dijkstra.computePaths(nodeAIPos);
        List<Vertex> path = Dijkstra.getShortestPathTo(nodePlayerPos);

        // For a path (2,3),(3,3),(4,3) this returns (3,3). A path of one vertex, or none, gives
        // null, meaning there is no step to take.
        if(path != null && path.size() > 1) {
            return path.get(1).getPoint();
        }
        else {
            return null;
        }
    }
}
