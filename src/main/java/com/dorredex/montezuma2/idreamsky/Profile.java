/*
 * Player profile: a name, a generated ID, settings, login fields and three record ids, which can
 * be stored as bytes through DataBuffer. getData writes the fields in a fixed order, and the
 * byte-array constructor reads them back in that same order, so any change to the fields must be
 * made in both places.
 */
package com.dorredex.montezuma2.idreamsky;

public class Profile 
{
	public String name;
	public String ID;
	public int sex;
	
	public int gameMode;
	
	public String login;
	public String parol;
	public boolean isReg;
	public boolean awardNadoSlat;
	public int recordIDadventure;
	public int recordIDsurvival;
	public int recordIDpuzzle;	
	
	public Profile(String pName, int pSex)
	{
		name = pName;
		// The ID is the decimal string of GameUtil.getRandom(100000).
		ID = new Integer(GameUtil.getRandom(100000)).toString();
		
		sex = pSex;	
		
		gameMode = 0;
		
		login = "-";
		parol = "-";		
		isReg = false;
		awardNadoSlat = false;		
		// -1 marks a mode that has no record id yet.
		recordIDadventure = -1;
		recordIDsurvival = -1;
		recordIDpuzzle = -1;
	}
	
	public Profile(byte[] data)
	{
		DataBuffer db = new DataBuffer(data);
		
		this.name = db.readString();
		this.ID = db.readString();
		// sex and gameMode are written as single bytes in getData, so only their low 8 bits are
		// kept.
		this.sex = db.read();	
		
		this.gameMode = db.read();
		
		this.login = db.readString();
		this.parol = db.readString();		
		this.isReg = db.readBoolean();
		this.awardNadoSlat = db.readBoolean();		
		this.recordIDadventure = db.readInt();
		this.recordIDsurvival = db.readInt();	
		this.recordIDpuzzle = db.readInt();
	}
	
	public byte[] getData()
	{
		DataBuffer db = new DataBuffer(318);

		db.write(name);
		db.write(ID);
		db.write((byte) sex);
		
		db.write((byte) gameMode);
		
		db.write(login);
		db.write(parol);
		db.write(isReg);
		db.write(awardNadoSlat);		
		db.write(recordIDadventure);
		db.write(recordIDsurvival);
		db.write(recordIDpuzzle);
		
		return db.getData();
	}	
}
