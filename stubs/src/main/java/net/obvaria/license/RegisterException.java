package net.obvaria.license;

/**
 * Stand-in for the maker's net.obvaria.license library: a failed licence registration.
 */
public class RegisterException extends Exception {
    private static final long serialVersionUID = 1L;
    private final RegStatus status;

    public RegisterException(String message, RegStatus status) {
        super(message);
        this.status = status;
    }

    public RegStatus getStatus() {
        return status;
    }
}
