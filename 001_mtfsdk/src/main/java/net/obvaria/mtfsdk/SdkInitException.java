package net.obvaria.mtfsdk;

/**
 * sdk初始化失败
 */
public class SdkInitException extends Exception {
    private static final long serialVersionUID = 1L;
    private final SdkStatus status;

    public SdkInitException(SdkStatus status) {
        // A null status throws NullPointerException here; use the message constructor when there
        // is no status.
        super(status.msg);
        this.status = status;
    }

    public SdkInitException(String message) {
        super(message);
        this.status = null;
    }

    /**
     * Null when the exception was built from a message only.
     */
    public SdkStatus getStatus() {
        return status;
    }
}
