/*
 * Stand-in for the TightVNC Java viewer's com.glavsoft.viewer.swing.ParametersHandler, which no
 * package registry serves: it gives the parser the defaults of the options the viewer reads.
 */
package com.glavsoft.viewer.swing;

import com.glavsoft.viewer.cli.Parser;

public class ParametersHandler {

	public static void completeParserOptions(Parser parser) {
		parser.addOption("host", "localhost");
		parser.addOption("port", "5900");
		parser.addOption("password", "");
		parser.addOption("ShareDesktop", "yes");
	}
}
