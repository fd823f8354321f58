package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.message.BodyFile;
import by.zenvelia.uaround.entity.message.BodyVideo;

/** Dispatch on the kind of a file message body. */
public interface IBodyType {
    void video(BodyVideo video);

    void file(BodyFile file);
}
