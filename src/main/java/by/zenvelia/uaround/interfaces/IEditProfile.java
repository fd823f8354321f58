/*
 * Callback told when the profile has been saved or downloaded.
 */
package by.zenvelia.uaround.interfaces;

public interface IEditProfile {
    void onProfileSaved();

    void onProfileDownloaded();
}
