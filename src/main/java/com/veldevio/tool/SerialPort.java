/*
 * Wraps jSerialComm ports behind small integer handles so callers can work in an
 * open/read/write/close style. OpenFd configures and opens a port, appends it to a shared static
 * list and returns its index; the other methods look the port up by that index. Closed ports stay
 * in the list, so a handle is never reused.
 */
package com.veldevio.tool;

import java.util.ArrayList;

public class SerialPort {
	private static final ArrayList<com.fazecast.jSerialComm.SerialPort> ports = new ArrayList<>();

	public static int OpenFd(String path, int baudrate, int databits, int stopbits, int parity, int flowctrl) {
		try {
			var port = com.fazecast.jSerialComm.SerialPort.getCommPort(path);
			port.setComPortParameters(baudrate, databits, stopbits, parity);
			port.setFlowControl(flowctrl);
			// Writes block until they finish, while reads return at once with whatever bytes are
			// available.
			port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
			if (!port.openPort()) return -1;
			ports.add(port);
			// The handle is the list index, so the first successful open returns 0.
			return ports.size() - 1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static void CloseFd(int fd) {
		ports.get(fd).closePort();
	}

	public static int WriteFd(int fd, byte[] buf, int len) {
		return ports.get(fd).writeBytes(buf, len);
	}

	public static int ReadFd(int fd, byte[] buf, int len) {
		return ports.get(fd).readBytes(buf, len);
	}
}
