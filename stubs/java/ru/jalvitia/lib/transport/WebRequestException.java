// Stand-in for ru.jalvitia.lib.transport.WebRequestException of the maker's own library (not
// served): the error a request reports when the server's answer is not a success.
package ru.jalvitia.lib.transport;

public class WebRequestException extends Exception {
    public final int code;

    public WebRequestException(String message) {
        this(message, 0, null);
    }

    public WebRequestException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
