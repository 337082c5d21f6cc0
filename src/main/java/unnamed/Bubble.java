/*
 * Models one colored bubble that is aimed, launched, moved each frame until it comes to rest in a
 * hex-like cell, and then linked to the bubbles around it. bounceOff traces the aim line from this
 * bubble's center with unit steps, reflecting off both side walls, and stores the landing cell in
 * targetX/targetY and a launch velocity in dx/dy. update then advances the bubble by velocity
 * times frame time and snaps it onto that stored target when it arrives, so it depends on
 * bounceOff having run first. A bubble whose dx and dy are both zero counts as resting, and
 * bounceOff tests only such bubbles as obstacles. All sizes are fractions of the canvas size taken
 * from Level.bubbleScale and Level.rowSpacing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.MathUtil;
import com.talmezo.bubbles.Point2D;
import com.talmezo.bubbles.Sprite;

/**
 * Represents one colored bubble.
 */
public final class Bubble extends Entity {
	
	// Common adjustment value for bubble velocities.
	
	public static final float unit;

	static {
		// Set the common adjustment value for the bubbles by looking at the screen resolution.
		BubblesCanvas c = BubblesCanvas.getInstance();
		float f = c.getHeight() / 800.f;
		// Speeds scale with screen height: a 400 pixel high canvas gives 1250 * 0.5 = 625, and a
		// 1600 pixel one gives 2500.
		unit = 1250.f * f;
	}

	/**
	 * Velocity, multiplied by the canvas frame time in update; both zero means the bubble is at
	 * rest.
	 */
	private float dx;
	private float dy;

	/**
	 * Center of the landing cell, written by bounceOff and read by update to stop and snap the
	 * bubble.
	 */
	private float targetX;
	private float targetY;

	/**
	 * Compared with "CHAINSAW" to pick a slower launch and a stop at the bottom line instead of at
	 * the target.
	 */
	private String type;
	private int typeId;

    /**
     * Initial capacity 6 matches the six points tested in collectOverlapping, though the vector
     * grows past it.
     */
    private Vector<Bubble> neighbors;
    
    private boolean armed;
    
    /**
     * The constructor sets this to -1; nothing in this class reads it.
     */
    public int lastIndex;

    /**
     * Set only by equipWeapon; update uses it to move the weapon sprite along with the bubble
     * while it rises.
     */
    private boolean hasWeapon;
    private Sprite weaponSprite;
    public int mode; 
	
	public Bubble(float x, float y, Texture texture, float scale, String type, int typeId) {
		super(x, y, texture, scale);
		
		// Determine target bubble size based on the screen size and by the
		// bubble width and row spacing in the predefined levels
		BubblesCanvas c = BubblesCanvas.getInstance();
		// The sprite is stretched so its width is the screen width times Level.bubbleScale divided
		// by 64, and its height uses Level.rowSpacing the same way.
		float x_scale = c.getScreenWidth() * Level.bubbleScale / 64.0f;
		float y_scale = c.getScreenHeight() * Level.rowSpacing / 64.0f;
		getSprite().setScaleXY(x_scale, y_scale);
		
		// type must not be null, because new String(null) throws NullPointerException.
		this.type = new String(type);
		this.typeId = typeId;
		this.dy = 0.f;
		this.dx = 0.f;
		this.targetY = 0.f;
		this.targetX = 0.f;
		this.neighbors = new Vector<Bubble>(6);
		this.armed = false;
		lastIndex = -1;
		hasWeapon = false;

		// Syncs the sprite with the starting position so the bubble draws correctly before its
		// first update.
		applyPosition();
	}
			
	// Aims from this bubble towards (x, y), traces the path with its wall bounces,
	// picks the grid cell where the shot lands and sets the launch velocity.
	// While that cell is taken or off the edge, x is nudged and the aim retried.
	public final boolean bounceOff(int x, int y, Vector<Bubble> bubbles, float bottomY) {
		// Both values are fractions of the canvas width and height, so one bubble is getWidth() *
		// sideAdjust pixels wide.
		float sideAdjust = Level.bubbleScale;
		float heightAdjust = Level.rowSpacing;
		
		boolean cont;
		
		int bounceCount, bubbleX, bubbleY;
		float cosA, diffX, diffY, newX, newY, prevBubbleX, prevBubbleY;
				
		// Working copy of the aim x, moved by 1% of the width each time a retry is needed.
		int drawX = x;
				
		do
		{
			cont = false;
			bounceCount = 0;

			// The stored position is the top-left corner, so half a bubble is added to get the
			// center the trace starts from.
			bubbleX = (int) (Math.floor(super.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f));
			bubbleY = (int) (Math.floor(super.getY() + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f));
			
			diffX = drawX - bubbleX;
			diffY = y - bubbleY;

			// The angle is arccos(|diffX| / length), which lies between 0 and pi/2. For example,
			// diffX = 30 and diffY = 40 give arccos(0.6).
			cosA = (float) MathUtil.arccos(Math.abs(diffX / (float) Math.sqrt( MathUtil.powSafe(diffX, 2.0) + MathUtil.powSafe(diffY, 2.0) )));
			
			if (drawX > bubbleX) {
				dx = (float) Math.cos(cosA);
			}
			else {
				dx = -1.f * (float) Math.cos(cosA);
			}
			
			// Because the angle lies in [0, pi/2], dy is never negative, so the trace only moves
			// towards larger y.
			dy = (float) Math.sin(cosA);
			
			// Kept because wall bounces flip dx, and the bounce cases below need the first wall
			// the shot heads for.
			float initialDx = this.dx;
			boolean found = false;
			
			newX = bubbleX;
			newY = bubbleY;
			
			// (dx, dy) is a unit vector here, so each pass advances the traced point by one pixel
			// along the path.
			while (!found && !cont) 
			{
				prevBubbleX = newX;
				prevBubbleY = newY;
				
				// On hitting the left limit the point is moved exactly onto it and y is advanced
				// in proportion. For example, with newX half a pixel past the limit, dx = -0.8 and
				// dy = 0.6, newY grows by 0.625 * 0.6 = 0.375.
				if (newX + this.dx <= 0.f + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f)
				{
					float f = newX - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
					(newX) -= f;
					
					(newY) += Math.abs(f / this.dx) * dy;
					
					bounceCount++;
					this.dx = -this.dx;
				}
				else if (newX + this.dx >= (float)BubblesCanvas.getInstance().getWidth() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f)
				{
					
					float f2 = (float)BubblesCanvas.getInstance().getWidth() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f - newX;
					(newX) += f2;
					
					(newY) += Math.abs(f2 / this.dx) * dy;
					
					
					bounceCount++;
					this.dx = -this.dx;
				}
				else
				{
					(newY) += dy;
					(newX) += this.dx;
				}
				
				
				// Reaching the bottom line puts the target on that line, in the column under the
				// traced point.
				if (newY >= bottomY - (float)BubblesCanvas.getInstance().getHeight() * 0.1f + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f)
				{									
					targetY = bottomY - (float)BubblesCanvas.getInstance().getHeight() * 0.1f + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f;
					
					float f3 = 0.0333f;
					float f4 = (float)BubblesCanvas.getInstance().getWidth();
					
					(f3) *= f4;
					
					// The column index is floor(9 * newX / width), so it runs 0 to 8 across the
					// screen. For example, newX = 450 on a 900 pixel screen gives column 4.
					double f5 = Math.floor(9.f * newX / (float)BubblesCanvas.getInstance().getWidth());
					
					(f3) += f5 * sideAdjust * BubblesCanvas.getInstance().getWidth();
					
					targetX = (float) (f3) + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
					
					diffX = (targetX) - bubbleX;
					diffY = targetY - bubbleY;
					
					found = true;
				}
				
				// The loop stops one short of the end, so the vector's last element is never
				// tested as an obstacle.
				for (int i = 0; i < bubbles.size()-1; i++)
				{
					Bubble b = (Bubble) bubbles.elementAt(i);
					
					// Only resting bubbles can stop the trace, so other bubbles in flight are
					// ignored.
					if (b.dx == 0.f && b.dy == 0.f)
					{			
						boolean b1 = newX <= b.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust;
						boolean b2 = newX >= b.getX();
						boolean b3 = newY >= b.getY();
						// The hit box is one bubble wide but only 8% of the screen height tall,
						// measured down from the bubble's top.
						boolean b4 = newY <= b.getY() + (float)BubblesCanvas.getInstance().getHeight() * 0.08f;
						
						if (b1 && b2 && b3 && b4)
						{
							boolean b5 = segmentsCross(b.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust, b.getY(), b.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust, b.getY() + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust, newX, newY, prevBubbleX, prevBubbleY)
									? true : false;
							boolean b6 = segmentsCross(b.getX(), b.getY(), b.getX(), b.getY() + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust, newX, newY, prevBubbleX, prevBubbleY) ? true : false;
							boolean b7 = segmentsCross(b.getX(), b.getY(), b.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.0f, b.getY(), newX, newY, prevBubbleX, prevBubbleY) ? true : false;
							
							// The edge test picks the cell: right edge gives the cell to the
							// right, left edge the cell to the left, top edge the half-offset cell
							// above-left, and otherwise above-right.
							if (b5)
							{
								targetX = (b.getX()) + ((float)BubblesCanvas.getInstance().getWidth() * sideAdjust) / 2.f * 3.f;
								targetY = (b.getY()) + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f;
							}
							else
							{
								if (b6)
								{
									(targetX) = (b.getX()) - ((float)BubblesCanvas.getInstance().getWidth() * sideAdjust) / 2.f;
									targetY = (b.getY()) + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f;
								}
								else
								{
									if (b7)
									{
										targetX = (b.getX());
										targetY = (b.getY()) - (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f;
									}
									else
									{
										targetX = (b.getX()) + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust;
										targetY = (b.getY()) - (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f;
									}
								}
							}
							
							// Rounding down to whole pixels keeps the target consistent with the
							// containsPoint checks that follow.
							targetX = (float)Math.floor((targetX));
							targetY = (float)Math.floor(targetY);											
							
							found = true;
							
							break;
						}
					}
				}
				
				if (found)
				{
					// A target that falls inside any bubble is rejected: the velocity is cleared
					// and the outer loop retries with a shifted aim.
					for (int i = 0; i < bubbles.size(); i++)
					{
						Bubble b = (Bubble) bubbles.elementAt(i);
						
						if (b.containsPoint(targetX, targetY))
						{
							dy = 0.f;
							dx = 0.f;
							// drawX is an int, so the compound assignment truncates. For example,
							// on a 480 pixel screen 200 - 4.8 becomes 195.
							drawX -= (float)BubblesCanvas.getInstance().getWidth() * 0.01f;
							
							cont = true;
							
							found = false;
							
							break;
						}
					}
				}
			}
			
			if (found)
			{
				// Targets closer to a side than half a bubble are also rejected, with the aim
				// shifted back towards the middle.
				if (targetX < (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f)
				{
					dy = 0.f;
					dx = 0.f;
					drawX += (float)BubblesCanvas.getInstance().getWidth() * 0.01f;
					
					cont = true;
					
					found = false;
				}
				else if (targetX > (float)BubblesCanvas.getInstance().getWidth() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f)
				{
					dy = 0.f;
					dx = 0.f;
					drawX -= (float)BubblesCanvas.getInstance().getWidth() * 0.01f;
					
					cont = true;
					
					found = false;
				}
				else
				{
					// The launch direction depends on the number of wall bounces: none aims
					// straight at the target, and one or two aim at the point on the first wall to
					// hit.
					switch (bounceCount)
					{
						case 0:
							diffX = (targetX) - bubbleX;
							diffY = targetY - bubbleY;
							
							break;
						case 1:
						{
							boolean b1 = (initialDx > 0.f) ? true : false;
							float b2 = 0.f;
							float b3 = 0.f;
							
							if (b1)
							{
								b2 = (float)BubblesCanvas.getInstance().getWidth() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
								// The wall contact y splits the vertical distance in proportion to
								// the horizontal distances to the wall. For example, with the
								// start at (100, 0), the target at (200, 300) and the wall at 400,
								// b3 = 90000 / 500 = 180, and both legs then have slope 0.6.
								b3 = (bubbleY * (b2 - (targetX)) + (b2 - bubbleX) * targetY) / (b2 - (targetX) + (b2 - bubbleX));
							}
							else
							{
								b2 = (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
								b3 = (targetY * (bubbleX - b2) + ((targetX) - b2) * bubbleY) / ((float) (targetX) - b2 + (bubbleX - b2));
							}
							
							diffX = b2 - bubbleX;
							diffY = b3 - bubbleY;
							
							break;
						}
						case 2:
							// For two bounces the first wall is the right one when the shot first
							// headed right, otherwise the left one.
							if (initialDx > 0.f)
							{
								float b1 = (float)BubblesCanvas.getInstance().getWidth() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
								float b2 = (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
								float b3 = (-(targetX) * bubbleY + b2 * bubbleY - b1 * targetY + bubbleX * targetY + bubbleX * 2 * bubbleY - bubbleY * 2 * b1) / (bubbleX * 3 - 3.f * b1 - (targetX) + b2);
								
								diffX = b1 - bubbleX;
								diffY = b3 - bubbleY;
							}
							else
							{
								float b3 = (float)BubblesCanvas.getInstance().getWidth() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
								float b4 = (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f;
								float b5 = (-b3 * bubbleY + (targetX) * bubbleY - bubbleX * targetY + b4 * targetY + bubbleX * bubbleY - b4 * bubbleX - bubbleX * 3 * bubbleY + 3.f * b4 * bubbleY) / (bubbleX * -3 + 3.f * b4 - b3 + (targetX));
								
								diffX = b4 - bubbleX;
								diffY = b5 - bubbleY;
							}
							
							break;
					}
					
					// With unit = 1250 the launch speed is 832.5, or 499.5 for a chainsaw bubble.
					float f6 = unit * 0.666f;
					
					if (type.equals("CHAINSAW"))
					{
						f6 *= 0.6f;
					}
					
					float b4 = (float) MathUtil.arccos(Math.abs(diffX / (float) Math.sqrt( MathUtil.powSafe(diffX, 2.0) + MathUtil.powSafe(diffY, 2.0) )));
					
					// The horizontal sign comes from which side of the center the aim point lies
					// on, not from the sign of diffX.
					if (drawX > bubbleX)
					{
						dx = (float) Math.abs(Math.cos(b4) * f6); 
					}
					else
					{
						dx = -1.f * (float) Math.abs(Math.cos(b4) * f6);
					}
					
					dy = (float) (Math.sin(b4) * f6);
					
					// For a straight shot at a target on the right half of the screen, a leftward
					// dx is turned to point right.
					if (bounceCount == 0)
					{
						if ((targetX) >= BubblesCanvas.getInstance().getWidth() / 2 && dx < 0.f)
						{
							dx = -this.dx;
						}
					}
					
					return true;
				}
			}
		} while (cont);
		
		return false;
	}

	/**
	 * Returns true only on the frame the bubble comes to rest; a rising bubble never reports a
	 * stop.
	 */
	public final boolean update(Level level)	{
		float sideAdjust = Level.bubbleScale;
		float heightAdjust = Level.rowSpacing;
		
		boolean stopped = false;
		
		if (dy < 0.f) { // Moving upwards
			super.translateY(dy * BubblesCanvas.getInstance().getFrameTime());
			super.translateX(dx * BubblesCanvas.getInstance().getFrameTime());

			if (hasWeapon)
				weaponSprite.translate(dx * BubblesCanvas.getInstance().getFrameTime(), dy * BubblesCanvas.getInstance().getFrameTime());
			
			// While rising, sideways speed decays by 2.5% a frame and upward speed grows by 8%.
			// For example, -1000 becomes -1080 and then -1166.4, until the clamp below holds it.
			dx *= 0.975f;
			dy *= 1.08f;
			if ((super.getX() <= 0.f) || (super.getX() >= BubblesCanvas.getInstance().getWidth() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust)) {
				dx = -dx;
			}
			// Caps upward speed at unit, so with unit = 1250 a dy of -1259.7 becomes -1250.
			if (dy < -unit) {
				dy = -unit;
			}
		}
		else if ((dx != 0.f) || (dy != 0.f)) {

			// If this frame's step would carry the right edge past the screen while moving right,
			// the bubble is placed against the wall, shifted down a proportional amount and dx is
			// reversed. The normal step below still runs in the same frame.
			if ((super.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust + dx * BubblesCanvas.getInstance().getFrameTime() >= BubblesCanvas.getInstance().getWidth()) && (dx > 0.f)) {
				float f = BubblesCanvas.getInstance().getWidth() - (super.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust);
				super.translateX(f);
				
				float b2 = Math.abs(f / dx * BubblesCanvas.getInstance().getFrameTime()) * dy;
				
				super.translateY(b2 * BubblesCanvas.getInstance().getFrameTime());
				dx = -dx;
				
			}
			else if ((super.getX() - Math.abs(dx * BubblesCanvas.getInstance().getFrameTime()) <= 0.f) && (dx < 0.f)) {
				float f = super.getX();
				super.translateX(-1.f * f);
				
				float b2 = Math.abs(f / dx * BubblesCanvas.getInstance().getFrameTime()) * dy;
				
				super.translateY(b2 * BubblesCanvas.getInstance().getFrameTime());
				dx = -dx;
			}
			
			// Without a GameScene the stop line for chainsaw bubbles is the screen height.
			float bottomY = BubblesCanvas.getInstance().getHeight();

			if (level instanceof GameScene)
			{
				bottomY = ((GameScene) level).bottomY;
			}
			
			if (type.equals("CHAINSAW"))
			{			
				// A chainsaw bubble ignores the landing cell and stops only once its top passes
				// bottomY.
				if (super.getY() > bottomY)
				{
					dy = 0.f;
					dx = 0.f;
					
					stopped = true;
				}
				else
				{
					super.translateX(dx * BubblesCanvas.getInstance().getFrameTime());
					super.translateY(dy * BubblesCanvas.getInstance().getFrameTime());
				}
			}
			else
			{
				// When the next step would bring the center to targetY, the bubble is snapped so
				// its center sits exactly on (targetX, targetY) and its velocity is cleared.
				if (super.getY() + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f + dy * BubblesCanvas.getInstance().getFrameTime() >= targetY) // Bubble stops moving
				{
					super.translateX(targetX - super.getX() - ((float)BubblesCanvas.getInstance().getWidth() * sideAdjust) / 2.f);
					super.translateY(targetY - super.getY() - (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f);
					
					dy = 0.f;
					dx = 0.f;
					
					stopped = true;
				}
				else
				{
					super.translateX(dx * BubblesCanvas.getInstance().getFrameTime());
					super.translateY(dy * BubblesCanvas.getInstance().getFrameTime());				
				}
			}
		}
		
		// Pushes the new position to the sprite whichever branch ran, including a resting bubble.
		super.applyPosition();

		return stopped;
	}
			
	@Override
	public final void paint(Graphics g) {		
		super.paint(g);
		
		if (weaponSprite != null)
		{
			// Centers the weapon sprite over the bubble. For example, a 64 pixel bubble with a 32
			// pixel weapon gets an offset of 16.
			int wX = (int)(posX + (sprite.getWidth() - weaponSprite.getWidth()) / 2);
			int wY = (int)(posY + (sprite.getHeight() - weaponSprite.getHeight()) / 2);
			
			weaponSprite.draw(g, wX, wY);
		}	
	}

	public final String getType()
	{
		return type;
	}

	public final int getTypeId()
	{
		return typeId;
	}
	
	public final void disarm()
	{
		armed = false;
	}
	
	/**
	 * The armed flag is only stored here and is read through isArmed.
	 */
	public final void arm()
	{
		armed = true;
	}

	public final boolean isArmed()
	{
		return armed;
	}
	
	public final void setDx(float dx) {
		this.dx = dx;
	}
	
	public final void setDy(float dy) {
		this.dy = dy;
	}

	public final float getDy() {
		return dy;
	}

	/**
	 * Appends every other bubble that contains one of six points one cell from this bubble's
	 * center: left, right, and the half-offset cells above and below on each side.
	 */
	public final void collectOverlapping(Vector<Bubble> bubbles) {
		float sideAdjust = Level.bubbleScale;
		float heightAdjust = Level.rowSpacing;
		Bubble b;
		
		for (int i = 0; i < bubbles.size(); i++)
		{
			b = (Bubble) bubbles.elementAt(i);
			if (b != this)
			{
				// Positions are top-left corners, so the center is (x + w/2, y + h/2), and each
				// point below is that center moved by one width, or by half a width and one row.
				boolean b1 = b.containsPoint(getX() - (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f, (getY()) + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f);
				boolean b2 = b.containsPoint(getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f * 3.f, (getY()) + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f);
				boolean b3 = b.containsPoint(getX(), (getY()) + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f * 3.f);
				boolean b4 = b.containsPoint(getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust, (getY()) + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f * 3.f);
				boolean b5 = b.containsPoint(getX(), (getY()) - (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f);
				boolean b6 = b.containsPoint(getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust, (getY()) - (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f);

				if (b1 || b2 || b3 || b4 || b5 || b6)
				{
					// Unlike collectNearby, this does not check for an existing entry, so a second
					// call lists the same bubble again.
					neighbors.addElement(b);
				}
			}
		}	
	}
	
	/**
	 * Adds each other bubble whose center lies within 1.3 bubble widths of this center, skipping
	 * any already listed.
	 */
	public final void collectNearby(Vector<Bubble> bubbles) {
		float sideAdjust = Level.bubbleScale;
		float heightAdjust = Level.rowSpacing;
		Bubble b;	

		Point2D pos = new Point2D(super.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f, super.getY() + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f);
		
		for (int i = 0; i < bubbles.size(); i++)
		{
			b = (Bubble) bubbles.elementAt(i);
			if (b != this)
			{
				Point2D p = new Point2D(b.getX() + (float)BubblesCanvas.getInstance().getWidth() * sideAdjust / 2.f, b.getY() + (float)BubblesCanvas.getInstance().getHeight() * heightAdjust / 2.f);
				
				// Squared distances avoid a square root. For example, with 50 pixel bubbles the
				// limit is 65 squared = 4225, so centers 60 apart (3600) count as near.
				if (pos.distanceSquared(p) < MathUtil.powSafe((float)BubblesCanvas.getInstance().getWidth() * sideAdjust * 1.3f, 2.0))
				{
					if (!neighbors.contains(b))
					{
						neighbors.addElement(b);
					}
				}
			}
		}
	}

	public final void addNeighbor(Bubble b)	{
		neighbors.addElement(b);
	}

	/**
	 * Returns the vector itself, so changes made by the caller change this bubble's list.
	 */
	public final Vector<Bubble> getNeighbors() {
		return neighbors;
	}

	public final void removeNeighbor(Bubble b) {
		neighbors.removeElement(b);
	}
		
	public final void equipWeapon(int mode)	{
		hasWeapon = true;
		this.mode = mode;
		
		// Any mode other than 0, 1 or 2 keeps the previous weapon sprite, and on a bubble without
		// one the tint call throws NullPointerException.
		switch (mode)
		{
			case 0: // PlusTwenty
				weaponSprite = new Sprite(GameTextures.plusTwentyTexture);
				break;
				
			case 1: // BombBall
				weaponSprite = new Sprite(GameTextures.bombBallTexture);
				break;
				
			case 2: // Chainsaw
				weaponSprite = new Sprite(GameTextures.chainsawTexture);
				break;
		}
		
		weaponSprite.setTint(1.f, 1.f, 1.f, 0.6f); // Make the weaponsprite 60% opaque
	}

	public final boolean hasWeapon() {
		return hasWeapon;
	}

	public final int getMode() {
		return mode;
	}
			
	// Tests whether an end point of the movement (x1_2, y1_2) or (x2_2, y2_2)
	// lies inside the span of the edge from (x1, y1) to (x2, y2).
	private static boolean segmentsCross(float x1, float y1, float x2, float y2, float x1_2, float y1_2, float x2_2, float y2_2) {
		// The x tests are strict, so a point exactly at x1 or x2 does not count as inside.
		if (((y1_2 > y1) || (y1_2 < y2)) && (x1_2 > x1) && (x1_2 < x2)) {
			return true;
		}
		if (((y2_2 > y1) || (y2_2 < y2)) && (x2_2 > x1) && (x2_2 < x2)) {
			return true;
		}
		return false;
	}
	
}
