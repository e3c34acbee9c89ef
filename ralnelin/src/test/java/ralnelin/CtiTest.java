/*
 * Runs the CTI client end to end. Most tests start Run as a separate JVM whose working directory
 * is a fresh temporary directory, and play its socket server with a ServerSocket. Phone activity
 * reaches the child's simulated switch as lines written to its standard input. Config parsing,
 * message framing and call filtering are checked in-process.
 */
package ralnelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.avaya.jtapi.tsapi.impl.TsapiProvider;

/** The CTI client's jobs from Run, with this test as its socket server. */
public class CtiTest {

	@Test
	public void reportsTheExtensionsCallsUntilTheServerSaysExit() throws Exception {
		File dir = Files.createTempDirectory("cti").toFile();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"))) {
			// Lectura reads CTIConfiguracion.xml from the working directory, so the file goes into
			// dir, which start makes the child's directory.
			Files.writeString(new File(dir, "CTIConfiguracion.xml").toPath(), "<CTIConfiguracion><CTI><cadenaAES>AVAYA#SWITCH1#CSTA#AESHOST</cadenaAES>"
					+ "<usuarioAES>cte</usuarioAES><pwdAES>cte</pwdAES><extensionFisica>10704</extensionFisica>"
					+ "<puertoTCP>" + server.getLocalPort() + "</puertoTCP><Debug>false</Debug></CTI></CTIConfiguracion>");
			Process client = start(dir, "127.0.0.2");
			Socket s = server.accept();
			BufferedReader in = EntradaRed.AbrirEntradaRed(s);
			PrintStream phones = new PrintStream(client.getOutputStream(), true);
			assertEquals("Connected@10704", EntradaRed.LeerEntradaRed(in));
			File log = new File(dir, "CTI_CTE.log");
			// Polls up to 100 times at 100 ms, about 10 seconds, for the line Run logs after
			// AESConnection is built, so the calls are not typed before the client listens.
			for (int i = 0; i < 100 && !(log.exists() && Files.readString(log.toPath()).contains("Programa Listo")); i++) Thread.sleep(100);

			phones.println("dial 10704 6145551111");
			assertEquals("CallAlerting&6145551111", EntradaRed.LeerEntradaRed(in));
			phones.println("answer");
			assertEquals("CallAlerting&6145551111", EntradaRed.LeerEntradaRed(in));
			// The hangup and the ring to 2000 must produce no message, so the next one read comes
			// from the ring to 10704.
			phones.println("hangup");
			phones.println("ring 6145553333 2000");
			phones.println("ring 6145552222 10704");
			assertEquals("CallConnected&6145552222", EntradaRed.LeerEntradaRed(in));

			SalidaRed.EscribirSalidaRed(SalidaRed.AbrirSalidaRed(s), "Exit");
			assertEquals("Ciao@10704", EntradaRed.LeerEntradaRed(in));
			assertTrue(client.waitFor(10, TimeUnit.SECONDS));
			// Run answers Exit with Ciao and then calls System.exit(1).
			assertEquals(1, client.exitValue());
		}
	}

	@Test
	public void startsWithTheDefaultsWithoutSettings() throws Exception {
		File dir = Files.createTempDirectory("cti").toFile();
		// Without settings the client falls back to port 9998 on localhost, so this server must
		// bind that fixed port.
		try (ServerSocket server = new ServerSocket(9998)) {
			Process client = start(dir);
			Socket s = server.accept();
			BufferedReader in = EntradaRed.AbrirEntradaRed(s);
			assertEquals("Connected@10704", EntradaRed.LeerEntradaRed(in));
			SalidaRed.EscribirSalidaRed(SalidaRed.AbrirSalidaRed(s), "Exit");
			assertEquals("Ciao@10704", EntradaRed.LeerEntradaRed(in));
			assertTrue(client.waitFor(10, TimeUnit.SECONDS));
			// Run logs this warning only when reading a value from the parameter list fails.
			assertTrue(Files.readString(new File(dir, "CTI_CTE.log").toPath()).contains("XML o Parametros Invalidos"));
		}
	}

	@Test
	public void endsWhenTheServerGoesAway() throws Exception {
		// Runs twice, once with a normal close and once with SO_LINGER 0, which makes close send a
		// reset; the client must exit within 10 seconds either way.
		for (boolean reset : new boolean[] { false, true }) {
			File dir = Files.createTempDirectory("cti").toFile();
			try (ServerSocket server = new ServerSocket(9998)) {
				Process client = start(dir);
				Socket s = server.accept();
				assertEquals("Connected@10704", EntradaRed.LeerEntradaRed(EntradaRed.AbrirEntradaRed(s)));
				if (reset) s.setSoLinger(true, 0);
				s.close();
				assertTrue(client.waitFor(10, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	public void settingsStopAtTheFirstMissingValue() throws Exception {
		File file = new File("CTIConfiguracion.xml");
		String shipped = Files.readString(file.toPath());
		assertEquals(List.of("AVAYA#SWITCH1#CSTA#AESHOST", "cte", "cte", "10704", "9998", "false"), Lectura.main());
		try {
			Files.writeString(file.toPath(), "<CTIConfiguracion><CTI><cadenaAES>A#B</cadenaAES><usuarioAES>u</usuarioAES>"
					+ "<pwdAES>p</pwdAES><extensionFisica>1</extensionFisica><Debug>true</Debug></CTI></CTIConfiguracion>");
			// puertoTCP is missing, so reading it throws and only the four values before it
			// remain; Debug is never reached.
			assertEquals(List.of("A#B", "u", "p", "1"), Lectura.main());
			Files.writeString(file.toPath(), "<CTI>");
			// A document that does not parse fails before any value is added.
			assertEquals(List.of(), Lectura.main());
		} finally {
			Files.writeString(file.toPath(), shipped);
		}
	}

	@Test
	public void messagesAreReadUpToThePercentSign() throws Exception {
		// Each read ends at a '%'; the newline between the messages does not appear in the second
		// one.
		BufferedReader in = new BufferedReader(new StringReader("Exit%\nHola mundo%"));
		assertEquals("Exit", EntradaRed.LeerEntradaRed(in));
		assertEquals("Hola mundo", EntradaRed.LeerEntradaRed(in));
	}

	@Test
	public void onlyCallsPlacedFromOrComingToTheExtensionAreReported() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Socket client = new Socket("localhost", server.getLocalPort());
			Socket s = server.accept();
			new AESConnection("AVAYA#SWITCH1#CSTA#AESHOST", "cte", "cte", "10801", client);
			BufferedReader in = EntradaRed.AbrirEntradaRed(s);

			// Only the dial from 10801 and the ring to 10801 involve the watched extension, and
			// their messages must arrive in that order.
			TsapiProvider.type("dial 10801 10802");
			TsapiProvider.type("ring 6140000000 10802");
			TsapiProvider.type("dial 10802 6140000002");
			TsapiProvider.type("ring 6140000001 10801");
			List<String> got = new ArrayList<String>();
			got.add(EntradaRed.LeerEntradaRed(in));
			got.add(EntradaRed.LeerEntradaRed(in));
			assertEquals(List.of("CallAlerting&10802", "CallConnected&6140000001"), got);
		}
	}

	private static Process start(File dir, String... args) throws Exception {
		// Starts Run with this JVM and the test classpath, writing its output and errors to
		// out.txt in dir.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "ralnelin.Run"));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
	}
}
