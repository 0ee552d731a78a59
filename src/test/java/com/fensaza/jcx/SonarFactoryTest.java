package com.fensaza.jcx;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SonarFactoryTest {
	
	/* one Sonar per timer, none first asked after startSonar(); an echo then reaches Sonar0 */
	@Test(timeout = 5000)
	public void oneSonarPerTimerNoneAfterStart() throws Exception {
		// Timer 0 echoes 629 counts; the loop below waits for that to read as 100 cm.
		System.setIn(new ByteArrayInputStream("0 629\n".getBytes()));
		Sonar sonar0 = Sonar.getSonar0();
		assertSame(sonar0, Sonar.getSonar0());
		Sonar.startSonar();
		assertNull(Sonar.getSonar1());
		while(sonar0.getDistanceCm() != 100) Thread.sleep(50);
	}
}
