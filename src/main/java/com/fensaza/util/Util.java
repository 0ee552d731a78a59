package com.fensaza.util;

public class Util {
	
	/**
	 * Waits the given number of milliseconds.
	 * @param ms milliseconds to wait
	 */
	public static void waitWhile(int ms){
		// The wait ends early on interrupt; the flag is restored for callers.
		try{
			Thread.sleep(ms);
		}catch(InterruptedException e){
			Thread.currentThread().interrupt();
		}
	}
}
