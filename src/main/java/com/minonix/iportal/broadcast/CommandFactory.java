/*
 * Process-wide registry that maps command names to executors and finds the executor for a given
 * Command.
 */
package com.minonix.iportal.broadcast;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令名到执行者的登记
 */
public class CommandFactory {

	private static final CommandFactory INSTANCE = new CommandFactory();

	/**
	 * One executor per name; registering the same name again replaces the earlier executor.
	 */
	private Map<String, CommandExecutor> executors = new HashMap<String, CommandExecutor>();

	public static CommandFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Both methods lock the instance, so registration and lookup from different threads see a
	 * consistent map.
	 */
	public synchronized void register(String name, CommandExecutor executor) {
		executors.put(name, executor);
	}

	/**
	 * 未登记的命令返回null
	 */
	public synchronized CommandExecutor getCommandExecutor(Command cmd) {
		return executors.get(cmd.getName());
	}
}
