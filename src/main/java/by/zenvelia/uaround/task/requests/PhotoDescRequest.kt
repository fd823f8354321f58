/*
 * Carries one short description string under a snake_case property name.
 */
package by.zenvelia.uaround.task.requests

data class PhotoDescRequest(val small_description: String)
