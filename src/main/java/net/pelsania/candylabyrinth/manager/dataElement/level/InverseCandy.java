/*
 * Another MoveableImageComponent subtype that adds no state or behaviour.
 */
package net.pelsania.candylabyrinth.manager.dataElement.level;

public class InverseCandy extends MoveableImageComponent {

    public InverseCandy(){
        super();
    }
}
