/*
 * City response holding a nullable list of GoogleCity predictions.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.GoogleCity

class CityResponse: BaseResponse() {
val predictions: List<GoogleCity>? = null
}
