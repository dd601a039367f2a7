package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;

import net.pelsania.candylabyrinth.manager.dataElement.level.ShieldBubble;

/**
 * Behaves as a GoodCandyBox, including timeout and reach animation.
 */
public class ShieldBubbleBox extends GoodCandyBox {
    public ShieldBubbleBox(Context context, ShieldBubble shieldBubble) {
        super(context, shieldBubble);
    }
}
