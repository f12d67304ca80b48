package TeltaTix;

import static TeltaTix.Cards.*;
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.CpuCard;
import standin.IdCard;
import standin.MifareCard;
import standin.Rf610Reader;
import standin.SerialLink;
import standin.UltraLightCard;

/** RF610_Serial's jobs, over a socat pty to the reader stand-in. */
public class SerialTest {

	private final Rf610Reader reader = new Rf610Reader();
	private SerialLink link;

	@Before
	public void open() throws Exception {
		link = new SerialLink(reader);
		assertEquals(0, RF610_Serial.RF610_CommOpen(link.hostPath));
	}

	@After
	public void close() throws Exception {
		RF610_Serial.RF610_CommClose();
		link.close();
	}

	@Test
	public void opensAndClosesTheLine() {
		assertEquals(0, RF610_Serial.RF610_Reset());
		assertEquals(0, RF610_Serial.RF610_CommClose());
		// A second close returns -105, and a reset on the closed line returns -101.
		assertEquals(-105, RF610_Serial.RF610_CommClose());
		assertEquals(-101, RF610_Serial.RF610_Reset());
		// A path with nothing behind it fails with -122. Reopening at 115200 leaves the line open
		// for @After.
		assertEquals(-122, RF610_Serial.RF610_CommOpen(link.hostPath + ".missing"));
		assertEquals(0, RF610_Serial.RF610_CommOpenWithBaud(link.hostPath, 115200));
		assertEquals(0, RF610_Serial.RF610_Reset());
	}

	@Test
	public void setsTheReadersLineSpeed() {
		assertEquals(0, RF610_Serial.RF610_SetCommBaud((byte) 0x36));
		assertEquals(0x36, reader.speed);
		assertEquals(-200, RF610_Serial.RF610_SetCommBaud((byte) 0x37));
		assertEquals(0x36, reader.speed);
	}

	@Test
	public void resetPowersTheCardOff() {
		reader.field = bankCard("6222021234567890D2512");
		assertEquals(0, RF610_Serial.RF610_CPUCardPowerOn(new byte[64]));
		// CpuCard.reset clears the powered flag, so the SELECT PSE that follows gets 64 although
		// the card is still in the field.
		assertEquals(0, RF610_Serial.RF610_Reset());
		assertEquals(64, RF610_Serial.RF610_SelectPSE());
	}

	@Test
	public void readsTheFirmwareVersion() {
		byte[] version = new byte[32];
		assertEquals(0, RF610_Serial.RF610_GetHardVersion(version));
		assertEquals(reader.firmware, new String(version, StandardCharsets.US_ASCII).trim());
		// the line breaks after the ACK, the answer's head and 4 more bytes
		RF610_Serial.mInputStream = new FilterInputStream(RF610_Serial.mInputStream) {
			int left = 1 + 3 + 4;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (left == 0) throw new IOException("the line broke");
				int n = super.read(b, off, Math.min(len, left));
				left -= n;
				return n;
			}
		};
		// The call that returned 0 before now returns -103 when the answer is cut off.
		assertEquals(-103, RF610_Serial.RF610_GetHardVersion(version));
	}

	@Test
	public void readsAndWritesAnS50Card() {
		reader.field = new MifareCard(false, h("A1B2C3D4"));
		byte[] uid = new byte[4], block = new byte[16], data = h("00112233445566778899AABBCCDDEEFF");
		assertEquals(0, RF610_Serial.RF610_S50DetectCard());
		assertEquals(0, RF610_Serial.RF610_S50GetCardID(uid));
		assertArrayEquals(h("A1B2C3D4"), uid);
		assertEquals(0, RF610_Serial.RF610_S50LoadSecKey((byte) 15, (byte) 0x30, KEY));
		assertEquals(0, RF610_Serial.RF610_S50WriteBlock((byte) 15, (byte) 2, data));
		assertEquals(0, RF610_Serial.RF610_S50ReadBlock((byte) 15, (byte) 2, block));
		assertArrayEquals(data, block);
		assertArrayEquals(data, ((MifareCard) reader.field).blocks[62]);
		assertEquals(0, RF610_Serial.RF610_S50Halt());
		// After halt the card no longer answers, and the read gets 64.
		assertEquals(64, RF610_Serial.RF610_S50ReadBlock((byte) 15, (byte) 2, block));
	}

	@Test
	public void s50RejectsSector16AndAnswersNoCard() {
		byte[] block = new byte[16];
		// Sector 16 is past sectors 0 to 15, so the driver returns -200. With no card set, detect
		// returns 64.
		assertEquals(-200, RF610_Serial.RF610_S50ReadBlock((byte) 16, (byte) 0, block));
		assertEquals(-200, RF610_Serial.RF610_S50LoadSecKey((byte) 16, (byte) 0x30, KEY));
		assertEquals(64, RF610_Serial.RF610_S50DetectCard());
	}

	@Test
	public void keepsAnS50ValueBlock() {
		MifareCard card = new MifareCard(false, h("A1B2C3D4"));
		reader.field = card;
		assertEquals(0, RF610_Serial.RF610_S50LoadSecKey((byte) 2, (byte) 0x31, KEY));
		assertEquals(0, RF610_Serial.RF610_S50InitValue((byte) 2, (byte) 1, h("64000000")));
		// Value 100 (64000000, little-endian), its inverse, the value again, then block address 9
		// (2 * 4 + 1) with its inverse, twice.
		assertArrayEquals(h("64000000 9BFFFFFF 64000000 09F609F6"), card.blocks[9]);
		// 2C010000 is 300 and 05000000 is 5, so the value ends at 395.
		assertEquals(0, RF610_Serial.RF610_S50Increment((byte) 2, (byte) 1, h("2C010000")));
		assertEquals(0, RF610_Serial.RF610_S50Decrement((byte) 2, (byte) 1, h("05000000")));
		assertEquals(Integer.valueOf(100 + 300 - 5), card.value(9));
	}

	@Test
	public void readsWritesAndCountsOnAnS70Card() {
		MifareCard card = new MifareCard(true, h("0A0B0C0D"));
		reader.field = card;
		byte[] uid = new byte[4], block = new byte[16], data = h("F0E1D2C3B4A5968778695A4B3C2D1E0F");
		assertEquals(0, RF610_Serial.RF610_S70DetectCard());
		assertEquals(0, RF610_Serial.RF610_S70GetCardID(uid));
		assertArrayEquals(h("0A0B0C0D"), uid);
		assertEquals(0, RF610_Serial.RF610_S70LoadSecKey((byte) 39, (byte) 0x30, KEY));
		assertEquals(0, RF610_Serial.RF610_S70WriteBlock((byte) 39, (byte) 14, data));
		assertEquals(0, RF610_Serial.RF610_S70ReadBlock((byte) 39, (byte) 14, block));
		assertArrayEquals(data, block);
		// Sectors 32 to 39 have 16 blocks each after the 128 blocks of sectors 0 to 31. Sector 39
		// block 14 is 128 + 7 * 16 + 14 = 254; sector 31 block 0 is 31 * 4 = 124.
		assertArrayEquals(data, card.blocks[128 + 7 * 16 + 14]);
		assertEquals(0, RF610_Serial.RF610_S70LoadSecKey((byte) 31, (byte) 0x30, KEY));
		assertEquals(0, RF610_Serial.RF610_S70WriteBlock((byte) 31, (byte) 0, data));
		assertArrayEquals(data, card.blocks[124]);
		assertEquals(0, RF610_Serial.RF610_S70LoadSecKey((byte) 33, (byte) 0x30, KEY));
		assertEquals(0, RF610_Serial.RF610_S70InitValue((byte) 33, (byte) 3, h("10270000")));
		assertEquals(0, RF610_Serial.RF610_S70Increment((byte) 33, (byte) 3, h("0A000000")));
		assertEquals(0, RF610_Serial.RF610_S70Decrement((byte) 33, (byte) 3, h("E8030000")));
		// 10270000 is 10000, 0A000000 is 10 and E8030000 is 1000. Sector 33 block 3 is block 128 +
		// 16 + 3 = 147.
		assertEquals(Integer.valueOf(10000 + 10 - 1000), card.value(128 + 16 + 3));
		assertEquals(0, RF610_Serial.RF610_S70Halt());
		// Sector 31 has only blocks 0 to 3, and there is no sector 40. Both calls get -200 even
		// though the card is halted, not 64.
		assertEquals(-200, RF610_Serial.RF610_S70ReadBlock((byte) 31, (byte) 4, block));
		assertEquals(-200, RF610_Serial.RF610_S70WriteBlock((byte) 40, (byte) 0, data));
	}

	@Test
	public void readsAndWritesAnUltraLightCard() {
		UltraLightCard card = new UltraLightCard(h("04112233445566"));
		reader.field = card;
		byte[] uid = new byte[7], page = new byte[16], data = h("0102030405060708090A0B0C0D0E0F10");
		assertEquals(0, RF610_Serial.RF610_ULDetectCard());
		assertEquals(0, RF610_Serial.RF610_ULGetCardID(uid));
		assertArrayEquals(h("04112233445566"), uid);
		assertEquals(0, RF610_Serial.RF610_ULWriteBlock((byte) 4, data));
		assertEquals(0, RF610_Serial.RF610_ULReadBlock((byte) 4, page));
		assertArrayEquals(data, page);
		// Page 4 starts at byte 4 * 4 = 16, and the 16 bytes cover pages 4 to 7.
		assertArrayEquals(data, Arrays.copyOfRange(card.memory, 16, 32));
		assertEquals(0, RF610_Serial.RF610_ULHalt());
		// Page 16 is refused with -200.
		assertEquals(-200, RF610_Serial.RF610_ULReadBlock((byte) 16, page));
	}

	@Test
	public void talksToATypeACpuCard() {
		byte[] atr = h("3B8F8001804F0CA000000306030001000000006A");
		// With an 8-byte AID and a 20-byte FCI, SELECT answers 20 bytes plus 9000, so length is
		// 22.
		reader.field = cpuCard(false, atr, AID, 20);
		byte[] got = new byte[64], rch = new byte[1], answer = new byte[256], atqa = new byte[2], sak = new byte[1];
		int[] length = new int[1];
		assertEquals(0, RF610_Serial.RF610_CPUCardPowerOn(got));
		// Only the ATR's own bytes are compared here; the USB test also checks that the rest of
		// the buffer stays zero.
		assertArrayEquals(atr, Arrays.copyOf(got, atr.length));
		assertEquals(0, RF610_Serial.RF610_CPUAPDU((byte) 0, 13, select(AID), rch, answer, length));
		assertEquals(22, length[0]);
		assertArrayEquals(h("6F12 8408A000000333010101 A506"), Arrays.copyOf(answer, 14));
		assertArrayEquals(h("9000"), Arrays.copyOfRange(answer, 20, 22));
		// ATQA 0004 and SAK 0x20 are what the CpuCard constructor sets for every type A card.
		assertEquals(0, RF610_Serial.RF610_GetATQAAndSAK(atqa, sak));
		assertArrayEquals(h("0004"), atqa);
		assertEquals(0x20, sak[0]);
	}

	@Test
	public void talksToATypeBCpuCard() {
		byte[] atqb = h("5000000000D1031234567880B1");
		reader.field = cpuCard(true, atqb, AID, 20);
		byte[] got = new byte[64], rch = new byte[1], answer = new byte[256];
		int[] length = new int[1];
		assertEquals(0, RF610_Serial.RF610_TypeBCardPowerOn(got));
		assertArrayEquals(atqb, Arrays.copyOf(got, atqb.length));
		assertEquals(0, RF610_Serial.RF610_TypeBCPUAPDU((byte) 0, 5, h("0084000008"), rch, answer, length));
		assertEquals(2, length[0]);
		assertArrayEquals(h("6D00"), Arrays.copyOf(answer, 2));
		assertEquals(0, RF610_Serial.RF610_TypeBPowerOff());
		// Power off clears the powered flag, so the next APDU gets 64.
		assertEquals(64, RF610_Serial.RF610_TypeBCPUAPDU((byte) 0, 13, select(AID), rch, answer, length));
	}

	@Test
	public void talksToASam() {
		byte[] atr = h("3B6D00000081085A4F0011223344");
		reader.sam[1] = cpuCard(false, atr, AID, 20);
		RF610_Serial serial = new RF610_Serial();
		byte[] type = new byte[1], got = new byte[64], answer = new byte[256];
		int[] length = new int[1];
		assertEquals(0, serial.RF610_SAMCardPowerOn((byte) 1, type, got, length));
		// 0x30 is CpuCard.samType's default, reported as the slot's card type.
		assertEquals(0x30, type[0]);
		assertEquals(atr.length, length[0]);
		assertArrayEquals(atr, Arrays.copyOf(got, atr.length));
		assertEquals(0, serial.RF610_SAMAPDU((byte) 1, 13, select(AID), answer, length));
		assertEquals(22, length[0]);
		assertArrayEquals(h("6F128408A000000333010101"), Arrays.copyOf(answer, 12));
		assertArrayEquals(h("9000"), Arrays.copyOfRange(answer, 20, 22));
		assertEquals(0, serial.RF610_SAMPowerOff((byte) 1));
		// Slot 2 holds no card, so power on there returns 48.
		assertEquals(48, serial.RF610_SAMCardPowerOn((byte) 2, type, got, length));
	}

	@Test
	public void readsAnIdCardNumber() {
		reader.field = new IdCard(h("0012345678"));
		byte[] number = new byte[5];
		assertEquals(0, RF610_Serial.RF610_ReadIDCardNum(number));
		assertArrayEquals(h("0012345678"), number);
	}

	@Test
	public void readsABankCardNumber() {
		reader.field = bankCard("6222021234567890123D2512201000000000000");
		byte[] number = new byte[32];
		int[] digits = new int[1];
		assertEquals(0, RF610_Serial.RF610_ReadICCardNum(digits, number));
		// 19 digits come before the D separator. number holds them two per byte, followed by the D
		// nibble, hence the 10 bytes compared.
		assertEquals(19, digits[0]);
		assertArrayEquals(h("6222021234567890123D"), Arrays.copyOf(number, 10));
		// The card stays powered after the number is read, so the PSE can be selected and its
		// directory read straight away.
		assertEquals(0, RF610_Serial.RF610_SelectPSE());
		assertEquals(0, RF610_Serial.RF610_ReadPSEDirFile());
		CpuCard noTrack2 = bankCard("6222021234567890123D2512201000000000000");
		// The same SFI 1 record 1 key replaces the record with one that has no tag 57, and the
		// call returns -1.
		noTrack2.addRecord(AID, 1, 1, tlv("70", tlv("8C", h(CDOL1))));
		reader.field = noTrack2;
		assertEquals(-1, RF610_Serial.RF610_ReadICCardNum(digits, number));
	}
}
