/*
 * Models one piece on a match-three board and animates it one tick at a time. Callers start an
 * action with moveTo, moveBackTo, directMove, shake, addBonus or sleep, then call next on every
 * frame until isAnimate turns false. Idle and falling pieces share the items array, and next scans
 * it through getLowerItem for the nearest piece below in the same column to decide when to fall
 * and where to land. The static itemSize must be set before any piece is built, because the
 * constructor and setPosition divide by it to get col.
 */
package com.dorredex.montezuma2.idreamsky;

public class Match3Item {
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

   /**
    * Shared with the other pieces on the board and only read here, to find the piece beneath this
    * one; entries may be null.
    */
   private Match3Item[] items;

   public int type; // Type of the piece
   public int group; // Material group
   /**
    * Column index, x / itemSize, which getLowerItem uses to match pieces in the same column.
    */
   private int col; // the X coordinates (in cells)
   public int x; // the X coordinate of the piece
   public int y;
   public int frame;
   public int bonus; // -1: without bonus
   public int bonusLevel;
   public int action;

   /**
    * Start point of a move: a moveBackTo trip returns here, and a direct move interpolates its
    * first leg from here.
    */
   private int oldX;
   private int oldY;

   /**
    * Per-tick step caps in pixels: maxStep for moveTo moves and maxStepF for falls.
    */
   private int maxStep;
   private int maxStepF;

   private int speed;

   public int toX;
   public int toY;

   /**
    * Number of fractional bits in the fixed-point distance and pos values of a direct move.
    */
   private int fixed = 12;

   private int oldAction;
   private int counter;
   private int newBonus;
   private int newBonusLevel;

   /**
    * For ACTION_MOVE these hold direction signs (-1, 0 or 1); for ACTION_DIRECT_MOVE they hold the
    * final destination.
    */
   private int dX;
   private int dY;
   public int newType;

   /**
    * Direct-move progress in fixed point: distance is the first leg, allDistance both legs
    * together, pos the distance covered so far, and step turns 1 once the second leg starts.
    */
   private int distance;
   private int allDistance;
   private int pos;
   private int step;

   /**
    * Number of next calls to skip before a moveTo starts.
    */
   private int delay;

   public boolean frozen;
   public boolean kill;

   public static int maxSpeed;
   public static int itemSize;

   public Match3Item(int x, int y, int type, Match3Item[] items) {
      this.x = x;
      this.y = y;
      this.col = x / itemSize;
      this.type = type;
      this.items = items;

      group = -1;
      speed = 0;
      // Example with itemSize 40 and uskor off: maxStep is 20 and maxStepF copies it, maxStep
      // grows to 30, and maxStepF becomes 20 + (30 >> 2) = 27.
      maxStep = itemSize >> 1;
      if(StringManager.uskor) {
         maxStep <<= 1;
      }
      maxStepF = maxStep;
      maxStep += maxStep >> 1;
      maxStepF += maxStep >> 2;
      bonus = -1;
      action = 0;
      oldAction = action;
   }

   public void setPosition(int newX, int newY) {
      x = newX;
      y = newY;
      col = x / itemSize;
   }

   /**
    * Only ACTION_DIRECT_MOVE uses deltaT; every other action moves a fixed step per call, so its
    * pace depends on how often next is called.
    */
   public void next(long deltaT) {
      if(delay > 0) {
         delay--;
         return;
      }

      int s = itemSize;

      if(action == ACTION_MOVE) {
         // Vertical travel comes first, horizontal only after y reaches toY. Speed starts at
         // maxStep / 4 and gains maxStep / 2 each tick, capped at maxStep; with maxStep 30 the
         // steps are 7, 22, 30, 30, and with uskor set every step is maxStep.
         if(y != toY) { // Move vertical
            if(speed == 0) {
               speed = maxStep >> 2;
            }
            else {
               speed += maxStep >> 1;
            }
            int dd = speed;
            if(dd > maxStep || StringManager.uskor) {
               dd = maxStep;
            }

            if(dY > 0) {
               y += dd;
            }
            else {
               y -= dd;
            }
            // Overshoot is clamped to toY, and the move ends only if no horizontal travel remains;
            // otherwise the next tick moves along x.
            if(dY > 0 && y >= toY) {
               speed = 0;
               y = toY;
               if(x == toX) {
                  action = ACTION_NONE;
               }
            }
            else if(dY < 0 && y <= toY) {
               speed = 0;
               y = toY;
               if(x == toX) {
                  action = ACTION_NONE;
               }
            }
         }
         else if(x != toX) { // Move horizontal
            if(speed == 0) {
               speed = maxStep >> 2;
            }
            else {
               speed += maxStep >> 1;
            }
            int dd = speed;
            if(dd > maxStep || StringManager.uskor) {
               dd = maxStep;
            }

            if(dX > 0) {
               x += dd;
            }
            else {
               x -= dd;
            }
            if(dX > 0 && x >= toX) {
               speed = 0;
               x = toX;
               // A swap that will be undone leaves col on the home column, so getLowerItem keeps
               // grouping this piece there.
               if(oldAction != ACTION_MOVE_BACK) {
                  col = x / itemSize;
               }
               action = ACTION_NONE;
            }
            else if(dX < 0 && x <= toX) {
               speed = 0;
               x = toX;
               if(oldAction != ACTION_MOVE_BACK) {
                  col = x / itemSize;
               }
               action = ACTION_NONE;
            }
         }

         // A moveBackTo trip has reached its target, so head back to the saved start; moveTo then
         // records the idle action as oldAction, so the return trip ends without bouncing again.
         if(action == ACTION_NONE && oldAction == ACTION_MOVE_BACK) {
            moveTo(oldX, oldY);
         }
      }
      else if(action == ACTION_DIRECT_MOVE) {
         // pos gains allDistance per 1000 units of deltaT, so the path takes the same time
         // whatever its length. Example: legs of 80 and 40 pixels give distance 327680 and
         // allDistance 491520, and a deltaT of 16 adds 7864 per tick.
         int ds = (int)(allDistance * deltaT / 1000);
         pos += ds;

         if(pos >= allDistance) {
            x = dX;
            y = dY;

            col = x / itemSize;
            action = ACTION_NONE;
         }
         else if(pos >= distance) {
            // On the first tick past the first leg, the current position becomes the start of the
            // second leg and the destination held in dX/dY becomes its target.
            if(step == 0) {
               step = 1;
               oldX = x;
               oldY = y;
               toX = dX;
               toY = dY;
            }
            x = oldX + (toX - oldX) * (pos - distance) / (allDistance - distance);
            y = oldY + (toY - oldY) * (pos - distance) / (allDistance - distance);
         }
         else {
            x = oldX + (toX - oldX) * pos / distance;
            y = oldY + (toY - oldY) * pos / distance;
         }
      }
      else if(action == ACTION_SHAKE) {
         // counter starts at the shake delay, so kill is set on tick delay + 1; with delay 3 it
         // goes 2, 1, 0, -1.
         counter--;
         if(counter < 0) {
            kill = true;
            action = ACTION_NONE;
         }
      }
      else if(action == ACTION_CHANGE_TYPE) {
         counter--;
         if(counter < 0) {
            action = ACTION_NONE;
            type = newType;
         }
      }
      else if(action == ACTION_ADD_BONUS) {
         // The bonus, its level and a frame of 0 are applied together only when the counter runs
         // out.
         counter--;
         if(counter < 0) {
            action = ACTION_NONE;
            bonus = newBonus;
            bonusLevel = newBonusLevel;
            frame = 0;
            Game.playSound(Game.SOUND_ADD_BONUS);
         }
      }
      else if(action == ACTION_SLEEP) {
         // Stays put until wakeUp; isAnimate keeps returning true meanwhile.
         ;
      }
      else {
         // Only ACTION_NONE and ACTION_FALL remain. A piece whose row y / s is 7 or more is at the
         // bottom and never falls.
         int row = y / s;
         int maxY = 7;
         if(row >= maxY) { // Lowest row
            ;
         }
         else {
            if(action == ACTION_FALL) { // Fall
               // Check lowest position
               int lower = getLowerItem();

               // Fall speed ramps up like a move but is capped at maxStepF.
               if(speed == 0) {
                  speed = maxStepF >> 2;
               }
               else {
                  speed += maxStepF >> 1;
               }
               int dd = speed;
               if(dd > maxStepF || StringManager.uskor) {
                  dd = maxStepF;
               }

               y += dd;
               int row1 = y / s;
               if(row1 >= maxY) {
                  speed = 0;
                  y = maxY * s;
                  action = 0;
                  Game.playSound(Game.SOUND_CAP_DROP);
               }
               else if(lower >= 0) {
                  Match3Item lowerItem = items[lower];
                  // y + s < 0 means this piece is still wholly above the board; it stops there
                  // while the piece below sits in row 0 and is not falling.
                  if(y + s < 0 && lowerItem.y / s == 0 && lowerItem.action != ACTION_FALL) {
                     // Don't fall, lower come from the top, but not move
                     action = ACTION_NONE;
                     speed = 0;
                  }
                  else {
                     if(lowerItem.action == ACTION_NONE) {
                        // Once the bottom edge reaches the resting piece, snap into the cell above
                        // it: with s 40 and a lower y of 200, y becomes 160.
                        if(y + s >= lowerItem.y) {
                           y = lowerItem.y / s * s - itemSize;
                           speed = 0;
                           action = ACTION_NONE;
                           Game.playSound(Game.SOUND_CAP_DROP);
                        }
                     }
                     else if(lowerItem.action == ACTION_MOVE || lowerItem.oldAction == ACTION_MOVE_BACK) {
                        if(lowerItem.toY < lowerItem.y) {
                           if(y + s >= lowerItem.toY) {
                              y = lowerItem.toY / s * s - itemSize;
                              speed = 0;
                              action = ACTION_NONE;
                              Game.playSound(Game.SOUND_CAP_DROP);
                           }
                        }
                        else if(lowerItem.oldY < lowerItem.y) {
                           if(y + s >= lowerItem.oldY) {
                              y = lowerItem.oldY / s * s - itemSize;
                              speed = 0;
                              action = ACTION_NONE;
                              Game.playSound(Game.SOUND_CAP_DROP);
                           }
                        }
                        else if(y + s >= lowerItem.y) {
                           y = y / s * s;
                           speed = 0;
                           action = ACTION_NONE;
                           Game.playSound(Game.SOUND_CAP_DROP);
                        }
                     }
                     else {
                        // The piece below is still falling, so ride on its top edge at its speed
                        // instead of passing through it.
                        if(y + s >= lowerItem.y) {
                           y = lowerItem.y - s;
                           speed = lowerItem.speed;
                        }
                     }
                  }
               }
            }
            else if(action == ACTION_NONE) { // Nothing - Check is it necessary to fall
               // An idle piece starts falling when nothing is below it, or when more than one cell
               // separates it from the piece below and that piece is falling or has y above 0.
               speed = 0;
               int lower = getLowerItem();
               if(lower < 0) {
                  action = ACTION_FALL;
               }
               else {
                  Match3Item lowerItem = items[lower];
                  if(lowerItem.action == ACTION_FALL && lowerItem.y - y > itemSize) {
                     action = ACTION_FALL;
                  }
                  else if(lowerItem.y - y > itemSize && lowerItem.y > 0) {
                     action = ACTION_FALL;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns the index of the nearest other piece in the same column whose y is at or below this
    * one, or -1 if none. Ties go to the lower index, and pieces with y of 10000 or more are never
    * found.
    */
   private int getLowerItem() {
      int l = items.length;
      int lower = -1;
      int ly = 10000;
      Match3Item item;
      for(int i = 0; i < l; i++) {
         item = items[i];
         if(item != this && item != null && item.col == col && item.y >= y && item.y < ly) {
            ly = item.y;
            lower = i;
         }
      }
      return lower;
   }

   public void moveTo(int newX, int newY, int delay) {
      // oldX/oldY are refreshed only when starting from idle, so moveBackTo keeps the start it
      // saved.
      oldAction = action;
      action = ACTION_MOVE;
      if(oldAction == ACTION_NONE) {
         oldX = x;
         oldY = y;
      }
      speed = 0;

      toX = newX;
      toY = newY;
      if(x < toX) {
         dX = 1;
      }
      else if(x > toX) {
         dX = -1;
      }
      else {
         dX = 0;
      }
      if(y < toY) {
         dY = 1;
      }
      else if(y > toY) {
         dY = -1;
      }
      else {
         dY = 0;
      }

      this.delay = delay;
   }

   public void moveTo(int newX, int newY) {
      moveTo(newX, newY, 0);
   }

   public void moveBackTo(int newX, int newY) {
      // Setting ACTION_MOVE_BACK first makes moveTo store it in oldAction, which next checks to
      // return to this saved point.
      oldX = x;
      oldY = y;
      action = ACTION_MOVE_BACK;
      moveTo(newX, newY, 0);
   }

   public void shake(int delay) {
      action = ACTION_SHAKE;
      counter = delay;
   }

   /**
    * Takes effect at once and ends any running action.
    */
   public void changeType(int newType) {
      action = ACTION_NONE;
      type = newType;
   }

   public void addBonus(int bonus, int bonusLevel, int delay) {
      action = ACTION_ADD_BONUS;
      newBonus = bonus;
      newBonusLevel = bonusLevel;
      counter = delay;
   }

   public void sleep() {
      action = ACTION_SLEEP;
   }

   public void wakeUp() {
      action = ACTION_NONE;
   }

   /**
    * Sets up a two-leg move from here through (tempX, tempY) to (newX, newY). Each leg length
    * comes from GameUtil.sqrt, is raised to at least itemSize and shifted left by fixed;
    * allDistance then becomes the sum of both legs.
    */
   public void directMove(int tempX, int tempY, int newX, int newY) {
      action = ACTION_DIRECT_MOVE;
      oldX = x;
      oldY = y;
      toX = tempX;
      toY = tempY;
      dX = newX;
      dY = newY;
      distance = GameUtil.sqrt((tempX - x) * (tempX - x) + (tempY - y) * (tempY - y));
      if(distance < itemSize) {
         distance = itemSize;
      }
      distance <<= fixed;

      allDistance = GameUtil.sqrt((newX - tempX) * (newX - tempX) + (newY - tempY) * (newY - tempY));
      if(allDistance < itemSize) {
         allDistance = itemSize;
      }
      allDistance <<= fixed;

      allDistance += distance;

      pos = 0;
      step = 0;
   }

   /**
    * True for every action but ACTION_NONE, including ACTION_SLEEP.
    */
   public boolean isAnimate() {
      return action != ACTION_NONE;
   }

   public boolean isMove() {
      return action == ACTION_MOVE;
   }
}
