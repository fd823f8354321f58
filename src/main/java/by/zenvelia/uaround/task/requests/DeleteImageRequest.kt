package by.zenvelia.uaround.task.requests

class DeleteImageRequest {
    /**
     * Names the gallery image to delete.
     */
    data class Body(val id: Int)
}
