/*
 * A GoodCandy marked as a help component that also stores a shield time and a shield size, both 0
 * until they are set.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

public class ShieldBubble extends GoodCandy {

    private int shieldTime;
    private int shieldSize;

    public int getShieldTime(){
        return shieldTime;
    }

    public void setShieldTime(int time){
        shieldTime = time;
    }

    public int getShieldSize() {
        return shieldSize;
    }

    public void setShieldSize(int size) {
        this.shieldSize = size;
    }

    @Override
    public boolean isHelpComponent() {
        return true;
    }
}
