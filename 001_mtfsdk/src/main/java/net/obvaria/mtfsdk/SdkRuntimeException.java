/*
 * An unchecked exception that carries the SdkStatus it was built from and uses that status's msg
 * as its message.
 */
package net.obvaria.mtfsdk;

/**
 * sdk调用失败,由native方法的返回值得到{@link SdkStatus}
 */
public class SdkRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final SdkStatus status;

    public SdkRuntimeException(SdkStatus status) {
        super(status.msg);
        this.status = status;
    }

    public SdkStatus getStatus() {
        return status;
    }
}
