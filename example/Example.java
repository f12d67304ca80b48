/*
 * The README's example: the driver as an app uses it, here under Robolectric against the
 * reader stand-in of stubs/reader. Over USB host and then over a serial line, it finds a
 * Mifare 1K card, prints its UID, writes a block and prints what it reads back.
 */
import TeltaTix.RF610_Serial;
import TeltaTix.RF610_USB;
import android.content.Context;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.MifareCard;
import standin.Rf610Reader;
import standin.SerialLink;
import standin.ShadowRf610Connection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRf610Connection.class)
public class Example {

	/**
	 * Six 0xFF bytes, loaded as the key for sector 1 in both runs.
	 */
	static final byte[] KEY = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

	@Test
	public void run() throws Exception {
		Rf610Reader reader = new Rf610Reader();
		Context context = RuntimeEnvironment.getApplication();
		// Must come before RF610_USB_OpenRU, which UsbTest shows returns -100 when no device is
		// plugged in.
		ShadowRf610Connection.plugIn(context, reader);
		reader.field = new MifareCard(false, (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78);

		RF610_USB usb = new RF610_USB();
		byte[] uid = new byte[4], block = new byte[16];
		// Exactly 16 ASCII bytes, one whole block, so the block read back prints the sentence with
		// no padding.
		byte[] text = "Hello over USB! ".getBytes(StandardCharsets.US_ASCII);
		// Each step runs only while ret is 0, so ret ends as 0 or as the first failing step's
		// code.
		int ret = usb.RF610_USB_OpenRU(context);
		if (ret == 0) ret = usb.RF610_USB_S50DetectCard();
		if (ret == 0) ret = usb.RF610_USB_S50GetCardID(uid);
		if (ret == 0) ret = usb.RF610_USB_S50LoadSecKey((byte) 1, (byte) 0x30, KEY);
		if (ret == 0) ret = usb.RF610_USB_S50WriteBlock((byte) 1, (byte) 0, text);
		if (ret == 0) ret = usb.RF610_USB_S50ReadBlock((byte) 1, (byte) 0, block);
		// Runs whatever ret is, and its result is dropped, so the earlier code is the one
		// reported.
		usb.RF610_USB_CloseRU();
		report("USB", ret, uid, block, usb.ErrorCode(ret, 1));

		// A card with another UID and fresh uid and block arrays, so the serial report cannot show
		// what the USB run read.
		reader.field = new MifareCard(false, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4);
		text = "Hi over serial! ".getBytes(StandardCharsets.US_ASCII);
		uid = new byte[4];
		block = new byte[16];
		// SerialLink gives the pty path the driver opens. The try closes the link after
		// RF610_CommClose, even if a step throws.
		try (SerialLink link = new SerialLink(reader)) {
			RF610_Serial.RF610_CommOpen(link.hostPath);
			ret = RF610_Serial.RF610_S50DetectCard();
			if (ret == 0) ret = RF610_Serial.RF610_S50GetCardID(uid);
			if (ret == 0) ret = RF610_Serial.RF610_S50LoadSecKey((byte) 1, (byte) 0x30, KEY);
			if (ret == 0) ret = RF610_Serial.RF610_S50WriteBlock((byte) 1, (byte) 0, text);
			if (ret == 0) ret = RF610_Serial.RF610_S50ReadBlock((byte) 1, (byte) 0, block);
			RF610_Serial.RF610_CommClose();
		}
		report("Serial", ret, uid, block, RF610_Serial.ErrorCode(ret, 1));
	}

	static void report(String line, int ret, byte[] uid, byte[] block, String error) {
		if (ret != 0) {
			System.out.println(line + ": error " + ret + " " + error);
			return;
		}
		StringBuilder hex = new StringBuilder();
		// %02X prints a negative byte unsigned, so UID bytes A1 B2 C3 D4 print as A1B2C3D4.
		for (byte b : uid) hex.append(String.format("%02X", b));
		System.out.println(line + ": card UID " + hex + ", sector 1 block 0 reads \""
				+ new String(block, StandardCharsets.US_ASCII) + "\"");
	}
}
