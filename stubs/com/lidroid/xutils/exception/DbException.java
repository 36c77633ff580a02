// Stand-in for the xUtils 2 DbException used by this app: what DbUtils throws when the database fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
