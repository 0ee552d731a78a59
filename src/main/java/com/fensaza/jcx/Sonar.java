package com.fensaza.jcx;

import com.ajile.drivers.gptc.TimerCounter;
import com.ajile.drivers.irq.InterruptController;
import com.ajile.drivers.irq.InterruptEventListener;
import com.ajile.jem.rawJEM;
import com.fensaza.util.Util;

/*************************************************** 
  Dual transceiver ultrasonic sonar ranger.

  Each sonar uses its own timer/counter: IO line B is driven in
  output capture mode and IO line A samples the returning echo.
  Timer 1 is offset by half a reload period from timer 0 so the
  two transceivers fire alternately.
  See main() method below for example usage.

 * This class is not thread safe - in fact unpredictable results might occur if 
 * any of these methods are called from within an interrupt service routine.
 * Take care of synchronizing access to any of these static or instance methods.
 ****************************************************/
public class Sonar {	
	private static SonarHandler sh = null;
	private static boolean isPrescalerEnabled = false;
	/**
	 * The 3000 offset applied to timer 1 is half of this value, so change both together.
	 */
	private static final int RELOAD_VALUE 			= 6000; // timer reload value
	private static final int PRESCALE_DIVISOR 	= 406;
	private static Sonar Sonar0, Sonar1;
	TimerCounter tc;
	private int echoCount; // time in counts
	
	static {
		Sonar0 = null;
		Sonar1 = null;
	}
	
	
	/**
	 * Returns the Sonar object for Sonar0, creating it if needed.
	 * @return the Sonar0 object, or null if it was not created before startSonar() was called
	 */
	static public Sonar getSonar0(){
		// Sonars can only be created before startSonar(); after that, a sonar that was never
		// created stays null.
		if (Sonar0 == null && isPrescalerEnabled == false) {
			Sonar0 = new Sonar(0);
		} 
		return Sonar0;
	}

	
	/**
	 * Returns the Sonar object for Sonar1, creating it if needed.
	 * @return the Sonar1 object, or null if it was not created before startSonar() was called
	 */
	static public Sonar getSonar1(){
		if (Sonar1 == null && isPrescalerEnabled == false) {
			Sonar1 = new Sonar(1);
		}
		return Sonar1;
	}
	
	
	/**
	 * prevents use of the default constructor 
	 * @throws InstantiationException
	 */
	private Sonar() throws InstantiationException{
		throw new InstantiationException("Sonar default constructor not allowed, use factory methods instead!");
	}
	
	
	private Sonar(int timercounter) {
		// prescaler settings are the same for every sonar
		TimerCounter.setPrescalerClockSource(657);
		TimerCounter.setPrescalerReloadRegisterValue(PRESCALE_DIVISOR);
		TimerCounter.setGPTCSuspendOnCPUHaltEnabled(false);
		
		tc = new TimerCounter(timercounter);
		
		int mode;
		if(timercounter == 0) mode = -1603595243;
		else mode = -1600110251;
		tc.setMode_IO_Line_B(mode);    	
		tc.set_IO_Line_B_Polarity(625);                    	
		tc.setExternalTimerEnableMode(597);
		tc.setMode_IO_Line_A(1426063360);  
		tc.set_IO_Line_A_Polarity(625);    	
		tc.setExternalSampleMode(514);
		
		tc.setReloadAndSampleLoadedInterruptEnabled(true);
		tc.setGlobalInterruptEnabled(true);
		tc.setReloadRegisterValue(RELOAD_VALUE);
		tc.setMasterTimerEnabled(true);
		
		// offset timer 1 by half the reload period so the transceivers fire alternately
		if(1 == timercounter) tc.setCurrentTimeRegisterValue(3000);
		
		// One handler serves both sonars, so it is registered on interrupt 1 only by the first
		// sonar constructed.
		if(sh == null){
			sh = new SonarHandler();
			InterruptController.addInterruptListener(sh, 1);
			InterruptController.enableInterrupt(1);
		}
	}
	
	/* *********************************************************************************
	 * interrupt event handler to track pulse timing from the time of initial
	 * send-out pulse to the time of the return echo
	 * *********************************************************************************/
	private static class SonarHandler implements InterruptEventListener {
		SonarHandler(){};
		
		private int sampleCount0, sampleValue0 = 0, lastSampleValue0=0, statusReg0;
		
		private int sampleCount1, sampleValue1 = 0, lastSampleValue1=0, statusReg1;
		
		private int minCount0 = 0xFFFF, maxCount0 = 0, maxVar0 = 0;
		private int minCount1 = 0xFFFF, maxCount1 = 0, maxVar1 = 0;
		
		/* ******************************************************************
		 * Interrupt handler reads each timer's status register and, when a
		 * sample has been loaded, updates that module's echo count and
		 * clears the status bit. Both modules are checked on every
		 * interrupt since the timers fire out of phase with each other.
		 * ******************************************************************/
		public void interruptEvent() {
			// timer/counter 0
			statusReg0 = rawJEM.getInt(150999080); 
			// Sonar0 is only assigned after its constructor returns, but the handler is registered
			// inside it, so an early interrupt must skip the module.
			if((statusReg0 & 0x4) != 0 && Sonar0 != null){
				sampleCount0++;
				sampleValue0 = TimerCounter.extractSampleTime(Sonar0.tc.getSampleValueRegisterDataObject());
				// The elapsed echo time is RELOAD_VALUE minus the sampled time. For example, a
				// sample of 4000 gives 2000 counts.
				Sonar0.echoCount = RELOAD_VALUE - sampleValue0;
				if(Sonar0.echoCount < minCount0) minCount0 = Sonar0.echoCount;
				if(Sonar0.echoCount > maxCount0) maxCount0 = Sonar0.echoCount;
				// Writing 0x04 clears the sample-loaded bit tested above, so the same sample is
				// not taken again on the next interrupt.
				rawJEM.set(150999080, 0x04);
			}

			// timer/counter 1
			statusReg1 = rawJEM.getInt(150999100); 
			if((statusReg1 & 0x4) != 0 && Sonar1 != null){
				sampleCount1++;
				sampleValue1 = TimerCounter.extractSampleTime(Sonar1.tc.getSampleValueRegisterDataObject());
				Sonar1.echoCount = RELOAD_VALUE - sampleValue1;
				if(Sonar1.echoCount < minCount1) minCount1 = Sonar1.echoCount;
				if(Sonar1.echoCount > maxCount1) maxCount1 = Sonar1.echoCount;
				rawJEM.set(150999100, 0x04);
			}
		}
		
	}
	
	/* *********************************************************************************
	 * Start all sonar modules by enabling the shared prescaler.
	 * *********************************************************************************/
	public static void startSonar() {
		TimerCounter.setPrescalerEnabled(true);
		// Setting this flag stops the factory methods from creating more sonars.
		isPrescalerEnabled = true; 
	}
	
	/* ******************************************************************************
	 * Returns distance in centimeters: echo counts * 318 / 2000.
	 * ******************************************************************************/ 
	public int getDistanceCm(){
		// Multiplying before dividing keeps precision in integer math. 2000 counts gives 318 cm,
		// and the 6000-count maximum multiplies to 1,908,000, well inside int range.
		return echoCount * 318/2000;
	}
	
	
	public static void main(String[] args){
		System.out.println("Sonar Ranger rev 0.6 interrupt, dual transceivers (offset), IRQ package");
		boolean ok = true;
		Sonar sonarModule0 = Sonar.getSonar0();
		Sonar sonarModule1 = Sonar.getSonar1();
		if(null == sonarModule0){ ok = false; System.out.println("Sonar0 setup ERROR!"); }
		if(null == sonarModule1){ ok = false; System.out.println("Sonar1 setup ERROR!");	}
		// The loop below reads both modules, so it needs both of them to exist.
		if( !ok ) return;
		
		Sonar.startSonar();
	
		int lastSampleCount0 = 0, lastSampleCount1 = 0;
		while (true) {
			// L is read from sonar 1 and R from sonar 0.
			System.out.println("L: "+sonarModule1.getDistanceCm()+" cm"+"  R: "+sonarModule0.getDistanceCm()+" cm");
			Util.waitWhile(1000);
		}
	}
	
}
