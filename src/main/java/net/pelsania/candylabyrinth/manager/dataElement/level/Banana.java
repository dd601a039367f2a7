/*
 * A GoodCandy that counts as a help component and carries a BananaType, which stays LEVEL until
 * setBananaType changes it.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

public class Banana extends GoodCandy {

    private BananaType type = BananaType.LEVEL;

    public void setBananaType(BananaType type){
        this.type = type;
    }

    public BananaType getBananaType(){
        return this.type;
    }

    @Override
    public boolean isHelpComponent() {
        return true;
    }

    public static enum BananaType{
        LEVEL,
        DROPPED
    }
}
