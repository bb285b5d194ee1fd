/*
 * Stand-in for the TightVNC Java viewer (com.glavsoft.viewer.Viewer), which no package registry
 * serves. run() opens a window and connects to -host/-port with the RFB 3.8 handshake (security
 * None, or VNC authentication with -password), sends ClientInit with ShareDesktop and reads
 * ServerInit; the window then shows the remote desktop's name and size. It draws no pixels.
 */
package com.glavsoft.viewer;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.glavsoft.viewer.cli.Parser;

public class Viewer implements Runnable, WindowListener {
	private final Parser parser;
	private JFrame frame;
	private JLabel label;
	private Socket socket;

	public Viewer(Parser parser, boolean isApplet) {
		this.parser = parser;
	}

	public void run() {
		frame = new JFrame("TightVNC Viewer");
		label = new JLabel("Connecting to " + parser.getValueFor("host") + ":" + parser.getValueFor("port"));
		frame.add(label);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(getWindowListener());
		frame.setSize(400, 100);
		frame.setVisible(true);
		new Thread(new Runnable() {
			public void run() {
				String text;
				try {
					text = connect();
				} catch (IOException e) {
					text = "Connection error: " + e.getMessage();
				}
				final String shown = text;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						frame.setTitle(shown);
						label.setText(shown);
					}
				});
			}
		}).start();
	}

	private String connect() throws IOException {
		socket = new Socket(parser.getValueFor("host"), Integer.parseInt(parser.getValueFor("port")));
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		byte[] version = new byte[12];
		in.readFully(version);
		out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
		byte[] types = new byte[in.readUnsignedByte()];
		if (types.length == 0) {
			throw new IOException(readString(in));
		}
		in.readFully(types);
		int type = 0;
		for (byte t : types) {
			if (t == 1 || (t == 2 && type != 1)) {
				type = t;
			}
		}
		if (type == 0) {
			throw new IOException("no supported security type");
		}
		out.writeByte(type);
		if (type == 2) {
			byte[] challenge = new byte[16];
			in.readFully(challenge);
			out.write(vncAuth(challenge, parser.getValueFor("password")));
		}
		if (in.readInt() != 0) {
			throw new IOException("authentication failed: " + readString(in));
		}
		out.writeByte("yes".equalsIgnoreCase(parser.getValueFor("ShareDesktop")) ? 1 : 0);
		int width = in.readUnsignedShort();
		int height = in.readUnsignedShort();
		in.readFully(new byte[16]);
		return readString(in) + " " + width + "x" + height;
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return new String(text, StandardCharsets.UTF_8);
	}

	private static byte[] vncAuth(byte[] challenge, String password) throws IOException {
		byte[] key = new byte[8];
		byte[] pw = password == null ? new byte[0] : password.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < 8 && i < pw.length; i++) {
			key[i] = (byte) (Integer.reverse(pw[i] & 0xff) >>> 24);
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return cipher.doFinal(challenge);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public boolean beforeDisconnect() {
		return true;
	}

	public WindowListener getWindowListener() {
		return this;
	}

	public void closeApp() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		if (frame != null) {
			frame.dispose();
		}
	}

	public void windowClosing(WindowEvent e) {
		if (beforeDisconnect()) {
			closeApp();
		}
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
