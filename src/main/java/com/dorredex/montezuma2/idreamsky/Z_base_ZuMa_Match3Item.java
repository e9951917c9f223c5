/*
 * A single tile of a match-three grid that animates itself one tick at a time through next.
 * Callers start an action with moveTo, moveBackTo, shake, addBonus, sleep or directMove, and next
 * advances it until the action returns to ACTION_NONE, which isAnimate reports. Idle tiles look
 * through the shared items array for the nearest tile below in their column and fall until they
 * rest on it or reach row 7. Positions are in pixels, and col is x divided by the static itemSize,
 * which must be set nonzero before any tile is built.
 */
package com.dorredex.montezuma2.idreamsky;

public class Z_base_ZuMa_Match3Item
{
	public static final int ACTION_NONE = 0;
	public static final int ACTION_FALL = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_MOVE_BACK = 3;
	public static final int ACTION_SHAKE = 4;
	public static final int ACTION_EXPLOSION = 5;
	public static final int ACTION_DIRECT_MOVE = 6;
	public static final int ACTION_CHANGE_TYPE = 7;
	public static final int ACTION_ADD_BONUS = 8;
	public static final int ACTION_SLEEP = 9;

	public static int itemSize = 0;

	public int group, frame, action, type, bonus, newType, bonusLevel;
	private int newBonus, newBonusLevel;
	/**
	 * This is the shared array of all tiles, scanned by getLowerItem; null entries are skipped.
	 */
	private Z_base_ZuMa_Match3Item[] items;
	private int col;
	public int x;
	public int y;
	private int dX;
	private int dY;
	private int toX;
	private int toY;
	private int speed;
	/**
	 * directMove distances carry this many fractional bits.
	 */
	private int fixed = 12;
	private int counter;
	private int delay;
	private int oldAction;
	private int oldX, oldY;
	private int pos, allDistance, distance, step;
	private int[] steps, moveSteps;
	public boolean frozen;
	public boolean kill;

	public Z_base_ZuMa_Match3Item(int x, int y, int type, Z_base_ZuMa_Match3Item[] items)
	{
		this.x = x;
		this.y = y;

		// Per-tick falling and moving increments for the current stage; speed indexes into them,
		// so tiles accelerate up to the last entry.
		steps = D.itemSteps[D.STAGE];
		moveSteps = D.itemMoveSteps[D.STAGE];

		col = x / itemSize;
		this.type = type;
		this.items = items;
		group = -1;

		speed = 0;
		bonus = -1;
		action = ACTION_NONE;
		oldAction = action;
	}

	public void setPosition(int newX, int newY)
	{
		x = newX;
		y = newY;
		col = x / itemSize;
	}

	public void next(long deltaT)
	{
		// delay holds off the action, using up one tick per call.
		if (delay > 0)
		{
			delay--;
			return;
		}
		int s = itemSize;
		if (action == ACTION_MOVE)
		{
			// A move finishes the vertical part before the horizontal one, clamping any overshoot
			// to the target.
			if (y != toY)
			{
				if (dY > 0)
					y += moveSteps[speed];
				else
					y -= moveSteps[speed];
				if (speed < moveSteps.length - 1)
					speed++;
				if (dY > 0 && y >= toY)
				{
					speed = 0;
					y = toY;
					if (x == toX) action = ACTION_NONE;
				}
				else if (dY < 0 && y <= toY)
				{
					speed = 0;
					y = toY;
					if (x == toX) action = ACTION_NONE;
				}
			}
			else if (x != toX)
			{
				if (dX > 0)
					x += moveSteps[speed];
				else
					x -= moveSteps[speed];
				if (speed < moveSteps.length - 1)
					speed++;
				if (dX > 0 && x >= toX)
				{
					speed = 0;
					x = toX;
					// On the outbound leg of a move-back, col keeps the tile's home column.
					if (oldAction != ACTION_MOVE_BACK)
					{
						col = x / itemSize;
					}
					action = ACTION_NONE;
				}
				else if (dX < 0 && x <= toX)
				{
					speed = 0;
					x = toX;
					if (oldAction != ACTION_MOVE_BACK)
					{
						col = x / itemSize;
					}
					action = ACTION_NONE;
				}
			}
			// After the outbound leg, the tile heads back to its saved position as a plain move,
			// with oldAction now ACTION_NONE.
			if (action == ACTION_NONE && oldAction == ACTION_MOVE_BACK) moveTo(oldX, oldY);
		}
		else if (action == ACTION_DIRECT_MOVE)
		{
			// The step is a fixed share of the whole path, so the path takes about one second at
			// any length; deltaT 50 advances one twentieth of it.
			int ds = (int)(allDistance * deltaT / 1000);
			pos += ds;
			if (pos >= allDistance)
			{
				x = dX;
				y = dY;
				col = x / itemSize;
				action = ACTION_NONE;
			}
			else if (pos >= distance)
			{
				// On entering the second leg, the current point becomes the start and the final
				// target (held in dX, dY) becomes the destination.
				if (step == 0)
				{
					step = 1;
					oldX = x;
					oldY = y;
					toX = dX;
					toY = dY;

				}
				x = oldX + (toX - oldX) * (pos - distance) / (allDistance - distance);
				y = oldY + (toY - oldY) * (pos - distance) / (allDistance - distance);
			}
			else
			{
				x = oldX + (toX - oldX) * pos / distance;
				y = oldY + (toY - oldY) * pos / distance;
			}
		}
		else if (action == ACTION_SHAKE)
		{
			// When the countdown runs out, the tile is marked kill for removal.
			counter--;
			if (counter < 0)
			{
				kill = true;
				action = ACTION_NONE;
			}
		}
		else if (action == ACTION_CHANGE_TYPE)
		{
			counter--;
			if (counter < 0)
			{
				action = ACTION_NONE;
				type = newType;
			}
		}
		else if (action == ACTION_ADD_BONUS)
		{
			counter--;
			if (counter < 0)
			{
				action = ACTION_NONE;
				bonus = newBonus;
				bonusLevel = newBonusLevel;
				frame = 0;
				Game.playSound(5);
			}
		}
		else if (action != ACTION_SLEEP)
		{
			// Only tiles above row 7 fall; row 7 is the bottom.
			if (y / s < 7)
			{
				if (action == ACTION_FALL)
				{
					int lower = getLowerItem();
					y += steps[speed];
					if (speed < steps.length - 1) speed++;
					if (y / s >= 7)
					{
						speed = 0;
						y = itemSize * 7;
						action = ACTION_NONE;
						Game.playSound(8);
					}
					else if (lower >= 0 && y + itemSize > items[lower].y)
					{
						// Rests on top of the tile below, rounded down to the grid. With itemSize
						// 40 and that tile's y at 205, y becomes 160.
						y = (items[lower].y - itemSize) / s * s;
						action = ACTION_NONE;
						speed = 0;
						Game.playSound(8);
					}
				}
				else if (action == ACTION_NONE)
				{
					speed = 0;
					int lower = getLowerItem();
					// A tile with nothing below falls. Otherwise it falls only if the gap to the
					// tile below exceeds one tile.
					if (lower < 0)
						action = ACTION_FALL;
					else
					{
						Z_base_ZuMa_Match3Item lowerItem = items[lower];
						if (lowerItem.action == ACTION_FALL && lowerItem.y - y > itemSize)
						{
							action = ACTION_FALL;
						}
						else if (lowerItem.y - y > itemSize && lowerItem.y > 0)
						{
							action = ACTION_FALL;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the index of the nearest other tile in the same column at or below this y, or -1 if
	 * there is none.
	 */
	private int getLowerItem()
	{
		int l = items.length;
		int lower = -1;
		int ly = 10000;
		for (int i = 0; i < l; i++)
		{
			Z_base_ZuMa_Match3Item item = items[i];
			if (item != this && item != null && item.col == col && item.y >= y && item.y < ly)
			{
				ly = item.y;
				lower = i;
			}
		}
		return lower;
	}

	public void moveTo(int newX, int newY, int delay)
	{
		oldAction = action;
		action = ACTION_MOVE;
		speed = 0;
		toX = newX;
		toY = newY;
		// Here dX and dY are only direction signs, whereas directMove reuses them as final
		// coordinates.
		if (x < toX)
			dX = 1;
		else if (x > toX)
			dX = -1;
		else
			dX = 0;
		if (y < toY)
			dY = 1;
		else if (y > toY)
			dY = -1;
		else
			dY = 0;
		this.delay = delay;
	}

	public void moveTo(int newX, int newY)
	{
		moveTo(newX, newY, 0);
	}

	public void moveBackTo(int newX, int newY)
	{
		oldX = x;
		oldY = y;
		// Setting this first makes moveTo record ACTION_MOVE_BACK in oldAction.
		action = ACTION_MOVE_BACK;
		moveTo(newX, newY, 0);
	}

	public void shake(int delay)
	{
		action = ACTION_SHAKE;
		counter = delay;
	}

	public void changeType(int newType)
	{
		action = ACTION_NONE;
		type = newType;
	}

	public void addBonus(int bonus, int bonusLevel, int delay)
	{
		action = ACTION_ADD_BONUS;
		newBonus = bonus;
		newBonusLevel = bonusLevel;
		counter = delay;
	}

	public void sleep()
	{
		action = ACTION_SLEEP;
	}

	public void directMove(int tempX, int tempY, int newX, int newY)
	{
		action = ACTION_DIRECT_MOVE;
		oldX = x; oldY = y; toX = tempX; toY = tempY; dX = newX; dY = newY;
		// Leg lengths are at least itemSize and are shifted into fixed point; allDistance covers
		// both legs. With itemSize 40 and legs of 30 and 100, distance is 40<<12 and allDistance
		// is 140<<12.
		distance = GameUtil.sqrt((tempX - x) * (tempX - x) + (tempY - y) * (tempY - y));
		if (distance < itemSize) distance = itemSize;
		distance <<= fixed;
		
		allDistance = GameUtil.sqrt((newX - tempX) * (newX - tempX) + (newY - tempY) * (newY - tempY));
		if (allDistance < itemSize) allDistance = itemSize;
		allDistance <<= fixed;
		
		allDistance += distance;
		
		pos = 0;
		step = 0;
	}
	
	public boolean isAnimate()
	{
		return action != ACTION_NONE;
	}
}
