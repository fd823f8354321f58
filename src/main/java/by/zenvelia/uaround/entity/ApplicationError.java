package by.zenvelia.uaround.entity;

/**
 * An app-level error posted on the EventBus: 2281 file too big for Wi-Fi, 2282 file too big for the
 * mobile network, 7701 no location known.
 */
public class ApplicationError {

    public final int code;

    public ApplicationError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
