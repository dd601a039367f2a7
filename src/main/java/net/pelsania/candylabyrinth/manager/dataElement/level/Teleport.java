package net.pelsania.candylabyrinth.manager.dataElement.level;

import android.graphics.Point;

/**
 * A cell-bound help that moves the player to the cell "to".
 */
public class Teleport extends ImageComponent {

    private Point to;

    public Point getTo() {
        return to;
    }

    public void setTo(Point to) {
        this.to = to;
    }
}
