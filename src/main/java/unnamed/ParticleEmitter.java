/*
 * Emits a burst of 15 to 17 sprite particles from one point, each with a random speed in one of
 * four diagonal directions and a random lifetime. reset re-seeds all of them, so one emitter can
 * fire again. A static helper picks a record store name from a PropertyTable or falls back to a
 * default.
 */
package unnamed;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.Sprite;

import java.util.Random;

/**
 * Simple particle emitter.
 */
public class ParticleEmitter {

	private int count;
  private float xs[]; // absolute
  private float ys[];  
  private Sprite sprites[];
  private float scale;
  private float velocityX[];
  private float velocityY[];
  private float startLife[]; // start at random times
  private float life[];
  private Random random;
  
  private float damping;  

  private float minLife; 
  private float lifeRange;

  public ParticleEmitter(float x, float y, Texture texture, float spriteScale,
                         float minL, float minH,
                         float gravity,
                         int pC,
                         int lV) {

    random = new Random();
    // nextInt can be negative, so the remainder is -1, 0 or 1 and count is 15, 16 or 17.
    count = 16 + random.nextInt() % 2;

    xs = new float[count];
    ys = new float[count];
    sprites = new Sprite[count];
		// Particles are drawn at three times the requested sprite scale.
		scale = spriteScale * 3.0f;
    velocityX = new float[count];
    velocityY = new float[count];
    
    for (int i = 0; i < count; i++) {
      sprites[i] = new Sprite(texture);
      sprites[i].setScale(scale);
    }

    startLife = new float[count];
    life = new float[count];

    damping = 0.7f;
    minLife = 0.5f;
    lifeRange = 0.5f;
    reset(x, y);
  }

  public final void reset(float x, float y) {

    for (int i = 0; i < count; i++) {

			// The start point is offset by half the texture size times scale, then floored.
			xs[i] = (float)Math.floor(x + sprites[i].getTexture().getWidth()/2 * scale);
      ys[i] = (float)Math.floor(y + sprites[i].getTexture().getHeight()/2 * scale);
     
      // nextFloat is in [0, 1), so the remainder by 0.7 is in [0, 0.7) and the X speed in [0,
      // 4.2); odd indices flip to positive.
      velocityX[i] = -6.0f * ((random.nextFloat() % damping)); 
      if (i % 2 == 1) {
        velocityX[i] = -velocityX[i];
      }
      velocityY[i] = -9.0f * ((random.nextFloat() % damping));
      // Indices 0 and 1 of each group of four get positive Y, 2 and 3 negative, so i = 0..3 cover
      // all four diagonals.
      if (i % 4 == 0 || i % 4 == 1) {
        velocityY[i] = -velocityY[i];
      }
      // Each lifetime falls in [0.5, 1.0).
      startLife[i] = minLife + random.nextFloat() * lifeRange;
      life[i] = startLife[i];
    }
  }

	// Creates an empty emitter.
  public ParticleEmitter() {
  }

  // Get the record store name from the property table.
  public static String getRecordStoreName(final PropertyTable aTable) {
                  
    String rsName = null;
    
    if (aTable != null) {
      String configRsName = aTable.getString("microlog.appender.RecordStoreAppender.recordStoreName");
      // Only names of 1 to 31 characters are kept; others use the default.
      if (configRsName != null && configRsName.length() > 0
          && configRsName.length() < 32) {
        rsName = configRsName;
      }
    }
                
    // Use the default.
    if (rsName == null) {
      rsName = "LogRecordStore";
    }
    return rsName;
  }
}
