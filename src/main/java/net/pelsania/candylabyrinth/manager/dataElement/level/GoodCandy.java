/*
 * An ImageComponent with an available time that stays 0 until setAvailableTime sets it.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

public class GoodCandy extends ImageComponent {

    private int availableTime = 0;

    public void setAvailableTime(int time){
        availableTime = time;
    }

    public int getAvailableTime(){
        return availableTime;
    }

}
