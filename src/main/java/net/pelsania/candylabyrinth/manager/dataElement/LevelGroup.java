/*
 * Describes a group of levels that share the same look: the asset paths for its images, its ending
 * animation and its sound, plus the list of its levels. Each image getter opens its asset path
 * through the Context's AssetManager and decodes a fresh Drawable on every call, so callers own
 * and must release what they get. Some getters also set tiling or density scaling. isPerfect and
 * isPassed derive the group's progress from the LevelStat of each LevelInfo in the list.
 */
package net.pelsania.candylabyrinth.manager.dataElement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import net.pelsania.candylabyrinth.ui.drawable.LabirynthAnimationDrawable;

public class LevelGroup {
    private int groupNumber;
    /**
     * Starts empty and is filled by callers through getLevels.
     */
    private List<LevelInfo> levels;
    private String animal;
    private String background;
    private String endingAnimation;

    private String sound;
    private String footprint;
    private String footprintCw;
    private String footprintCcw;
    private String fadeImage;
    private String sutureVertical;
    private String sutureHorizontal;
    private String player;
    private String sadPlayer;

    public LevelGroup(int groupNumber, String animal, String background, String endingAnimation, String sound, String footprint, String footprintCw, String footprintCcw, String fadeImage, String sutureVertical, String sutureHorizontal, String player, String sadPlayer) {
        this.groupNumber = groupNumber;
        this.levels = new LinkedList<LevelInfo>();
        this.animal = animal;
        this.background = background;
        this.endingAnimation = endingAnimation;
        this.sound = sound;
        this.footprint = footprint;
        this.footprintCw = footprintCw;
        this.footprintCcw = footprintCcw;
        this.fadeImage = fadeImage;
        this.sutureVertical = sutureVertical;
        this.sutureHorizontal = sutureHorizontal;
        this.player = player;
        this.sadPlayer = sadPlayer;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public List<LevelInfo> getLevels() {
        return levels;
    }

    /**
     * A group with no levels is never perfect. Otherwise every level needs a stat with exactly 3
     * candies taken. The loop stops at the first level that fails, and a missing stat counts as a
     * failure.
     */
    public boolean isPerfect() {
        boolean perfect = true;
        if (levels.size() == 0) {
            perfect = false;
        } else {
            for (int i = 0; i < levels.size() && perfect; i++) {
                LevelInfo li = levels.get(i);
                if (li.getLevelStat() == null) {
                    perfect = false;
                    continue;
                }
                if (!li.getLevelStat().isLevelPerfect()) {
                    perfect = false;
                }
            }
        }

        return perfect;
    }

    /**
     * Needs at least one level, and every level must have a stat. The stat's values are not
     * checked, only its presence.
     */
    public boolean isPassed() {
        boolean passed = true;
        if (levels.size() == 0) {
            passed = false;
        } else {
            for (int i = 0; i < levels.size() && passed; i++) {
                LevelInfo li = levels.get(i);
                if (li.getLevelStat() == null) {
                    passed = false;
                }
            }
        }

        return passed;
    }

    /**
     * Try-with-resources closes the asset stream after decoding, even when decoding throws.
     */
    public Drawable getAnimal(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(animal)) {
            return Drawable.createFromStream(in, null);
        }
    }

    public Drawable getFootprint(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(footprint)) {
            return Drawable.createFromStream(in, null);
        }
    }

    public Drawable getFootprintCw(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(footprintCw)) {
            return Drawable.createFromStream(in, null);
        }
    }

    public Drawable getFootprintCcw(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(footprintCcw)) {
            return Drawable.createFromStream(in, null);
        }
    }

    public Drawable getFadeImage(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(fadeImage)) {
            return Drawable.createFromStream(in, null);
        }
    }

    /**
     * The background is tiled in both directions, so the asset must decode to a BitmapDrawable for
     * the cast to work.
     */
    public Drawable getBackground(Context context) throws IOException {
        Drawable ret;
        try (InputStream in = context.getAssets().open(background)) {
            ret = Drawable.createFromStream(in, null);
        }
        ((BitmapDrawable)ret).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return ret;
    }

    /**
     * The asset is treated as an xhigh (320 dpi) image and scaled to the screen density. On a 240
     * dpi screen, a 100 px tall image comes out 75 px tall. It then repeats vertically.
     */
    public Drawable getSutureVertical(Context context) throws IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
        opt.inDensity = DisplayMetrics.DENSITY_XHIGH;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        opt.inTargetDensity = metrics.densityDpi;

        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(sutureVertical)) {
            bitmap = BitmapFactory.decodeStream(in, null, opt);
        }
        BitmapDrawable ret = new BitmapDrawable(context.getResources(), bitmap);
        ret.setTileModeY(Shader.TileMode.REPEAT);

        return ret;
    }

    /**
     * Same density scaling as the vertical suture, but the image repeats horizontally.
     */
    public Drawable getSutureHorizontal(Context context) throws IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
        opt.inDensity = DisplayMetrics.DENSITY_XHIGH;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        opt.inTargetDensity = metrics.densityDpi;

        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(sutureHorizontal)) {
            bitmap = BitmapFactory.decodeStream(in, null, opt);
        }
        BitmapDrawable ret = new BitmapDrawable(context.getResources(), bitmap);
        ret.setTileModeX(Shader.TileMode.REPEAT);

        return ret;
    }

    public Drawable getPlayer(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(player)) {
            return Drawable.createFromStream(in, null);
        }
    }

    public Drawable getSadPlayer(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(sadPlayer)) {
            return Drawable.createFromStream(in, null);
        }
    }

    /**
     * Built from the stored asset name. It needs an Activity rather than a plain Context.
     */
    public LabirynthAnimationDrawable getEndingAnimation(Activity context) {
        return new LabirynthAnimationDrawable(context, endingAnimation);
    }

    public String getSound() {
        return sound;
    }
}
