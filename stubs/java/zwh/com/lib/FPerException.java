/*
 * Stand-in for zwh.com.lib.FPerException (RxFingerPrinter library): why a fingerprint check did not
 * succeed, as a message to show.
 */
package zwh.com.lib;

public class FPerException extends Exception {
    public FPerException(String displayMessage) {
        super(displayMessage);
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
