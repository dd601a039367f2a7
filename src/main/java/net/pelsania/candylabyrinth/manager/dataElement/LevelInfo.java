/*
 * Describes one level in a group: its id, the file it loads from, its number, its group and the
 * level before it. It also keeps the player's LevelStat once the level has one, and that stat is
 * what unlocks the next level.
 */
package net.pelsania.candylabyrinth.manager.dataElement;

public class LevelInfo {
    private int id;
    private LevelStat levelStat;
    private String levelFile;
    private LevelInfo previousLevel;
    private int levelNumber;

    private LevelGroup levelGroup;

    /**
     * previousLevel is null for a level that needs nothing unlocked before it.
     */
    public LevelInfo(int id, String levelFile, int levelNumber, LevelGroup levelGroup, LevelInfo previousLevel) {
        this.id = id;
        this.levelFile = levelFile;
        this.previousLevel = previousLevel;
        this.levelNumber = levelNumber;
        this.levelGroup = levelGroup;
    }

    public int getId() {
        return id;
    }

    public LevelStat getLevelStat() {
        return levelStat;
    }

    public void setLevelStat(LevelStat levelStat) {
        this.levelStat = levelStat;
    }

    public String getLevelFile() {
        return levelFile;
    }

    public LevelInfo getPreviousLevel() {
        return previousLevel;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public LevelGroup getLevelGroup() {
        return levelGroup;
    }

    /**
     * A level with no previous level is always available. Otherwise it opens once the previous
     * level has any stat recorded, whatever its candy count.
     */
    public boolean isLevelAvailable() {
        boolean result = true;
        if (previousLevel != null) {
            LevelStat prevLevelStat = previousLevel.getLevelStat();
            result = prevLevelStat != null;
        }

        return result;
    }
}
