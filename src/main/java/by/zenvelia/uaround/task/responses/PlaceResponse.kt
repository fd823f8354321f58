/*
 * Place response holding one nullable ResultPlace.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.ResultPlace

class PlaceResponse: BaseResponse() {
val result: ResultPlace? = null
}
