/*
 * Pairs a desktop with the time its connection closed, in epoch milliseconds as the cleaner
 * compares it with System.currentTimeMillis(). Equality and hash use only desktop name and number,
 * matching the key of the lost-connection map.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import ssc.net.cn.scc.desktop.communication.beans.Desktop;

class DesktopLostConnection {
	private final long connectionCloseTime;
	private final Desktop desktop;

	public DesktopLostConnection(long connectionCloseTime, Desktop desktop) {
		this.connectionCloseTime = connectionCloseTime;
		this.desktop = desktop;
	}

	/**
	 * A close time of 0 makes elapsed time count from the epoch, so a cleaner pass would see the
	 * entry as already expired.
	 */
	public DesktopLostConnection(Desktop desktop) {
		this.connectionCloseTime = 0;
		this.desktop = desktop;
	}

	@Override
	public boolean equals(Object d) {
		if (this == d) {
			return true;
		}
		if (d instanceof DesktopLostConnection) {
			DesktopLostConnection dl = (DesktopLostConnection) d;
			if (dl.desktop.getDesktopName().equals(desktop.getDesktopName())
					&& dl.desktop.getNumber().equals(desktop.getNumber())) {
				return true;
			}
		}
		return false;
	}

	public long getConnectionCloseTime() {
		return connectionCloseTime;
	}

	public Desktop getDesktop() {
		return desktop;
	}

	@Override
	public int hashCode() {
		String number = desktop.getNumber();
		String desktopName = desktop.getDesktopName();
		return (desktopName + "," + number).hashCode();
	}
}
