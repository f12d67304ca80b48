/*
 * Part of the RF610 reader stand-in (see Rf610Reader): its USB side under Robolectric, whose
 * own shadow writes every bulk transfer out and answers none. This shadow of
 * UsbDeviceConnection hands OUT packets to the stand-in and fills IN packets from its answer,
 * 64 bytes a packet; after close() transfers fail. plugIn puts the reader's UsbDevice
 * (vendor 0x5131, product 0x5750, bulk IN 0x81 and OUT 0x01) on the UsbManager.
 */
package standin;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.util.ArrayDeque;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@Implements(UsbDeviceConnection.class)
public class ShadowRf610Connection {

	private static final int PACKET = 64;
	private static Rf610Reader reader;
	private final ArrayDeque<byte[]> incoming = new ArrayDeque<>();
	private boolean closed;

	public static void plugIn(Context context, Rf610Reader reader) {
		ShadowRf610Connection.reader = reader;
		UsbInterface usbInterface = new UsbInterface(0, 0, "RF610", UsbConstants.USB_CLASS_HID, 0, 0);
		usbInterface.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "RF610", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(device, "mVendorId", 0x5131);
		ReflectionHelpers.setField(device, "mProductId", 0x5750);
		ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[] { configuration });
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
	}

	@Implementation
	protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
		return true;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (closed) return -1;
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			byte[] answer = reader.receive(buffer, 0, length);
			for (int i = 0; i < answer.length; i += PACKET) incoming.add(Arrays.copyOfRange(answer, i, i + PACKET));
			return length;
		}
		byte[] packet = incoming.poll();
		if (packet == null) return -1;
		int n = Math.min(length, PACKET);
		System.arraycopy(packet, 0, buffer, 0, n);
		return n;
	}

	@Implementation
	protected void close() {
		closed = true;
	}
}
