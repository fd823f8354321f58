/*
 * Plain value holder for a group's name, description, contact details and tags.
 */
package by.zenvelia.uaround.task.requests

data class Group(
        val name: String,
        val description: String,
        val website: String,
        val phone: String,
        val tags: List<String>
)
