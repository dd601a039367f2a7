/*
 * Holds one shared copy of all level, group and purchase data, loaded once through LevelInfoLoader
 * on first request. It turns a LevelInfo into a playable Level by parsing that level's XML file
 * from the levels folder. Result writes go through the same loader, so the stats database and the
 * cached objects stay in step.
 */
package net.pelsania.candylabyrinth.manager;

import android.content.Context;

import java.util.List;

import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.LevelGroup;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.manager.dataElement.Purchase;

public class LevelManager {	
	public static final String LEVEL_FOLDER = "levels/";
	
	private static LevelManager instance = null;
	private LevelInfoLoader infoLoader;
	private List<LevelInfo> levels;
	private List<LevelGroup> levelGroups;
	private List<Purchase> purchases;
	
	private LevelManager(Context context) {
		super();
		infoLoader = new LevelInfoLoader(context);
		LevelInfoLoader.LevelsData data = infoLoader.loadLevels();
		levelGroups = data.groups;
		levels = data.levels;
        purchases = data.purchases;
	}


	public static LevelManager getInstance(Context context) {
		if(instance == null) {
			instance = new LevelManager(context);
		}
		return instance;
	}
	
	/**
	 * Only clears the shared reference; the next getInstance builds a new manager and reloads
	 * everything.
	 */
	public void close() {
		instance = null;
	}

	public List<LevelGroup> getLevelGroups() {		
		return levelGroups;
	}
	
	public List<LevelInfo> getLevelInfos() {		
		return levels;
	}

    public List<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * Returns the first purchase whose level list contains this level, or null when none does.
     */
    public Purchase getPurchaseForLevel(LevelInfo levelInfo)   {
        for(Purchase purchase : purchases) {
            if(purchase.getLevels().contains(levelInfo) ) {
                return purchase;
            }
        }

        return null;
    }

	public LevelInfo getLevelInfo(int levelNum) {
		// Level numbers are 1-based: levelNum 1 reads index 0.
		return getLevelInfos().get(levelNum-1);
	}

	public Level loadLevel(Context context, LevelInfo levelInfo) {
		Level level = LevelParser.loadLevelFromXml(context, LEVEL_FOLDER, levelInfo.getLevelFile());
		level.setLevelInfo(context, levelInfo);
		return level;
	}

    public void setLevelStat(LevelInfo levelInfo, LevelStat levelStat) {
    	infoLoader.saveLevelStat(levelInfo, levelStat);
    }  
}
