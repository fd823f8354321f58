/*
 * Request body carrying an object ID, an optional parent ID and a free-form data map.
 */
package by.zenvelia.uaround.task.requests

data class ReferralRequest(
        val ObjectID: String,
        val ParentID: String?,
        val data: Map<String, Any?>?
)
