/*
 * Confirm dialog for a gallery item: it passes an icon, the pick-action title, the edit and delete
 * labels and the caller's listener to ConfirmDialogPattern.
 */
package by.zenvelia.uaround.ui.dialog.confirm

import android.content.Context

import by.zenvelia.uaround.R
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected

class DeleteGalleryItemDialog (
    context: Context,
    listener: ConfirmDialogOptionSelected
) : ConfirmDialogPattern(
    context,
    R.drawable.set_btn,
    context.getString(R.string.pick_action),
    context.getString(R.string.edit),
    context.getString(R.string.delete),
    listener
)
