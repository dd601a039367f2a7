/*
 * Turns accelerometer tilt into one-cell grid moves for a single registered listener. One shared
 * instance owns the sensor registration. startListening only registers while the disable flag is
 * cleared, and that flag starts set, so setDisableSensor(false) must come first. A reading past
 * the tilt threshold is sent to the listener as a direction pair of -1, 0 or 1, at most once per
 * 150 ms.
 */
package net.pelsania.candylabyrinth.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerateSensorManager implements SensorEventListener {
    private static AccelerateSensorManager uniqInstance = null;

    public interface AccelerateSensorListener {
        public void onChangedPosition(int x, int y);
    }

    /**
     * Minimum tilt on an axis, in the accelerometer's m/s² units, before it counts as a move.
     */
    private static final float MOVE_THRESHOLD = 2.5f;
    private static final int TIME_BETWEEN_MOVES = 150;

    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private AccelerateSensorListener listener;


    private long lastMoveTime = 0;

    private boolean disableSensor = true;

    private AccelerateSensorManager(Context _context) {
        context = _context;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * The first caller's Context is kept; later contexts are ignored.
     */
    static public AccelerateSensorManager getInstance(Context context) {
        if(uniqInstance == null) {
            uniqInstance = new AccelerateSensorManager(context);
        }
        return uniqInstance;
    }

    public void startListening() {
        if(!disableSensor) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Unregisters whether or not the flag allowed registering.
     */
    public void stopListening() {
        sensorManager.unregisterListener(this, accelerometerSensor);
    }

    public void setListener(AccelerateSensorListener _listener) {
        listener = _listener;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Test type
        if( event.sensor.getType() == accelerometerSensor.getType() ) {
            float x = event.values[0];
            float y = event.values[1];

            long curTime = System.currentTimeMillis();

            // Throttle: lastMoveTime only advances when an axis passes the threshold, so weak
            // readings never delay the next move.
            if(listener != null && (curTime - lastMoveTime) >= TIME_BETWEEN_MOVES ) {
                int xDirection = 0;
                int yDirection = 0;

                // The axes are crossed: device y drives xDirection and device x drives yDirection.
                // With x = -3.1 and y = 0.4, only x passes 2.5, so the listener gets (0, -1). Both
                // axes can pass together, which gives a diagonal pair.
                if (Math.abs(y) >= MOVE_THRESHOLD) {
                    if (y < 0)
                        xDirection = -1;
                    else
                        xDirection = 1;
                    lastMoveTime = curTime;
                }

                if (Math.abs(x) >= MOVE_THRESHOLD) {
                    if (x < 0)
                        yDirection = -1;
                    else
                        yDirection = 1;
                    lastMoveTime = curTime;
                }

                if(xDirection != 0 || yDirection != 0) {
                    listener.onChangedPosition(xDirection, yDirection);
                }
            }

        }

    }

    /**
     * True for large or xlarge screen layouts only.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public void setDisableSensor(boolean _disableSensor) {
        disableSensor = _disableSensor;
    }

    public boolean getDisableSensor() {
        return disableSensor;
    }
}
