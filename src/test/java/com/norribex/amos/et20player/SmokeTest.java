package com.norribex.amos.et20player;

import static org.junit.Assert.*;
import android.view.View;
import org.junit.Test;
import java.io.File;

public class SmokeTest extends AppTest {
	@Test
	public void startsInUsbMode() throws Exception {
		grantStorage();
		AmosPlayer main = launch(AmosPlayer.class);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.batterView).getVisibility());
		assertTrue(main.fileReadPermissions);
		System.out.println("IMG " + main.customImageURL);
		assertTrue(new File(main.customImageURL).isDirectory());
		startDevice(77);
		wifi("192.168.168.5");
		boolean ok = runUntil(main, 15000, () -> main.videoTextureView.getVisibility() == View.VISIBLE && main.playerStatus() == 0);
		System.out.println("LED " + ((android.widget.SeekBar) main.findViewById(R.id.seekBar)).getProgress() + " connected " + myApp().isConnectET20 + " status " + main.playerStatus());
		assertTrue(ok);
	}
}
