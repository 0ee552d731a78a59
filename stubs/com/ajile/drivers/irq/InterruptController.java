/* Stand-in for the aJile device's interrupt controller (no registry serves its runtime):
 * when a device raises an enabled IRQ, the IRQ's listeners are called, one interrupt at a time. */
package com.ajile.drivers.irq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterruptController {
	private static final Map<Integer, List<InterruptEventListener>> listeners = new HashMap<>();
	private static final Set<Integer> enabled = new HashSet<>();
	
	public static synchronized void addInterruptListener(InterruptEventListener listener, int irq){
		listeners.computeIfAbsent(irq, k -> new ArrayList<>()).add(listener);
	}
	
	public static synchronized void enableInterrupt(int irq){
		enabled.add(irq);
	}
	
	/* raised by the stand-in's devices */
	public static synchronized void raise(int irq){
		if(!enabled.contains(irq) || !listeners.containsKey(irq)) return;
		for(InterruptEventListener listener : listeners.get(irq)) listener.interruptEvent();
	}
}
