package by.zenvelia.uaround.entity.eventbus;

/** The login confirmation code that arrived by push ("checkcode"), posted on the EventBus. */
public class Confirmation {

    public final String code;

    public Confirmation(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
