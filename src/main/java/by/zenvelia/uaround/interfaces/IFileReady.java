/*
 * Callback that receives a file once it can be read locally.
 */
package by.zenvelia.uaround.interfaces;

import java.io.File;

public interface IFileReady {
    void onFileReady(File file);
}
