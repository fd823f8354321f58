/*
 * Callback for a permission request: access granted, or access denied.
 */
package by.zenvelia.uaround.interfaces;

public interface IOnPermission {
    void onAccess();

    void onDenied();
}
