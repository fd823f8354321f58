/*
 * Account response built by hand from a JSON object rather than by field reflection. Data becomes
 * UserData only when a "data" object is present.
 */
package by.zenvelia.uaround.task.responses

import com.google.gson.JsonObject

class AccountResponse(): BaseResponse() {

constructor(jsonObject: JsonObject): this() {
status = jsonObject.get("status").asString
val data_json = jsonObject.getAsJsonObject("data")
if (data_json != null) {
data = UserData(data_json)
}
}
var data: UserData? = null
}
