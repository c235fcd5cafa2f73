// Stand-in for org.alexd.jsonrpc.JSONRPCException (android-json-rpc, never on Maven Central).
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {
    public JSONRPCException(String message) {
        super(message);
    }

    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
