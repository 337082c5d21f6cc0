/*
 * Builds a random starting grid of bubbles for a level. generateLevel picks a color set with
 * numBalls entries and loads one texture per color into arr and colorArr. It then picks a layout
 * based on the game mode and the color count. Each layout walks rows and columns, computes
 * positions from the canvas size, Level.bubbleScale and Level.rowSpacing, and calls placeBall,
 * which may arm the bubble before appending it to bubbles. placeBall reads gameMode, so
 * generateLevel must store it before any layout runs.
 */
package com.talmezo.bubbles;

import java.util.Random;
import java.util.Vector;

import unnamed.Shooter;
import unnamed.Bubble;
import unnamed.GameScene;
import unnamed.Level;

public final class BubbleLevelGenerator
{
	/**
	 * One generator drives every random choice: the color set, the layout, each ball's color and
	 * each weapon roll.
	 */
	private Random random = new Random();
	private int placedCount;

	/**
	 * Set on each generateLevel call; placeBall uses it to choose weapon odds.
	 */
	private Level gameMode;

	// All color arrays reference ball bitmap names.
	private String[][] colorsFor2 = {
		{ "blue", "orange" }, { "yellow", "darkgreen" }, { "lightgreen", "purple" }, { "orange", "grey" }, { "red", "lightgreen" }, { "red", "yellow" }, { "cyan", "darkgreen" }, { "blue", "lightgreen" },
	};
        
	private String[][] colorsFor3 = {
		{ "lightgreen", "blue", "pink" }, { "yellow", "darkgreen", "cyan" }, { "red", "yellow", "black" }, { "blue", "orange", "white" }, { "black", "cyan", "lightgreen" },{ "white", "grey", "orange" }, { "yellow", "darkgreen", "blue" },
	};
        
	private String[][] colorsFor4 = {
		{ "orange", "blue", "darkgreen", "white" }, { "red", "lightgreen", "purple", "grey" }, { "cyan", "lightgreen", "red", "white" }, { "black", "darkgreen", "purple", "yellow" }, { "purple", "orange", "darkgreen", "white" }, { "grey", "white", "cyan", "lightgreen" },
	};
        
	private String[][] colorsFor5 = {
		{ "blue", "yellow", "darkgreen", "black", "white" }, { "purple", "orange", "white", "grey", "darkgreen" }, { "red", "purple", "yellow", "darkgreen", "black" }, { "white", "grey", "lightgreen", "cyan", "red" }, { "black", "purple", "darkgreen", "orange", "white" },
	};
        
	private String[][] colorsFor6 = {
		{ "black", "white", "blue", "orange", "red", "lightgreen" }, { "red", "darkgreen", "blue", "orange", "grey", "white" }, { "cyan", "yellow", "white", "grey", "red", "darkgreen" }, { "black", "darkgreen", "purple", "orange", "cyan", "pink" },
	};
	/**
	 * Every row in a colorsForN table holds exactly N names, so the texture loop can read
	 * picked[0] to picked[numBalls - 1].
	 */
	private String[][] colorsFor7 = {
		{ "red", "cyan", "darkgreen", "yellow", "white", "purple", "black" },
		{ "blue", "cyan", "lightgreen", "black", "white", "orange", "red" },
	};

	/**
	 * Generates a layout of balls depending on the game mode and the
	 * number of ball colors.
	 */
	public final int generateLevel(int numBalls, Texture arr[], String colorArr[], Vector bubbles,
								   Texture pyramid, Texture pinkBall, Shooter arrows[], Vector enemies, Level gameMode)
	{
		this.placedCount = 0;
		this.gameMode = gameMode;

		// If numBalls is outside 2 to 7, no case replaces this array, so its entries stay null.
		String picked[] = new String[numBalls];

		// Choose ball colors for the required amount of balls.
		switch(numBalls)
		{
		case 2:
			// One whole row is chosen at random; with two colors, nextInt(8) selects one of the
			// eight pairs.
			picked = colorsFor2[random.nextInt(colorsFor2.length)];
			break;
		case 3:
			picked = colorsFor3[random.nextInt(colorsFor3.length)];
			break;
		case 4:
			picked = colorsFor4[random.nextInt(colorsFor4.length)];
			break;
		case 5:
			picked = colorsFor5[random.nextInt(colorsFor5.length)];
			break;
		case 6:
			picked = colorsFor6[random.nextInt(colorsFor6.length)];
			break;
		case 7:
			picked = colorsFor7[random.nextInt(colorsFor7.length)];
			break;
		}

		// Find out ball size based on resolution.
		int bubbleSizeX = (int)(BubblesCanvas.getScreenWidth() * Level.bubbleScale * 1.05f);
		// Textures are 5% wider than the column step (bubbleScale of screen width) and 15% taller
		// than the row step. For example, a 240-pixel width with bubbleScale 0.1 gives (int)25.2 =
		// 25.
		int bubbleSizeY = (int)(BubblesCanvas.getScreenHeight() * Level.rowSpacing * 1.15f);

		// Load ball images scaled to the bubble size.
		for (int i = 0; i < numBalls; i++)
		{
                    // placeBall compares these full paths to detect pink and black balls, so the
                    // two path formats must stay identical.
                    colorArr[i] = new String("/data/ball.64x64." + picked[i] + ".png");
                    arr[i] = new Texture( colorArr[i],bubbleSizeX,bubbleSizeY);
		}

		// Which layout is selected depends on the game mode and the number of colors.
		if (gameMode instanceof GameScene)
		{
			int index = 0;
			int bonusMapCount = 2;
			if (numBalls >= 4)
			{
				bonusMapCount += 1;
			}
			// The bound is 2, or 3 with four or more colors, so the short checker layout only
			// appears when at least four colors are in use.
			index = random.nextInt(bonusMapCount);

			switch(index)
			{
			case 0:
				layoutTriangle(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			case 1:
				layoutStaggered(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			case 2:
				layoutShortChecker(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			}
		} else
		{
			int index = random.nextInt(3);

			// With more than four colors, shift to the larger layouts.
			if (numBalls > 4)
			{
				// The 0..2 roll becomes 2..4 here, so games with five or more colors get
				// staggered, diamond or checker layouts, never pyramid or triangle. For example, a
				// roll of 1 becomes 3, which selects the diamond.
				index += 2;
			}
			switch(index)
			{
			case 0:
				layoutPyramid(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			case 1:
				layoutTriangle(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			case 2:
				layoutStaggered(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			case 3:
				layoutDiamond(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			case 4:
				layoutChecker(numBalls, arr, colorArr, bubbles, pyramid, pinkBall, arrows, enemies);
				break;
			}
		}
		// Runs only after the layout finishes, so each bubble scans a vector that already holds
		// every placed bubble.
		for (int i = 0; i < bubbles.size(); i++)
		{
			Bubble bb = (Bubble)bubbles.elementAt(i);
			bb.collectOverlapping(bubbles);
		}

		return 0;
	}

	/**
	 * Draws a simple isocele triangle of balls.
	 */
	private void layoutTriangle(int numBalls, Texture arr[], String colorArr[], Vector bubbles,
								Texture pyramid, Texture pinkBall, Shooter arrows[], Vector enemies)
	{
		int length;
		// Rows 0 to 8 hold 9, 8, ..., 1 balls, because the inner loop is inclusive of length, for
		// 45 balls in all.
		int h = 8;
		for(int i = 0; i <= h; i++)
		{
			length = (h - i);
			for(int j = 0; j <= length; j++)
			{
				// Magic numbers, what can you say ;-)
				float xPos = i * 0.051f * BubblesCanvas.getInstance().getWidth() + BubblesCanvas.getInstance().getWidth() * 0.0333f + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth();
				// Row 0 sits at 90% of the height, and each later row is smaller by rowSpacing
				// times the height. Flooring keeps positions on whole pixels.
				float yPos = BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getInstance().getHeight() * 0.1f - i * Level.rowSpacing * BubblesCanvas.getInstance().getHeight();
				placeBall((float)Math.floor(xPos), (float)Math.floor(yPos), random.nextInt(numBalls), arr, colorArr, bubbles);
			}
		}
	}

	/**
	 * Draws a more advanced staggered layout of balls.
	 */
	private void layoutStaggered(int numBalls, Texture arr[], String colorArr[], Vector bubbles,
								 Texture pyramid, Texture pinkBall, Shooter arrows[], Vector enemies)
	{
		int w = 8;
		// Seven rows alternate between 9 balls (even rows, length 8) and 8 balls (odd rows, length
		// 7), giving 4*9 + 3*8 = 60 balls.
		int h = 6;
		int length;
		for (int i = 0; i <= h; i++)
		{
			length = ((w - i % 2));
			for (int j = 0; j <= length; j++)
			{
				// Magic numbers, what can you say ;-)
				float xPos = (i % 2) * 0.051f * BubblesCanvas.getInstance().getWidth() + BubblesCanvas.getInstance().getWidth() * 0.0333f + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth();
				float yPos = BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getInstance().getHeight() * 0.1f - i * Level.rowSpacing * BubblesCanvas.getInstance().getHeight();
				placeBall((float)Math.floor(xPos), (float)Math.floor(yPos), random.nextInt(numBalls), arr, colorArr, bubbles);
			}
		}
	}

	/**
	 * Draws a pyramid of balls.
	 */
	private void layoutPyramid(int numBalls, Texture arr[], String colorArr[], Vector bubbles,
	                           Texture pyramid, Texture pinkBall, Shooter arrows[], Vector enemies)
	{
		int length;
		int h = 10;
		for(int i = 0; i <= h; i++)
		{
			// Row lengths run 1, 2, ..., 6, ..., 2, 1 over rows 0 to 10, and the exclusive inner
			// loop places exactly length balls, 36 in all.
			length = (6 - Math.abs(5 - i));
			for(int j = 0; j < length; j++)
			{
				// Magic numbers, what can you say ;-)
				float xPos = (5 - length) * 0.051f * BubblesCanvas.getInstance().getWidth() + BubblesCanvas.getInstance().getWidth() * 0.24f + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth();
				float yPos = BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getInstance().getHeight() * 0.1f - i * Level.rowSpacing * BubblesCanvas.getInstance().getHeight();
				placeBall((float)Math.floor(xPos), (float)Math.floor(yPos), random.nextInt(numBalls), arr, colorArr, bubbles);
			}
		}
	}

	/**
	 * Draws a simple diamond of balls.
	 */
	private void layoutDiamond(int numBalls, Texture arr[], String colorArr[], Vector bubbles,
	                           Texture pyramid, Texture pinkBall, Shooter arrows[], Vector enemies)
	{
		int length;
		int h = 10;
		for(int i = 0; i <= h; i++)
		{
			// Row lengths run 3 up to 8 at row 5 and back to 3, for 58 balls in all.
			length = (8 - Math.abs(5 - i));
			for(int j = 0; j < length; j++)
			{
				// Magic numbers, what can you say ;-)
				float xPos = (5 - length) * 0.051f * BubblesCanvas.getInstance().getWidth() + BubblesCanvas.getInstance().getWidth() * 0.24f + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth();
				float yPos = BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getInstance().getHeight() * 0.1f - i * Level.rowSpacing * BubblesCanvas.getInstance().getHeight();
				placeBall((float)Math.floor(xPos), (float)Math.floor(yPos), random.nextInt(numBalls), arr, colorArr, bubbles);
			}
		}
	}

	/**
	 * Draws a checker pattern of balls.
	 */
	private void layoutChecker(int numBalls, Texture arr[], String colorArr[], Vector bubbles,
	                           Texture pyramid, Texture pinkBall, Shooter arrows[], Vector enemies)
	{
		int w = 8;
		// Nine rows: each even row has 9 balls at j = 0..8, and each odd row keeps only odd j (1,
		// 3, 5, 7), for 5*9 + 4*4 = 61 balls.
		int h = 8;
		for(int i = 0; i <= h; i++)
		{
			for(int j = 0; j <= w; j++)
			{
				// Magic numbers, what can you say ;-)
				float xPos ;
				if(i % 2 == 0)
				{
					xPos = BubblesCanvas.getInstance().getWidth() * 0.0333f + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth();
				}
				else
				{
					if(j % 2 == 0)
						continue;
					// On odd rows, j = 1 and 3 sit at j steps minus 0.02 of the width, while j = 5
					// and 7 get one extra step. This leaves a wider gap in the middle of the row.
					if(j < 5)
						xPos = j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * 0.02f;
					else
						xPos = Level.bubbleScale * BubblesCanvas.getInstance().getWidth() + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * 0.02f;
				}
				float yPos = BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getInstance().getHeight() * 0.1f - i * Level.rowSpacing * BubblesCanvas.getInstance().getHeight();
				placeBall((float)Math.floor(xPos), (float)Math.floor(yPos), random.nextInt(numBalls), arr, colorArr, bubbles);
			}
		}
	}

	/**
	 * Draws a checker pattern of balls with fewer rows.
	 */
	private void layoutShortChecker(int numBalls, Texture arr[], String colorArr[], Vector bubbles,
	                                Texture pyramid, Texture pinkBall, Shooter arrows[], Vector enemies)
	{
		int w = 8;
		// Same pattern as layoutChecker, but with seven rows: 4*9 + 3*4 = 48 balls.
		int h = 6;
		for(int i = 0; i <= h; i++)
		{
			for(int j = 0; j <= w; j++)
			{
				// Magic numbers, what can you say ;-)
				float xPos;
				if(i % 2 == 0)
				{
					xPos = BubblesCanvas.getInstance().getWidth() * 0.0333f + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth();
				}
				else
				{
					if(j % 2 == 0)
						continue;
					if(j < 5)
						xPos = j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * 0.02f;
					else
						xPos = Level.bubbleScale * BubblesCanvas.getInstance().getWidth() + j * Level.bubbleScale * BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * 0.02f;
				}
				float yPos = BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getInstance().getHeight() * 0.1f - i * Level.rowSpacing * BubblesCanvas.getInstance().getHeight();
				placeBall((float)Math.floor(xPos), (float)Math.floor(yPos), random.nextInt(numBalls), arr, colorArr, bubbles);
			}
		}
	}

	/**
	 * Internal helper method to handle placing of balls.
	 */
	private void placeBall(float xPos, float yPos, int colorType, Texture arr[], String colorArr[], Vector bubbles)
	{
		// The weapon roll happens for every ball, even when the checks below then refuse a weapon,
		// so each placement always uses a random draw here.
		boolean shouldEquipWeapon = false;
		if (gameMode instanceof GameScene)
		{
			// Higher chance of armed balls in this mode.
			if (random.nextInt(9) <= 2)
			{
				shouldEquipWeapon = true;
			}
		} else
		{
			if (random.nextInt(12) <= 0)
			{
				shouldEquipWeapon = true;
			}
		}

		boolean canSpawnWeapons = true;
		// No weapons for balls in the first rows.
		if (yPos >= BubblesCanvas.getInstance().getHeight() * 0.8f)
		{
			canSpawnWeapons = false;
		}

		// No weapons for pink and black balls.
		if (colorArr[colorType].equals("/data/ball.64x64.pink.png")
			|| colorArr[colorType].equals("/data/ball.64x64.black.png"))
		{
			canSpawnWeapons = false;
		}

		if (shouldEquipWeapon == true && canSpawnWeapons == true)
		{
			Bubble addedBubble = new Bubble(xPos, yPos, arr[colorType], Level.bubbleSpeed, colorArr[colorType], 0);
			// The weapon kind is drawn from 0 to 2, and the bubble is armed before it is added to
			// the vector.
			addedBubble.equipWeapon(random.nextInt(3));
			bubbles.addElement(addedBubble);
		} else
		{
			bubbles.addElement(new Bubble(xPos, yPos, arr[colorType], Level.bubbleSpeed, colorArr[colorType], 0));
		}
	}
}
