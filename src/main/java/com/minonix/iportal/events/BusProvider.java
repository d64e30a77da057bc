/*
 * One Otto bus for the whole process, returned to every caller of getInstance.
 */
package com.minonix.iportal.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 全局事件总线，任意线程都可发布
 */
public class BusProvider {

	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return BUS;
	}
}
