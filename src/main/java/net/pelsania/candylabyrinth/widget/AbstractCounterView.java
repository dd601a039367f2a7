package net.pelsania.candylabyrinth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Counts elapsed time on the UI thread with postDelayed and reports progress as 0 to 100 percent
 * of maxTime.
 */
public abstract class AbstractCounterView extends View {
	// 시간이 다되면 Listener의 onTimeEnded()가 호출됩니다.

	
	private OnTimeEndedListener listener;
	private int maxTime;	// 게임시작부터 끝날때까지의 시간(밀리세컨드)
	public interface OnTimeEndedListener {

		public void onTimeEnded();
	}
	public AbstractCounterView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	private float percent;
	public float getPercent() {
		return percent;
	}

	/**
	 * Fires the listener and returns true only when the value changes to exactly 100. Setting 100
	 * again returns false. A redraw is always posted.
	 */
	public boolean setPercent(final float percent) {
		boolean is100 = false;
		final float oldPercent = this.percent;
		if (!(oldPercent == percent)) {
			this.percent = percent;
			if (percent == 100) {
				if (this.listener != null) {
					this.listener.onTimeEnded();
				}
				is100 = true;
			}
		}
		this.postInvalidate();
		return is100;	// 리턴값이 true면 시간이 다됬다는 의미입니다.
	}
	public void setMaxTime(int ms){
		maxTime = ms;
	}
	private int viewUpdateInterval = 100;	// 시간카운팅을 위한 업데이트 주기 
	private boolean isRunning = false;	// 시작여부
	private int elapsedTime = 0;		// 게임시작후 경과시간
	private long lastTime = 0; // 마지막 업데이트 시간
	
	Runnable timerRunnable = new Runnable() {		// 시간카운팅 핸들러

		@Override
		public void run() {
			long curTime = System.currentTimeMillis();	// 현재시각
			if (isRunning && AbstractCounterView.this != null) {
				final long diffTime = curTime - lastTime;	// 이전 시각과의 차이를 구한다.
				elapsedTime += diffTime;
				// 1500 ms elapsed of a maxTime of 3000 gives 50. maxTime must be above zero.
				// A local, so setPercent still sees the change and the view redraws.
				final float percent = (float) elapsedTime / maxTime * 100;	// 경과비율을 구한다.
				if (percent >= 100) {
					// setPercent already tells the listener when the value changes to 100.
					final boolean ended = setPercent(100);
					stop();
					if(listener !=null && !ended){
						listener.onTimeEnded();
					}
					// 이걸 더 호출할 필요는 없음.
					return;
				} else {
					setPercent(percent);
				}
			}
			// Updated on every tick so the next tick adds only the time since this one.
			lastTime = curTime;
			AbstractCounterView.this.postDelayed(this, viewUpdateInterval);	// 반복해서 호출함
		}
	};

	public void start() {
		if(!isRunning){
			isRunning = true;
			// Resetting here keeps paused time out of elapsedTime. pause keeps elapsedTime, so
			// start resumes from it.
			lastTime = System.currentTimeMillis();	// 현재시간을 기록해 둡니다.
			postDelayed(timerRunnable, viewUpdateInterval); // 카운팅 시작
		}
		
	}
	public void stop(){
		pause();
		elapsedTime = 0;	// 0으로 되돌림
	}
	public void pause() {
		isRunning = false;
		removeCallbacks(timerRunnable); // 카운팅 정지
	}
	public void setOnTimeEndedListener(OnTimeEndedListener listener){
		this.listener=listener;
	}
	public void setUpdateInterval(int interval){
		viewUpdateInterval = interval;
	}
	public int getUpdateInterval(){
		return viewUpdateInterval;
	}
	public boolean isRunning(){
		return isRunning;
	}
}
