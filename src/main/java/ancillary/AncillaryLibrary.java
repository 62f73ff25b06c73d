/*
 * Binds Java methods to a native "ancillary" library through BridJ, for sending and receiving file
 * descriptors over a socket. Each public wrapper turns its BridJ Pointer arguments into raw
 * addresses with Pointer.getPeer and calls the protected native method of the same name.
 * ancil_send_fd takes only ints, so it is exposed as a native method directly.
 */
package ancillary;

import org.bridj.BridJ;
import org.bridj.CRuntime;
import org.bridj.Pointer;
import org.bridj.ann.Library;
import org.bridj.ann.Ptr;

@Library("ancillary")
@org.bridj.ann.Runtime(CRuntime.class)
public class AncillaryLibrary {
	static {
		// Binds this class's native methods to the library named by @Library, so it must run
		// before any native call.
		BridJ.register();
	}
	public static final int ANCIL_MAX_N_FDS = 960;
	public static int ancil_send_fds_with_buffer(int socket, Pointer<Integer > fds, int n_fds, Pointer<?  > opt_data) {
		// The static getPeer yields 0 for a null Pointer, so an absent opt_data reaches the native
		// side as a null address.
		return ancil_send_fds_with_buffer(socket, Pointer.getPeer(fds), n_fds, Pointer.getPeer(opt_data));
	}
	protected static native int ancil_send_fds_with_buffer(int socket, @Ptr long fds, int n_fds, @Ptr long opt_data);
	public static int ancil_recv_fds_with_buffer(int socket, Pointer<Integer > fds, int n_fds, Pointer<?  > opt_buffer) {
		return ancil_recv_fds_with_buffer(socket, Pointer.getPeer(fds), n_fds, Pointer.getPeer(opt_buffer));
	}
	protected static native int ancil_recv_fds_with_buffer(int socket, @Ptr long fds, int n_fds, @Ptr long opt_buffer);
	public static int ancil_send_fds(int socket, Pointer<Integer > fds, int n_fds) {
		return ancil_send_fds(socket, Pointer.getPeer(fds), n_fds);
	}
	protected static native int ancil_send_fds(int socket, @Ptr long fds, int n_fds);
	public static int ancil_recv_fds(int socket, Pointer<Integer > fds, int n_fds) {
		return ancil_recv_fds(socket, Pointer.getPeer(fds), n_fds);
	}
	protected static native int ancil_recv_fds(int socket, @Ptr long fds, int n_fds);
	public static native int ancil_send_fd(int socket, int fd);
	public static int ancil_recv_fd(int socket, Pointer<Integer > fd) {
		return ancil_recv_fd(socket, Pointer.getPeer(fd));
	}
	protected static native int ancil_recv_fd(int socket, @Ptr long fd);
}
