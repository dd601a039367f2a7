package net.pelsania.candylabyrinth.manager.dataElement.level;

import android.graphics.drawable.Drawable;

/**
 * A component drawn with an image, such as a wall, a candy or the finish.
 */
public class ImageComponent extends Component {

    private Drawable image;

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
