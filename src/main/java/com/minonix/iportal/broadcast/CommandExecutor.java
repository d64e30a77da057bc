/*
 * Carries out one Command; CommandFactory maps command names to implementations.
 */
package com.minonix.iportal.broadcast;

public interface CommandExecutor {

	void execute(Command cmd);
}
