// Stand-in for org.alexd.jsonrpc.JSONRPCParams (android-json-rpc, never on Maven Central).
package org.alexd.jsonrpc;

public class JSONRPCParams {
    public enum Versions {
        VERSION_2
    }
}
