/*
 * Stores the player's best time and candy count for one level, and judges the level perfect at
 * exactly 3 candies.
 */
package net.pelsania.candylabyrinth.manager.dataElement;

public class LevelStat {

    private int takenCandies = 0;
    private int bestTime;

    public LevelStat(int bestTime, int takenCandies) {
        this.bestTime = bestTime;
        this.takenCandies = takenCandies;
    }

    public int getBestTime() {
        return bestTime;
    }

    public int getTakenCandies() {
        return takenCandies;
    }

    public boolean isLevelPassed() {
        // True for any candy count of zero or more, so only a negative count marks a level as not
        // passed.
        return takenCandies >= 0;
    }

    public boolean isLevelPerfect() {
        return takenCandies == 3;
    }
}
