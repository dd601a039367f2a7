package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import net.pelsania.candylabyrinth.manager.AIOpponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.EnemyCandy;
import net.pelsania.candylabyrinth.ui.drawable.AnimationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.DrawableWrapper;
import net.pelsania.candylabyrinth.ui.drawable.TranslationDrawable;

/**
 * Enemy that, every step time, asks its listener for a target, lets the AIOpponent pick the next
 * cell and slides one cell from lastPos.
 */
public class EnemyCandyBox extends CandyBox<EnemyCandy> {

    private AIOpponent aiOpponent;
    private OnEnemyShouldMoveListener onEnemyShouldMoveListener;
    private OnEnemyMovedListener onEnemyMovedListener;

    /**
     * Milliseconds counted since the last AI step or the last unfreeze.
     */
    private long diffSum = 0;
    private Point targetPosition = null;
    private boolean frozen = false;
    private int freezeDuration;

    public EnemyCandyBox(Context context, EnemyCandy candy) {
        super(context, candy);
        // Starts with a translation over one step time along X.
        image = new TranslationDrawable(new DrawableWrapper(candy.getImage()), 0f, 1f, candy.getStepTime(), false, TranslationDrawable.TranslationDirection.X);
    }

    public void setAIOpponent(AIOpponent ai) {
        aiOpponent = ai;
    }

    public AIOpponent getAIOpponent() {
        return aiOpponent;
    }

    public void setOnEnemyShouldMoveListener(OnEnemyShouldMoveListener listener) {
        this.onEnemyShouldMoveListener = listener;
    }

    public interface OnEnemyShouldMoveListener {
        /**
         * called when enemy is moving and AI should move
         * @param caller instance of this class
         * @param enemyCandy enemy candy
         * @return position which player is on (in matrix)
         */
        public Point onEnemyShouldMove(EnemyCandyBox caller, EnemyCandy enemyCandy);
    }

    /**
     * Sets a listener who called when enemy moved (move ended) to another position.
     * @param onEnemyMovedListener listener
     */
    public void setOnEnemyMovedListener(OnEnemyMovedListener onEnemyMovedListener) {
        this.onEnemyMovedListener = onEnemyMovedListener;
    }

    public interface OnEnemyMovedListener {
        /**
         * Called when an enemy moved to another place.
         * @param caller instance of this class
         * @param enemyCandy enemy candy
         * @param newPosition new position of the enemy
         */
        public void onEnemyMoved(EnemyCandyBox caller, EnemyCandy enemyCandy, Point newPosition);
    }

    /**
     * freezes enemy for given time (it won't calculate AI at that time)
     */
    public void freeze(int duration) {
        this.freezeDuration = duration;
        frozen = true;
        // The freeze counts from now, not from the last AI step.
        diffSum = 0;
    }

    public void followPoint(Point point) {
        targetPosition = point;
    }

    public void unfollowPoint() {
        targetPosition = null;
    }

    @Override
    public void draw(Canvas canvas, int diffTime, int diffFromStart, int gameBoxSize, Point gameZeroPoint, boolean enabled) {
        // While disabled and not taken, time stands still, so neither the AI nor the animation
        // advance.
        if(!enabled && !taken) {
            diffTime = diffFromStart = 0;
        }
        diffSum += diffTime;

        // A frozen, unavailable or disappearing enemy does not move.
        if(!frozen && available && !shouldDisappear) {

            //find out if we need to calc AI
            if (diffSum > candy.getStepTime()) {

                //find out target point for AI
                if (onEnemyShouldMoveListener != null) {
                    // This local target is replaced by the field when followPoint has set one.
                    Point targetPosition = onEnemyShouldMoveListener.onEnemyShouldMove(this, candy);

                    if (this.targetPosition != null)
                        targetPosition = this.targetPosition;

                    //store current position so that listener will know which position this candy is moving from
                    lastPos = new Point(curPos);

                    //move enemy
                    Point newPos = aiOpponent.move(curPos, targetPosition);

                    // No move: a zero range keeps the sprite on the lastPos cell.
                    if(newPos == null || lastPos.equals(newPos)) {
                        ((AnimationDrawable)image).setRange(0f, 0f);
                    } else {

                        // The candy must have a moving listener. It is told before curPos changes.
                        candy.getOnComponentMovingListener().onComponentMoving(lastPos, newPos, candy);
                        curPos = newPos;

                        //update image
                        image = new TranslationDrawable(new DrawableWrapper(candy.getImage()), 0f, 1f, candy.getStepTime(), false, TranslationDrawable.TranslationDirection.X);

                        // Example: (3,4) to (3,5) gives (0,1), a slide along Y of gameBoxSize
                        // pixels. Left or up moves give negative lengths.
                        Point moveVector = new Point(newPos.x - lastPos.x, newPos.y - lastPos.y);

                        int length;

                        if (Math.abs(moveVector.x) > 0) {
                            length = moveVector.x;
                            ((TranslationDrawable) image).setDirection(TranslationDrawable.TranslationDirection.X);
                        } else {
                            length = moveVector.y;
                            ((TranslationDrawable) image).setDirection(TranslationDrawable.TranslationDirection.Y);
                        }

                        ((AnimationDrawable) image).setRange(0f, gameBoxSize * length);

                        //notify new position of candy if needed
                        if (onEnemyMovedListener != null) {
                            onEnemyMovedListener.onEnemyMoved(this, candy, newPos);
                        }

                    }

                }

                //reset time
                diffSum = 0;

            }
        } else if(frozen && diffSum >= freezeDuration) {
            // The freeze ends after freezeDuration ms of counted time. The reset makes the next
            // step wait a full step time.
            frozen = false;
            diffSum = 0;
        }

        super.draw(canvas, diffTime, diffFromStart, gameBoxSize, gameZeroPoint, enabled);

        // Bounds stay on lastPos, the cell the move started from, and the translation carries the
        // sprite toward curPos.
        image.setBounds(gameZeroPoint.x + lastPos.x * gameBoxSize, gameZeroPoint.y + lastPos.y * gameBoxSize,
                gameZeroPoint.x + lastPos.x * gameBoxSize + candy.getSize().x * gameBoxSize,
                gameZeroPoint.y + lastPos.y * gameBoxSize + candy.getSize().y * gameBoxSize
        );
        image.draw(canvas, diffTime);
    }

}
