/*
 * Holds one maze level: its grid size, images, start and finish, and the walls and candies, plus a
 * lazily built grid that maps each cell to the components on it. makeMap fills that grid from the
 * lists, so walls, candies, start, finish and size must be set before the first getMap,
 * isCellAvailable or getComponents call. After that, addCandy, removeCandy and onComponentMoving
 * keep the grid in step with the candy list. setLevelInfo loads the shared images from the owning
 * group, and releaseResources recycles their bitmaps when the level is done.
 */
package net.pelsania.candylabyrinth.manager.dataElement;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import net.pelsania.candylabyrinth.manager.dataElement.level.Component;
import net.pelsania.candylabyrinth.manager.dataElement.level.EnemyCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.MoveableImageComponent;

public class Level implements MoveableImageComponent.OnComponentMovingListener {
    private String name;
    /**
     * Grid width in x and height in y; the map and random points use it as the bounds.
     */
    private Point size;
    private Drawable background;
    private Drawable player;
    private Component start;
    private ImageComponent finish;
    private int maxAvailableHelp = 0;
    private int freezeTime = 0;
    private List<ImageComponent> candies = new LinkedList<ImageComponent>();
    private List<ImageComponent> walls = new LinkedList<ImageComponent>();
    private HashMap<FootprintDirection, Drawable> footprints = new HashMap<FootprintDirection, Drawable>();

    private LevelInfo levelInfo;
    /**
     * Indexed [x][y]; null until makeMap runs, and a cell stays null until a component is placed
     * in it.
     */
    private HashSet<Component>[][] map;
    private long levelTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFreezeTime() {
        return freezeTime;
    }

    public void setFreezeTime(int freezeTime) {
        this.freezeTime = freezeTime;
    }

    public Point getSize() {
        return size;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getPlayer() {
        return player;
    }

    public void setPlayer(Drawable player) {
        this.player = player;
    }

    public Component getStart() {
        return start;
    }

    public void setStart(Component start) {
        this.start = start;
    }

    public ImageComponent getFinish() {
        return finish;
    }

    public void setFinish(ImageComponent finish) {
        this.finish = finish;
    }

    public void setMaxAvailableHelp(int availableHelp) {
        this.maxAvailableHelp = availableHelp;
    }

    public int getMaxAvailableHelp() {
        return maxAvailableHelp;
    }

    public List<ImageComponent> getCandies() {
        return candies;
    }

    /**
     * Once the map exists, the candy is put only in the cell at its position, not across its whole
     * size as makeMap does. Before that, makeMap picks it up from the list later.
     */
    public void addCandy(ImageComponent candy) {
        candies.add(candy);
        if (map != null) {
            HashSet<Component> components = map[candy.getPosition().x][candy.getPosition().y];
            if (components == null) {
                components = new HashSet<Component>();
            }
            components.add(candy);
            map[candy.getPosition().x][candy.getPosition().y] = components;
        }
        // Registering this level as the listener lets onComponentMoving move the candy between
        // grid cells as it moves.
        if (candy instanceof MoveableImageComponent) {
            ((MoveableImageComponent)candy).setOnComponentMovingListener(this);
        } else if (candy instanceof EnemyCandy) {
            ((EnemyCandy)candy).setOnComponentMovingListener(this);
        }
    }

    public void removeCandy(ImageComponent candy) {
        candies.remove(candy);
        // Takes the candy out of the cell at its current position, so call this before the candy's
        // position changes.
        HashSet<Component> components = map[candy.getPosition().x][candy.getPosition().y];
        if (components != null) {
            components.remove(candy);
        }
    }

    public List<ImageComponent> getWalls() {
        return walls;
    }

    public void addWall(ImageComponent wall) {
        walls.add(wall);
    }

    public void addFootprint(FootprintDirection direction, Drawable drawable) {
        footprints.put(direction, drawable);
    }

    public Drawable getFootprint(FootprintDirection direction) {
        return footprints.get(direction);
    }

    public HashSet<Component>[][] getMap() {
        // The grid is built on first use, so everything makeMap reads must already be set.
        if (map == null) {
            makeMap();
        }
        return map;
    }

    /**
     * Loads the player, background and all three footprint images from the level's group. If a
     * load throws IOException, the trace is printed and the fields after the failing call keep
     * their old values.
     */
    public void setLevelInfo(Context context, LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
        try {
            player = levelInfo.getLevelGroup().getPlayer(context);
            background = levelInfo.getLevelGroup().getBackground(context);
            footprints.put(FootprintDirection.LINEAR, levelInfo.getLevelGroup().getFootprint(context));
            footprints.put(FootprintDirection.CW, levelInfo.getLevelGroup().getFootprintCw(context));
            footprints.put(FootprintDirection.CCW, levelInfo.getLevelGroup().getFootprintCcw(context));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public enum FootprintDirection {
        LINEAR, CW, CCW
    }

    /**
     * Lays walls first, then candies, then start, then finish. Each covered cell gets a new set
     * holding only the current component, so a later one replaces an earlier one in that cell. For
     * example, a finish placed on a candy's cell leaves only the finish there.
     */
    public void makeMap() {
        //noinspection unchecked
        map = (HashSet<Component>[][])Array.newInstance(HashSet.class, size.x, size.y);

        for (int i = 0; i < walls.size(); i++) {
            Component c = walls.get(i);
            // Covers every cell of the component's rectangle. A 2x1 wall at (3,4) fills cells
            // (3,4) and (4,4).
            for (int k = 0; k < c.getSize().y; k++) {
                for (int j = 0; j < c.getSize().x; j++) {
                    try {
                        HashSet<Component> set = new HashSet<Component>();
                        set.add(c);
                        map[c.getPosition().x + j][c.getPosition().y + k] = set;
                    } catch (IndexOutOfBoundsException e) {
                        //out of bounds
                    }
                }
            }
        }

        for (int i = 0; i < candies.size(); i++) {
            Component c = candies.get(i);
            for (int k = 0; k < c.getSize().y; k++) {
                for (int j = 0; j < c.getSize().x; j++) {
                    try {
                        HashSet<Component> set = new HashSet<Component>();
                        set.add(c);
                        map[c.getPosition().x + j][c.getPosition().y + k] = set;
                    } catch (IndexOutOfBoundsException e) {
                        //out of bounds
                    }
                }
            }
        }

        // Start and finish take only the single cell at their position, whatever their size.
        HashSet<Component> set = new HashSet<Component>();
        set.add(start);
        map[start.getPosition().x][start.getPosition().y] = set;

        HashSet<Component> finishSet = new HashSet<Component>();
        finishSet.add(finish);
        map[finish.getPosition().x][finish.getPosition().y] = finishSet;

    }

    /**
     * A cell is free when it is empty or holds no blocked component. A point off the grid, such as
     * (-1,0) or (size.x,0), falls into the catch and counts as unavailable.
     */
    public boolean isCellAvailable(Point point) {
        boolean available = true;
        try {
            HashSet<Component> set = getMap()[point.x][point.y];
            if (set != null) {
                for (Component c : set) {
                    if (c.isBlocked()) {
                        available = false;
                        break;
                    }

                }
            }
        }  catch (IndexOutOfBoundsException e) {
            available = false;
        }

        return available;
    }

    /**
     * Returns null both for a point off the grid and for a cell nothing was ever placed in.
     */
    public HashSet<Component> getComponents(Point point) {
        try {
            return getMap()[point.x][point.y];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Matches the exact runtime class with ==, so a subclass of componentClass is not returned.
     */
    public Component getComponent(Point point, Class<?> componentClass) {
        HashSet<Component> components = getComponents(point);
        if (components != null) {
            for (Component component : components) {
                if (component.getClass() == componentClass) {
                    return component;
                }
            }
        }
        return null;
    }

    @Override
    public void onComponentMoving(Point from, Point to, Component component) {
        getMap()[from.x][from.y].remove(component);
        HashSet<Component> components = getMap()[to.x][to.y];
        if (components == null) {
            components = new HashSet<Component>();
        }
        components.add(component);
        getMap()[to.x][to.y] = components;
    }

    public long getLevelTime() {
        return levelTime;
    }

    public void setLevelTime(long levelTime) {
        this.levelTime = levelTime;
    }

    /**
     * Draws uniform cells in [0,size.x) x [0,size.y) and keeps retrying until isCellAvailable
     * accepts one.
     */
    public Point getRandomPointOnMap() {
        Random r = new Random();
        Point point;
        int x;
        int y;
        do {
            x = r.nextInt(size.x);
            y = r.nextInt(size.y);
            point = new Point(x, y);
        } while (!isCellAvailable(point));

        return point;
    }

    /**
     * Every wall, candy, background, player and finish image must be a BitmapDrawable. After
     * recycling, none of these images can be drawn again.
     */
    public void releaseResources() {
        for(ImageComponent w : walls) {
            ((BitmapDrawable)w.getImage()).getBitmap().recycle();
        }

        for(ImageComponent w : candies) {
            ((BitmapDrawable)w.getImage()).getBitmap().recycle();
        }

        ((BitmapDrawable)background).getBitmap().recycle();
        ((BitmapDrawable)player).getBitmap().recycle();
        ((BitmapDrawable)finish.getImage()).getBitmap().recycle();
    }
}
