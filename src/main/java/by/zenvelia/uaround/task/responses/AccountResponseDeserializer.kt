/*
 * Gson deserializer that hands the element, read as a JSON object, to AccountResponse's JSON
 * constructor. Registering it sends all account parsing through that hand-written mapping.
 */
package by.zenvelia.uaround.task.responses

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class AccountResponseDeserializer: JsonDeserializer<AccountResponse> {
override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AccountResponse {
return AccountResponse(json.asJsonObject)
}
}
