/*
 * Runs one bonus stage where the player taps hidden objects on a background picture. Each tap
 * starts a flight task that carries the object to its slot on a side panel. `process` advances the
 * clock, the hint cooldown and all queued tasks, and ends the stage once every object has arrived.
 * `paintUI` draws the resulting state, and `getData` with the byte-array constructor saves and
 * restores the progress. `validate` must run before painting or processing, because it loads the
 * touch rectangles and allocates the flags that the other methods index.
 */
package com.dorredex.montezuma2.idreamsky;


public class BonusLevel extends GameScreen {
  public static final int TASK_NONE = -1;
  public static final int TASK_OPEN_OBJECT = 0;
  private static final int MAX_TASK = 20;
  private static final int TASK_SIZE = 16;
  private static final int WND_RESULTS = 0;
  private static final int WND_INFO = 1;
  private static final int WND_REPLAY = 2;
  public String timeString;
  public int gameTime;
  private boolean levelComplete;
  private long millis;
  private int[][] taskTmp;
  private int[][] task;
  private int taskN;
  private int[] currentTask;
  private int hintTime;
  private final int hintTimeMax = 5000;
  private long deltaT;
  public int level;
  private int frame;
  private int frameDiv = 1;
  /**
   * Object counts per group, one row per level and five groups per row. `checkOject` adds these up
   * to find the slice of `show` that belongs to each group.
   */
  private int[][] frameCount = new int[][] { {5, 4, 4, 4, 4}, {4, 6, 5, 5, 5}, {4, 4, 4, 4, 4}, {3, 4, 4, 4, 5}, {4, 4, 5, 5, 4}};
  
  private boolean[] complete = new boolean[5];
  
  private int[][] touchObj;
  private int[][] posObj;
  private int[][] posObjPart;
  private int[] arrowSize;
  private boolean[] hide;
  private boolean[] show;
  private final int ANIM_BUTTON_PAUSE = 1;
  private final int ANIM_BUTTON = 2;
  private final int ANIM_HIDEN_POS = 3;
  private final int ANIM_OBJECTS = 8;
  private final int ANIM_PANEL = 13;
  private final int ANIM_ARROW = 14;
  private final int ANIM_FRAME = 16;
  private final int ANIM_PARTICLES = 17;
  private int hint;
  
  private int[] scores = new int[]{1000, 1000, 1000, 1000, 1000};
  
  public int endGame;
  public int score;
  public int accuracy;
  private int click;
  private boolean showInfo;
  
  /**
   * The info window for the last stage is shown only on the first `validate` after this
   * constructor; the byte-array constructor leaves `showInfo` false.
   */
  public BonusLevel(int level) {
    this.level = level;
    showInfo = true;
  }
  
  public void init() {
    task = new int[MAX_TASK][];
    taskTmp = new int[MAX_TASK][];
    updateTimeString();
    start();
  }
  
  public Image backImg;
  
  public void validate() {
    // The loader is cleared and re-initialised on every validate. Objects that are already
    // non-null, such as the background, rectangles and flags, are kept, so progress restored from
    // saved data survives.
    Loader.clear();
    
    if(backImg == null) {
      String name = "/img" + (GameData.STAGE >= 12 ? "Big" : "")  + "/bl" + Integer.toString(level + 1) + ".png";
      backImg = loadBackground(name);
    }
    
    Loader.init("/g.l", 6);
    if(touch == null) {
      touch = Loader.getAnimationRect(0, Game.stageTouch);
      touchObj = Loader.getAnimationRect(level + 3, Game.stageTouch);
      
      posObj = Loader.getAnimationRect(ANIM_PANEL, 0);
      posObjPart = Loader.getAnimationRect(ANIM_OBJECTS + level, 0);
      int[][] tmp = Loader.getAnimationRect(ANIM_ARROW, 0);
      // Only the width and height of the arrow are needed, to centre the hint arrow above an
      // object.
      arrowSize = new int[] {tmp[0][2], tmp[0][3]};
    }
    hint = -1;
    if(hide == null) {
      hide = new boolean[touchObj.length];
      show = new boolean[touchObj.length];
    }
    
    // Recomputes completed groups from `show`, which matters after a restore.
    checkObjects();
    
    Loader.setFrameStyle(ANIM_FRAME);
    
    endGame = -1;
    // Level index 4 opens the info window once and preselects a hint, which also starts the hint
    // cooldown.
    if(level == 4 && showInfo) {
      hint = getHint();
      if(hint >= 0) {
        hintTime = hintTimeMax;
      }
      showInfo = false;
      showWindow(WND_INFO);
    }
    Game.playMusic(Game.MUSIC_BONUS);
  }
  
  private Image loadBackground(String name) {
    Image img = null;
    try {
      // The picture is scaled to the full screen size. Any failure sets `Game.bDEFENCE111`, shuts
      // the app down and returns null.
      int[] rgbBuf = GameUtil.resizeImg(Image.createImage(name), Width, Height);
      img = Image.createRGBImage(rgbBuf, Width, Height, false);
    } catch (Throwable e) {
      Game.bDEFENCE111 = true;
      Gamelet.instance.destroyApp(false);
    }
    return img;
  }
  
  /**
   * Layers are drawn bottom to top: background, objects not yet tapped, hint arrow, panel,
   * collected objects, sparkles on finished groups, buttons, and finally any objects in flight.
   */
  public void paintUI() {
    Loader.drawImage(backImg, 0, 0, 0);
    int l = touchObj.length;
    for(int i = 0; i < l; i++) {
      if(!hide[i]) {
        Loader.drawAnimationTopLeft(ANIM_OBJECTS + level, i + 1, touchObj[i][0], touchObj[i][1]);
      }
    }
    
    if(hint >= 0) {
      // Centres the arrow horizontally over the object and places its bottom edge on the object's
      // top edge.
      int x = touchObj[hint][0] + (touchObj[hint][2] - touchObj[hint][0] - arrowSize[0]) / 2;
      // With `frameDiv` set to 1, the arrow cycles through frames 1 to 4, each held for two ticks.
      Loader.drawAnimation(ANIM_ARROW, ((frame >> frameDiv) & 3) + 1, x, touchObj[hint][1] - arrowSize[1]);
    }
    
    Loader.drawAnimation(ANIM_PANEL, level + 1, touch[3][0], touch[3][1]);
    
    for(int i = 0; i < l; i++) {
      if(show[i]) {
        Loader.drawAnimation(ANIM_OBJECTS + level, i + 1, touch[3][0], touch[3][1]);
      }
    }
    
    for(int i = 0; i < 5; i++) {
      if(complete[i]) {
        // Offsetting by `i` puts each group's 11-frame sparkle out of phase with the others.
        int n = ((frame + i) >> frameDiv) % 11;
        Loader.drawAnimation(ANIM_PARTICLES, n, touch[3][0] + posObj[i][0], touch[3][1] + posObj[i][1]);
      }
    }
    
    Loader.drawAnimation(1, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);
    Loader.drawAnimation(2, selected == 1 ? 1 : 0, touch[1][0], touch[1][1]);
    Loader.drawAnimation(2, 2, touch[1][0], touch[1][1]);
    
    // The hint button shows its pressed frame only while no cooldown is running. The overlay frame
    // 3 marks the hint as available.
    Loader.drawAnimation(2, (selected == 2) && (hintTime <= 0) ? 1 : 0, touch[2][0], touch[2][1]);
    if(hintTime == 0) {
      Loader.drawAnimation(2, 3, touch[2][0], touch[2][1]);
    }
    
    drawAction();
  }
  
  public void process() {
    deltaT = Game.deltaT;
    // Elapsed milliseconds are carried over, so `gameTime` counts whole seconds, and it stops
    // counting once the stage is complete.
    millis += deltaT;
    if(millis >= 1000) {
      millis -= 1000;
      if(!levelComplete) {
        gameTime++;
      }
    }
    
    if(hintTime > 0) {
      // The arrow and the cooldown share one timer: after 5000 ms the arrow disappears and the
      // hint button works again.
      hintTime -= deltaT;
      if(hintTime <= 0) {
        hintTime = 0;
        hint = -1;
      }
    }
    
    if(!levelComplete) {
      int l = touchObj.length;
      boolean f = true;
      // The stage is won only when every object has finished its flight, not merely been tapped.
      for(int i = 0; i < l; i++) {
        if(!show[i]) {
          f = false;
          break;
        }
      }
      
      if(f) {
        endGame = WND_RESULTS;
        levelComplete = true;
        score = scores[level];
        // Accuracy is the number of objects times 100 divided by the number of taps, which
        // includes misses. For example, 24 objects and 30 taps give 80.
        accuracy = touchObj.length * 100 / click;
        updateTimeString();
        Game.playSound(Game.SOUND_LEVEL_END);
        showWindow(WND_RESULTS);
      }
    }
    taskAction();
    
    if(keyCode != 0) {
      // A key that `convertKey` maps to 6 leaves the stage for the menu.
      if(Gamelet.gameView.convertKey(keyCode) == 6) {
        GameView.setCurrent(Game.menu);
      }
      keyCode = 0;
    }
    
    frame++;
  }
  
  private void updateTimeString() {
    timeString = GameUtil.formatTimeString(gameTime);
  }
  
  private void restart() {
    levelComplete = false;
    gameTime = 0;
    int l = touchObj.length;
    for(int i = 0; i < l; i++) {
      hide[i] = false;
      show[i] = false;
    }
    for(int i = 0; i < 5; i++) {
      complete[i] = false;
    }
    hintTime = 0;
    hint = -1;
    click = 0;
    clearAllTask();
  }
  
  private int getHint() {
    int l = touchObj.length;
    for(int i = 0; i < l; i++) {
      if(!hide[i]) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Returns whether every object of one group has arrived. For example, on level 1, group 2 starts
   * at 4+6=10 and checks `show[10..14]`.
   */
  private boolean checkOject(int objNum) {
    int pos = 0;
    for(int i = 0; i < objNum; i++) {
      pos += frameCount[level][i];
    }
    int n = frameCount[level][objNum];
    for(int i = 0; i < n; i++) {
      if(!show[pos + i]) {
        return false;
      }
    }
    return true;
  }
  
  private void checkObjects() {
    for(int i = 0; i < 5; i++) {
      // Groups already marked complete stay complete and are not rechecked.
      if(!complete[i]) {
        complete[i] = checkOject(i);
      }
    }
  }
  
  /**
   * Task slot layout: 0 type, 1 phase (0 new, 1 running), 2 object index, 3-6 start and end
   * centre, 7 duration in ms, 9 path length, 10 lead progress, 11-14 progress of the trailing
   * sparks.
   */
  private void drawAction() {
    if(taskN == 0) {
      return;
    }
    
    int n = taskN;
    for(int t, i = 0; i < n; i++) {
      t = task[i][0];
      switch(t) {
        case TASK_OPEN_OBJECT:
          int sel = task[i][2];
          // Positions along the path are centres, so half the object size is subtracted before
          // drawing from the top-left corner.
          int sx = (touchObj[sel][2] - touchObj[sel][0]) >> 1;
          int sy = (touchObj[sel][3] - touchObj[sel][1]) >> 1;
          
          for(int j = 1; j < 5; j++) {
            // Trailing sparks that have caught up with the end of the path are no longer drawn.
            if(task[i][9] != task[i][j + 10]) {
              int x = GameUtil.getPos(task[i][3], task[i][5], task[i][9], task[i][j + 10]);
              int y = GameUtil.getPos(task[i][4], task[i][6], task[i][9], task[i][j + 10]);
              Loader.drawAnimation(15, (frame >> frameDiv) % 3, x - sx, y - sy);
            }
          }
          
          int x = GameUtil.getPos(task[i][3], task[i][5], task[i][9], task[i][10]);
          int y = GameUtil.getPos(task[i][4], task[i][6], task[i][9], task[i][10]);
          
          Loader.drawAnimationTopLeft(ANIM_OBJECTS + level, task[i][2] + 1, x - sx, y - sy);
          // Once the lead has reached the panel, a two-frame flash is drawn over the object.
          if(task[i][10] == task[i][9]) {
            Loader.drawAnimation(15, ((frame >> frameDiv) & 1) + 3, x - sx, y - sy);
          }
          break;
      }
    }
  }
  
  private void initAction() {
    int t = currentTask[0];
    currentTask[1] = 1;
    switch(t) {
      case TASK_OPEN_OBJECT:
        // The path length is `GameUtil.sqrt` of the squared distance. For example, a move of dx 30
        // and dy 40 passes 2500.
        currentTask[9] = GameUtil.sqrt((currentTask[5] - currentTask[3]) * (currentTask[5] - currentTask[3]) + (currentTask[6] - currentTask[4]) * (currentTask[6] - currentTask[4]));
        for(int i = 0; i < 5; i++) {
          currentTask[i + 10] = 0;
        }
        break;
    }
  }
  
  private void processAction() {
    int [] t = currentTask;
    switch(t[0]) {
      case TASK_OPEN_OBJECT:
        // The step covers the whole path over `t[7]` ms. Because `deltaT` is a long, the product
        // cannot overflow an int. For example, a length of 200, a duration of 1000 and a `deltaT`
        // of 50 give `ds` 10, and the sparks then gain 9, 8, 7 and 6.
        int ds = (int)(deltaT * t[9] / t[7]);
        t[10] += ds;
        t[11] += ds - (ds * 12) / 100;
        t[12] += ds - (ds * 24) / 100;
        t[13] += ds - (ds * 36) / 100;
        t[14] += ds - (ds * 48) / 100;
        
        boolean end = true;
        for(int i = 0; i < 5; i++) {
          // Each track is clamped to the length, and the task finishes only when the slowest spark
          // arrives. At that point the object counts as shown.
          if(t[i + 10] >= t[9]) {
            t[i + 10] = t[9];
          } else {
            end = false;
          }
        }
        
        if(end) {
          t[0] = TASK_NONE;
          show[t[2]] = true;
          checkObjects();
        }
        
        break;
    }
  }
  
  /**
   * New tasks are started on the tick after they are added. Finished tasks are marked `TASK_NONE`
   * and compacted away at the end of the pass.
   */
  private void taskAction() {
    if(taskN == 0) {
      return;
    }
    boolean f = false;
    int n = taskN;
    for(int i = 0; i < n; i++) {
      currentTask = task[i];
      if(currentTask[0] == TASK_NONE) {
        f = true;
      } else {
        if(currentTask[1] == 0) {
          initAction();
        } else if(currentTask[1] == 1) {
          processAction();
        }
      }
    }
    
    if(f) {
      deleteTask();
    }
  }
  
  public void addTask(int[] param) {
    int[] t;
    // Slot arrays are reused once allocated. Up to `MAX_TASK` flights can be active at once.
    if(task[taskN] == null) {
      t = new int[TASK_SIZE];
      task[taskN] = t;
    } else {
      t = task[taskN];
    }
    
    // The type is written last, so the slot is inert while its fields are filled.
    t[0] = TASK_NONE;
    
    switch(param[0]) {
      case TASK_OPEN_OBJECT:
        t[2] = param[1]; //num
        t[3] = param[2]; //sX
        t[4] = param[3]; //sY
        t[5] = param[4]; //eX
        t[6] = param[5]; //eY
        t[7] = param[6]; //time
        break;
    }
    
    t[0] = param[0];
    t[1] = 0;
    taskN++;
  }
  
  private void deleteTask() {
    if(taskN == 0) {
      return;
    }
    
    // Live tasks are moved to the front in their original order, and finished arrays are placed
    // after them so that `addTask` can reuse them.
    int ptr = 0;
    int n = taskN;
    for(int i = 0; i < n; i++) {
      if(task[i][0] != TASK_NONE) {
        taskTmp[ptr++] = task[i];
      }
    }
    
    taskN = ptr;
    
    for(int i = 0; i < n; i++) {
      if(task[i][0] == TASK_NONE) {
        taskTmp[ptr++] = task[i];
      }
    }
    
    n = MAX_TASK;
    for(int i = 0; i < n; i++) {
      task[i] = taskTmp[i];
    }
  }
  
  private void clearAllTask() {
    int n = MAX_TASK;
    for(int i = 0; i < n; i++) {
      if(task[i] != null) {
        task[i][0] = TASK_NONE;
      }
    }
    taskN = 0;
  }
  
  private void showWindow(int n) {
    Window wnd;
    if(n == WND_RESULTS) {
      wnd = new ResultWnd(this, 0, 0);
      GameView.showModal(wnd);
    } else if(n == WND_INFO) {
      wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T118"), StringManager.getProperty("T119"), new int[] {104}, 1);
      GameView.showModal(wnd);
    } else if(n == WND_REPLAY) {
      wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T117"), StringManager.getProperty("T282"), new int[] {14, 15}, 2);
      GameView.showModal(wnd);
    }
  }
  
  public void pointerPressed(int x, int y) {
    selected = Loader.downTouch(touch, x, y);
    // A value of -1 (nothing hit) or 0 (the pause button) still lets the tap test the objects,
    // which use the `pX` and `pY` fields.
    if(selected <= 0) {
      int sel = Loader.downTouch(touchObj, pX, pY);
      if(sel >= 0 && !hide[sel]) {
        Game.vibrate();
        Game.playSound(Game.SOUND_CLICK);
        
        int sx = (touchObj[sel][2] - touchObj[sel][0]) >> 1;
        int sy = (touchObj[sel][3] - touchObj[sel][1]) >> 1;
        
        int x1 = touchObj[sel][0] + sx;
        int y1 = touchObj[sel][1] + sy;
        
        // The destination is the object's slot offset inside the panel, adjusted to the object's
        // centre.
        int x2 = touch[3][0] + posObjPart[sel][0] + sx;
        int y2 = touch[3][1] + posObjPart[sel][1] + sy;
        
        int[] taskData = new int[7];
        taskData[0] = TASK_OPEN_OBJECT;
        taskData[1] = sel;
        taskData[2] = x1;
        taskData[3] = y1;
        taskData[4] = x2;
        taskData[5] = y2;
        taskData[6] = 1000;
        addTask(taskData);
        
        hide[sel] = true;
        
        hint = -1;
        selected = -1;
        Game.playSound(Game.SOUND_FLY_GEM);
        click++;
      } else if(selected == 0) {
        Game.vibrate();
        Game.playSound(Game.SOUND_CLICK);
      } else {
        // A tap that hits no object and no button counts as a miss, which lowers accuracy.
        click++;
      }
    }
    
    if(selected > 0) {
      Game.vibrate();
      Game.playSound(Game.SOUND_CLICK);
    }
  }
  
  public void pointerReleased(int x, int y) {
    released = Loader.downTouch(touch, x, y);
    // A button acts only if the pointer is released on the same button where it was pressed.
    if(released != selected) {
      released = -1;
    }
    
    if(released == 0) {
      Game.pauseGame();
    } else if(released == 1) {
      showWindow(WND_REPLAY);
    } else if(released == 2 && hintTime == 0) {
      hint = getHint();
      if(hint >= 0) {
        hintTime = hintTimeMax;
        Game.playSound(Game.SOUND_ADDGEM_HINT);
      }
    }
    selected = -1;
  }
  
  public void modalResult(Window wnd, int mr) {
    // In the results window, button 0 ends the game and button 1 replays the stage. In the replay
    // window, button 0 restarts, and the window closes either way.
    if(wnd.ID == WND_RESULTS) {
      if(mr == 0) {
        Game.endGame();
      } else if(mr == 1) {
        restart();
        GameView.closeModal();
      } 
    } else if(wnd.ID == WND_INFO) {
      GameView.closeModal();
    } else if(wnd.ID == WND_REPLAY) {
      if(mr == 0) {
        restart();
      }
      GameView.closeModal();
    }
  }
  
  /**
   * Reads fields in the order that `getData` writes them. For each object, bit 0 is hidden
   * (tapped) and bit 1 is shown (arrived). `validate` must still run to load the rectangles.
   */
  public BonusLevel(byte[] data) {
    DataBuffer db = new DataBuffer(data);
    level = db.readInt();
    gameTime = db.readInt();
    click = db.readInt();
    int l = db.read();
    hide = new boolean[l];
    show = new boolean[l];
    for(int i = 0; i < l; i++) {
      int b = db.read();
      hide[i] = (b & 1) == 1;
      show[i] = (b & 2) == 2;
    }
  }
  
  public byte[] getData() {
    DataBuffer db = new DataBuffer(512);
    db.write(level);
    db.write(gameTime);
    db.write(click);
    
    int l = touchObj.length;
    // The object count is stored in a single byte.
    db.write((byte)l);
    for(int i = 0; i < l; i++) {
      int b = 0;
      if(hide[i]) {
        b |= 1;
      }
      if(show[i]) {
        b |= 2;
      }
      db.write((byte)b);
    }
    
    return db.getData();
  }
}
