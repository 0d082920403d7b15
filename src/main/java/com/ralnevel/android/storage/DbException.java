package com.ralnevel.android.storage;

/**
 * Exception implementation class for Database related exceptions
 * (ex: Insertion Error/Updation Error etc)
 *
 */
public class DbException extends Exception {
    /**
     * Creates the exception with the given message.
     *
     * @param errorMsg - Error Message to be shown
     */
    public DbException(String errorMsg) {
        super(errorMsg);
    }
}
