/*
 * An ImageComponent that stores movement settings: an axis, a distance, a speed and a listener for
 * position changes. It only holds these values and does not move anything itself.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

import android.graphics.Point;

public class MoveableImageComponent extends ImageComponent {

    /**
     * Null until setOrientation is called; X or Y names the axis.
     */
    private Orientation orientation;
    /**
     * Distance and speed default to 0 and are stored without range checks.
     */
    private int distance;
    private int speed;
    private OnComponentMovingListener movingListener;

    public Orientation getOrientation() {
        return orientation;
    }

    public int getDistance() {
        return distance;
    }

    public int getSpeed() {
        return speed;
    }


    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setOnComponentMovingListener(OnComponentMovingListener listener){
        this.movingListener = listener;
    }

    public OnComponentMovingListener getOnComponentMovingListener(){
        return this.movingListener;
    }

    public static enum Orientation{
        X,
        Y
    }

    public static interface OnComponentMovingListener{
        public void onComponentMoving(Point oldPoint, Point newPoint, Component target);
    }
}
