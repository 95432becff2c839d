package ru.cg.webbpm.modules.webkit.rpc.api.exception;

/**
 * <h4>RpcCallException</h4>
 * A failed remote call: where it was made and what it failed with.
 */
public class RpcCallException extends RuntimeException {
    private final String location;

    public RpcCallException(String location, Throwable cause) {
        super(location, cause);
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
