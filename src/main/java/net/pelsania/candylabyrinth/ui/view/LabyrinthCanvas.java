/*
 * Renders a grid-based labyrinth level and lets the player drag a character through it by touch.
 * setLevel rebuilds all per-level state (candy boxes, enemy AI, footprints, help counters) and
 * leaves the view disabled until start records the start time and enables it. onFirstDraw and
 * onSizeChanged turn grid cells into pixels using the placeholder view's window bounds, and every
 * drawing and touch calculation depends on that mapping. onTouchEvent breaks a drag into
 * single-cell steps through moveCharacter, which records footprints and fires reach listeners;
 * draw renders each frame and checks the time limit and shield hits. Candy boxes call back into
 * onCandyTaken, onEnemyMoved and onEnemyShouldMove, which share the player position and help
 * counters with the touch and draw paths.
 */
package net.pelsania.candylabyrinth.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.AIOpponent;
import net.pelsania.candylabyrinth.manager.SoundManager;
import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.manager.dataElement.level.Banana;
import net.pelsania.candylabyrinth.manager.dataElement.level.Component;
import net.pelsania.candylabyrinth.manager.dataElement.level.EndGameCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.EnemyCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.GoodCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.InverseCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ShieldBubble;
import net.pelsania.candylabyrinth.manager.dataElement.level.Teleport;
import net.pelsania.candylabyrinth.manager.dataElement.level.ZebraCrossing;
import net.pelsania.candylabyrinth.ui.drawable.AlphaDrawable;
import net.pelsania.candylabyrinth.ui.drawable.AnimationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.CanvasDrawable;
import net.pelsania.candylabyrinth.ui.drawable.DrawableWrapper;
import net.pelsania.candylabyrinth.ui.drawable.RotationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.ScaleDrawable;
import net.pelsania.candylabyrinth.ui.view.core.Renderable;
import net.pelsania.candylabyrinth.ui.view.element.BananaBox;
import net.pelsania.candylabyrinth.ui.view.element.CandyBox;
import net.pelsania.candylabyrinth.ui.view.element.EnemyCandyBox;
import net.pelsania.candylabyrinth.ui.view.element.GoodCandyBox;

/**
 * Registers itself as the listener on every candy box it creates: enemy boxes ask it where to head
 * and report their moves, and boxes report taken candies to it.
 */
public class LabyrinthCanvas extends Renderable implements EnemyCandyBox.OnEnemyShouldMoveListener, EnemyCandyBox.OnEnemyMovedListener, CandyBox.OnCandyTakenListener {

    /**
     * Duration in milliseconds of the player's fade and scale animations (appearing, hiding on a
     * crossing, leaving it, teleporting).
     */
    private static final int PLAYER_APPEAR_TIME = 500;

    /**
     * At most this many footprints are kept; each one fades out and is dropped FOOTPRINT_SHOW_TIME
     * milliseconds after it is created.
     */
    private static final int FOOTPRINT_NUMBER = 6;
    private static final int FOOTPRINT_SHOW_TIME = 3000;
    /**
     * Milliseconds for one full turn and for one pulse of the active shield bubble animation; both
     * repeat.
     */
    private static final int SHIELD_BUBBLE_ROTATION_DURATION = 3500;
    private static final int SHIELD_BUBBLE_SCALE_DURATION = 800;

    /**
     * The player is drawn larger than a cell, e.g. a 40 px box gives a 60 px player that overhangs
     * its cell by 10 px on each side.
     */
    private static final float PLAYER_SCALE_SIZE = 1.5f;
    /**
     * Alpha the player fades to while hidden on a zebra crossing (255 is fully opaque).
     */
    private static final int PLAYER_HIDING_ALPHA = 80;

    private Level level;
    /**
     * Pixel position of the top-left grid cell; stays null until onFirstDraw has run, so drawing
     * and position queries need that first.
     */
    private Point gameZeroPoint;
    /**
     * Grid cell coordinates. prevPos holds the cell occupied before the last step and drives
     * footprint direction and the leaving-a-crossing check.
     */
    private Point playerPos;
    private Point prevPos;
    /**
     * Cell offset between the player and the touched cell, so a drag moves the player relative to
     * where the finger went down, not to the finger itself.
     */
    private Point grabDistance;
    private LevelFailedListener levelFailedListener;
    private boolean grabbed = false;
    /**
     * Wall-clock milliseconds set by start(); elapsed level time and finish stats are measured
     * from here.
     */
    private long startTime = 0;
    private LevelTimeUpdateListener levelTimeListener;
    private OnLevelFinishedListener onLevelFinishedListener;

    private CanvasDrawable player;
    private int boxSize;
    private int playerSize;
    private Rect gameBounds;
    private List<CandyBox> candies;

    private OnRemainingHelpChangedListener onRemainingHelpChangedListener;

    /**
     * firstDraw forces a layout pass on the next frame; firstEnd makes the finish report fire only
     * once, since reach listeners run every frame.
     */
    private boolean firstDraw = true;
    private boolean firstEnd = true;
    private boolean inverseControl = false;
    private int candiesTaken = 0;

    /**
     * These two counters plus collectedShields.size() make up the single help count sent to
     * OnRemainingHelpChangedListener.
     */
    private int remainingBananas = 0;
    private int remainingHelpCount = 0;

    /**
     * Its window location and size define the game area, so it must be set before the first draw
     * or size change.
     */
    private View placeholder;

    public LabyrinthCanvas(Context context) {
        super(context);
        init();
    }

    public LabyrinthCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabyrinthCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

    }

    public void setPlaceholder(View placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Resets all per-level state and must run before start() and before drawing. The box size
     * computed here comes from this view's own size; because firstDraw is set again, the next
     * frame replaces it with the placeholder's size.
     */
    public void setLevel(Level level) {
        this.level = level;
        firstDraw = true;
        firstEnd = true;
        inverseControl = false;
        remainingBananas = 0;
        // Help uses start at the level's maximum, and the listener immediately receives the
        // combined count (bananas and shields are zero here).
        remainingHelpCount = level.getMaxAvailableHelp();
        activeShieldBubble = null;
        shieldBubbleStartTime = 0;
        collectedShields = new ArrayList<ShieldBubble>();
        if (onRemainingHelpChangedListener != null) {
            onRemainingHelpChangedListener.onRemainingHelpChanged(remainingHelpCount + remainingBananas + collectedShields.size());
        }
        candiesTaken = 0;
        calculateBoxSize(getWidth(), getHeight());
        playerPos = new Point(level.getStart().getPosition());
        prevPos = new Point(level.getStart().getPosition());
        player = new DrawableWrapper(level.getPlayer());
        shieldBubble = null;
        // Below Jelly Bean the player is wrapped to fade in from 0 to 255 and shrink from 40 times
        // to normal size over PLAYER_APPEAR_TIME.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            player = new AlphaDrawable(new DrawableWrapper(level.getPlayer()), 0, 255, PLAYER_APPEAR_TIME, false);
            player = new ScaleDrawable(player, 40, 1, PLAYER_APPEAR_TIME, false);
        }
        footprints = new LinkedList<FootprintBox>();
        candies = new LinkedList<CandyBox>();
        // Every level candy gets a box from the factory. Enemy candies get an AI opponent starting
        // at their own position, and this canvas serves both as their movement target source and
        // as their move observer; the cast relies on the factory returning an EnemyCandyBox for an
        // EnemyCandy.
        for (ImageComponent c : level.getCandies()) {
            CandyBox cb = CandyBox.candyBoxFactory(getContext(), c);
            cb.setOnCandyTakenListener(this);
            if (c instanceof EnemyCandy) {
                EnemyCandyBox enemyCandyBox = (EnemyCandyBox) cb;
                AIOpponent ai = new AIOpponent(getContext(), level, c.getPosition());
                enemyCandyBox.setAIOpponent(ai);
                enemyCandyBox.setOnEnemyShouldMoveListener(this);
                enemyCandyBox.setOnEnemyMovedListener(this);
            }
            candies.add(cb);
        }
        // Reaching the finish disables the view and reports once. The stat holds milliseconds
        // since start() plus candies taken, e.g. a finish 42 s after start with 3 candies gives
        // 42000 and 3.
        level.getFinish().setReachListener(new Component.ReachListener() {
            @Override
            public void reach() {
                setEnabled(false);
                if (onLevelFinishedListener != null && firstEnd) {
                    firstEnd = false;
                    onLevelFinishedListener.onLevelFinished(level.getLevelInfo(), new LevelStat((int) (System.currentTimeMillis() - startTime), candiesTaken));
                }
            }
        });
        level.makeMap();
        // The view ignores touches and freezes animations until start() enables it.
        setEnabled(false);
    }

    public int getTakenCandies() {
        return candiesTaken;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        setEnabled(true);
    }

    public void setOnLevelFailedListener(LevelFailedListener levelFailedListener) {
        this.levelFailedListener = levelFailedListener;
    }

    public void setOnLevelFinishedListener(OnLevelFinishedListener onLevelFinishedListener) {
        this.onLevelFinishedListener = onLevelFinishedListener;
    }

    /**
     * Spends at most one kind of help per call, in priority order: a help component on the
     * player's cell (zebra crossing or teleport) costs one help count; otherwise the oldest
     * collected shield is activated; otherwise a banana is dropped.
     */
    public void useHelp() {
        boolean helpUsed = false;
        if (remainingHelpCount > 0) {
            HashSet<Component> components = level.getComponents(playerPos);
            if (components != null) {
                // If one cell holds both a crossing and a teleport, both effects run but helpUsed
                // keeps the cost at one help.
                for (Component component : components) {
                    if (component instanceof ZebraCrossing) {
                        SoundManager.getInstance(getContext()).playSound("sounds/hiding.mp3");
                        // Hiding fades the player down to PLAYER_HIDING_ALPHA and sends each enemy
                        // after its own random map point; onCharacterMove undoes both when the
                        // player steps off the crossing.
                        player = new AlphaDrawable(new DrawableWrapper(level.getPlayer()), 255, PLAYER_HIDING_ALPHA, PLAYER_APPEAR_TIME, false);
                        for (CandyBox<EnemyCandy> candyBox : candies) {
                            Point point = level.getRandomPointOnMap();
                            if (candyBox.getCandy() instanceof EnemyCandy) {
                                ((EnemyCandyBox) candyBox).followPoint(point);
                            }
                        }
                        helpUsed = true;
                    } else if (component instanceof Teleport) {
                        SoundManager.getInstance(getContext()).playSound("sounds/teleport2.mp3");
                        // The scale animation wraps the current drawable, and the player jumps to
                        // the teleport target without changing prevPos or leaving a footprint.
                        player = new ScaleDrawable(player, 40, 1, PLAYER_APPEAR_TIME, false);
                        playerPos = ((Teleport) component).getTo();
                        helpUsed = true;
                    }
                }
            }
            if (helpUsed) {
                remainingHelpCount--;
            }
        }
        // Shields are used first-in first-out. The rotation loops 0 to 360 degrees every 3.5 s and
        // the scale pulses between 1 and 1.15; the start time is what draw uses to expire the
        // shield.
        if (!helpUsed && collectedShields.size() > 0) {
            shieldBubbleStartTime = System.currentTimeMillis();
            ShieldBubble shieldBubble = collectedShields.get(0);
            activeShieldBubble = shieldBubble;
            this.shieldBubble = new RotationDrawable(new DrawableWrapper(shieldBubble.getImage()), 0, 360, SHIELD_BUBBLE_ROTATION_DURATION, true);
            this.shieldBubble = new ScaleDrawable(this.shieldBubble, 1, 1.15f, SHIELD_BUBBLE_SCALE_DURATION, true);
            collectedShields.remove(0);
            SoundManager.getInstance(getContext()).playSound("sounds/shield_bubble_activated.mp3");
            helpUsed = true;
        }
        // The dropped banana occupies the player's 1x1 cell as type DROPPED and joins both the
        // level and the box list, so onEnemyMoved can catch an enemy that steps onto it.
        if (!helpUsed && remainingBananas > 0) {
            SoundManager.getInstance(getContext()).playSound("sounds/banana_dropped.mp3");
            Banana banana = new Banana();
            // A bitmap of its own: releaseResources recycles it with the level.
            banana.setImage(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.banana_dropped)));
            banana.setPosition(new Point(playerPos));
            banana.setSize(new Point(1, 1));
            banana.setBananaType(Banana.BananaType.DROPPED);
            BananaBox bananaBox = new BananaBox(getContext(), banana);
            level.addCandy(banana);
            candies.add(bananaBox);
            remainingBananas--;
        }
        // Sent after every call, even when nothing was used, so the displayed count stays in sync.
        if (onRemainingHelpChangedListener != null) {
            onRemainingHelpChangedListener.onRemainingHelpChanged(remainingHelpCount + remainingBananas + collectedShields.size());
        }
    }

    /**
     * Outside listener that receives only non-help good candies, after onCandyTaken has counted
     * them.
     */
    private CandyBox.OnCandyTakenListener onCandyTakenListener;

    public void setOnCandyTakenListener(CandyBox.OnCandyTakenListener onCandyTakenListener) {
        this.onCandyTakenListener = onCandyTakenListener;
    }

    /**
     * Applies only to boxes that exist when it is called, so it must follow setLevel; boxes for
     * help-component candies keep no disappear listener.
     */
    public void setOnCandyDisappearListener(GoodCandyBox.OnCandyDisappearListener onCandyDisappearListener) {
        for (CandyBox c : candies) {
            if (c instanceof GoodCandyBox) {
                if (!((GoodCandyBox) c).getCandy().isHelpComponent()) {
                    ((GoodCandyBox) c).setOnCandyDisappearListener(onCandyDisappearListener);
                }
            }
        }
    }

    /**
     * Recomputes the pixel layout before the superclass sees the new size; with level and
     * placeholder unset outside edit mode this would fail.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        onFirstDraw();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Picks the largest whole-pixel cell size that fits both ways, e.g. an 800x600 area with a
     * 20x10 grid gives rateX 40 and rateY 60, so boxSize 40 and playerSize 60. It does nothing
     * while no level is set.
     */
    private void calculateBoxSize(int w, int h) {
        if (level != null) {
            int rateX = w / level.getSize().x;
            int rateY = h / level.getSize().y;
            if (rateX < rateY) {
                boxSize = rateX;
            } else {
                boxSize = rateY;
            }
            playerSize = (int) (boxSize * PLAYER_SCALE_SIZE);
        }
    }

    /**
     * Centres the grid inside the placeholder's window rectangle. Example: placeholder at (0,100)
     * sized 800x600 with a 20x10 grid gives box 40, grid 800x400, and zero point (0, 100 + 100) =
     * (0, 200).
     */
    protected void onFirstDraw() {
        if (!isInEditMode()) {
            //Get location of view in window
            int[] pos = new int[2];
            placeholder.getLocationInWindow(pos);
            gameBounds = new Rect(pos[0], pos[1], pos[0] + placeholder.getWidth(), pos[1] + placeholder.getHeight());

            calculateBoxSize(gameBounds.width(), gameBounds.height());
            int width = boxSize * level.getSize().x;
            int height = boxSize * level.getSize().y;
            gameZeroPoint = new Point(gameBounds.left + (gameBounds.width() - width) / 2, gameBounds.top + (gameBounds.height() - height) / 2);
        }
    }

    /**
     * Classifies the turn at actPos from the sign of the cross product of prev-to-new and
     * prev-to-act. Prev (0,0), act (1,0), new (1,1) gives np (1,1), ap (1,0), z = 1*0 - 1*1 = -1,
     * so CW; a straight run to (2,0) has np.y 0 and is LINEAR.
     */
    private Level.FootprintDirection calcDirection(Point prevPos, Point actPos, Point newPos) {
        Point np = new Point(newPos.x - prevPos.x, newPos.y - prevPos.y);
        Point ap = new Point(actPos.x - prevPos.x, actPos.y - prevPos.y);
        Level.FootprintDirection direction;
        if (np.x != 0 && np.y != 0 && (ap.x != 0 || ap.y != 0)) {
            int z = np.x * ap.y - np.y * ap.x;
            if (z < 0) {
                direction = Level.FootprintDirection.CW;
            } else {
                direction = Level.FootprintDirection.CCW;
            }
        } else {
            direction = Level.FootprintDirection.LINEAR;
        }
        return direction;
    }

    /**
     * Returns quarter turns that draw multiplies by 90 degrees: a step right gives 1, left 3, down
     * (y growing) 2, and up or no move 0.
     */
    private int calcRotation(Point actPos, Point newPos) {
        int ret = 0;
        int xdist = actPos.x - newPos.x;
        int ydist = actPos.y - newPos.y;
        if (xdist < 0) {
            ret = 1;
        } else if (xdist > 0) {
            ret = 3;
        } else if (ydist < 0) {
            ret = 2;
        }
        return ret;
    }

    public void setLevelTimeListener(LevelTimeUpdateListener levelTimeListener) {
        this.levelTimeListener = levelTimeListener;
    }

    /**
     * Pixel centre of the player's cell, e.g. box 40, zero point (0,200), player (3,2) gives (140,
     * 300); valid only after onFirstDraw.
     */
    public Point getPlayerAbsolutePosition() {
        return new Point(gameZeroPoint.x + boxSize * playerPos.x + boxSize / 2, gameZeroPoint.y + boxSize * playerPos.y + boxSize / 2);
    }

    /**
     * Returns the field itself, not a copy.
     */
    public Point getPlayerPosition() {
        return playerPos;
    }

    private List<FootprintBox> footprints;

    /**
     * One footprint: its drawable, the cell it marks, its starting alpha, its rotation in quarter
     * turns and its creation time for fading.
     */
    private class FootprintBox {
        public Drawable drawable;
        public Point positionBox;
        public int alpha;
        public int rotation;
        public long created;

        public FootprintBox(Drawable drawable, Point positionBox, int alpha, int rotation) {
            this.drawable = drawable;
            this.positionBox = positionBox;
            this.alpha = alpha;
            this.rotation = rotation;
            this.created = System.currentTimeMillis();
        }
    }

    /**
     * Runs before playerPos is advanced, so the footprint marks the cell being left and points
     * toward clickedBox. The stored cell stays valid because moves assign a new Point to playerPos
     * instead of changing the old one.
     */
    private void drawFootPrint(Point clickedBox) {
        int rot = calcRotation(playerPos, clickedBox);
        Drawable fp = level.getFootprint(calcDirection(prevPos, playerPos, clickedBox));
        fp.setBounds(new Rect(gameZeroPoint.x + playerPos.x * boxSize, gameZeroPoint.y + playerPos.y * boxSize, gameZeroPoint.x + (playerPos.x + 1) * boxSize, gameZeroPoint.y + (playerPos.y + 1) * boxSize));
        footprints.add(new FootprintBox(fp, playerPos, 255, rot));
        // The list is oldest-first, so trimming index 0 drops the oldest footprint.
        if (footprints.size() > FOOTPRINT_NUMBER) {
            footprints.remove(0);
        }
        // Alpha rises with age rank: with 6 footprints the oldest gets 255*1/6 = 42 and the newest
        // 255.
        for (int i = 0; i < footprints.size(); i++) {
            footprints.get(i).alpha = (int) (255 * ((i + 1) / (footprints.size() * 1.0d)));
        }
    }

    /**
     * Consumes every event and returns true even while disabled. Touch pixels map to cells by
     * plain division by boxSize.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int clickedBoxX = (int) event.getX() / boxSize;
            int clickedBoxY = (int) event.getY() / boxSize;

            // On down only the offset is stored; nothing moves until a move event arrives.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                grabDistance = new Point(playerPos.x - clickedBoxX, playerPos.y - clickedBoxY);
                grabbed = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (grabbed) {
                    Point newPos = new Point(grabDistance.x + clickedBoxX, grabDistance.y + clickedBoxY);
                    int distanceX = newPos.x - playerPos.x;
                    int distanceY = newPos.y - playerPos.y;
                    // Inverse control flips only the remaining step counts, so the player walks
                    // away from the drag direction by the same number of cells.
                    if (inverseControl) {
                        distanceX *= -1;
                        distanceY *= -1;
                    }
                    // Manhattan step budget, e.g. player (2,2) and target (5,3) give 4. The loop
                    // also stops when a step disables the view, such as reaching the finish or
                    // failing.
                    int distance = Math.abs(playerPos.x - newPos.x) + Math.abs(playerPos.y - newPos.y);
                    while (distance > 0 && isEnabled()) {
                        int xDirection = 0;
                        int yDirection = 0;
                        if (distanceX != 0) {
                            xDirection = distanceX / Math.abs(distanceX);
                        }
                        if (distanceY != 0) {
                            yDirection = distanceY / Math.abs(distanceY);
                        }
                        // The axis with the larger remainder gets a doubled direction.
                        // moveCharacter compares magnitudes to decide which axis to try first.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            xDirection *= 2;
                        }
                        if (Math.abs(distanceY) > Math.abs(distanceX)) {
                            yDirection *= 2;
                        }
                        // Each pass moves at most one cell; onCharacterMove then checks whether
                        // that step left a zebra crossing.
                        Point relativeMove = moveCharacter(xDirection, yDirection);
                        onCharacterMove();
                        // A step along an axis uses up one unit of that axis. If moveCharacter
                        // moved on neither axis, the whole walk is abandoned so a blocked drag
                        // does not retry into a wall.
                        if (xDirection != 0) {
                            if (relativeMove.x != 0) {
                                if (distanceX < 0) {
                                    distanceX++;
                                } else if (distanceX > 0) {
                                    distanceX--;
                                }
                            } else if (relativeMove.y == 0) {
                                distanceX = 0;
                                distance = 0;
                            }
                        }
                        if (yDirection != 0) {
                            if (relativeMove.y != 0) {
                                if (distanceY < 0) {
                                    distanceY++;
                                } else if (distanceY > 0) {
                                    distanceY--;
                                }
                            } else if (relativeMove.x == 0) {
                                distanceY = 0;
                                distance = 0;
                            }
                        }
                        distance--;
                    }
                    // Re-anchors the offset to where the player actually ended, so cells a wall
                    // blocked do not pile up into later moves.
                    grabDistance = new Point(playerPos.x - clickedBoxX, playerPos.y - clickedBoxY);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                grabbed = false;
            }
        }
        // Pauses one millisecond after each event; an interruption is ignored.
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {

        }
        return true;
    }

    /**
     * Stepping from a crossing cell onto a cell with no crossing fades the player back to full
     * opacity and releases every enemy from its random target set by useHelp.
     */
    private void onCharacterMove() {
        if (level.getComponent(prevPos, ZebraCrossing.class) != null && level.getComponent(playerPos, ZebraCrossing.class) == null) {
            player = new AlphaDrawable(new DrawableWrapper(level.getPlayer()), PLAYER_HIDING_ALPHA, 255, PLAYER_APPEAR_TIME, false);
            for (CandyBox<EnemyCandy> enemyCandyBox : candies) {
                if (enemyCandyBox.getCandy() instanceof EnemyCandy) {
                    ((EnemyCandyBox) enemyCandyBox).unfollowPoint();
                }
            }
        }
    }

    /**
     * shieldBubble is non-null only while a shield is active; activeShieldBubble supplies that
     * shield's size and duration, and collectedShields queues the shields not yet used.
     */
    private AnimationDrawable shieldBubble;
    private ShieldBubble activeShieldBubble = null;
    private long shieldBubbleStartTime = 0;
    private List<ShieldBubble> collectedShields = new ArrayList<ShieldBubble>();

    /**
     * Paint order is finish, walls, footprints, candies, player, shield, so later items overlap
     * earlier ones; game checks run after painting.
     */
    @Override
    protected void draw(Canvas canvas, double diffTime) {
        if (firstDraw) {
            onFirstDraw();
            firstDraw = false;
        }
        // Bounds are rebuilt every frame from cell position and size times boxSize, so a layout
        // change takes effect at once.
        level.getFinish().getImage().setBounds(
                new Rect(
                        gameZeroPoint.x + boxSize * level.getFinish().getPosition().x,
                        gameZeroPoint.y + boxSize * level.getFinish().getPosition().y,
                        gameZeroPoint.x + boxSize * level.getFinish().getPosition().x + boxSize * level.getFinish().getSize().x,
                        gameZeroPoint.y + boxSize * level.getFinish().getPosition().y + boxSize * level.getFinish().getSize().y
                )
        );
        level.getFinish().getImage().draw(canvas);
        for (ImageComponent ic : level.getWalls()) {
            ic.getImage().setBounds(
                    new Rect(
                            gameZeroPoint.x + boxSize * ic.getPosition().x,
                            gameZeroPoint.y + boxSize * ic.getPosition().y,
                            gameZeroPoint.x + boxSize * ic.getPosition().x + boxSize * ic.getSize().x,
                            gameZeroPoint.y + boxSize * ic.getPosition().y + boxSize * ic.getSize().y
                    )
            );
            ic.getImage().draw(canvas);
        }
        long time = System.currentTimeMillis();
        FootprintBox f;
        for (int i = 0; i < footprints.size(); i++) {
            f = footprints.get(i);
            long diff = time - f.created;
            // Fades linearly over the show time, e.g. alpha 255 at 1500 ms of 3000 gives 127.
            // Expired entries are removed with i-- so the next entry is not skipped.
            if (diff <= FOOTPRINT_SHOW_TIME) {
                f.drawable.setBounds(new Rect(gameZeroPoint.x + f.positionBox.x * boxSize, gameZeroPoint.y + f.positionBox.y * boxSize, gameZeroPoint.x + (f.positionBox.x + 1) * boxSize, gameZeroPoint.y + (f.positionBox.y + 1) * boxSize));
                f.drawable.setAlpha((int) (f.alpha * ((FOOTPRINT_SHOW_TIME - diff) / (1.0D * FOOTPRINT_SHOW_TIME))));
                canvas.save();
                canvas.rotate(f.rotation * 90, gameZeroPoint.x + f.positionBox.x * boxSize + boxSize / 2, gameZeroPoint.y + f.positionBox.y * boxSize + boxSize / 2);
                f.drawable.draw(canvas);
                canvas.restore();
            } else {
                footprints.remove(i--);
            }
        }
        // Centres the enlarged player on its cell, e.g. (60 - 40) / 2 = 10 px outward on each
        // side.
        int diffBetweenPlayerAndBox = (int) ((playerSize - boxSize) / 2.0f);

        player.setBounds(gameZeroPoint.x + boxSize * playerPos.x - diffBetweenPlayerAndBox, gameZeroPoint.y + boxSize * playerPos.y - diffBetweenPlayerAndBox, gameZeroPoint.x + boxSize * playerPos.x - diffBetweenPlayerAndBox + playerSize, gameZeroPoint.y + boxSize * playerPos.y - diffBetweenPlayerAndBox + playerSize);

        // Candies get the frame delta, the time since start() and whether play is active.
        int diff = (int) (time - startTime);
        for (CandyBox c : candies) {
            c.draw(canvas, (int) diffTime, diff, boxSize, gameZeroPoint, isEnabled());
        }

        // While disabled the player is drawn with a zero delta, which freezes its animation.
        if (isEnabled()) {
            player.draw(canvas, (int) diffTime);
            if (shieldBubble != null) {
                // Shield size is in cells; half of it in pixels is added around the player, e.g.
                // size 3 with 40 px boxes adds 60 px on each side.
                int shieldRealRadius = (int) ((float) activeShieldBubble.getShieldSize() * boxSize / 2.0f);
                shieldBubble.setBounds(
                        player.getBounds().left - shieldRealRadius,
                        player.getBounds().top - shieldRealRadius,
                        player.getBounds().right + shieldRealRadius,
                        player.getBounds().bottom + shieldRealRadius
                );
                shieldBubble.draw(canvas, (int) diffTime);
                // A shield time of 0 keeps the shield until the level ends; otherwise it ends once
                // that many milliseconds have passed since activation.
                if (activeShieldBubble.getShieldTime() != 0 && time > (shieldBubbleStartTime + activeShieldBubble.getShieldTime())) {
                    shieldBubble = null;
                    activeShieldBubble = null;
                    SoundManager.getInstance(getContext()).playSound("sounds/shield_bubble_down.mp3");
                }
            }
            if (levelTimeListener != null) {
                // The level ends once the elapsed time exceeds getLevelTime().
                long elapsedTime = System.currentTimeMillis() - startTime;
                levelTimeListener.levelTimeUpdate(level.getLevelTime(), elapsedTime);
                // The time limit is enforced only while a time listener is set; running out calls
                // onTimesUp and disables the view.
                if (level.getLevelTime() < elapsedTime) {
                    levelTimeListener.onTimesUp();
                    setEnabled(false);
                }
            }
        } else {
            player.draw(canvas, 0);
        }
        // Reach listeners of the player's current cell fire every frame, not only on entry, which
        // is why the finish listener is guarded by firstEnd.
        HashSet<Component> components = level.getComponents(playerPos);
        if (components != null) {
            for (Component component : components) {
                if (component.getReachListener() != null)
                    component.getReachListener().reach();
            }
        }
        checkShieldBubbleCollision();
    }

    /**
     * Normalises both directions to -1, 0 or +1 and keeps their magnitudes only to choose which
     * axis to try first. It returns the chosen cell minus the starting cell, and (0,0) while
     * disabled.
     */
    public Point moveCharacter(int xDirection, int yDirection) {
        Point point;
        if (!isEnabled()) {
            point = new Point(0, 0);
        } else {
            Point _playerPos = new Point(playerPos);
            int _xDirection;
            int _yDirection = 0;
            if (xDirection != 0) {
                _xDirection = xDirection / Math.abs(xDirection);
            } else {
                _xDirection = 0;
            }
            if (yDirection != 0) {
                _yDirection = yDirection / Math.abs(yDirection);
            }


            // The diagonal candidate is tried first. A diagonal has distance 2, so it always falls
            // to the single-axis order, e.g. (2,1) from (2,2) tries (3,2), then (2,3), and only
            // then the diagonal.
            Point newPos = new Point(playerPos.x + _xDirection, playerPos.y + _yDirection);
            int distance = Math.abs(playerPos.x - newPos.x) + Math.abs(playerPos.y - newPos.y);
            // diagonal or blocked move: fall back to a single axis, dominant axis first
            if (!level.isCellAvailable(newPos) || distance > 1) {
                if (Math.abs(yDirection) > Math.abs(xDirection)) {
                    newPos = new Point(playerPos.x, playerPos.y + _yDirection);
                    distance = Math.abs(playerPos.x - newPos.x) + Math.abs(playerPos.y - newPos.y);
                    if (!level.isCellAvailable(newPos) || distance > 1) {
                        newPos = new Point(playerPos.x + _xDirection, playerPos.y);
                        if (!level.isCellAvailable(newPos))
                            newPos = new Point(playerPos.x + _xDirection, playerPos.y + _yDirection);
                    }
                } else {
                    newPos = new Point(playerPos.x + _xDirection, playerPos.y);
                    distance = Math.abs(playerPos.x - newPos.x) + Math.abs(playerPos.y - newPos.y);
                    if (!level.isCellAvailable(newPos) || distance > 1) {
                        newPos = new Point(playerPos.x, playerPos.y + _yDirection);
                        if (!level.isCellAvailable(newPos))
                            newPos = new Point(playerPos.x + _xDirection, playerPos.y + _yDirection);
                    }
                }
            }
            // The footprint is recorded before the positions update, and prevPos takes the cell
            // being left.
            if (!_playerPos.equals(newPos)) {
                try {
                    if (level.isCellAvailable(newPos)) {
                        drawFootPrint(newPos);
                        prevPos = playerPos;
                        playerPos = newPos;


                        // Components in the entered cell react right away, so the finish or a
                        // candy can disable the view before the touch loop's next step.
                        HashSet<Component> components = level.getMap()[newPos.x][newPos.y];
                        if (components != null) {
                            for (Component component : components) {
                                if (component.getReachListener() != null)
                                    component.getReachListener().reach();
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException ignored) {

                }
            }
            point = new Point(newPos.x - _playerPos.x, newPos.y - _playerPos.y);
        }
        return point;
    }

    /**
     * Compares the straight-line distance in cells against half the shield size, e.g. size 3 gives
     * radius 1.5: an enemy one cell diagonal away (1.41) disappears, one two cells straight away
     * (2.0) does not.
     */
    private void checkShieldBubbleCollision() {
        if (activeShieldBubble != null) {
            int shieldSize = activeShieldBubble.getShieldSize();
            for (CandyBox<EnemyCandy> enemyCandyBox : candies) {
                if (enemyCandyBox.getCandy() instanceof EnemyCandy && !enemyCandyBox.hasDisappeared()) {
                    Point enemyPos = ((EnemyCandyBox) enemyCandyBox).getPosition();
                    float distance = (float) Math.sqrt(((playerPos.x - enemyPos.x) * (playerPos.x - enemyPos.x)) + ((playerPos.y - enemyPos.y) * (playerPos.y - enemyPos.y)));
                    if (distance <= shieldSize / 2f) {
                        SoundManager.getInstance(getContext()).playSound("sounds/enemy_death.ogg");
                        enemyCandyBox.makeDisappear();
                    }
                }
            }
        }
    }

    public void setOnRemainingHelpChangedListener(OnRemainingHelpChangedListener listener) {
        onRemainingHelpChangedListener = listener;
    }

    /**
     * Dispatches by candy type. Inverse candy toggles control, so a second one restores it.
     * End-game and enemy candies fail the level and disable the view only when a fail listener is
     * set. Only LEVEL bananas add to the banana count, shields are queued, and non-help good
     * candies are counted and forwarded.
     */
    @Override
    public void onCandyTaken(CandyBox candyBox, ImageComponent candy) {
        if (candy instanceof InverseCandy) {
            inverseControl = !inverseControl;
            SoundManager.getInstance(getContext()).playSound("sounds/forditott_cukor.wav");
        } else if (candy instanceof EndGameCandy || candy instanceof EnemyCandy) {
            if (levelFailedListener != null) {
                levelFailedListener.onLevelFailed();
                SoundManager.getInstance(getContext()).playSound("sounds/fekete_cukor.wav");
                setEnabled(false);
            }
        } else if (candy instanceof Banana) {
            if (((Banana) candy).getBananaType() == Banana.BananaType.LEVEL) {
                SoundManager.getInstance(getContext()).playSound("sounds/banana_earned.mp3");
                remainingBananas++;
                if (onRemainingHelpChangedListener != null)
                    onRemainingHelpChangedListener.onRemainingHelpChanged(remainingHelpCount + remainingBananas + collectedShields.size());
            }
        } else if (candy instanceof ShieldBubble) {
            collectedShields.add((ShieldBubble) candy);
            SoundManager.getInstance(getContext()).playSound("sounds/shield_bubble_collected.mp3");
            if (onRemainingHelpChangedListener != null)
                onRemainingHelpChangedListener.onRemainingHelpChanged(remainingHelpCount + remainingBananas + collectedShields.size());
        } else if (candy instanceof GoodCandy && !candy.isHelpComponent()) {
            candiesTaken++;
            if (onCandyTakenListener != null)
                onCandyTakenListener.onCandyTaken(candyBox, candy);
        }
    }

    /**
     * An enemy stepping on a DROPPED banana is frozen for the level's freeze time; the banana's
     * box is forced to its reached state and the banana is removed from the level. Bananas that
     * belong to the level are ignored here.
     */
    @Override
    public void onEnemyMoved(EnemyCandyBox candyBox, EnemyCandy candy, Point position) {
        Banana banana = (Banana) level.getComponent(position, Banana.class);
        if (banana != null) {
            if (banana.getBananaType() == Banana.BananaType.DROPPED) {
                SoundManager.getInstance(getContext()).playSound("sounds/banana_slip.mp3");
                candyBox.freeze(level.getFreezeTime());
                for (CandyBox<ImageComponent> _candyBox : candies) {
                    if (_candyBox.getCandy() == banana) {
                        _candyBox.forceReach();
                    }
                }
                level.removeCandy(banana);
            }
        }
    }

    /**
     * Every enemy targets the player's current cell; the field itself is returned.
     */
    @Override
    public Point onEnemyShouldMove(EnemyCandyBox candyBox, EnemyCandy candy) {
        return playerPos;
    }

    /**
     * levelTimeUpdate receives the limit and the elapsed milliseconds on each enabled frame;
     * onTimesUp fires when elapsed exceeds the limit.
     */
    public interface LevelTimeUpdateListener {
        public void levelTimeUpdate(long levelTime, long actualTime);

        public void onTimesUp();
    }

    public interface LevelFailedListener {
        public void onLevelFailed();
    }

    public interface OnLevelFinishedListener {
        public void onLevelFinished(LevelInfo info, LevelStat stat);
    }

    /**
     * Receives the sum of help uses, bananas held and shields queued.
     */
    public interface OnRemainingHelpChangedListener {
        public void onRemainingHelpChanged(int remainingHelp);
    }
}
