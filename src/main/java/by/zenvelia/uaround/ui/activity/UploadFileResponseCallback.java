/*
 * A callback for a file upload that acts on neither outcome: both a successful response and an
 * error return without doing anything.
 */
package by.zenvelia.uaround.ui.activity;

import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.UploadFileResponse;

import org.jetbrains.annotations.NotNull;

class UploadFileResponseCallback implements Callback<UploadFileResponse> {

    @Override
    public void onError(@NotNull ExceptionWrapper error) {

    }

    @Override
    public void onSuccess(UploadFileResponse response) {

    }
}
