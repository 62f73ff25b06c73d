/* Stand-in for the native ancillary library. */
#include <string.h>
#include <sys/socket.h>

#define ANCIL_MAX_N_FDS 960

static int ancil_io(int socket, int *fds, unsigned n_fds, void *buffer, int send)
{
	long own[CMSG_SPACE(ANCIL_MAX_N_FDS * sizeof(int)) / sizeof(long)];
	struct iovec iov = { &(char){ 0 }, 1 };
	struct msghdr msg = { 0, 0, &iov, 1, buffer ? buffer : own, CMSG_LEN(n_fds * sizeof(int)) };
	struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);

	if (!buffer && n_fds > ANCIL_MAX_N_FDS)
		return -1;
	if (send) {
		*cmsg = (struct cmsghdr){ msg.msg_controllen, SOL_SOCKET, SCM_RIGHTS };
		memcpy(CMSG_DATA(cmsg), fds, n_fds * sizeof(int));
		return sendmsg(socket, &msg, 0) < 0 ? -1 : 0;
	}
	if (recvmsg(socket, &msg, 0) <= 0 || !(cmsg = CMSG_FIRSTHDR(&msg)))
		return -1;
	memcpy(fds, CMSG_DATA(cmsg), cmsg->cmsg_len - CMSG_LEN(0));
	return (cmsg->cmsg_len - CMSG_LEN(0)) / sizeof(int);
}

int ancil_send_fds_with_buffer(int socket, const int *fds, unsigned n_fds, void *buffer)
{ return ancil_io(socket, (int *)fds, n_fds, buffer, 1); }
int ancil_recv_fds_with_buffer(int socket, int *fds, unsigned n_fds, void *buffer)
{ return ancil_io(socket, fds, n_fds, buffer, 0); }
int ancil_send_fds(int socket, const int *fds, unsigned n_fds)
{ return ancil_io(socket, (int *)fds, n_fds, 0, 1); }
int ancil_recv_fds(int socket, int *fds, unsigned n_fds)
{ return ancil_io(socket, fds, n_fds, 0, 0); }
int ancil_send_fd(int socket, int fd)
{ return ancil_send_fds(socket, &fd, 1); }
int ancil_recv_fd(int socket, int *fd)
{ return ancil_recv_fds(socket, fd, 1) == 1 ? 0 : -1; }
