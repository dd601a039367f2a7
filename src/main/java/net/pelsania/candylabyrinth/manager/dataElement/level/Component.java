/*
 * Data holder for one level element: an id, a size and a position as android Points, a blocked
 * flag and an optional ReachListener. Subclasses override isHelpComponent to mark themselves as
 * helpers. The setters keep the given Point objects themselves, so later changes to those Points
 * show through the getters.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

import android.graphics.Point;

public class Component {

    private String id;
    private Point size;
    private Point position;
    private boolean blocked;
    private ReachListener listener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Point getSize() {
        return size;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isHelpComponent(){
        return false;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setReachListener(ReachListener listener){
        this.listener = listener;
    }

    public ReachListener getReachListener(){
        return this.listener;
    }

    public static interface ReachListener{
        public void reach();
    }
}
