// Stand-in for org.alexd.jsonrpc.JSONRPCException: a failed call. For an "error" member of the reply
// the message is that member's JSON text.
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {

    public JSONRPCException(Object error) {
        super(error.toString());
    }

    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
