/*
 * Wraps a viewInSearch JSON flag; isInSearch is true only when it equals 1.
 */
package by.zenvelia.uaround.task.responses

import com.google.gson.JsonObject

class Settings {

    private var viewInSearch: Int? = null

    constructor()

    constructor(jsonObject: JsonObject) {
        viewInSearch = jsonObject["viewInSearch"].asInt
    }

    val isInSearch: Boolean get() {
        return viewInSearch != null && viewInSearch == 1
    }
}
