/*
 * Shows the end-of-level reward screen. The number of candies taken, passed in the launching
 * Intent, decides how many candy images slide in and which rating string appears, while the level
 * group's ending animation loads in the background. The drawable reports back through the listener
 * methods: onFirstFrameLoaded shows a still frame and slides the character in, then
 * onAnimationBuffered starts playback and a thread that redraws the image view until onDestroy
 * clears the shared animation field. Leaving by next or back either just finishes or, after a
 * finished group, reopens the lake screen with that group's number.
 */
package net.pelsania.candylabyrinth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.SoundManager;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.ui.drawable.LabirynthAnimationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.LabirynthAnimationFrame;

public class HappyScreenActivity extends BaseActivity implements LabirynthAnimationDrawable.LabirynthAnimationListener{

	/**
	 * Set from the Intent; when true, leaving this screen reopens the lake screen so it can
	 * highlight the finished group.
	 */
	boolean hasFinishedGroup = false;
	int takenCandies;
	ImageView characterImage;
	/**
	 * Volatile because the redraw thread started in onAnimationBuffered polls it and stops once
	 * onDestroy sets it to null.
	 */
	volatile LabirynthAnimationDrawable animation = null;
	ImageView candyPlaceholder1;
	ImageView candyPlaceholder2;
	ImageView candyPlaceholder3;
	TextView ratingText;

	LevelInfo levelInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_happyscreen);

		candyPlaceholder1=(ImageView)findViewById(R.id.candy_placeholder1);
		candyPlaceholder2=(ImageView)findViewById(R.id.candy_placeholder2);
		candyPlaceholder3=(ImageView)findViewById(R.id.candy_placeholder3);
		characterImage=(ImageView)findViewById(R.id.imageView);
		ratingText=(TextView)findViewById(R.id.ratingText);
		
		if(getIntent()!=null)
		{
			// Missing extras fall back to level 0, no candies and no finished group.
			int levelNum=getIntent().getIntExtra("levelNum", 0);
			takenCandies=getIntent().getIntExtra("takenCandies", 0);
			hasFinishedGroup=getIntent().getBooleanExtra("hasFinishedGroup", false);
			levelInfo=LevelManager.getInstance(this).getLevelInfo(levelNum);
			animation=levelInfo.getLevelGroup().getEndingAnimation(this);
			// The listener is attached before load() so that the buffering callbacks reach this
			// activity.
			animation.setListener(this);
			animation.load();
		}
		
		// Music is turned down to 0.1 under the clap sound; onDestroy raises it back to 0.4, the
		// level the lake screen also plays at.
		SoundManager.getInstance(this).setMusicVolume(0.1f);
		SoundManager.getInstance(this).playSound("sounds/clap.wav");
		initialize();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking of this screen starts here and stops in onStop.
        EasyTracker.getInstance().activityStart(this);
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
	
	@Override
    public void onDestroy()
    {
    	SoundManager.getInstance(this).setMusicVolume(0.4f);
    	if(animation!=null)
    	{
    		// Recycled and nulled before super.onDestroy; the null also ends the redraw thread's
    		// loop.
    		animation.recycle();
    		animation=null;
    	}
    	super.onDestroy();
    }

	private void initialize()
	{
		// Each candy starts 1.5 parent widths to the left of its place and slides in over 1200 ms;
		// the second and third start 500 and 1000 ms later, so the third ends at 2200 ms.
		TranslateAnimation anim1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.5f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
                );
		anim1.setDuration(1200);
		
		anim1.setInterpolator(new AccelerateDecelerateInterpolator());
		
		TranslateAnimation anim2 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.5f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
                );
		anim2.setDuration(1200);
		anim2.setStartOffset(500);
		anim2.setInterpolator(new AccelerateDecelerateInterpolator());
		
		TranslateAnimation anim3 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.5f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
                );
		anim3.setDuration(1200);
		anim3.setStartOffset(1000);
		anim3.setInterpolator(new AccelerateDecelerateInterpolator());
		
		Animation lastAnim=null;
		
		// The rating is raised step by step, so the last matching branch wins: 2 candies gives
		// game_rating_2, 0 keeps game_rating_0, and any count above 3 is treated as 3.
		int ratingTextID=R.string.game_rating_0;
		
		if(takenCandies>=1)
		{
			candyPlaceholder1.setVisibility(View.VISIBLE);
			candyPlaceholder1.startAnimation(anim1);
			lastAnim=anim1;
			ratingTextID=R.string.game_rating_1;
		}
		if(takenCandies>=2)
		{
			candyPlaceholder2.setVisibility(View.VISIBLE);
			candyPlaceholder2.startAnimation(anim2);
			lastAnim=anim2;
			ratingTextID=R.string.game_rating_2;
		}
		if(takenCandies>=3)
		{
			candyPlaceholder3.setVisibility(View.VISIBLE);
			candyPlaceholder3.startAnimation(anim3);
			lastAnim=anim3;
			ratingTextID=R.string.game_rating_3;
		}
		
		ratingText.setText(getString(ratingTextID));
		
		// lastAnim is the slide of the highest shown candy, which ends last; when it ends, all
		// shown candies switch to the idle spin. With no candies none of this runs.
		if(lastAnim!=null)
			lastAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					// One set, shared by every shown candy, combines an endless 2 s full turn
					// about the centre with a 0.5 s shrink to 70% that reverses forever, giving a
					// pulsing spin.
					AnimationSet animSet=new AnimationSet(false);
					
					RotateAnimation anim = new RotateAnimation(
		                    0f, 360f,
		                    Animation.RELATIVE_TO_SELF, 0.5f ,
		                    Animation.RELATIVE_TO_SELF, 0.5f );

					anim.setDuration(2000);
					anim.setInterpolator(new LinearInterpolator());
					anim.setRepeatCount(Animation.INFINITE);
		            
		            ScaleAnimation scaleAnim=new ScaleAnimation(1.0f,0.7f,1.0f,0.7f,Animation.RELATIVE_TO_SELF, 0.5f ,
		                    Animation.RELATIVE_TO_SELF, 0.5f );
		            scaleAnim.setDuration(500);
		            scaleAnim.setRepeatCount(Animation.INFINITE);
		            scaleAnim.setRepeatMode(Animation.REVERSE);
		            scaleAnim.setInterpolator(new LinearInterpolator());
		            
		            animSet.addAnimation(anim);
		            animSet.addAnimation(scaleAnim);
		            
		            if(takenCandies>=1)
		            	candyPlaceholder1.startAnimation(animSet);
					if(takenCandies>=2)
						candyPlaceholder2.startAnimation(animSet);
					if(takenCandies>=3)
						candyPlaceholder3.startAnimation(animSet);
					
				}
			});
	}
	
	
	public void nextPressed(View v)
	{
		// Only after a finished group is the lake screen opened; otherwise finishing returns to
		// whatever screen started this one.
		if(hasFinishedGroup)
		{
			Intent intent=new Intent(this, LakeActivity.class);
			// CLEAR_TOP without SINGLE_TOP finishes an existing lake screen and everything above
			// it and creates a new one, so its onCreate reads these extras.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The lake screen highlights the animal whose group list index plus one equals this
			// number.
			intent.putExtra("groupNumber", levelInfo.getLevelGroup().getGroupNumber());
			intent.putExtra("hasFinishedGroup", true);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back acts exactly like the next button.
		nextPressed(null);
	}

	@Override
	public void onAnimationBuffered() {
		
		
		// Runs once the animation is buffered: the sound plays, then playback starts and the
		// drawable replaces the still first frame.
		SoundManager.getInstance(HappyScreenActivity.this).playSound("sounds/yuppie.mp3");
        try{
	        animation.start();
	        // Fixed bounds are given before the drawable is handed to the image view.
	        animation.setBounds(0, 0, 508,600);
	        characterImage.setImageDrawable(animation);
	        
	        Thread r = new Thread(new Runnable() {
	            
	            @Override
	            public void run() {
	            	// Loops about every 10 ms, asking the UI thread to redraw the view so the
	            	// drawable's frames appear; postInvalidate is used because this is not the UI
	            	// thread.
	            	while(animation!=null)
	                {
	                	characterImage.postInvalidate();
	                    try {
	                    	Thread.sleep(10);
	                    }
	                    catch(Exception e)
	                    {
	                        // DO NOTHING
	                    }
	                }

	            }
	        });
	        r.start();
        }
        catch(Exception error)
        {
        	// Any failure while starting is only printed; the screen stays open.
        	error.printStackTrace();
        }
	}
	
	@Override
	public void onFirstFrameLoaded(LabirynthAnimationFrame frame)
	{
		// Shows the first frame at once and slides the character in from 1.2 parent widths to the
		// right over 1300 ms; fillAfter keeps it at its final place.
		characterImage.setImageDrawable(frame.getDrawable());
		TranslateAnimation anim1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
                );
		anim1.setFillAfter(true);
		anim1.setDuration(1300);
		anim1.setInterpolator(new AccelerateDecelerateInterpolator());
		characterImage.startAnimation(anim1);
		
	}
}
