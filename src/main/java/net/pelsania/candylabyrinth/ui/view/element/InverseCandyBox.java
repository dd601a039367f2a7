/*
 * Moving box for InverseCandy that uses MoveableCandyBox's sliding behaviour unchanged.
 */
package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;

import net.pelsania.candylabyrinth.manager.dataElement.level.InverseCandy;

public class InverseCandyBox extends MoveableCandyBox<InverseCandy> {

    public InverseCandyBox(Context context, InverseCandy candy) {
        super(context, candy);
    }

}
