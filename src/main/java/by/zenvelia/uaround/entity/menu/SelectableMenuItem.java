package by.zenvelia.uaround.entity.menu;

import androidx.annotation.DrawableRes;

import by.zenvelia.uaround.utils.Enums;

/**
 * A drawer row that stays checked while its section is shown, with an icon for each state.
 */
public abstract class SelectableMenuItem extends ButtonMenuType {

    private final int normalRes;
    private final int selectedRes;
    private boolean selected;

    public SelectableMenuItem(Enums.MENU_TYPE type, String text, @DrawableRes int normalRes, @DrawableRes int selectedRes) {
        super(type, text);
        this.normalRes = normalRes;
        this.selectedRes = selectedRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The icon for the current state. */
    public int getIconRes() {
        return selected ? selectedRes : normalRes;
    }
}
