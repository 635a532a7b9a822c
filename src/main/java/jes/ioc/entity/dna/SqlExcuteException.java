/*
 * Checked exception whose four constructors hand message and cause straight to Exception, so
 * callers must declare or catch it.
 */
package jes.ioc.entity.dna;

public class SqlExcuteException extends Exception{

    public SqlExcuteException() {
        super();
    }

    public SqlExcuteException(String message, Throwable cause) {
        super(message, cause);
    }

    public SqlExcuteException(String message) {
        super(message);
    }

    public SqlExcuteException(Throwable cause) {
        super(cause);
    }
}
