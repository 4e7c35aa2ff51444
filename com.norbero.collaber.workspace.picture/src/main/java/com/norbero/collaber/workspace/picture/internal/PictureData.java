/*
 * Serializable payload chained into Command.next for picture commands. It records the picture id,
 * the command type and the last modifier's id, and can link a further payload through next, such
 * as the new attachment.
 */
package com.norbero.collaber.workspace.picture.internal;

import java.io.Serializable;
import java.util.Date;

public class PictureData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public Date modifiedDate;    
	private String pictureId;
	public Serializable next;
	private short type;
	public String modifierId;
	
	public PictureData(CollaberPicture picture,  short type){
		this.pictureId = picture.getID();
		this.type = type;
		// picture.getLastModifier() must be non-null when this is constructed.
		this.modifierId = picture.getLastModifier().getID();
	}
	
	public String getPicId(){
		return pictureId;
	}
	
	public int getType(){
		return type;
	}
	
	public Serializable getNext(){
		return next;
	}

}
