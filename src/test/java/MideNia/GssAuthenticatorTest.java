/*
 * Starts one in-process Kerberos KDC for the whole class with a client and a service principal,
 * then runs a full GSS handshake between a client Subject and GssAuthenticator. Tests get a
 * service-side authenticator from service(), which logs in with the service password, and a first
 * client token from clientToken(). clientToken() leaves the client Subject and its GSSContext in
 * static fields, so the same test can feed the service's reply back to finish the handshake. The
 * failure test checks that each error reaches the caller as an IoException, and it checks the
 * wrapped cause.
 */
package MideNia;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.PasswordCallback;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.security.auth.module.Krb5LoginModule;

/** Runs GssAuthenticator against an in-process KDC on 127.0.0.1 (kerb-simplekdc, test scope). */
public class GssAuthenticatorTest {

	static final String SERVICE = "HTTP/localhost@EXAMPLE.COM";
	static SimpleKdcServer kdc;

	@BeforeClass
	public static void startKdc() throws Exception {
		// The KDC keeps its database and the generated krb5.conf in this fresh temporary
		// directory.
		File dir = Files.createTempDirectory("kdc").toFile();
		int port;
		// Binding port 0 on loopback makes the OS pick a free port; the socket is closed before
		// the KDC is given the same number.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcRealm("EXAMPLE.COM");
		kdc.setKdcHost("127.0.0.1");
		// With UDP off, only the TCP port chosen above has to be configured.
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(port);
		kdc.init();
		kdc.start();
		kdc.createPrincipal("client@EXAMPLE.COM", "client-pw");
		kdc.createPrincipal(SERVICE, "service-pw");
		// The JDK Kerberos code reads this property to find the realm and KDC address, so it must
		// be set before any login in the tests runs.
		System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
	}

	@AfterClass
	public static void stopKdc() throws Exception {
		kdc.stop();
	}

	/**
	 * The calls must come in this order: name, then password, then login(). Only after that can
	 * acceptToken() use the service credentials.
	 */
	static GssAuthenticator service(String password) {
		GssAuthenticator authenticator = new GssAuthenticator();
		authenticator.setUserName(SERVICE);
		authenticator.setPassword(password);
		authenticator.login();
		return authenticator;
	}

	/**
	 * client and context are overwritten by each clientToken() call, so a test must finish using
	 * them before it asks for another token.
	 */
	static Subject client;
	static GSSContext context;

	/** Logs the client in and returns its first token for the service. */
	static byte[] clientToken() throws Exception {
		client = new Subject();
		Krb5LoginModule module = new Krb5LoginModule();
		// The handler answers only the first callback and casts it to PasswordCallback. The
		// options name the client principal, so the module asks only for the password.
		module.initialize(client, callbacks -> ((PasswordCallback) callbacks[0]).setPassword("client-pw".toCharArray()),
				Map.of(), Map.of("principal", "client@EXAMPLE.COM"));
		module.login();
		module.commit();
		GSSManager manager = GSSManager.getInstance();
		// The host-based name HTTP@localhost resolves to the HTTP/localhost principal in the
		// realm. Passing null credentials lets GSS take the client's Kerberos credentials from the
		// Subject in effect.
		context = manager.createContext(manager.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE),
				new Oid("1.2.840.113554.1.2.2"), null, GSSContext.DEFAULT_LIFETIME);
		// Mutual authentication makes acceptToken() return a reply token, which
		// acceptsAClientToken feeds back to complete the client side.
		context.requestMutualAuth(true);
		// initSecContext runs inside doAs so GSS finds the tickets that commit() placed in the
		// client Subject; the empty array is the required empty first input.
		return Subject.doAs(client, (PrivilegedExceptionAction<byte[]>) () -> context.initSecContext(new byte[0], 0, 0));
	}

	@Test
	public void acceptsAClientToken() throws Exception {
		GssAuthenticator authenticator = service("service-pw");
		byte[] reply = authenticator.acceptToken(clientToken());
		assertTrue(authenticator.isEstablished());
		// The reply has to be processed within the same Subject, otherwise the client context
		// cannot verify the service.
		Subject.doAs(client, (PrivilegedExceptionAction<byte[]>) () -> context.initSecContext(reply, 0, reply.length));
		assertTrue(context.isEstablished());
	}

	@Test
	public void failuresComeBackAsIoException() throws Exception {
		assertFalse(new GssAuthenticator().isEstablished());
		// Without login() there are no service credentials, and the failure comes back as an
		// IoException whose direct cause is a NullPointerException.
		IoException e = assertThrows(IoException.class, () -> new GssAuthenticator().acceptToken(new byte[] { 1, 2, 3 }));
		assertTrue(e.getCause() instanceof NullPointerException);

		GssAuthenticator authenticator = service("service-pw");
		e = assertThrows(IoException.class, () -> authenticator.acceptToken(new byte[] { 1, 2, 3 }));
		// The GSSException sits two levels down, and garbage input yields the DEFECTIVE_TOKEN
		// major code without marking the context established.
		assertEquals(GSSException.DEFECTIVE_TOKEN, ((GSSException) e.getCause().getCause()).getMajor());
		assertFalse(authenticator.isEstablished());

		byte[] token = clientToken();
		// The token was encrypted for the key derived from service-pw, so a service logged in with
		// another password cannot accept it; the GSSException again sits two causes deep.
		e = assertThrows(IoException.class, () -> service("wrong-pw").acceptToken(token));
		assertTrue(e.getCause().getCause() instanceof GSSException);
	}
}
