/*
 * Creates the account API client, authorized with the profile's session token and parsing through
 * the account converter factory.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.db.profile.ProfileHelper

class ApiProfileData(val profileHelper: ProfileHelper): BaseAPI(profileHelper.getSessionToken()) {

    fun getBuilder(): IRetrofitAccountAPI {
        return retrofitBuild.addConverterFactory(ApiAccountJSONConverterFactory(profileHelper))
                .build()
                .create(IRetrofitAccountAPI::class.java)
    }
}
