/*
 * Talks to a wake-word device over a serial port: open returns a descriptor at 115200 baud that
 * every other method takes, reset and zdwake write text commands, and wakelistener runs a blocking
 * read loop that looks for "WAKE UP" messages carrying an angle. Parsed angles are posted through
 * a Handler, so onAngle runs on the thread that created this object. stopLoop ends the loop.
 */
package com.veldevio.wumai;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veldevio.tool.SerialPort;

public class Xunfly {
	private String TAG = "Wake";
	private String DEVICE = System.getProperty("xunfly.device", "/dev/ttyS4");
	protected static String AIUI_TYPE = "";
	
	public void reset(int fd){
		sndAiuiReset(fd);
	}
	
	public void zdwake(int fd){
		sndHostWakeUp(fd);
	}
	
	/**
	 * The listener is stored before the loop starts so the handler can reach it; the call blocks
	 * until stopLoop clears work.
	 */
	public void wakelistener(int fd,VoiceListener lsn){
		this.lsn = lsn;
		recvMsg(fd);
	}
	
	public int open(){
		int fd = SerialPort.OpenFd(DEVICE, 115200, 8, 1, 0, 0);
		Log.d(TAG, "串口打开结果="+fd);
		return fd;
	}
	
	/**
	 * Volatile so a stopLoop call from another thread is seen by the read loop.
	 */
	private volatile boolean work = false;
	public void stopLoop(){
		work = false;
	}
	
	public void close(int fd){
		Log.d(TAG, "串口关闭!");
		SerialPort.CloseFd(fd);
	}
	
	public static interface VoiceListener {
		void onAngle(int angle);
	}
	
	private VoiceListener lsn;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(lsn!=null){
					Log.d(TAG, "监听结果");
					lsn.onAngle(Integer.parseInt((String)msg.obj));
				}
				break;
			}
		}
	};
	
	private void sndHostWakeUp(int fd) {
		byte[] buf = "BEAM 0\r\n".getBytes();
		SerialPort.WriteFd(fd, buf, buf.length);
		Log.d(TAG, "手动唤醒发送成功");
	}

	private void sndAiuiReset(int fd) {
		byte[] buf = "RESET\r\n".getBytes();
		SerialPort.WriteFd(fd, buf, buf.length);
		Log.d(TAG, "休眠发送成功");
	}

	private byte[] recvMsg(int fd) {
		work = true;
		byte[] buffer = new byte[64];
		while (work) {
			int len = SerialPort.ReadFd(fd, buffer, buffer.length);
			// No data or a read error waits 100 ms before polling again.
			if (len <= 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			String msg = new String(buffer, 0, len);
			Log.d(TAG, "5mai.msg="+msg);
			int i = msg.indexOf("WAKE UP");
			if (i < 0) continue;
			
			i = msg.indexOf("angle:");
			if (i > 0) {
				// the angle is the (up to) 3 characters following "angle:"
				// Offset 6 is the length of "angle:", so "WAKE UP angle:90\r\n" yields "90" after
				// trim.
				String angle = msg.substring(i + 6, Math.min(i + 6 + 3, msg.length())).trim();
				Log.d(TAG, "WAKE UP.angle="+angle);
				// Only all-digit angles are posted, so parseInt in the handler gets digits, e.g.
				// "90".
				if (angle.matches("\\d+")) {
					Message message = mHandler.obtainMessage();
					message.what = 1;
					message.obj = angle;
					message.sendToTarget();
				}
			}
		}
		return null;
	}
	
}
