/*
 * Checked exception thrown when an ad fetch is attempted before GreedyGameAgent has been
 * initialised.
 */
package com.greedygame.android;

public class AgentInitNotCalledException extends Exception {
	
	private static final long serialVersionUID = 1416417011548091837L;
	String message;
	public AgentInitNotCalledException(){
		
	}
	
	public AgentInitNotCalledException(String _message, Throwable _error) {
		super(_message,_error);
		
	}
	
	
	

}
