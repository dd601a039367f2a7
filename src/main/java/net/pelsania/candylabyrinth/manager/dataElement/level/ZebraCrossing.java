/*
 * An ImageComponent whose only change is that it counts as a help component.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

public class ZebraCrossing extends ImageComponent {

    @Override
    public boolean isHelpComponent() {
        return true;
    }
}
