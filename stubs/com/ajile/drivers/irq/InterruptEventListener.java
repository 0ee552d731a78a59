/* Stand-in for the aJile device's runtime (no registry serves it): a listener of the interrupt controller. */
package com.ajile.drivers.irq;

public interface InterruptEventListener {
	void interruptEvent();
}
