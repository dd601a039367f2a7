/*
 * Plays a raw video resource and leaves when it ends, fails or the screen is touched. With no
 * "video" extra it plays anim_intro and then opens the lake screen; with an extra it plays that
 * video and just finishes, returning to the caller.
 */
package net.pelsania.candylabyrinth.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;

import net.pelsania.candylabyrinth.R;

public class IntroActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,View.OnTouchListener{

	VideoView videoView;
	boolean videoSkipped=false;
	boolean finishAfterVideo=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		startMusicOnResume(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		videoView=(VideoView)findViewById(R.id.videoView);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnTouchListener(this);
		String videoName=null;
		if(getIntent()!=null)
		{
			videoName = getIntent().getStringExtra("video");
			// A given name marks a one-off playback, as the lake screen's video and coming-soon
			// paths request.
			if(videoName==null)
				videoName="anim_intro";
			else
				finishAfterVideo=true;
		}
		// The name is resolved as a raw resource of the app's package.
		String uriPath = "android.resource://net.pelsania.candylabyrinth/raw/"+videoName;
		Uri uri=Uri.parse(uriPath);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		videoView.start();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		skipPressed(null);
	}

	
	public void skipPressed(View v)
	{
		// Completion, error and each touch event all come here, and one tap delivers several touch
		// events; the flag lets only the first call act.
		if(!videoSkipped)
		{
			videoSkipped=true;
			if(!finishAfterVideo)
			{
				Intent intent = new Intent(this,LakeActivity.class);
				this.finish();
				startActivity(intent);
			}
			else
				finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		skipPressed(null);
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		skipPressed(null);
		// Returning true marks the error handled, so the player does not also report completion.
		return true;
	}
	
}
