// Stands in for the maker's base library (com.baseproject.db, an ORM over SQLite): any failure of a database call.
package com.baseproject.db.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
