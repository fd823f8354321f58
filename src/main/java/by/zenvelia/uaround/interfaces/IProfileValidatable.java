package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.Profile;

/**
 * A field of the profile editor: shows its part of the profile, checks it and writes it back.
 * getCheckSum changes whenever the shown value changes.
 */
public interface IProfileValidatable {
    void onProfileDownloaded(Profile profile);

    boolean isDataValid();

    void save(Profile profile);

    int getCheckSum();
}
