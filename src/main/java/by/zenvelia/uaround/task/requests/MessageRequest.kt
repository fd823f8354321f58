/*
 * Carries a comment as a string-keyed map whose values may be any type.
 */
package by.zenvelia.uaround.task.requests

data class MessageRequest(val comment: Map<String, Any>)
