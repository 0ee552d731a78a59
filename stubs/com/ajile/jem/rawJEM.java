/* Stand-in for the aJile device's raw register access (no registry serves its runtime).
 * The registers modelled are the timer status registers: a bit written as 1 is cleared. */
package com.ajile.jem;

import java.util.HashMap;
import java.util.Map;

public class rawJEM {
	private static final Map<Integer, Integer> registers = new HashMap<>();
	
	public static synchronized int getInt(int address){
		return registers.getOrDefault(address, 0);
	}
	
	public static synchronized void set(int address, int value){
		registers.put(address, getInt(address) & ~value);
	}
	
	/* the device sets status bits */
	public static synchronized void setBits(int address, int bits){
		registers.put(address, getInt(address) | bits);
	}
}
