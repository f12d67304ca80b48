package TeltaTix;

import static TeltaTix.Cards.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbManager;
import standin.Card;
import standin.CpuCard;
import standin.MifareCard;
import standin.Rf610Reader;
import standin.ShadowRf610Connection;
import standin.UltraLightCard;

/** RF610_USB's jobs, under Robolectric's USB host with the reader stand-in plugged in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRf610Connection.class)
public class UsbTest {

	private final Rf610Reader reader = new Rf610Reader();
	private final Context context = RuntimeEnvironment.getApplication();
	private final RF610_USB usb = new RF610_USB();

	@Before
	public void open() {
		ShadowRf610Connection.plugIn(context, reader);
		assertEquals(0, usb.RF610_USB_OpenRU(context));
	}

	@Test
	public void opensAndClosesTheReader() {
		assertEquals(0, usb.RF610_USB_Reset());
		assertEquals(0, usb.RF610_USB_CloseRU());
		// After close, reset returns -103 here, where the serial driver returns -101 for a closed
		// line.
		assertEquals(-103, usb.RF610_USB_Reset());
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice device = manager.getDeviceList().values().iterator().next();
		shadowOf(manager).revokePermission(device, context.getPackageName());
		// With the permission revoked the open returns -115. Plugging the reader in again lets the
		// next open succeed.
		assertEquals(-115, usb.RF610_USB_OpenRU(context));
		ShadowRf610Connection.plugIn(context, reader);
		assertEquals(0, usb.RF610_USB_OpenRU(context));
		assertEquals(0, usb.RF610_USB_Reset());
		// ShadowUsbManager.reset clears Robolectric's USB devices, so a new driver finds none and
		// returns -100.
		ShadowUsbManager.reset();
		assertEquals(-100, new RF610_USB().RF610_USB_OpenRU(context));
	}

	@Test
	public void resetsReadsTheVersionAndBeeps() {
		byte[] version = new byte[32];
		reader.field = bankCard("6222021234567890D2512");
		assertEquals(0, usb.RF610_USB_CPUCardPowerOn(new byte[64]));
		assertEquals(0, usb.RF610_USB_Reset());
		// The reset left the card unpowered, so the 19-byte SELECT PSE is refused with 64.
		assertEquals(64, usb.RF610_USB_CPUAPDU((byte) 0, 19, select(PSE), new byte[1], new byte[256], new int[1]));
		assertEquals(0, usb.RF610_USB_GetHardVersion(version));
		assertEquals(reader.firmware, new String(version, StandardCharsets.US_ASCII).trim());
		assertEquals(0, usb.RF610_USB_SetBeep((byte) 3));
		assertEquals(3, reader.beep);
	}

	@Test
	public void readsAndWritesAnS50Card() {
		reader.field = new MifareCard(false, h("A1B2C3D4"));
		byte[] uid = new byte[4], block = new byte[16], data = h("00112233445566778899AABBCCDDEEFF");
		assertEquals(0, usb.RF610_USB_S50DetectCard());
		assertEquals(0, usb.RF610_USB_S50GetCardID(uid));
		assertArrayEquals(h("A1B2C3D4"), uid);
		assertEquals(0, usb.RF610_USB_S50LoadSecKey((byte) 4, (byte) 0x31, KEY));
		assertEquals(0, usb.RF610_USB_S50WriteBlock((byte) 4, (byte) 1, data));
		assertEquals(0, usb.RF610_USB_S50ReadBlock((byte) 4, (byte) 1, block));
		assertArrayEquals(data, block);
		// Sector 4 block 1 is card block 4 * 4 + 1 = 17.
		assertArrayEquals(data, ((MifareCard) reader.field).blocks[17]);
		assertEquals(0, usb.RF610_USB_S50Halt());
		assertEquals(64, usb.RF610_USB_S50ReadBlock((byte) 4, (byte) 1, block));
	}

	@Test
	public void s50RefusesAWrongKey() {
		reader.field = new MifareCard(false, h("A1B2C3D4"));
		// A key other than the card's is refused with 67, which ErrorCode words as a failed
		// password check.
		assertEquals(67, usb.RF610_USB_S50LoadSecKey((byte) 4, (byte) 0x30, h("A0A1A2A3A4A5")));
	}

	@Test
	public void keepsAnS50ValueBlock() {
		MifareCard card = new MifareCard(false, h("A1B2C3D4"));
		reader.field = card;
		assertEquals(0, usb.RF610_USB_S50LoadSecKey((byte) 1, (byte) 0x30, KEY));
		assertEquals(0, usb.RF610_USB_S50InitValue((byte) 1, (byte) 2, h("E8030000")));
		// Value 1000 (E8030000), its inverse 17FCFFFF, the value again, then block address 6 (1 *
		// 4 + 2) and its inverse F9, twice.
		assertArrayEquals(h("E8030000 17FCFFFF E8030000 06F906F9"), card.blocks[6]);
		// 01000100 read little-endian is 65537, with nonzero bytes in both halves, so a driver
		// that reordered bytes would not reach 1000 + 65537 - 100 = 66437.
		assertEquals(0, usb.RF610_USB_S50Increment((byte) 1, (byte) 2, h("01000100")));
		assertEquals(0, usb.RF610_USB_S50Decrement((byte) 1, (byte) 2, h("64000000")));
		assertEquals(Integer.valueOf(1000 + 65537 - 100), card.value(6));
	}

	@Test
	public void readsWritesAndCountsOnAnS70Card() {
		MifareCard card = new MifareCard(true, h("0A0B0C0D"));
		reader.field = card;
		byte[] uid = new byte[4], block = new byte[16], data = h("F0E1D2C3B4A5968778695A4B3C2D1E0F");
		assertEquals(0, usb.RF610_USB_S70DetectCard());
		assertEquals(0, usb.RF610_USB_S70GetCardID(uid));
		assertArrayEquals(h("0A0B0C0D"), uid);
		assertEquals(0, usb.RF610_USB_S70LoadSecKey((byte) 32, (byte) 0x30, KEY));
		assertEquals(0, usb.RF610_USB_S70WriteBlock((byte) 32, (byte) 9, data));
		assertEquals(0, usb.RF610_USB_S70ReadBlock((byte) 32, (byte) 9, block));
		assertArrayEquals(data, block);
		// Sector 32 is the first 16-block sector, so block 9 is 128 + 9 = 137 and block 4 is 132.
		assertArrayEquals(data, card.blocks[128 + 9]);
		assertEquals(0, usb.RF610_USB_S70InitValue((byte) 32, (byte) 4, h("05000000")));
		assertEquals(0, usb.RF610_USB_S70Increment((byte) 32, (byte) 4, h("05000000")));
		assertEquals(0, usb.RF610_USB_S70Decrement((byte) 32, (byte) 4, h("03000000")));
		// No key is loaded again, because sector 32's key from the write is still in force: 5 + 5
		// - 3 = 7.
		assertEquals(Integer.valueOf(7), card.value(128 + 4));
		assertEquals(0, usb.RF610_USB_S70Halt());
		// Sector 40 and block 4 of sector 5 are out of range. The USB driver returns -114 where
		// the serial one returns -200.
		assertEquals(-114, usb.RF610_USB_S70ReadBlock((byte) 40, (byte) 0, block));
		assertEquals(-114, usb.RF610_USB_S70WriteBlock((byte) 5, (byte) 4, data));
	}

	@Test
	public void readsAndWritesAnUltraLightCard() {
		UltraLightCard card = new UltraLightCard(h("04112233445566"));
		reader.field = card;
		byte[] uid = new byte[7], page = new byte[16], data = h("0102030405060708090A0B0C0D0E0F10");
		assertEquals(0, usb.RF610_USB_ULDetectCard());
		assertEquals(0, usb.RF610_USB_ULGetCardID(uid));
		assertArrayEquals(h("04112233445566"), uid);
		assertEquals(0, usb.RF610_USB_ULWriteBlock((byte) 6, data));
		assertEquals(0, usb.RF610_USB_ULReadBlock((byte) 6, page));
		assertArrayEquals(data, page);
		// Page 6 starts at byte 6 * 4 = 24, so the 16 bytes cover pages 6 to 9.
		assertArrayEquals(data, Arrays.copyOfRange(card.memory, 24, 40));
		assertEquals(0, usb.RF610_USB_ULHalt());
	}

	@Test
	public void talksToATypeACpuCard() {
		byte[] atr = h("3B8F8001804F0CA000000306030001000000006A");
		reader.field = cpuCard(false, atr, AID, 20);
		byte[] got = new byte[64], rch = new byte[1], answer = new byte[256], atqa = new byte[2], sak = new byte[1];
		int[] length = new int[1];
		assertEquals(0, usb.RF610_USB_CPUCardPowerOn(got));
		// The whole 64-byte buffer is compared with the ATR padded with zeros, so the driver must
		// write nothing past the ATR.
		assertArrayEquals(Arrays.copyOf(atr, got.length), got);
		assertEquals(0, usb.RF610_USB_CPUAPDU((byte) 0, 13, select(AID), rch, answer, length));
		assertEquals(22, length[0]);
		assertArrayEquals(h("6F128408A000000333010101"), Arrays.copyOf(answer, 12));
		assertArrayEquals(h("9000"), Arrays.copyOfRange(answer, 20, 22));
		assertEquals(0, usb.RF610_USB_GetATQAAndSAK(atqa, sak));
		assertArrayEquals(h("0004"), atqa);
		assertEquals(0x20, sak[0]);
		assertEquals(0, usb.RF610_USB_PowerOff());
		// Power off cleared the powered flag, so the APDU gets 64.
		assertEquals(64, usb.RF610_USB_CPUAPDU((byte) 0, 13, select(AID), rch, answer, length));
	}

	@Test
	public void carriesAnAnswerLongerThanOnePacket() {
		// A 124-byte FCI: 6F 7A wraps 122 bytes, and A5 6E wraps 110 zero bytes. With 9000 the
		// answer is 126 bytes, all of which the driver must put together.
		reader.field = cpuCard(false, h("3B00"), AID, 124);
		byte[] rch = new byte[1], answer = new byte[256];
		int[] length = new int[1];
		assertEquals(0, usb.RF610_USB_CPUCardPowerOn(new byte[64]));
		assertEquals(0, usb.RF610_USB_CPUAPDU((byte) 0, 13, select(AID), rch, answer, length));
		assertEquals(126, length[0]);
		assertArrayEquals(h("6F7A8408A000000333010101A56E"), Arrays.copyOf(answer, 14));
		assertArrayEquals(new byte[110], Arrays.copyOfRange(answer, 14, 124));
		assertArrayEquals(h("9000"), Arrays.copyOfRange(answer, 124, 126));
	}

	@Test
	public void talksToATypeBCpuCard() {
		byte[] atqb = h("5000000000D1031234567880B1");
		reader.field = cpuCard(true, atqb, AID, 20);
		byte[] got = new byte[64], rch = new byte[1], answer = new byte[256];
		int[] length = new int[1];
		assertEquals(0, usb.RF610_USB_TypeBCardPowerOn(got));
		assertArrayEquals(Arrays.copyOf(atqb, got.length), got);
		assertEquals(0, usb.RF610_USB_TypeBCPUAPDU((byte) 0, 13, select(AID), rch, answer, length));
		assertEquals(22, length[0]);
		assertArrayEquals(h("6F128408A000000333010101"), Arrays.copyOf(answer, 12));
		assertEquals(0, usb.RF610_USB_TypeBPowerOff());
		assertEquals(64, usb.RF610_USB_TypeBCPUAPDU((byte) 0, 13, select(AID), rch, answer, length));
	}

	@Test
	public void talksToASam() {
		byte[] atr = h("3B6D00000081085A4F0011223344");
		// The SAM goes in slot 2 this time. Powering off the empty slot 1 returns 48.
		reader.sam[2] = cpuCard(false, atr, AID, 20);
		byte[] type = new byte[1], got = new byte[64], answer = new byte[256];
		int[] length = new int[1];
		assertEquals(0, usb.RF610_USB_SAMCardPowerOn((byte) 2, type, got, length));
		assertEquals(0x30, type[0]);
		assertEquals(atr.length, length[0]);
		assertArrayEquals(atr, Arrays.copyOf(got, atr.length));
		assertEquals(0, usb.RF610_USB_SAMAPDU((byte) 2, 13, select(AID), answer, length));
		assertEquals(22, length[0]);
		assertArrayEquals(h("6F128408A000000333010101"), Arrays.copyOf(answer, 12));
		assertArrayEquals(h("9000"), Arrays.copyOfRange(answer, 20, 22));
		assertEquals(0, usb.RF610_USB_SAMPowerOff((byte) 2));
		assertEquals(48, usb.RF610_USB_SAMPowerOff((byte) 1));
	}

	@Test
	public void readsABankCardNumber() {
		reader.field = bankCard("6222021234567890D2512201000000000000000");
		byte[] number = new byte[32];
		int[] digits = new int[1];
		assertEquals(0, usb.RF610_USB_TypeAReadICCardNum(digits, number));
		assertEquals(16, digits[0]);
		// 16 digits come before D here, packed into the first 8 bytes.
		assertArrayEquals(h("6222021234567890"), Arrays.copyOf(number, 8));
		reader.field = null;
		// With the field empty the call returns 64. With a record lacking tag 57 it returns -123,
		// where the serial driver returns -1.
		assertEquals(64, usb.RF610_USB_TypeAReadICCardNum(digits, number));
		CpuCard noTrack2 = bankCard("6222021234567890D2512201000000000000000");
		noTrack2.addRecord(AID, 1, 1, tlv("70", tlv("8C", h(CDOL1))));
		reader.field = noTrack2;
		assertEquals(-123, usb.RF610_USB_TypeAReadICCardNum(digits, number));
	}

	@Test
	public void buildsTrack2AndField55() {
		checkField55(bankCard("6222021234567890D2512201000000000000000"));
		// the next card leaves the field while its records are read after GET PROCESSING OPTIONS
		Rf610Reader flaky = new Rf610Reader() {
			boolean gpo;
			Card away;

			@Override
			public synchronized byte[] receive(byte[] data, int offset, int length) {
				if (away != null) {
					field = away;
					away = null;
				} else if (gpo && data[offset + 9] == (byte) 0xB2) {
					away = field;
					field = null;
					gpo = false;
				}
				// The flag is set after the check above, so the GPO command itself reaches the
				// card untouched.
				if (data[offset + 9] == (byte) 0xA8) gpo = true;
				return super.receive(data, offset, length);
			}
		};
		flaky.field = bankCard("4000001234567899D3012201000000000000000");
		// Plugs the flaky reader in, so the open driver's next commands reach it.
		ShadowRf610Connection.plugIn(context, flaky);
		// The card's absence surfaces as 64 rather than 0 with partial data.
		assertEquals(64, usb.RF610_USB_TypeAPBOCGet55FieldData((byte) 0, new byte[64], new int[1], new byte[256], new int[1]));
	}

	@Test
	public void followsA61xxAnswerWithGetResponse() {
		CpuCard card = bankCard("6222021234567890D2512201000000000000000");
		// With t0 set, every command that carries data (SELECT, GPO and GENERATE AC) is answered
		// 61xx, and the driver must fetch the data with GET RESPONSE to build the same field 55.
		card.t0 = true;
		checkField55(card);
	}

	private void checkField55(CpuCard card) {
		reader.field = card;
		byte[] field35 = new byte[64], field55 = new byte[256];
		int[] length35 = new int[1], length55 = new int[1];
		assertEquals(0, usb.RF610_USB_TypeAPBOCGet55FieldData((byte) 0x00, field35, length35, field55, length55));
		// 39 hex digits of track 2 become 19 bytes through h, and those 19 bytes come back as
		// field 35.
		assertEquals(19, length35[0]);
		assertArrayEquals(h("6222021234567890D2512201000000000000000"), Arrays.copyOf(field35, 19));
		// The 29 CDOL1 bytes the card received hold the date at 21 to 23 and the unpredictable
		// number at 25 to 28.
		byte[] cdol = card.lastAcData;
		assertEquals(29, cdol.length);
		// Fails only if all four random bytes have a zero high nibble, such as 05 03 09 00.
		assertNotEquals("unpredictable number of whole random bytes", 0, (cdol[25] | cdol[26] | cdol[27] | cdol[28]) & 0xF0);
		byte[] expected = cat(h("9F2608"), card.lastAc, h("9F270180 9F1013"), IAD,
				h("9F3704"), Arrays.copyOfRange(cdol, 25, 29), h("9F3602 0011 9505 800004E800 9A03"),
				Arrays.copyOfRange(cdol, 21, 24), h("9C0100 9F0206 000000000000 5F2A02 0156 8202 7C00"),
				h("9F1A02 0156 9F0306 000000000000 9F3303 6040E8 9F3403 3F0000"));
		// 11 + 4 + 22 + 7 + 5 + 7 + 5 + 3 + 9 + 5 + 4 + 5 + 9 + 6 + 6 = 108 bytes.
		assertEquals(108, length55[0]);
		assertArrayEquals(expected, Arrays.copyOf(field55, 108));
	}
}
