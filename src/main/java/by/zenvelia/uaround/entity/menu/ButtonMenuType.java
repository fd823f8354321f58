package by.zenvelia.uaround.entity.menu;

import by.zenvelia.uaround.utils.Enums;

/**
 * One row of the navigation drawer. The row's look follows its type; onClick is what it does.
 */
public abstract class ButtonMenuType {

    private final Enums.MENU_TYPE type;
    private final String text;

    public ButtonMenuType(Enums.MENU_TYPE type, String text) {
        this.type = type;
        this.text = text;
    }

    public Enums.MENU_TYPE getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public abstract void onClick();
}
