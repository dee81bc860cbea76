/*
 * Stand-in for zwh.com.lib.IdentificationInfo (RxFingerPrinter library): one result of a
 * fingerprint check, successful or with its exception.
 */
package zwh.com.lib;

public class IdentificationInfo {
    private final FPerException exception;

    public IdentificationInfo(FPerException exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public FPerException getException() {
        return exception;
    }
}
