/*
 * Fetches a slideshow list from a server, caches each slide's image in its own MIDP record store,
 * and slides one banner at a time down from above the screen. init builds the request address and
 * calls reinit, which starts a server-sync thread (once per init) and a loader thread. The sync
 * thread parses the XML, reuses cached images whose game id and timestamp match, downloads the
 * rest and appends entries to vCurrentDataInfo. The loader sleeps on oSyncWait and decodes the
 * next cached image whenever next raises iPrepareNext. Each frame the UI thread calls draw, which
 * advances the animation state machine, and testTouchPoint maps a tap to the current link.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

// Advertising banners loaded from server.

// xml structure into:
//  <slideshow width="..." height="...">
//      <slide game_id="..." link="..." src="..." timestamp="..."/>
//      <slide game_id="..." link="..." src="..." timestamp="..."/>
//  </slideshow>

public class ServerAd implements Runnable {
    // server related..
    private static final String TAG_SLIDESHOW = "slideshow";
    private static final String TAG_SLIDE     = "slide";
    
    private static final String ATTR_GAMEID     = "game_id";
    private static final String ATTR_LINK       = "link";
    private static final String ATTR_SRC        = "src";
    private static final String ATTR_TIMESTAMP  = "timestamp";    
    private static final String ATTR_WIDTH  = "width";
    private static final String ATTR_HEIGHT = "height";    
    
    /**
     * Indices into each slide's String[4]. The image-source entry starts as the server's image
     * address and is replaced by the cache slot number, as a string, once the image is stored.
     */
    private static final int IND_GAMEID       = 0;
    private static final int IND_LINK         = 1;
    private static final int IND_IMG_SRC      = 2;
    private static final int IND_TIMESTAMP    = 3;
    
    /**
     * Indices into iiImgBounds: X and Y are the banner's current top-left corner before the draw
     * offsets; W and H are the image size.
     */
    private static final int W        = 2;
    private static final int H        = 3;
    private static final int X        = 0;
    private static final int Y        = 1;
    
    /**
     * Images live in record stores named strRmsName + "i" + slot, for slots 0 to 14. Slot -1 maps
     * to the bare strRmsName store, which holds the serialized slide list.
     */
    private static final int MAX_RMS_IMG    = 15;
    private static final String RMS_IMG_SUF = "i";
    
    /**
     * Lifecycle: NONE until reinit, INIT while waiting for the first usable ad, OK once one is
     * available, and FAIL when sync finished with none. setState cannot move state away from NONE.
     */
    public static final int STATE_NONE  = -1;
    public static final int STATE_INIT  = 0;
    public static final int STATE_OK    = 1;
    public static final int STATE_FAIL  = 2;
    
    /**
     * Written by the loader thread and read by the UI thread. getImage and getURL return these
     * only while bCurrentReady is set, so a half-replaced pair is not handed out.
     */
    private static volatile Image  imgCurrentImage            = null;
    private static volatile String strCurrentURL              = null;
    private static volatile boolean bCurrentReady             = false;
    
    /**
     * Normal cycle: HIDDEN, then MOVE_2_SHOW, then SHOWED, then MOVE_2_HIDE, then back to HIDDEN,
     * where next() is requested.
     */
    private static final int IMG_STATE_HIDDEN     = 0;
    private static final int IMG_STATE_SHOWED     = 1;
    private static final int IMG_STATE_MOVE_2_SHOW  = 2;
    private static final int IMG_STATE_MOVE_2_HIDE  = 3;
    private static int imgState = IMG_STATE_HIDDEN;
    /**
     * Also the monitor process() holds while it mutates the animation fields.
     */
    private static final int[] iiImgBounds  = new int[4];
    private static int iImgDrawDX = 0;
    private static int iImgDrawDY = 0;
    /**
     * Start time of the current hidden or shown phase. play() sets it to 0 so the first
     * hidden-phase check passes at once.
     */
    private static long lImgTime    = 0;
    /**
     * iDeltaCurrentMoveA accumulates acceleration in tenths of a pixel; iDeltaCurrentMove is the
     * step applied in the current frame.
     */
    private static long iDeltaCurrentMove   = 0;
    private static long iDeltaCurrentMoveA  = 0;
    /**
     * Coordinate the moving axis must reach. iImgMoveTargetBack keeps the off-screen start
     * position, which becomes the target when hiding.
     */
    private static int iImgMoveTarget       = 0;
    private static int iImgMoveTargetBack   = 0;
    private static int iImgMoveAxis         = 0;
    private static boolean bImgMoveForward  = false;
    
    private static String strURL            = null;
    private static String strRmsName        = null;
    private static int screenWidth          = 0;
    private static int screenHeight         = 0;
    
    /**
     * Width and height from the slideshow element, or -1 until parsed. getImagesSize returns this
     * array itself, so callers see later updates.
     */
    private static final int slideSize[]    = {-1,-1};
    
    private static int state                = STATE_NONE;
    
    private static volatile boolean bRun   = false;
    /**
     * Number of pending advance requests. It is changed only under oSyncWait, so the loader's
     * check-then-wait cannot miss an increment.
     */
    private static volatile int iPrepareNext = 0;
    private static final Object oSyncWait  = new Object();
    
    /**
     * Starts at -1 so the first advance selects entry 0.
     */
    private static int iCurrentAd = -1;
    private static final Vector vCurrentDataInfo  = new Vector();                    // String[4]... id, link, rms id (if for preloaded), timestamp.
    
    /**
     * Base address used when init receives null. new String(byte[]) decodes it with the platform
     * default charset.
     */
    private static final byte DEFAULT_URL[] = new byte[] {104, 116, 116, 112, 58, 47, 47, 119, 97, 112, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 101, 114, 110, 97, 108, 47, 97, 112, 105, 47, 103, 101, 116, 95, 115, 108, 105, 100, 101, 115, 104, 111, 119};
    
    /**
     * Per-instance flag that makes run() execute either the server-sync loop or the image-loader
     * loop.
     */
    private boolean bThreadTypeServerSynch = false;
    /**
     * Started keeps sync to one run per init. Ended tells a later loader thread that sync is over,
     * so an empty list means FAIL.
     */
    private static boolean bServerThreadStarted = false;
    private static boolean bServerThreadEnded = false;
    
    /**
     * Each lock is held for a thread's whole run, so a new thread of the same kind blocks until
     * the previous one returns.
     */
    private static final Object oSyncServerThread = new Object();
    private static final Object oSyncRMSThread = new Object();

    /********************************************************************************************************
     * init params	
     */
    
    private static final int AD_ALIGN_LEFT                    = 0;
    private static final int AD_ALIGN_RIGHT                   = 1;
    private static final int AD_ALIGN_CENTER                  = 2;
    
    private static final int AD_MOVE_TYPE_FROM_TOP            = 0;
    private static final int AD_MOVE_TYPE_FROM_BOTTOM        = 1;
    private static final int AD_MOVE_TYPE_FROM_LEFT_TOP         = 2;
    private static final int AD_MOVE_TYPE_FROM_LEFT_BOTTOM    = 3;
    private static final int AD_MOVE_TYPE_FROM_RIGHT_TOP    = 4;
    private static final int AD_MOVE_TYPE_FROM_RIGHT_BOTTOM    = 5;

    private static final long AD_HIDE_TIME                    = 1;              // in seconds (as showed when current img is moved out).
    private static final long AD_SHOW_TIME                    = 10;             // in seconds (as shown when current img is moved in).
    private static final boolean AD_SINGLE_BANNER_KEEP        = true;
    private static final int AD_ALIGN                         = AD_ALIGN_CENTER;
    private static final int AD_MOVE_TYPE                     = AD_MOVE_TYPE_FROM_TOP;
    private static final int AD_MOVE_SPEED                    = 1;              // pixels of first move (in/out).
    private static final int AD_MOVE_ACCELERATION             = 5;              // acceleration of all moves.
    private static final boolean AD_HORIZONTAL_MOVE_BACK      = false;

    // end init...
    /*******************************************************************************************************/    
    
    private ServerAd(boolean server_synch){
        bThreadTypeServerSynch = server_synch;        
    }
    
    /**
     * Reconfigures the address, record store name, screen size and draw offsets. Threads start
     * only if state is NONE, so calling this while running just changes settings and clears the
     * list. Example: base "a/b" becomes "a/b?width=240&port=3&prod=7"; a base that already
     * contains "?" gets "&" instead.
     */
    public static final void init(String advurl, String rms_file_name, int screen_width, int screen_height, int port_id, int prod_id, int draw_dx, int draw_dy){        
        screenWidth = screen_width;
        screenHeight = screen_height;
        
        strURL = advurl == null ? new String(DEFAULT_URL) : advurl;        
        strURL += strURL.indexOf("?") == -1 ? "?" : "&";
        strURL += ("width=" + screenWidth);
        strURL += ("&port=" + port_id);
        strURL += ("&prod=" + prod_id);
        
        strRmsName = rms_file_name;		
        iImgDrawDX = draw_dx;
        iImgDrawDY = draw_dy;
        
        // The sync thread adds to this list under the same monitor, so clearing it and resetting
        // the flags happen as one step.
        synchronized (vCurrentDataInfo) {
            vCurrentDataInfo.removeAllElements();
            bServerThreadStarted = false;
            bServerThreadEnded = false;
        }
        
        reinit();
    }
    
    public static final void reinit() {
        // Acts only from NONE, so repeated calls while running do nothing.
        if (state == STATE_NONE) {
            deinit();
            // Assigned directly because setState ignores changes while state is NONE.
            state = STATE_INIT;
            
            if (!bServerThreadStarted) {
                bServerThreadStarted = true;                  // server synch thread is started only once per init.
                new Thread(new ServerAd(true)).start();
                Thread.yield();
            }

            // A previous loader thread holds oSyncRMSThread until its loop exits, so this waits
            // for it. Setting bRun before that would let the old loop keep running.
            synchronized(oSyncRMSThread) {
                bRun   = true;
            }
            
            new Thread(new ServerAd(false)).start();
            Thread.yield();
        }        
    }
    
    /**
     * Polls every 40 ms until state leaves INIT. Returns true only for OK; it returns false at
     * once when state is NONE or FAIL.
     */
    public static boolean waitInit(){
    	while (getState() == STATE_INIT) {
    		try{
    			Thread.sleep(40);
    		}
    		catch (InterruptedException e) {
    		}
    	}
    	
		return getState() == STATE_OK;
    }
    
    /**
     * Uses the same class monitor as setState, so reads see the latest state.
     */
    public synchronized static final int getState() {
        return state;
    }
    
    /**
     * Sets NONE first so later setState calls from still-running workers become no-ops. Clearing
     * bRun and waking the loader lets its wait return and its loop exit. vCurrentDataInfo is kept,
     * so reinit can show cached ads again.
     */
    public static final void deinit() {
        setState(STATE_NONE);
        
        bRun                = false;
        iPrepareNext        = 0;
        iCurrentAd          = -1;
        bCurrentReady       = false;
        imgCurrentImage     = null;
        strCurrentURL       = null;
        imgState            = IMG_STATE_HIDDEN;
        lImgTime            = 0;
        bShowPaused         = true;
            
        wakeUpThread();
    }
    
    /**
     * Hides the current ad until the loader has prepared the next one and restarts the phase
     * timer. Each call adds one advance, so two quick calls skip one ad.
     */
    public static final void next(){
        bCurrentReady = false;
        lImgTime        = System.currentTimeMillis();            
        synchronized(oSyncWait){
            ++iPrepareNext;
        }
        wakeUpThread();
    }
    
    public static final Image getImage(){
        return bCurrentReady ? imgCurrentImage : null;
    }
    
    public static final String getURL() {
        return bCurrentReady ? strCurrentURL : null;
    }
    
    public static final int[] getImagesSize(){
        return slideSize;
    }   

    /**
     * process() both advances the animation and decides whether anything is visible this frame.
     * The banner is drawn at its bounds shifted by the draw offsets.
     */
    public static final void draw(Graphics g){
        if(process())
            try{
                // 20 = top-left anchor
                g.drawImage(imgCurrentImage, iiImgBounds[X] + iImgDrawDX, iiImgBounds[Y] + iImgDrawDY, 20);
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
    }
    
    /**
     * Returns the current link only when an ad is ready, its link is not blank, it is not hidden,
     * and the point lies inside the offset bounds, edges included. Example: bounds (20,0,200,50)
     * with offsets (0,10) accept y from 10 to 60. Any exception yields null.
     */
    public static String testTouchPoint(int x, int y){
    	String ret_val = null;
    	        	
    	try{
    		if(getState() == STATE_OK && 
    				bCurrentReady && 
    				strCurrentURL != null && 
    				strCurrentURL.trim().length() > 0 &&
    				imgState != IMG_STATE_HIDDEN && 
    				x >= iiImgBounds[X] + iImgDrawDX && 
    				x <= iiImgBounds[X] + iImgDrawDX + iiImgBounds[W] && 
    				y >= iiImgBounds[Y] + iImgDrawDY && 
    				y <= iiImgBounds[Y] + iImgDrawDY + iiImgBounds[H])
    			ret_val = strCurrentURL;
    	}
    	catch (Exception exc) {}
    	
    	return ret_val;
    }
    
    /**
     * Runs on the drawing thread and returns true when the banner should be painted. It returns
     * false outside OK, while hidden, on the frame a hide finishes, and whenever the current image
     * is not ready.
     */
    private static boolean process(){
        boolean ret_val = false;
        
        if(state == STATE_OK){
            synchronized(iiImgBounds){
                try{
                    switch(imgState){
                        case IMG_STATE_HIDDEN:
                            ret_val = processStateHidden();
                            break;
                        case IMG_STATE_SHOWED:
                            ret_val = processStateShowed();
                            break;
                        case IMG_STATE_MOVE_2_SHOW:
                            ret_val = processStateMove(true);
                            break;
                        case IMG_STATE_MOVE_2_HIDE:
                            ret_val = processStateMove(false);
                            break;
                    }
                }
                catch (Exception exc) {
                    exc.printStackTrace();        
                }
            }
        }
        
        return ret_val && bCurrentReady ? true : false;
    }
    
    /**
     * Leaves HIDDEN once AD_HIDE_TIME seconds have passed since lImgTime, an image is ready and
     * the show is not paused. The absolute value also accepts a clock that went backwards. The
     * bCurrentReady check guarantees prepareMove has a non-null image.
     */
    private static final boolean processStateHidden(){
        boolean result = false;
        
        long tt = System.currentTimeMillis() - lImgTime;
        
        if(Math.abs(tt) >= (1000 * AD_HIDE_TIME) && bCurrentReady && !bShowPaused){
            prepareMove();
            iDeltaCurrentMoveA  = 0;
            imgState            = IMG_STATE_MOVE_2_SHOW;
            result = true;
        }        
        
        return result;
    }
    
    private static final boolean processStateShowed(){        
        // Hides after AD_SHOW_TIME seconds only when more than one ad exists, so a single ad stays
        // on screen. Pausing hides it at once. Moving toward the saved off-screen start with
        // forward false moves it back up.
        if((Math.abs(System.currentTimeMillis() - lImgTime) >= (1000 * AD_SHOW_TIME) && vCurrentDataInfo.size() > 1) || bShowPaused){
            iImgMoveTarget      = iImgMoveTargetBack;
            iDeltaCurrentMoveA  = 0;            
            bImgMoveForward     = false;
            imgState            = IMG_STATE_MOVE_2_HIDE;
        }
        
        return true;
    }    
    
    private static final boolean processStateMove(boolean move2show){
        // Worked example: with speed 1 and acceleration 5, successive steps are 0/10+1=1,
        // 5/10+1=1, 10/10+1=2, 2, 3, 3, 4 pixels, and so on.
        iDeltaCurrentMove   = ((iDeltaCurrentMoveA / 10) + AD_MOVE_SPEED);
        iDeltaCurrentMoveA  += AD_MOVE_ACCELERATION;
        
        iiImgBounds[iImgMoveAxis] += (bImgMoveForward ? iDeltaCurrentMove : -iDeltaCurrentMove);
        
        // A step may overshoot, so the position is clamped to the target. The phase timer restarts
        // when the move completes.
        if((bImgMoveForward && iiImgBounds[iImgMoveAxis] >= iImgMoveTarget) ||
            (!bImgMoveForward && iiImgBounds[iImgMoveAxis] <= iImgMoveTarget)){
                lImgTime  = System.currentTimeMillis();
                iiImgBounds[iImgMoveAxis] = iImgMoveTarget;
                
                // A finished hide requests the next ad and returns false, so nothing is drawn this
                // frame.
                if(!move2show){
                    imgState = IMG_STATE_HIDDEN;                    
                    next();
                    return false;
                }
                else{
                    imgState = IMG_STATE_SHOWED;
                }
        }
        
        return true;
    }
    
    /**
     * Positions the image one pixel above the top edge, horizontally aligned per AD_ALIGN, with
     * target Y 0. Example for centering: screen 240 and image 200 give X=(240-200)>>1=20; height
     * 50 gives start Y=-51, which is also kept as the hide target.
     */
    private static final void prepareMove()  {
        iiImgBounds[W]  = imgCurrentImage.getWidth();
        iiImgBounds[H]  = imgCurrentImage.getHeight();
        
        // banner slides in vertically from above the top edge
        iImgMoveAxis = Y;

        switch(AD_ALIGN){
            case AD_ALIGN_LEFT: iiImgBounds[X] = 0;                                 break;
            case AD_ALIGN_RIGHT: iiImgBounds[X] = screenWidth - iiImgBounds[W];     break;
            case AD_ALIGN_CENTER: iiImgBounds[X] = (screenWidth - iiImgBounds[W]) >> 1;     break;
        }

        iiImgBounds[Y] = -(iiImgBounds[H] + 1);
        iImgMoveTarget = 0;
        bImgMoveForward = true;
        iImgMoveTargetBack = iiImgBounds[Y];
    }

    /**
     * Starts paused, so nothing is shown until play() is called.
     */
    private static boolean bShowPaused  = true;
    
    public static final void stop() {
        bShowPaused     = true;
    }
    
    /**
     * Resets only when paused, so repeated play() calls do not restart a banner already moving or
     * shown.
     */
    public static final void play() {
        if (bShowPaused) {        
            lImgTime              = 0;
            imgState            = IMG_STATE_HIDDEN;
            bShowPaused         = false;
        }
    }
    
    public static final boolean isPlayed() {
        return !bShowPaused;
    }    

    /**
     * Only the loader thread waits on oSyncWait, so notify() is enough to wake it.
     */
    private static void wakeUpThread(){
        synchronized(oSyncWait){
            oSyncWait.notify();
        }	
        Thread.yield();
    }
    
    /**
     * Does nothing when the server returns no slides, so the existing cache stays in use.
     * Otherwise each server slide either reuses a matching cached image or is queued for download.
     * Unreferenced slots are freed, then queued images are fetched and stored. Each entry is
     * published as soon as it is usable, and the first one moves INIT to OK.
     */
    private static void synchServerData(boolean force_reload_images){
        try{
            Vector vServerDataInfo = serverLoadInfo();
            
            if(vServerDataInfo != null){
                Vector vRmsDataInfo = rmsLoadInfo();
                
                // A forced reload or an unreadable cached list wipes every store and the in-memory
                // list, so every image is downloaded again.
                if(force_reload_images || vRmsDataInfo == null){
                    synchronized (vCurrentDataInfo) {
						rmsDeleteAll();
						vRmsDataInfo = null;
						vCurrentDataInfo.removeAllElements();
					}
                }
                
                int i_serv, i_rms;
                Vector v2Downloads = new Vector();
                
                for(i_serv = 0; i_serv < vServerDataInfo.size(); ++i_serv){
                    String servCur[] = (String[])vServerDataInfo.elementAt(i_serv);
                    
                    boolean bImgUpToDate = false;
                    
                    for(i_rms = 0; vRmsDataInfo != null && i_rms < vRmsDataInfo.size(); ++i_rms){
                        try{
                            String rmsCur[] = (String[])vRmsDataInfo.elementAt(i_rms);
                        
                            // A cached image is reused only when both game id and timestamp match
                            // and the stored slot number is non-negative. Entries that fail to
                            // parse are skipped.
                            if(rmsCur[IND_GAMEID].equals(servCur[IND_GAMEID]) && rmsCur[IND_TIMESTAMP].equals(servCur[IND_TIMESTAMP])){
                                if(Integer.parseInt(rmsCur[IND_IMG_SRC]) >= 0){
                                    servCur[IND_IMG_SRC] = rmsCur[IND_IMG_SRC];
                                    bImgUpToDate = true;
                                    break;
                                }                                    
                            }
                        }
                        catch (Exception exc) {}
                    }
                    
                    if(bImgUpToDate){
                        synchronized(vCurrentDataInfo){
                            vCurrentDataInfo.addElement(servCur);
                        
                            // The list store is rewritten after every addition, so it always
                            // describes exactly the published entries. Link fields are stored
                            // blank.
                            rmsSaveInfo(vCurrentDataInfo);
                        
                            if(getState() == STATE_INIT){
                                setState(STATE_OK);
                                // Publishing the first entry while INIT sets OK and requests the
                                // first ad before any downloads finish.
                                next();
                            }
                        }
                    }
                    else{
                        v2Downloads.addElement(servCur);
                    }
                }
                    
                // Deletes every slot 0 to 14 that no published entry references. This frees slots
                // for rmsSaveData, which takes the first empty one.
                for(int i = 0; i < MAX_RMS_IMG; ++i){
                    boolean bDel = true;
                        
                    for(i_serv = 0; i_serv < vCurrentDataInfo.size(); ++i_serv){
                        if(i == Integer.parseInt(((String[])vCurrentDataInfo.elementAt(i_serv))[IND_IMG_SRC])){
                            bDel = false;
                            break;
                        }
                    }
                        
                    if(bDel)
                        synchronized(vCurrentDataInfo){
                            rmsDeleteData(i);
                        }
                    Thread.yield();
                }
                
                for(int i_dld = 0; i_dld < v2Downloads.size(); ++i_dld){
                    String servCur[] = (String[])v2Downloads.elementAt(i_dld);
                    
                    byte dataImg[] = null;
                    // The condition pre-increments, so the body runs for attempts 1 and 2 only. A
                    // null result or an exception leads to one retry.
                    for(int attempt = 0; ++attempt <= 2;){
                        try{                                
                            dataImg = YourCraft.httpRequest(servCur[IND_IMG_SRC], "GET", null);
                        
                            if(dataImg != null)
                                break;
                        }
                        catch (Exception exc) {
                            Thread.yield();
                        }
                    }
                    
                    if(dataImg != null){
                        // Replaces the image address with the slot number, for example "3". If all
                        // 15 slots are full, rmsSaveData throws and the outer handler wipes
                        // everything.
                        servCur[IND_IMG_SRC] = ("" + rmsSaveData(dataImg));
                        
                        synchronized(vCurrentDataInfo){
                            vCurrentDataInfo.addElement(servCur);
                            
                            rmsSaveInfo(vCurrentDataInfo);
                            
                            if(getState() == STATE_INIT){
                                setState(STATE_OK);
                                next();
                            }
                        }
                        
                        Thread.yield();
                    }                    
                }
            }
        }
        catch (Exception exc) {
            // Any failure during sync clears every store and the in-memory list, leaving no ads.
            synchronized(vCurrentDataInfo){
		rmsDeleteAll();
		vCurrentDataInfo.removeAllElements();
		exc.printStackTrace();
            }
        }        
    }

    //****************************************************************************************************************************************************
    //****************************************************************************************************************************************************
    //****************************************************************************************************************************************************

    private static Vector serverLoadInfo(){
        // A slide's attributes are read at its start tag and the slide is kept at its end tag.
        // kXML also reports an end tag for self-closing elements. Missing attributes become null
        // entries. Returns null when no slide was found or anything fails. Bad width or height
        // attributes leave slideSize unchanged.
        try{
            byte dataXML[] = YourCraft.httpRequest(strURL, "GET", null);
            
            if(dataXML == null)
                return null;
            else{
                KXmlParser parser = new KXmlParser();
                parser.setInput(new InputStreamReader(new ByteArrayInputStream(dataXML)));
                int iParser;
                
                String[] curAd = null;
                Vector vAds = new Vector();
                
                while((iParser = parser.next()) != KXmlParser.END_DOCUMENT){
                    if(iParser == KXmlParser.START_TAG){
                        if(TAG_SLIDESHOW.equals(parser.getName())){
                            try{
                                slideSize[0]    = Integer.parseInt(parser.getAttributeValue(null, ATTR_WIDTH));
                                slideSize[1]    = Integer.parseInt(parser.getAttributeValue(null, ATTR_HEIGHT));
                            }
                            catch (Exception e) {}
                        }
                        else if(TAG_SLIDE.equals(parser.getName()))
                            curAd = new String[] {parser.getAttributeValue(null, ATTR_GAMEID),
                                                parser.getAttributeValue(null, ATTR_LINK),
                                                parser.getAttributeValue(null, ATTR_SRC),
                                                parser.getAttributeValue(null, ATTR_TIMESTAMP)
                                                };
                    }
                    else if(iParser == KXmlParser.END_TAG){
                        if(TAG_SLIDE.equals(parser.getName()) && curAd != null){
                            vAds.addElement(curAd);
                            curAd = null;
                        }
                    }
                }
                
                if(vAds.size() > 0)
                    return vAds;
            }
        }
        catch (Exception e) {}

        return null;
    }
    
    /**
     * Decodes the image cached in the entry's slot and takes its link. Returns false for an index
     * past the end or any load or decode failure. The current image and URL may already be
     * overwritten when it fails, so the caller keeps bCurrentReady false.
     */
    private static boolean setCurrentAd(int num){
        boolean bSet = false;
        
        try{
            if(vCurrentDataInfo.size() > num){                
                String cur[] = (String[])vCurrentDataInfo.elementAt(num);
                byte dataImg[] = rmsLoadData(Integer.parseInt(cur[IND_IMG_SRC]));
                
                imgCurrentImage = Image.createImage(dataImg, 0, dataImg.length);
                strCurrentURL = cur[IND_LINK];
                
                if(imgCurrentImage != null && strCurrentURL != null)
                    bSet = true;
            }
        }
        catch (Exception e) {}
        
        return bSet;
    }
    
    //****************************************************************************************************************************************************
    //****************************************************************************************************************************************************
    //****************************************************************************************************************************************************
    
    private static Vector rmsLoadInfo(){
        // Reads the list store: an int count, then four UTF strings per entry. Returns null when
        // the store is missing, the count is not positive or the data is truncated.
        try{
            byte data[] = rmsLoadData(-1);            
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            
            int info_size = dis.readInt();
            
            if(info_size > 0){
                Vector vector = new Vector(info_size);

                for(int i = 0; i < info_size; ++i){
                    String cur[] = new String[4];
                    
                    for(int j = 0; j < cur.length; ++j)
                        cur[j] = dis.readUTF();
                
                    vector.addElement(cur);
                }
                
                dis.close();
                
                return vector;
            }
        }
        catch (Exception e) {}

        return null;
    }    
    
    private static void rmsSaveInfo(Vector info) throws Exception{
        RecordStore rs = null;
        
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            int size = info.size();
            dos.writeInt(size);
            
            for(int i = 0; i < size; ++i){
                String cur[] = (String[])info.elementAt(i);
                
                for(int j = 0; j < cur.length; ++j)
                    dos.writeUTF(j == IND_LINK ? "" : cur[j]);                    
            }                        
            
            baos.flush();
            byte data[] = baos.toByteArray();
            
            baos.close();
            // Deleting and recreating the store keeps the list as record 1, the only record
            // rmsLoadData reads.
            rmsDeleteData(-1);
            
            rs = RecordStore.openRecordStore(strRmsName, true);
            rs.addRecord(data, 0, data.length);
        }
        finally{
            if(rs != null){
                try{
                    rs.closeRecordStore();
                }
                catch (Exception e) {}
            }
        }
    }
    
    /**
     * Probes slots 0 to 14 and stores the data in the first store with no records, returning that
     * slot. Opening with create=true leaves an empty store behind when probing. Throws when every
     * slot is occupied.
     */
    private static int rmsSaveData(byte data[]) throws Exception{
        RecordStore rs = null;
        
        for(int i = 0; i < MAX_RMS_IMG; ++i){                        
            try{
                rs = RecordStore.openRecordStore(strRmsName + RMS_IMG_SUF + i, true);
                
                if(rs.getNumRecords() != 0)
                    continue;
                
                rs.addRecord(data, 0, data.length);                
            }
            finally{
                if(rs != null){
                    try{
                        rs.closeRecordStore();
                    }
                    catch (Exception e) {}
                }
            }
            
            return i;
        }
        
        throw new Exception();
    }
    
    /**
     * num -1 opens the list store; any other number opens that image slot. Always returns record
     * 1, and throws when the store does not exist because create is false.
     */
    private static byte[] rmsLoadData(int num) throws Exception{
        RecordStore rs = null;
        
        try{
            rs = RecordStore.openRecordStore(strRmsName + (num >= 0 ? (RMS_IMG_SUF + num) : ""), false);            
            return rs.getRecord(1);
        }
        finally{
            if(rs != null){
                try{
                    rs.closeRecordStore();
                }
                catch (Exception e) {}
            }
        }    
    }
    
    /**
     * Errors such as a missing store are ignored, so deleting an empty slot is harmless.
     */
    private static void rmsDeleteData(int num){    
        try{
            RecordStore.deleteRecordStore(strRmsName + (num >= 0 ? (RMS_IMG_SUF + num) : ""));
        }
        catch (Exception e) {}
    }
    
     
    /**
     * Covers the list store (-1) and every image slot 0 to 14.
     */
    private static final void rmsDeleteAll() {        
        for(int i = -1; i < MAX_RMS_IMG; ++i)
            rmsDeleteData(i);        
    }
    
    //****************************************************************************************************************************************************
    //****************************************************************************************************************************************************
    //****************************************************************************************************************************************************    
    
    private synchronized static void setState(int new_state){
        // Once deinit sets NONE, late calls from worker threads cannot revive the state; only
        // reinit leaves NONE.
        if(state != STATE_NONE){
            state = new_state;
        }
    }
            
    /**
     * Runs once per init. Afterwards state is OK if any ad was published and FAIL otherwise, and
     * Ended lets later loader threads draw the same conclusion.
     */
    private void runServerSychThread(){
        
        synchServerData(false);   
        
        setState(vCurrentDataInfo.size() > 0 ? STATE_OK : STATE_FAIL);        
        
        bServerThreadEnded = true;
    }

    /**
     * The startup check runs under the list monitor. If sync already ended with an empty list the
     * loader reports FAIL; otherwise entries kept from an earlier run make the state OK, and the
     * first ad is requested unless one is already pending.
     */
    private void runRMSLoadThread(){
        synchronized(vCurrentDataInfo){
            if(bServerThreadEnded && vCurrentDataInfo.size() < 1)
                setState(STATE_FAIL);
            else{
                if (getState() == STATE_INIT && vCurrentDataInfo.size() > 0)
                	setState(STATE_OK);

                if (getState() == STATE_OK && iPrepareNext == 0)
    				next();
            }
        }
        
        // Exits when state leaves INIT or OK, or when deinit clears bRun and wakes the thread.
        while((state == STATE_INIT || state == STATE_OK) && bRun){
            if(iPrepareNext <= 0)
                synchronized(oSyncWait){            
                        try{
                            // iPrepareNext is rechecked under oSyncWait because next() increments
                            // it under the same monitor. Without the recheck, a request made just
                            // before waiting could be missed.
                            if(iPrepareNext <= 0 && bRun)
                                oSyncWait.wait();
                            
                            if (!bRun)
                                break;
                        }
                        catch (InterruptedException e) {}
                }
                                                        
                synchronized(vCurrentDataInfo){	
                    if(iPrepareNext > 0){	                                    
                        bCurrentReady = false;

                        // Pending requests collapse into one index change that wraps at the list
                        // size. Example: 3 ads, iCurrentAd 2 and two requests give 0, then 1.
                        while(iPrepareNext > 0){
                            ++iCurrentAd;
                                                                                        
                            if(iCurrentAd >= vCurrentDataInfo.size())
                                iCurrentAd = 0;
                            
                            synchronized(oSyncWait){
                                --iPrepareNext;
                            }
                        }
                            
                        // A failed load adds one request, so the next pass tries the following ad.
                        // The ad becomes ready only if no new request arrived in the meantime.
                        if(setCurrentAd(iCurrentAd)){                            
							if (iPrepareNext <= 0) // no more preps - ready to show...!
								bCurrentReady = true;
                        }                            
                        else{
                            synchronized(oSyncWait){
                                ++iPrepareNext;
                            }
                        }
                    }
                }                
        
            Thread.yield();
        }
    }

    /**
     * The lock for each thread kind is held for the thread's whole body, serializing runs of the
     * same kind.
     */
    public void run(){
        if(bThreadTypeServerSynch){        
            synchronized(oSyncServerThread){
                runServerSychThread();
            }
        }
        else{        
            synchronized(oSyncRMSThread){
                runRMSLoadThread();
            }
        }        
    }
   
}
