/* Stand-in for the aJile device's timer/counters (no registry serves its runtime).
 * Its input is the echo: once the prescaler is enabled, standard input is read, one echo a line,
 * "N COUNTS". Timer/counter N, when created and master-enabled, latches reload value - COUNTS
 * (what its down-counting time register holds when the echo comes back) as its sample, sets the
 * sample-loaded bit 0x4 of its status register and, with its interrupts enabled, raises IRQ 1.
 * Modes, polarities and the prescaler's clock are not modelled. */
package com.ajile.drivers.gptc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.ajile.drivers.irq.InterruptController;
import com.ajile.jem.rawJEM;

public class TimerCounter {
	private static final int STATUS_REGISTER = 150999080; // timer 0's; each next timer's is 20 further
	private static final TimerCounter[] timers = new TimerCounter[2];
	private static Thread echoes = null;
	private final int number;
	private int reload, sample;
	private boolean masterEnabled, sampleInterruptEnabled, globalInterruptEnabled;
	
	public TimerCounter(int number){
		this.number = number;
		timers[number] = this;
	}
	
	public static void setPrescalerClockSource(int source){}
	public static void setPrescalerReloadRegisterValue(int value){}
	public static void setGPTCSuspendOnCPUHaltEnabled(boolean enabled){}
	
	public static synchronized void setPrescalerEnabled(boolean enabled){
		if(!enabled || echoes != null) return;
		echoes = new Thread(TimerCounter::readEchoes, "echoes");
		echoes.setDaemon(true);
		echoes.start();
	}
	
	private static void readEchoes(){
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try{
			String line;
			while((line = in.readLine()) != null){
				String[] echo = line.trim().split("\\s+");
				try{
					if(echo.length == 2) echo(Integer.parseInt(echo[0]), Integer.parseInt(echo[1]));
				}catch(NumberFormatException e){
					System.err.println("not an echo: " + line);
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	private static void echo(int n, int counts){
		TimerCounter tc = (n >= 0 && n < timers.length) ? timers[n] : null;
		if(tc == null || !tc.masterEnabled) return;
		tc.sample = tc.reload - counts;
		rawJEM.setBits(STATUS_REGISTER + 20*tc.number, 0x4);
		if(tc.sampleInterruptEnabled && tc.globalInterruptEnabled) InterruptController.raise(1);
	}
	
	public static int extractSampleTime(int sampleValueRegister){
		return sampleValueRegister; // the stand-in's register holds only the sample time
	}
	
	public int getSampleValueRegisterDataObject(){
		return sample;
	}
	
	public void setMode_IO_Line_A(int mode){}
	public void setMode_IO_Line_B(int mode){}
	public void set_IO_Line_A_Polarity(int polarity){}
	public void set_IO_Line_B_Polarity(int polarity){}
	public void setExternalTimerEnableMode(int mode){}
	public void setExternalSampleMode(int mode){}
	public void setCurrentTimeRegisterValue(int value){} // no running count is modelled
	
	public void setReloadAndSampleLoadedInterruptEnabled(boolean enabled){
		sampleInterruptEnabled = enabled;
	}
	
	public void setGlobalInterruptEnabled(boolean enabled){
		globalInterruptEnabled = enabled;
	}
	
	public void setReloadRegisterValue(int value){
		reload = value;
	}
	
	public void setMasterTimerEnabled(boolean enabled){
		masterEnabled = enabled;
	}
}
