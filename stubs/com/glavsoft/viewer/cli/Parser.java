/*
 * Stand-in for the TightVNC Java viewer's command-line parser (com.glavsoft.viewer.cli.Parser),
 * which no package registry serves. It holds -name=value options, names compared without case.
 */
package com.glavsoft.viewer.cli;

import java.util.HashMap;
import java.util.Map;

public class Parser {
	private final Map<String, String> options = new HashMap<String, String>();

	public void addOption(String name, String defaultValue) {
		options.put(name.toLowerCase(), defaultValue);
	}

	public String getValueFor(String name) {
		return options.get(name.toLowerCase());
	}

	public void parse(String[] args) {
		for (String arg : args) {
			int i = arg.indexOf('=');
			if (arg.startsWith("-") && i > 1) {
				options.put(arg.substring(1, i).toLowerCase(), arg.substring(i + 1));
			}
		}
	}
}
