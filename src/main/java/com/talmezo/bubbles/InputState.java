package com.talmezo.bubbles;

/**
 * The Inputstate captures all the necessary input that can occur during a game. This includes stylus actions...
 **/
public final class InputState
{
	/** Flag that indicates whether or not the display was tapped. This flag must be consumed manually */
	public boolean tapped = false;

	/** Flag that indicates whether or not the display is currently held. */
	public boolean held = false;

	/** X-coordinate of the last press. */
	public int pointerX = 0;

	/** Y-coordinate of the last press. */
	public int pointerY = 0;

	/** States of the keys */
	protected boolean keyStates[];

	/** Creates a new input state */
	public InputState()
	{
		// Eight key slots; isKeyDown indexes this array directly, so codes must be 0..7.
		keyStates = new boolean[8];
	}

	/** Clears all key states and the tap and hold flags. */
	public void reset()
	{
		for (int i = 0; i < 8; ++i)
		{
			keyStates[i] = false;
		}
		// Default to not touched, not held
		this.tapped = false;
		this.held = false;
	}

	/** Returns whether the given key is down. */
	public boolean isKeyDown(int keyCode) { return keyStates[keyCode]; }

	/**
	 * Returns whether the display was tapped and clears the flag.
	 */
	public boolean consumeTap()
	{
		// A tap reports true only once, until it is set again.
		if (this.tapped) {
			this.tapped = false;
			return true;
		}
		return false;
	}
}
