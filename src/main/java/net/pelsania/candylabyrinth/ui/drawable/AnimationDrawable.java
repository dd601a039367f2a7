/*
 * Base for animated wrappers. On each draw, a subclass passes the elapsed time diff to calcRate,
 * which turns it into a value between from and to for the subclass to apply. calcRate first counts
 * down an optional delay. It then either loops back and forth forever or runs once and fires
 * OnAnimationEndListener.
 */
package net.pelsania.candylabyrinth.ui.drawable;

public abstract class AnimationDrawable extends CanvasDrawable {

    private OnAnimationEndListener listener;
    protected float from;
    protected float to;
    protected float distance;
    protected int duration;
    protected float lastRate;
    private int delay;
    private int lastTime = 0;
    private boolean enabled = true;
    private boolean repeat = true;
    private boolean finished = false;

    public AnimationDrawable(CanvasDrawable drawable, float from, float to, int duration, boolean repeat){
        super(drawable);
        this.setRange(from, to);
        this.duration = duration;
        this.repeat = repeat;
    }

    public void setDelay(int delay){
        this.delay = delay;
    }

    public void setRepeat(boolean repeat){
        this.repeat = repeat;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener){
        this.listener = listener;
    }

    public float getLastRate(){
        return this.lastRate;
    }

    public void setRange(float from, float to){
        this.from = from;
        this.to = to;
        distance = to - from;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    protected float calcRate(int diff){
        float currentRate = to;

        if(delay > 0){
            delay -= diff;
            // While the delay runs, the value stays at from and lastRate is left unchanged.
            currentRate = from;
        }else {
            if (this.repeat) {
                // While the animation is disabled, lastTime does not advance, so the value
                // freezes.
                if(enabled) {
                    lastTime += diff;
                    // Wraps lastTime into one forward-and-back cycle of 2*duration.
                    while (lastTime > duration * 2) {
                        lastTime -= duration * 2;
                    }
                }
                // The value rises linearly over one duration. With from 0, to 100, duration 1000
                // and lastTime 500, this gives 500*50/500 = 50.
                currentRate = from + lastTime * (distance / 2) / (duration / 2);

                if (lastTime > duration) {
                    // The second half mirrors around to. lastTime 1500 first gives 150, which is
                    // reflected to 100 - 50 = 50.
                    currentRate = to - (currentRate - to);
                }
            } else if(!finished){
                if(enabled) {
                    lastTime += diff;
                    if (lastTime > duration) {
                        if(listener != null){
                            listener.onAnimationEnd();
                        }
                        // Set after the listener call, so the listener fires once. From then on
                        // currentRate keeps its starting value, to.
                        finished = true;
                    }
                }
                if(!finished) {
                    currentRate = from + lastTime * (distance) / duration;
                }
            }
            this.lastRate = currentRate;
        }
        return currentRate;
    }


    public static interface OnAnimationEndListener{
        public void onAnimationEnd();
    }
}
