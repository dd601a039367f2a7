/*
 * A MoveableImageComponent subtype that adds no state or behaviour.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

public class EndGameCandy extends MoveableImageComponent {
    public EndGameCandy() {
        super();
    }
}
