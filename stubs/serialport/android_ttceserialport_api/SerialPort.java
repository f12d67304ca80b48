/*
 * Replacement for the reader maker's native serial-port class, which can't be had here.
 * It opens the device file for reading and writing and sets the line raw at the given
 * speed with stty; only the members that RF610_Serial calls.
 */
package android_ttceserialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("No read/write access to " + device);
		}
		Process stty = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudrate), "raw", "-echo")
				.redirectErrorStream(true).start();
		try {
			if (stty.waitFor() != 0) {
				throw new IOException("stty could not set " + device + " to " + baudrate + " baud: "
						+ new String(stty.getInputStream().readAllBytes()).trim());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while setting up " + device, e);
		}
		mFileInputStream = new FileInputStream(device);
		mFileOutputStream = new FileOutputStream(device);
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void close() {
		try {
			mFileInputStream.close();
			mFileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
