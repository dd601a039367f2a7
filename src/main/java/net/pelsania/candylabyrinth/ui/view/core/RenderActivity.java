/*
 * Keeps a background loop that, while the activity is started and not paused, asks every
 * registered Renderable to redraw about every 10 ms. The loop thread only reads the volatile
 * lifecycle flags and mainLoop, which the activity's lifecycle callbacks write on the UI thread.
 * postInvalidate calls are handed to the UI thread through runOnUiThread. Subclasses register
 * views with addRenderable, which works only after onCreate has built the list.
 */
package net.pelsania.candylabyrinth.ui.view.core;

import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

import net.pelsania.candylabyrinth.activities.BaseActivity;

public class RenderActivity extends BaseActivity implements Runnable {

    /**
     * The loop thread compares itself with this field each pass, so assigning a new thread in
     * onStart ends any older loop.
     */
    private volatile Thread mainLoop;
    private volatile boolean running;
    /**
     * While paused the loop keeps running and sleeping but posts no redraws.
     */
    private volatile boolean paused;

    private List<Renderable> renderables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addRenderable before this point would fail, because the list does not exist yet.
        renderables = new LinkedList<Renderable>();
    }

    @Override
    protected void onStart() {
        running = true;
        paused = false;

        // A new thread starts on every onStart. The previous one leaves its loop once onStop
        // clears running, or once a newer thread has taken its place.
        mainLoop = new Thread(this);
        mainLoop.start();

        super.onStart();
    }

    @Override
    protected void onStop() {
        running = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    public void run() {
        // Both checks are made again after every sleep, so an old loop can take up to one sleep of
        // about 10 ms to exit.
        while(running && mainLoop == Thread.currentThread()) {
            if(!paused) {
                // The list is walked inside the posted Runnable, so the walk happens on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Renderable r : renderables) {
                            r.postInvalidate();
                        }
                    }
                });
            }
            try {
                // A 10 ms pause caps the posts at roughly 100 per second, plus the time each pass
                // takes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adding the same view twice makes it redraw twice per pass.
     */
    protected void addRenderable(Renderable renderable) {
        this.renderables.add(renderable);
    }
}
