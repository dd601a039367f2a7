/*
 * Builds the main lake screen from a marker-coded lake bitmap. onCreate scans every pixel, turns
 * each marker into an AnimalPixel with a gray or coloured animal image depending on whether its
 * level group is passed, hides the marker in a copy of the bitmap and sorts the results. Once
 * layout sizes are known, a global layout listener scales each animal to the displayed lake and
 * adds it as a tappable view, highlighting the group just finished when the happy screen sent one.
 * Buttons lead to levels, sound, the intro video, info and the store, and back asks before
 * exiting.
 */
package net.pelsania.candylabyrinth.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.SoundManager;
import net.pelsania.candylabyrinth.ui.dialog.ConfirmDialog;
import net.pelsania.candylabyrinth.ui.dialog.InfoDialog;
import net.pelsania.candylabyrinth.utils.AppRater;
import net.pelsania.candylabyrinth.widget.SAutoBgImageButton;

public class LakeActivity extends BaseActivity implements View.OnClickListener {

	Bitmap bitmap;
	ImageView lakeImage;
	RelativeLayout lakeImageLayout;
	LinearLayout lakeLayout;
	SAutoBgImageButton btnSound;
	SAutoBgImageButton btnVideo;
	SAutoBgImageButton btnInfo;
	Animation jumpAnimation;

	/**
	 * Both this and groupNumber come from the Intent sent by the happy screen; groupNumber -1
	 * matches no animal.
	 */
	boolean hasFinishedGroup=false;
	
	ImageView viewToAnimate=null;
	
	int groupNumber=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lake_screen);

		// AppRater decides here whether to show its rating dialog.
		AppRater.showDialogIfNeeded(this, AppRater.StoreType.GOOGLE_PLAY, null);

		lakeImageLayout = (RelativeLayout) findViewById(R.id.image_lake_layout);
		lakeLayout = (LinearLayout) findViewById(R.id.lakeLayout);
		lakeImage = (ImageView) findViewById(R.id.image_lake);
		btnSound = (SAutoBgImageButton) findViewById(R.id.btn_sound);
		btnVideo = (SAutoBgImageButton) findViewById(R.id.btn_video);
		btnInfo = (SAutoBgImageButton) findViewById(R.id.btn_info);
		
		if(getIntent()!=null)
		{
			groupNumber=getIntent().getIntExtra("groupNumber", -1);
			hasFinishedGroup=getIntent().getBooleanExtra("hasFinishedGroup", false);
		}
		
		String[] animals = getResources().getStringArray(R.array.animalPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the decoded bitmap at its raw pixel size, so marker colours and
		// coordinates are read unchanged rather than resampled for screen density.
		options.inScaled = false;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lake, options);

		// A mutable copy is needed because setPixel fails on the immutable decoded bitmap; markers
		// are read from the original and erased in the copy.
		Bitmap newBitmap=bitmap.copy(Bitmap.Config.ARGB_8888, true);

		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);

				int red, green, blue;
				red = Color.red(pixel);
				green = Color.green(pixel);
				blue = Color.blue(pixel);

				int topPos;

				if(red!=0)
				if (red <= animals.length && green <= 2 && blue <= 115) {
					String animalAsset = animals[red-1];

					BitmapDrawable animalDrawable=null;
					
					String blueString = Integer.toString(blue);
					// Blue is split by decimal digits: the first gives the vertical anchor and the
					// rest the group index plus one, so blue 104 means topPos 1 and group index 3.
					topPos = Integer.parseInt(blueString.substring(0, 1));

					int containingGroup = Integer.parseInt(blueString.substring(1)) - 1;
					
					boolean completed = LevelManager.getInstance(this).getLevelGroups().get(containingGroup).isPassed();

					if(! completed)
					{
						// The last four characters are dropped as the extension, so a name like
						// fox.png becomes fox_gray.png for a group not yet passed.
						String animalAssetWithoutExtension = animalAsset.substring(0, animalAsset.length() - 4);
						animalAsset=animalAssetWithoutExtension+"_gray.png";
					}
					
					try (InputStream in = getAssets().open(animalAsset)) {
						// Setting animal image
						animalDrawable = (BitmapDrawable) Drawable.createFromStream(in, null);

					} catch (IOException e) {
						// On a read failure the drawable stays null and the pixel is still
						// recorded.
						e.printStackTrace();
					}
					
					// We changed pixel which represents this animal to pixel
					// next to it
					// which represents animal's position
					int posPixel=bitmap.getPixel(x+1, y);
					newBitmap.setPixel(x, y, posPixel);

					AnimalPixel pixelToDraw = new AnimalPixel(x, y, red, green, topPos,containingGroup,completed, animalDrawable);

					foundPixels.add(pixelToDraw);
				}
			}

		}
		lakeImage.setImageDrawable(new BitmapDrawable(getResources(), newBitmap));
		
		// Sorted by red value, a stable sort that keeps scan order for ties, so higher red values
		// are added later and drawn on top.
		Collections.sort(foundPixels);

		ViewTreeObserver lakeImageVTO = lakeImage.getViewTreeObserver();

		lakeImageVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Animals are added only while the layout still holds just the
			// lake image, so repeated layout passes don't add them again

			public void onGlobalLayout() {
				if (lakeImageLayout.getChildCount() == 1) {
					// With a 800 px wide bitmap, a 400 px view and x = 200, xPos is 100.
					double lakeWidth = lakeImage.getWidth();
					double lakeHeight = lakeImage.getHeight();

					for (AnimalPixel pixel : foundPixels) {

						// Calculating animal position with settled ratios
						double ratioOnImageX = (double)pixel.x/LakeActivity.this.bitmap.getWidth();
						double ratioOnImageY = (double)pixel.y/LakeActivity.this.bitmap.getHeight();
						int xPos = (int) (lakeWidth * ratioOnImageX);
						int yPos = (int) (lakeHeight * ratioOnImageY);

						addAnimalImage(xPos, yPos, pixel.leftPos, pixel.topPos == 0,pixel.containingGroup,pixel.completed, pixel.drawable);
					}
					
					// The highlighted animal is moved above the others after all are added.
					if(viewToAnimate!=null)
					{
						viewToAnimate.bringToFront();
						viewToAnimate.requestLayout();
						viewToAnimate.invalidate();
					}
				}
			}
		});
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
    public void onResume() {
        super.onResume();
        // Music restarts on every resume at 0.4, the level the happy screen restores when it
        // closes.
        SoundManager.getInstance(this).playMusic(this, R.raw.bg_music, true, 0.4f);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	SoundManager.getInstance(this).close();
    }
    

	@Override
	public void onBackPressed() {
		// Back exits only after the user confirms; declining does nothing.
		new ConfirmDialog(this, getString(R.string.exit_popup_message), new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onPositiveButtonClick() {
				LakeActivity.this.finish();
			}

			@Override
			public void onNegativeButtonClick() {}
		}).show();
	}
	
	/**
	 * One marker found in the lake bitmap, in bitmap pixel coordinates; compareTo orders by zOrder
	 * alone, which holds the marker's red value.
	 */
	private class AnimalPixel implements Comparable<AnimalPixel> {

		/**
		 * Values of leftPos; any other green value, such as 0, anchors the image by its left edge.
		 */
		public static final int RIGHT = 1;
		public static final int CENTER_HORIZONTAL = 2;

		public int x;
		public int y;

		public int zOrder;
		public int leftPos;
		public int topPos;

		public boolean completed;

		public int containingGroup;

		public BitmapDrawable drawable;

		public AnimalPixel(int x, int y, int zOrder, int leftPos, int topPos,int containingGroup,boolean completed, BitmapDrawable drawable) {
			super();
			this.x = x;
			this.y = y;
			this.zOrder = zOrder;
			this.leftPos = leftPos;
			this.topPos = topPos;
			this.completed=completed;
			this.containingGroup=containingGroup;
			this.drawable = drawable;
		}

		@Override
		public int compareTo(AnimalPixel other) {
			return (zOrder < other.zOrder ? -1 : (zOrder == other.zOrder ? 0
					: 1));
		}
	}

	/**
	 * Filled in onCreate and read by the layout listener; 15 is only the starting capacity.
	 */
	List<AnimalPixel> foundPixels = new ArrayList<AnimalPixel>(15);

	/**
	 * Adds a new image in the relative layout, anchored at the desired
	 * position according to the horizontal and vertical alignment.
	 * 
	 * @param x
	 *            desired x coordinate
	 * @param y
	 *            desired y coordinate
	 * @param animalDrawable
	 *            image of the animal.
	 **/
	private void addAnimalImage(int x, int y, int leftPosition, boolean top,int containingGroup,final boolean completed, BitmapDrawable animalDrawable	) {

		ImageView animalImg = new ImageView(LakeActivity.this);
		animalImg.setImageDrawable(animalDrawable);
		
		Log.d("Candy", "Lake width " + lakeImage.getWidth());
		Log.d("Candy", "Lake height " + lakeImage.getHeight());

		Log.d("Candy", "Bitmap width " + bitmap.getWidth());
		Log.d("Candy", "Bitmap height " + bitmap.getHeight());

		// The animal is scaled by the same factors as the lake: with a 1000x800 lake bitmap shown
		// at 500x400, a 200x160 animal becomes 100x80.
		double ratioW = (double)lakeImage.getWidth()
				/ bitmap.getWidth();
		double ratioH = (double)lakeImage.getHeight()
				/ bitmap.getHeight();

		Log.d("Candy", "Ratio width " + ratioW);
		Log.d("Candy", "Ratio height " + ratioH);

		Log.d("Candy", "Bitmap width " + animalDrawable.getBitmap().getWidth());
		Log.d("Candy", "Bitmap height "
				+ animalDrawable.getBitmap().getHeight());

		int ratioedW = (int) (animalDrawable.getBitmap().getWidth() * ratioW);
		int ratioedH = (int) (animalDrawable.getBitmap().getHeight() * ratioH);

		Log.d("Candy", "Size X " + ratioedW);
		Log.d("Candy", "Size Y " + ratioedH);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ratioedW,
				ratioedH);

		// we set the offset of lakeImage, because limits of lakeImage might not
		// be limits of parent (e.g. because scaling)
		// so we should account for these
		int offsetX = lakeImage.getLeft() + ((View) lakeImage.getParent()).getLeft();
		int offsetY = lakeImage.getTop() + lakeLayout.getTop();

		// Anchoring moves x by the scaled width: RIGHT puts the right edge on the marker and
		// CENTER_HORIZONTAL the centre, so with width 100 x drops by 100 or 50.
		if (leftPosition == AnimalPixel.RIGHT) {
			x -= ratioedW;
		} else if (leftPosition == AnimalPixel.CENTER_HORIZONTAL) {
			x -= ratioedW / 2;
		}

		// Unless topPos was 0, the bottom edge sits on the marker, so y drops by the scaled
		// height.
		if (!top) {
			y -= ratioedH;
		}
		
		lp.leftMargin = x + offsetX;
		lp.topMargin = y + offsetY;

		animalImg.setLayoutParams(lp);
		// The group index tag is read back in onClick.
		animalImg.setTag(containingGroup);
		animalImg.setOnClickListener(this);
		
		lakeImageLayout.addView(animalImg);
		
		
		
		// Highlight the animal of the group that was just finished
		
		if(hasFinishedGroup && groupNumber==containingGroup+1)
		{
			viewToAnimate=animalImg;
			// The finished group's animal shrinks from 3.8 times its size with a bounce over 4 s
			// while fading in over the first 2 s.
			ScaleAnimation scaleAnim=new ScaleAnimation(3.8f,1.0f,3.8f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f ,
                    Animation.RELATIVE_TO_SELF, 0.5f );
			scaleAnim.setInterpolator(new BounceInterpolator());
			scaleAnim.setDuration(4000);
			
			AnimationSet animationSet=new AnimationSet(false);
			
			AlphaAnimation alphaAnimation=new AlphaAnimation(0.0f,1.0f);
			alphaAnimation.setDuration(2000);
			
			animationSet.addAnimation(scaleAnim);
			animationSet.addAnimation(alphaAnimation);
			animalImg.startAnimation(animationSet);
		}
	}

	@Override
	public void onClick(View v) {
		
		int groupNumber=(Integer)v.getTag();
		
		// A group with no levels plays the coming-soon video, which finishes back here; a passed
		// group hops its animal and plays a sound; an unpassed group with levels ignores the tap.
		boolean available=LevelManager.getInstance(this).getLevelGroups().get(groupNumber).getLevels().size()!=0;
		boolean completed=LevelManager.getInstance(this).getLevelGroups().get(groupNumber).isPassed();
		
		if(!available)
		{
			Intent intent = new Intent(this,IntroActivity.class);
			intent.putExtra("video", "coming_soon");
			startActivity(intent);
		}
		else
		{
			if(completed)
			{
				// The view rises by a quarter of its own height in 300 ms and, with one reverse
				// repeat, comes back down.
				TranslateAnimation anim = new TranslateAnimation(
	                    Animation.RELATIVE_TO_SELF, 0,
	                    Animation.RELATIVE_TO_SELF, 0,
	                    Animation.RELATIVE_TO_SELF, 0,
	                    Animation.RELATIVE_TO_SELF, -0.25f
	                    );
				anim.setDuration(300);
				anim.setFillAfter(true);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(1);
				
				v.startAnimation(anim);
				
				SoundManager.getInstance(LakeActivity.this).playSound("sounds/yuppie.mp3");
			}
			
		}
	}
	
	public void soundPressed(View v)
	{
		// Toggles the muted state and shows the icon for the new state.
		boolean mute=SoundManager.getInstance(this).isMuted();
		mute=!mute;
		SoundManager.getInstance(this).setMuted(mute);
		if(mute)
			btnSound.setImageResource(R.drawable.mute);
		else
			btnSound.setImageResource(R.drawable.sound);
	}
	
	public void appPressed(View v)
	{
		// Opens a publisher search in the store app through the market scheme.
		Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:PelsaNia+Inc."));
		startActivity(intent);
	}
	public void videoPressed(View v)
	{
		Intent intent = new Intent(this,IntroActivity.class);
		intent.putExtra("video", "anim_intro");
		startActivity(intent);
	}
	public void infoPressed(View v)
	{ 
		(new InfoDialog(this, getString(R.string.about_text), null)).show();
	}
	
	public void playPressed(View v)
	{
		Intent intent = new Intent(this, LevelSelectActivity.class);
		// CLEAR_TOP clears any activities above an existing level select screen in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void nextPressed(View v)
	{
		this.finish();
	}
}
