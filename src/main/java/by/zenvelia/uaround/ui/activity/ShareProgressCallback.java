/*
 * Relays every progress value that ShareViewModel reports to the owning ShareActivity, which
 * displays it through showProgressDialog.
 */
package by.zenvelia.uaround.ui.activity;

import by.zenvelia.uaround.wm.ShareViewModel;

public final class ShareProgressCallback implements ShareViewModel.Callback {

    private final ShareActivity activity;

    public ShareProgressCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(int progress) {
        activity.showProgressDialog(progress);
    }
}
