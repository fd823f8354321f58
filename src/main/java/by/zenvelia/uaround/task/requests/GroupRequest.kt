/*
 * Wraps a single Group as the only group property of a request.
 */
package by.zenvelia.uaround.task.requests

data class GroupRequest(val group: Group)
