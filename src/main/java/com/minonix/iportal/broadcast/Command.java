/*
 * Holds one server command: the name CommandFactory looks up and its content, both fixed at
 * construction.
 */
package com.minonix.iportal.broadcast;

/**
 * 服务器下发的命令
 */
public class Command {

	private String name;
	private String content;

	public Command(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
