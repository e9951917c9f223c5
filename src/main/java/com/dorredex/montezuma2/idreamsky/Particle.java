/*
 * One animated sprite particle whose position, speed, alpha and animation frame advance with each
 * update call. setParam places it and sets its motion and frame range, setColor sets its tint and
 * fade, and getFrame gives the absolute frame index to draw. Position, speed and alpha changes are
 * scaled by dt through GameUtil.fixMul.
 */
package com.dorredex.montezuma2.idreamsky;

public class Particle
{
	private int x;
	private int y;
	
	private int r;
	private int g;
	private int b;	
	
	public void setAlphaDecay(int val)
	{
		this.alphaDecay = val;
	}
	public int getAlphaDecay()
	{
		return this.alphaDecay;
	}
	
	public void setR(int val)
	{
		this.r = val;
	}
	public int getR()
	{
		return this.r;
	}
	
	public void setG(int val)
	{
		this.g = val;
	}
	public int getG()
	{
		return this.g;
	}
	
	public void setB(int val)
	{
		this.b = val;
	}
	public int getB()
	{
		return this.b;
	}
	
	public void setA(int val)
	{
		this.alpha = val;
	}
	public int getA()
	{
		return this.alpha;
	}
		
	private int alpha;
	private int alphaDecay;

	private int speedX;	
	private int speedY;
	private int accelX;
	private int accelY;
	
	private int frame;
	private int startFrame;
	private int numFrame;
	private int frameTime;
	private int frameRate;
	
	private int lifeTime;
	
	public Particle()
	{

	}

	public void setX(int val)
	{
		x = val;
	}
	
	public int getX()
	{
		return x;
	}
	
	public void setY(int val)
	{
		y = val;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getSpeedX()
	{
		return speedX;
	}
	
	/**
	 * Returns the absolute frame index; with startFrame = 8 and frame = 2 this is 10.
	 */
	public int getFrame()
	{
		return startFrame + frame;
	}
	
	public void setColor(int _r, int _g, int _b, int _alpha, int decay)
	{
		r = _r;
	    g = _g;
	    b = _b;
	    alpha = _alpha;
	    alphaDecay = decay;
	}
	
	/**
	 * Starts the animation over at its first frame, while frameTime and lifeTime keep their
	 * earlier values.
	 */
	public void setParam(int X, int Y, int XSpeed, int YSpeed, int XAcc, int YAcc, int sFrame, int nFrame, int fRate)
	{					
		x = X;
		y = Y;

		speedX = XSpeed;
		speedY = YSpeed;

		accelX = XAcc;
		accelY = YAcc;
		
		startFrame = sFrame;
		numFrame = nFrame;
		frame = 0;
		frameRate = fRate;	    
	}
	
	public void update(int dt)
	{				
		// Position moves with the speed from before this step, and only then is acceleration
		// applied to the speed.
		x += GameUtil.fixMul(speedX, dt);
		y += GameUtil.fixMul(speedY, dt);

		speedX += GameUtil.fixMul(accelX, dt);
		speedY += GameUtil.fixMul(accelY, dt);
	
	    alpha -= GameUtil.fixMul(alphaDecay, dt);
	    
	    frameTime += dt;
	    // Advances at most one frame per call; with frameRate = 100 and dt = 30, frameTime goes
	    // 30, 60, 90, 120, then the frame steps and 20 carries over.
	    if (frameTime >= frameRate)
	    {
	      frameTime -= frameRate;
	      frame++;

	      // Wraps back to the first frame, so the animation loops until the particle is dropped.
	      if (frame >= numFrame)
	        frame = 0;
	    }

	    lifeTime += dt;
	}
}
