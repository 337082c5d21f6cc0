package unnamed;

import com.talmezo.bubbles.Sprite;

public interface Provider {
    /**
     * Returns the sprite this provider supplies; callers decide when to draw it.
     */
    Sprite get();
}
