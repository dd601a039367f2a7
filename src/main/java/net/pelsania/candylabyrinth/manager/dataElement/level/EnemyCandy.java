/*
 * An ImageComponent that holds a step time and a MoveableImageComponent moving listener, but not
 * the orientation, distance and speed that MoveableImageComponent adds.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

public class EnemyCandy extends ImageComponent {

    /**
     * Zero until setStepTime is called; the value is stored without any range check.
     */
    private int stepTime;
    private MoveableImageComponent.OnComponentMovingListener movingListener;

    public EnemyCandy(){
        super();
    }

    public void setStepTime(int time){
        this.stepTime = time;
    }

    public int getStepTime(){
        return this.stepTime;
    }

    public void setOnComponentMovingListener(MoveableImageComponent.OnComponentMovingListener listener){
        this.movingListener = listener;
    }

    public MoveableImageComponent.OnComponentMovingListener getOnComponentMovingListener(){
        return this.movingListener;
    }
}
