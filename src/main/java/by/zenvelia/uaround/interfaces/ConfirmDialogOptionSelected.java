package by.zenvelia.uaround.interfaces;

/** Answer of a two-button confirm dialog; o carries any values the dialog hands back. */
public interface ConfirmDialogOptionSelected {
    void onConfirm(Object... o);

    void onCancel();
}
