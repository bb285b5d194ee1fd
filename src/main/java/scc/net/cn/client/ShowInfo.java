/*
 * Shows Swing error, message and confirm dialogs with fixed titles, using the given parent only
 * when it is an AWT Component.
 */
package scc.net.cn.client;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * 
 * 提示对话框<br/>
 * 
 */
public class ShowInfo {

	private static Component getParent(Object parent) {
		// Any other object, including null, becomes a null parent, so JOptionPane places the
		// dialog on its default frame.
		return parent instanceof Component ? (Component) parent : null;
	}

	public static void showError(Object parent, Object message) {
		JOptionPane.showMessageDialog(getParent(parent), message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessage(Object parent, Object message) {
		JOptionPane.showMessageDialog(getParent(parent), message, "Message", JOptionPane.INFORMATION_MESSAGE);
	}

	public static int showConfirm(Object parent, Object message, int optionType) {
		// Returns the JOptionPane constant for the button chosen, or CLOSED_OPTION if the dialog
		// is closed.
		return JOptionPane.showConfirmDialog(getParent(parent), message, "Confirm", optionType);
	}
}
