/*
 * Checks the driver calls that answer with no reader present. RF610_Serial's version call fills a
 * one-slot array and returns 0. Each driver's ErrorCode maps a return code and a language, 0 for
 * the Chinese text and 1 for the English, to a message.
 */
package TeltaTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The calls that need no reader: the library version and the error texts of both drivers. */
public class ErrorCodeTest {

	@Test
	public void givesTheLibraryVersion() {
		String[] version = new String[1];
		assertEquals(0, RF610_Serial.RF610_GetSysVersion(version));
		assertEquals("RF610_Dll_Andriod_V1.0.0", version[0]);
	}

	@Test
	public void serialErrorTextsInBothLanguages() {
		assertEquals("参数错误", RF610_Serial.ErrorCode(-200, 0));
		assertEquals("Bad Parameter", RF610_Serial.ErrorCode(-200, 1));
		assertEquals("验证密码错误", RF610_Serial.ErrorCode(67, 0));
		assertEquals("Verify PassWord Failed", RF610_Serial.ErrorCode(67, 1));
		// Code 9 has no entry. In language 1 both drivers fall back to the same English text, but
		// in language 0 the serial driver gives no text while the USB driver has its own.
		assertEquals("", RF610_Serial.ErrorCode(9, 0));
		assertEquals("Undefine Error Code", RF610_Serial.ErrorCode(9, 1));
	}

	@Test
	public void usbErrorTextsInBothLanguages() {
		RF610_USB usb = new RF610_USB();
		assertEquals("未找到设备驱动", usb.ErrorCode(-100, 0));
		assertEquals("Can not find HID Device", usb.ErrorCode(-100, 1));
		assertEquals("射频卡位置无卡,射频卡的操作命令不能执行", usb.ErrorCode(64, 0));
		assertEquals("No Card in RF Position,RF Option Command  Do not Excute", usb.ErrorCode(64, 1));
		assertEquals("未定义的错误代码", usb.ErrorCode(9, 0));
		assertEquals("Undefine Error Code", usb.ErrorCode(9, 1));
	}
}
