/*
 * Entity that gives t_m_department a table containing only a primary key id column.
 */
package com.minonix.iportal.db.app.conncat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登出时清空的本地缓存表
 */
@DatabaseTable(tableName = "t_m_department")
public class Department {

	@DatabaseField(id = true)
	private long id;
}
