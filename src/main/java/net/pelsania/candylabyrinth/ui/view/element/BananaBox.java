/*
 * Good-candy box for bananas that can be taken only when the banana's type is LEVEL.
 */
package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;

import net.pelsania.candylabyrinth.manager.dataElement.level.Banana;

public class BananaBox extends GoodCandyBox {

    public BananaBox(Context context, Banana candy) {
        super(context, candy);
        // An unavailable banana ignores reach(), because CandyBox.reach() requires available.
        available = candy.getBananaType() == Banana.BananaType.LEVEL;
        if(!available) {
            // The banana draws whatever getDrawable returns from the image that GoodCandyBox
            // built.
            image = image.getDrawable();
        }
    }

}
