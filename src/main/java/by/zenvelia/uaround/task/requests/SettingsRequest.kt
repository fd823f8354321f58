/*
 * Request body holding one integer setting for appearing in search.
 */
package by.zenvelia.uaround.task.requests

data class SettingsRequest(
    val viewInSearch: Int
)
