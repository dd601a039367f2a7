package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;

import net.pelsania.candylabyrinth.manager.dataElement.level.EndGameCandy;

/**
 * Uses the MoveableCandyBox movement unchanged.
 */
public class EndGameCandyBox extends MoveableCandyBox<EndGameCandy> {

    public EndGameCandyBox(Context context, EndGameCandy candy) {
        super(context, candy);
    }

}
