// Stand-in for xUtils 2's DbException (com.lidroid.xutils.exception), written from the app's
// calls: what the DbUtils stand-in throws when the database or an entity class fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
