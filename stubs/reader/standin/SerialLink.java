/*
 * Part of the RF610 reader stand-in (see Rf610Reader): its serial line. socat links two ptys;
 * the stand-in serves one end and hostPath is the other's, for RF610_Serial.RF610_CommOpen.
 */
package standin;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class SerialLink implements Closeable {

	public final String hostPath;
	private final Process socat;
	private final FileInputStream in;
	private final FileOutputStream out;

	public SerialLink(Rf610Reader reader) throws IOException, InterruptedException {
		Path dir = Files.createTempDirectory("rf610");
		Path host = dir.resolve("host"), device = dir.resolve("reader");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + device)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100 && !(Files.exists(host) && Files.exists(device)); i++) Thread.sleep(50);
		if (!socat.isAlive()) throw new IOException("socat could not link two ptys");
		hostPath = host.toString();
		in = new FileInputStream(device.toFile());
		out = new FileOutputStream(device.toFile());
		Thread pump = new Thread(() -> {
			byte[] buffer = new byte[512];
			try {
				for (int n; (n = in.read(buffer)) > 0;) out.write(reader.receive(buffer, 0, n));
			} catch (IOException e) {
				// the link is closed
			}
		}, "rf610-stand-in");
		pump.setDaemon(true);
		pump.start();
	}

	@Override
	public void close() throws IOException {
		socat.destroy();
		in.close();
		out.close();
	}
}
