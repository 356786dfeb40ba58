/*
 * Checked exception whose message comes from a string or a StrException's user message, optionally
 * carrying a boolean flag read through ret().
 */
package com.android.taflib.helpers;

import com.android.taflib.types.StrException;

public class MsgException extends Exception{
	public MsgException(){
		super();
	}
	public MsgException( StrException ex){
		super(ex.userMsg());
	}
	public MsgException( String message ){
		super(message);
	}
	public MsgException(String msg, boolean ret) 
	{
		super(msg);
		mRet = ret;
	} 
	boolean mRet = false;
	
	public boolean ret() 
	{
		return mRet;
	}
}
