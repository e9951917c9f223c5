/*
 * Runs a hidden-object bonus level: the player taps objects in a scene, and each tapped object
 * flies along a line to its slot on a panel. The level ends once every object has reached the
 * panel. validate loads images and rectangles. process advances the clock, the hint countdown, the
 * completion check and the queued flight tasks each tick, and paintUI draws it all. Progress lives
 * in two parallel flag arrays, hide for tapped and show for arrived, which the byte-array
 * constructor and getData carry across a save. init must run before any tap, since it allocates
 * the task slots that addTask fills.
 */
package com.dorredex.montezuma2.idreamsky;

import javax.microedition.lcdui.Image;

public class Z_base_ZuMa_BonusLevel extends UI_GameScreen
{
  /** Bonus level ID */
  public int level;
  /** Game time */
  public int  gameTime;
  /** Clicks count */
  private int click;
  /** Progress statistic in objects */
  private boolean[] hide, show;
  /** Level complete */
  private boolean levelComplete;
  
  /** Result */
  /** Level complete */
  public int  endGame;
  /**
   * One flag per panel group, set once every object of that group has arrived; sparkle particles
   * are then drawn at the group's panel position.
   */
  private boolean[] complete = new boolean[5];
  public int score;
  public String timeString;
  public int accuracy;
  /**
   * Score given on completion, looked up by level index, so time and accuracy do not change it.
   */
  private int[] scores =
  {
    1000, 1000, 1000, 1000, 1000
  };
  
  /**
   * Milliseconds the arrow stays over the hinted object; the hint button stays disabled until this
   * runs down to zero.
   */
  private final int hintTimeMax = 5000;
  /**
   * Remaining hint time in ms; zero means the hint button can be used.
   */
  private int hintTime;
  /**
   * Index of the object the arrow points at, or -1 for no arrow.
   */
  private int hint;
  
  /** Graphics */
  public Image backImg;
  /**
   * Tap rectangles of the scene objects, indexed like hide and show and read as left, top, right,
   * bottom, so width is [2] minus [0].
   */
  private int[][] touchObj;
  /**
   * posObj holds one particle offset per panel group and posObjPart one target offset per object,
   * both relative to the panel origin touch[3].
   */
  private int[][] posObj, posObjPart;
  /**
   * True only when built from a level number, so the level 4 info window appears on a fresh start
   * and not after a restore.
   */
  private boolean showInfo;
  private int frame;
  /**
   * frame is shifted right by this, so each animation frame lasts two ticks.
   */
  private int frameDiv = 1;
  /**
   * Third and fourth values of the first arrow rectangle, used to centre the arrow and lift it
   * above the hinted object.
   */
  private int[] arrowSize;
  
  /** Animations */
  private int[][] frameCount =
  {
      {5, 4, 4, 4, 4},
      {4, 6, 5, 5, 5},
      {4, 4, 4, 4, 4},
      {3, 4, 4, 4, 5},
      {4, 4, 5, 5, 4}
  };
  
  /**
   * Ids follow each other: pause button 1, buttons 2, scene rectangles 3 to 7 and object sprites 8
   * to 12 (one per level), panel 13, arrow 14, trail and star 15, frame style 16, particles 17.
   */
  private final int 
      ANIM_BUTTON_PAUSE = 1, 
      ANIM_BUTTON = ANIM_BUTTON_PAUSE + 1, 
      ANIM_HIDEN_POS = ANIM_BUTTON + 1, 
      ANIM_OBJECTS = ANIM_HIDEN_POS + 5,
      ANIM_PANEL = ANIM_OBJECTS + 5,
      ANIM_ARROW = ANIM_PANEL + 1,
      ANIM_FRAME = ANIM_ARROW + 2,
      ANIM_PARTICLES = ANIM_FRAME + 1;

  /** Task array for memory manipulation */
  private int[][] task;
  /**
   * Scratch list deleteTask uses to reorder the slots of task.
   */
  private int[][] taskTmp;
  /**
   * Slot being handled by taskAction, read by initAction and processAction in place of a
   * parameter.
   */
  private int[] currentTask;
  /** Value of tasks in array */
  private int taskN;
  
  /** Task ID's */
  public static final int
      TASK_NONE = -1,
      /** Moves an opened object to its place on the panel */
      TASK_OPEN_OBJECT = 0;
  
  /** Task size */
  private static final int TASK_SIZE = 16;
  /** Task array max value */
  private final static int MAX_TASK = 20;
  
  /** Time counting */
  private long millis, deltaT;
  
  /**
   * Restores a saved level in the order getData writes it: level, game time, clicks, an object
   * count, then one flag byte per object. Setting hide and show here makes validate keep them.
   */
  public Z_base_ZuMa_BonusLevel(byte[] data)
  {
    DataBuffer buf = new DataBuffer(data);
    
    this.level = buf.readInt();
    this.gameTime = buf.readInt();
    this.click = buf.readInt();
    
    int objN = buf.read();
    hide = new boolean[objN];
    show = new boolean[objN];
    
    for (int i = 0; i < objN; i++)
    {
      int temp = buf.read();
      // Bit 0 holds hide and bit 1 holds show; a byte of 3 marks an object tapped and on the
      // panel, 1 one only tapped.
      hide[i] = (temp & 0x1) == 0x1;
      show[i] = (temp & 0x2) == 0x2;
    }
  }
  
  public byte[] getData()
  {
    DataBuffer buf = new DataBuffer(512);
    
    buf.write(level);
    buf.write(gameTime);
    buf.write(click);

    int objN = touchObj.length;
    buf.write((byte)objN);
    
    for (int i = 0; i < objN; i++)
    {
      int temp = 0;
      if (hide[i]) temp |= 0x1;
      if (show[i]) temp |= 0x2;
      buf.write((byte)temp);
    }
    
    return buf.getData();
  }
  
  /**
   * Starts a fresh round; hide and show stay null until validate sizes them to the level's object
   * count.
   */
  public Z_base_ZuMa_BonusLevel(int level)
  {
    this.level = level;
    this.showInfo = true;
  }
  
  public void init()
  {
    // Slot arrays are allocated by addTask and then kept for reuse, so at most MAX_TASK flights
    // can be queued.
    task = new int[MAX_TASK][];
    taskTmp = new int[MAX_TASK][];
    
    updateTimeString();
    
    start();
  }
  
  /**
   * Runs whenever the screen is shown; background and rectangles load only on the first call.
   */
  public void validate()
  {   
    UI_Loader.clear();

    // Level
    if (backImg == null)
    {
      String name = "/img/bl" + Integer.toString(level + 1) + ".png";
      backImg = loadBackground(name);
    }    
    
    UI_Loader.init(D.putgra + "/g.l", 6);

    if (touch == null)
    {
      // Buttons
      touch = UI_Loader.getAnimationRect(0, Game.stageTouch);        
      // Objects
      touchObj = UI_Loader.getAnimationRect(ANIM_HIDEN_POS + level, Game.stageTouch);
      // HiddenObjects
      posObj = UI_Loader.getAnimationRect(ANIM_PANEL, 0);
      posObjPart = UI_Loader.getAnimationRect(ANIM_OBJECTS+level, 0);

      // Arrow
      int[][] temp = UI_Loader.getAnimationRect(ANIM_ARROW, 0);
      arrowSize = new int[2];
      arrowSize[0] = temp[0][2];
      arrowSize[1] = temp[0][3];
    }
    
    hint = -1;
    // Null only for a level built from its number; a restored game keeps the flags it read.
    if (hide == null)
    {
      hide = new boolean[touchObj.length];
      show = new boolean[touchObj.length];
    }

    // complete is not saved, so it is rebuilt from show here and a restored game draws its
    // particles.
    checkObjects();
    
    // Frame
    UI_Loader.setFrameStyle(ANIM_FRAME);
    
    endGame = -1;
    
    // On level 4 the first visit opens an info window and points the arrow at the first untapped
    // object for the full hint time.
    if (level == 4 && showInfo)
    {
      hint = getHint();
      if (hint >= 0)
      {
        hintTime = hintTimeMax;
      }
      showInfo = false;
      showWindow(WND_INFO);
    }
    
    // Music
    Game.playMusic(5);
  }
  
  /**
   * Scales the image to the screen size and rebuilds it from the pixel array; on any failure it
   * prints the trace and returns null.
   */
  private Image loadBackground(String name)
  {
    Image tempImg = null;
    try
    {
      int[] tempBuf = GameUtil.resizeImg(Image.createImage(name), Width, Height);
      tempImg = Image.createRGBImage(tempBuf, Width, Height, false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return tempImg;
  }

  
  /**
   * Draws back to front: untapped scene objects, hint arrow, panel with arrived objects,
   * particles, buttons, then the flying objects on top.
   */
  public void paintUI()
  {
    UI_Loader.drawImage(backImg, 0, 0, 0);    
    /** Designed objects */
    int objN = touchObj.length;
    for (int i = 0; i < objN; i++)
    {
      if (!hide[i])
        UI_Loader.drawAnimationTopLeft(ANIM_OBJECTS + level, i + 1, touchObj[i][0], touchObj[i][1]);
    }
    
    /** Hint Arrow */
    if (hint >= 0)
    {
      // Centres the arrow over the object and places it just above the object's top edge.
      int x = touchObj[hint][0] + (touchObj[hint][2]-touchObj[hint][0]-arrowSize[0])/2;
      // Cycles arrow frames 1 to 4, two ticks each.
      UI_Loader.drawAnimation(ANIM_ARROW, ((frame >> frameDiv) & 0x3) + 1, x, touchObj[hint][1] - arrowSize[1]);
    }
    
    /** Hidden objects */
    UI_Loader.drawAnimation(ANIM_PANEL, level + 1, touch[3][0], touch[3][1]); // Panel

    for (int i = 0; i < objN; i++)
    {
      if (show[i])
        UI_Loader.drawAnimation(ANIM_OBJECTS + level, i + 1, touch[3][0], touch[3][1]);
    }
    
    /** New Object Complete */
    for (int i = 0; i < 5; i++)
    {
      if (complete[i])
      {
        // Cycles frames 0 to 10; adding the group index offsets each group's phase.
        int id = ((frame+i) >> frameDiv) % 11;
        UI_Loader.drawAnimation(ANIM_PARTICLES, id, touch[3][0] + posObj[i][0], touch[3][1] + posObj[i][1]);
      }
    }
    
    /** Buttons */
    UI_Loader.drawAnimation(ANIM_BUTTON_PAUSE, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);
    UI_Loader.drawAnimation(ANIM_BUTTON, selected == 1 ? 1 : 0, touch[1][0], touch[1][1]);
    UI_Loader.drawAnimation(ANIM_BUTTON, 2, touch[1][0], touch[1][1]);
    // The hint button shows pressed only while usable, and overlay frame 3 appears only once the
    // countdown is over.
    UI_Loader.drawAnimation(ANIM_BUTTON, (selected == 2 && hintTime <= 0) ? 1 : 0, touch[2][0], touch[2][1]);
    if (hintTime == 0) UI_Loader.drawAnimation(ANIM_BUTTON, 3, touch[2][0], touch[2][1]);     
    
    /** Draw Action */
    drawAction();
  }
  
  public void process()
  {
    deltaT = Game.deltaT;
    millis += deltaT;
    // Only one second is removed per tick, so a long tick carries over: millis of 2300 adds one
    // second and leaves 1300, which adds another next tick.
    if (millis >= 1000)
    {
      millis -= 1000;
      // Time
      if (!levelComplete) 
        gameTime++;
    }    
    if (hintTime > 0)
    {
      hintTime -= deltaT;
      // Clamping to 0 both hides the arrow and re-enables the hint button.
      if (hintTime <= 0)
      {
        hintTime = 0;
        hint = -1;
      }
    }
    
    /** Level complete */
    if (!levelComplete)
    {
      int objN = touchObj.length;
      // This local shadows the field of group flags.
      boolean complete = true;
      for (int i = 0; i < objN; i++)
      {
        if (!show[i])
        {
          complete = false;
          break;
        }
      }
      // Completion needs every object on the panel, not just tapped, so it waits for the last
      // flight to land.
      if(complete)
      {
        endGame = 0;
        levelComplete = true;  
        this.score = scores[level];
        // Objects over clicks in percent; 21 objects found in 30 clicks gives 70.
        this.accuracy = touchObj.length * 100 / click;
        updateTimeString();
        Game.playSound(3);
        
        showWindow(WND_RESULTS);
      }
    }
    /** Task Action */
    taskAction();

    /** Handle Keys */
    if (keyCode != 0)
    {
      // Convert Key
      int key = Gamelet.gameView.convertKey(keyCode);

      if (key == 6)
        GameView.setCurrent(Game.menu);

      keyCode = 0;
    }
    frame++;
  }
  
  private void updateTimeString()
  {
    this.timeString = GameUtil.formatTimeString(gameTime);
  }
  
  /** ======= Engine and Game Methods ======= */
  private void restart()
  {
    // Puts the level back to its start, keeping loaded images and rectangles; task slots are ended
    // but not freed.
    levelComplete = false;
    gameTime = 0;
    int objN = touchObj.length;
    for (int i = 0; i < objN; i++)
    {
      hide[i] = false;
      show[i] = false;
    }
    
    for(int i = 0; i < 5; i++)
      complete[i] = false;
    
    hintTime = 0;
    hint = -1;
    
    click = 0;
    clearAllTask();
  }
  /** Return next object id */
  private int getHint()
  {
    // Returns the lowest-index untapped object, or -1 once all are tapped.
    int objN = touchObj.length;
    int hint = -1;
    for (int i = 0; i < objN; i++)
    {
      if (!hide[i])
      {
        hint = i;
        break;
      }
    }
    return hint;
  }
  /** Check object by hide objects */
  private boolean checkOject(int objectNumber)
  {
    // Objects come in groups sized by frameCount for the level; a group's first index is the sum
    // of earlier sizes. For level 1, group 2 starts at 4 + 6 = 10 and covers 10 to 14, and it
    // counts only when all of them have arrived.
    int start = 0;
    for (int i = 0; i < objectNumber; i++)
      start += frameCount[level][i];
    int count = frameCount[level][objectNumber];
    for (int i = 0; i < count; i++)
    {
      if (!show[start + i]) { return false; }
    }
    return true;
  }
  /** Check all objects for draw on panel */
  private void checkObjects()
  {
    // A group once complete is not checked again.
    for (int i = 0; i < 5; i++)
    {
      if(!complete[i])
        complete[i] = checkOject(i);
    }
  }
  
  /** Draw task on screen */
  private void drawAction()
  {
    // Finished slots have type TASK_NONE and fall through the switch, so nothing is drawn for
    // them.
    if (taskN == 0) return;
    int objN = taskN;

    for (int i = 0; i < objN; i++)
    {
      int[] t = task[i];
      // Draw type
      switch(t[0])
      {
        case TASK_OPEN_OBJECT:
        {
          int x, y;
          // Object size
          int xSum = touchObj[t[2]][2] - touchObj[t[2]][0];
          int ySum = touchObj[t[2]][3] - touchObj[t[2]][1];
          // Draw trajectory
          for (int k = 1; k < 5; k++)
          {
            // Each of the four trailing particles is drawn until it reaches the end; t[9] is the
            // path length and t[k + 10] its progress, both passed with the end points to
            // GameUtil.getPos.
            if (t[9] != t[k + 10]) /** if position not finish */
            {
              x = GameUtil.getPos(t[3], t[5], t[9], t[k + 10]);
              y = GameUtil.getPos(t[4], t[6], t[9], t[k + 10]);

              UI_Loader.drawAnimation(ANIM_ARROW + 1, ((frame >> frameDiv) % 3), x - (xSum >> 1), y - (ySum >> 1));
            }
          }

          // Draw object
          x = GameUtil.getPos(t[3], t[5], t[9], t[10]);
          y = GameUtil.getPos(t[4], t[6], t[9], t[10]);

          UI_Loader.drawAnimationTopLeft(ANIM_OBJECTS + level, t[2] + 1, x - (xSum >> 1), y - (ySum >> 1));

          // Draw star when the object has reached its place
          if (t[10] == t[9]) UI_Loader.drawAnimation(ANIM_ARROW + 1, 3 + ((frame >> frameDiv) & 0x1), x - (xSum >> 1), y - (ySum >> 1));

          break;
        }
      }
    }
  }
  /**
   *  Init task
   *  Task Content:
   *  0 - TaskType
   *  1 - TaskCompleted
   *  2 - ObjectID
   *  3 - BeginX
   *  4 - BeginY
   *  5 - EndX
   *  6 - EndY
   *  7 - Time
   *  8 - none
   *  9 - ValueMax
   *  10 - ValueObjectPosition
   *  11 - ValuePatricle0
   *  12 - ValuePatricle1
   *  13 - ValuePatricle2
   *  14 - ValuePatricle3
   */
  private void initAction()
  {
    // Marks the task initialised, stores the straight-line start-to-end distance as path length,
    // and zeroes the object and particle progress.
    int temp;
    int[] t = currentTask;
    t[1] = 1;
    switch (t[0])
    {
      case TASK_OPEN_OBJECT:
      {
        temp = GameUtil.sqrt((t[5] - t[3]) * (t[5] - t[3]) + (t[6] - t[4]) * (t[6] - t[4]));
        t[9] = temp;
        for (int i = 0; i < 5; i++)
          t[i + 10] = 0;
        break;
      }
    }
  }
  /**
   * Process task
   */
  private void processAction()
  {
    // Advances progress in proportion to elapsed time so the path takes about t[7] ms. With length
    // 200, deltaT 50 and time 1000 the step is 10: the object gains 10 and the particles 9, 8, 7
    // and 6, so they trail further behind.
    int[] t = currentTask;
    
    switch (t[0])
    {
      case TASK_OPEN_OBJECT:
      {
        int temp;
        
        temp = (int) ((t[9] * deltaT) / t[7]);
        
        t[10] += temp;
        t[11] += temp - (temp * 12 / 100);
        t[12] += temp - (temp * 24 / 100);
        t[13] += temp - (temp * 36 / 100);
        t[14] += temp - (temp * 48 / 100);
        
        boolean finish = true;
        // Values are clamped to the length; the task ends only when the slowest particle arrives.
        for (int i = 0; i < 5; i++)
        {
          if (t[i + 10] >= t[9])
            t[i + 10] = t[9];
          else
            finish = false;
        }
        
        if (finish)
        {
          // TASK_NONE lets taskAction compact the slot away; setting show puts the object on the
          // panel and may complete its group.
          t[0] = TASK_NONE;
          show[t[2]] = true;
          checkObjects();
        }
        break;
      }
    }
  }
  /** Check tasks and start init or process flow */
  private void taskAction()
  {
    // A new slot is initialised on its first tick and moves from the next; finished slots are
    // compacted after the loop so indices stay valid.
    if (taskN == 0) return;
    int objN = taskN;
    boolean delete = false;
    for (int i = 0; i < objN; i++)
    {
      currentTask = task[i];
      if (currentTask[0] == TASK_NONE)
      {
        // Set on delete
        delete = true;
      }
      else
      {
        // Task not initialize
        if (currentTask[1] == 0)
          initAction();
        else if (currentTask[1] == 1) 
          // Task already initialized
          processAction(); // Calculate 
      }
    }
    if (delete)
      deleteTask();
  }
  /**
   *   Add task for draw
   *   Content of task parameter (7):
   *   0 - TaskType
   *   1 - ObjectID
   *   2 - BeginX
   *   3 - BeginY
   *   4 - EndX
   *   5 - EndY 
   *   6 - Time
   */
  public void addTask(int[] taskParameter)
  {
    // Appends at index taskN, reusing the slot's array if present. Parameter indices shift by one,
    // since slot index 1 holds the state: 0 awaiting init, 1 running.
    if(task[taskN] == null)
    {
      task[taskN] = new int[TASK_SIZE];
    }
    
    int[] cTask = task[taskN];
    
    // The type stays TASK_NONE while fields are filled and the real type is written last.
    cTask[0] = TASK_NONE;
    
    switch (taskParameter[0])
    {
      case TASK_OPEN_OBJECT:
        cTask[2] = taskParameter[1];
        cTask[3] = taskParameter[2];
        cTask[4] = taskParameter[3];
        cTask[5] = taskParameter[4];
        cTask[6] = taskParameter[5];
        cTask[7] = taskParameter[6];
        break;
    }
    cTask[0] = taskParameter[0];
    cTask[1] = 0;
    this.taskN++;
  }
  
  /** Move finished tasks behind the active ones */
  private void deleteTask()
  {
    if (taskN == 0) return;
    
    // Stable partition: active slots keep their order at the front and taskN becomes their count,
    // with finished arrays after them for reuse.
    int temp = 0;
    int objN = taskN;
    // Move all normal tasks on first
    for (int i = 0; i < objN; i++)
    {
      if (task[i][0] != TASK_NONE)
        taskTmp[temp++] = task[i];
    }
    taskN = temp;
    for (int i = 0; i < objN; i++)
    {
      if (task[i][0] == TASK_NONE)
        taskTmp[temp++] = task[i];
    }
    for (int i = 0; i < MAX_TASK; i++)
      task[i] = taskTmp[i];
  }
  
  private void clearAllTask()
  {
    for (int i = 0; i < MAX_TASK; i++)
    {
      if (task[i] != null)
      {
        // Ends each task at once but keeps its array for addTask to reuse.
        task[i][0] = TASK_NONE;
      }
    }
    taskN = 0;
  }
  
  /**
   * These ids are also given to the windows, so modalResult tells them apart by wnd.ID.
   */
  private static final int WND_RESULTS = 0;
  private static final int WND_INFO = 1;
  private static final int WND_REPLAY = 2;
  private void showWindow(int wnd)
  {
    if (wnd == WND_RESULTS)
    {
      /** Show modal window */
      UI_Window wResults = new Z_base_ZuMa_ResultWnd(this, 0, 0);
      GameView.showModal(wResults);
    }
    else if (wnd == WND_INFO)
    {
      UI_Window wResults = new UI_Window(this, Width >> 1, Height / 3,
              UI_StringManager.getProperty("T118"), UI_StringManager.getProperty("T119"), new int[] { 
          104 }, WND_INFO);
      GameView.showModal(wResults);
    }
    else if (wnd == WND_REPLAY)
    {
      UI_Window wResults = new UI_Window(this, Width >> 1, Height / 3,
              UI_StringManager.getProperty("T117"), UI_StringManager.getProperty("T282"), new int[] { 
          14, 15 }, WND_REPLAY);
      GameView.showModal(wResults);
    }
  }
  
  /** ======= Touch Dispatch ======= */
  public void pointerPressed(int x, int y)
  {
    // Buttons take priority; only a press outside them is tested against the scene objects.
    selected = UI_Loader.downTouch(touch, x, y);
    if (selected < 0)
    {
      int sel = UI_Loader.downTouch(touchObj, pX, pY);
      // Already tapped objects are ignored, so tapping one again counts as a miss.
      if (sel >= 0 && (!hide[sel]))
      {
        Game.vibrate();
        Game.playSound(0);
        // Create task
        int xS, yS, xE, yE;
        // The flight starts at the object's centre and ends at its panel slot: panel origin plus
        // part offset plus half the object's size.
        xS = touchObj[sel][0] + ((touchObj[sel][2] - touchObj[sel][0]) >> 1);
        yS = touchObj[sel][1] + ((touchObj[sel][3] - touchObj[sel][1]) >> 1);
        
        xE = touch[3][0] + posObjPart[sel][0] + ((touchObj[sel][2] - touchObj[sel][0]) >> 1);
        yE = touch[3][1] + posObjPart[sel][1] + ((touchObj[sel][3] - touchObj[sel][1]) >> 1);
        
        int[] temp = new int[7];
        temp[1] = sel;
        temp[2] = xS;
        temp[3] = yS;
        temp[4] = xE;
        temp[5] = yE;
        // Every flight lasts 1000 ms whatever the distance.
        temp[6] = 1000;
        
        addTask(temp);
        // The object leaves the scene as soon as its flight is queued, so only the moving copy is
        // drawn.
        hide[sel] = true;
        hint = -1;
        // Play splinter sound
        Game.playSound(10);
      }
      // Every press outside the buttons counts as a click, hit or miss, which lowers accuracy.
      click++;
    }
    if (selected >= 0)
    {
      Game.vibrate();
      Game.playSound(0);
    }
  }
  
  public void pointerReleased(int pX, int pY)
  {
    released = UI_Loader.downTouch(touch, pX, pY);
    // A button acts only if released over the same button that was pressed, so sliding off cancels
    // it.
    if (released != selected) released = -1;
    
    if (released == 0)
    {
      // Game Pause
      Game.pauseGame();
    }
    else if (released == 1)
    {
      showWindow(WND_REPLAY);
    }
    else if (released == 2 && hintTime == 0)
    {
      // Starts a new countdown only if an untapped object remains.
      hint = getHint();
      if(hint >= 0)
      {
        hintTime = hintTimeMax;
        Game.playSound(11);
      }
    }
    
    selected = -1;
  }
  public void modalResult(UI_Window wnd, int result)
  {
    // Results: 0 ends the game, 1 replays the level; replay window: 0 restarts, and any answer
    // closes it.
    if (wnd.ID == WND_RESULTS)
    {
      if (result == 0)
      {
        Game.endGame();
      }
      else if (result == 1)
      {
        restart();
        GameView.closeModal();
      }
    }
    else if (wnd.ID == WND_INFO)
    {
      GameView.closeModal();
    }
    else if (wnd.ID == WND_REPLAY)
    {
      if (result == 0) restart();
      GameView.closeModal();
    }
  }
}
