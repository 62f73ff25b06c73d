/*
 * Checks native descriptor passing over a connected Unix socket pair: tests send descriptors
 * through one end, receive them into fds at the other, and assertPassed compares each pair through
 * their /dev/fd paths.
 */
package ancillary;

import static ancillary.AncillaryLibrary.*;
import static org.junit.Assert.*;
import java.nio.file.*;
import org.bridj.*;
import org.bridj.ann.*;
import org.junit.*;

@Library("c")
public class AncillaryLibraryTest {
	static {
		BridJ.register();
	}
	static native int socketpair(int domain, int type, int protocol, Pointer<Integer> sv);
	/**
	 * fds has room for one more than ANCIL_MAX_N_FDS, matching the over-limit receive request.
	 */
	Pointer<Integer> sv = Pointer.allocateInts(2), fds = Pointer.allocateInts(ANCIL_MAX_N_FDS + 1);
	{
		// Runs once per test instance, so each test gets a fresh pair.
		socketpair(1, 1, 0, sv); // AF_UNIX, SOCK_STREAM
	}
	void assertPassed(int n_fds) throws Exception {
		for (int i = 0; i < n_fds; i++)
			assertTrue(Files.isSameFile(Paths.get("/dev/fd/" + sv.get(i)), Paths.get("/dev/fd/" + fds.get(i))));
	}
	@Test
	public void passesOneOrFailsOnBadSocket() throws Exception {
		assertEquals(0, ancil_send_fd(sv.get(1), sv.get(0)));
		assertEquals(0, ancil_recv_fd(sv.get(0), fds));
		assertPassed(1);
		assertEquals(-1, ancil_send_fd(-1, 0));
		assertEquals(-1, ancil_recv_fd(-1, fds));
	}
	@Test
	public void passesSeveralOrFailsOnTooMany() throws Exception {
		// Sends the socket-pair descriptors themselves, so assertPassed compares them index by
		// index.
		assertEquals(0, ancil_send_fds(sv.get(0), sv, 2));
		assertEquals(-1, ancil_recv_fds(sv.get(1), fds, ANCIL_MAX_N_FDS + 1));
		assertEquals(2, ancil_recv_fds(sv.get(1), fds, 2));
		assertPassed(2);
	}
	@Test
	public void passesSeveralWithBuffers() throws Exception {
		assertEquals(0, ancil_send_fds_with_buffer(sv.get(0), sv, 2, Pointer.allocateBytes(64)));
		assertEquals(2, ancil_recv_fds_with_buffer(sv.get(1), fds, 2, Pointer.allocateBytes(64)));
		assertPassed(2);
	}
}
