package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.utils.Enums

class GroupServerApi(val profileHelper: ProfileHelper): BaseAPI(profileHelper.getSessionToken()) {

    // Each call adds its converter to a copy of the builder, so every call parses with its own group type.
    fun getBuilder(groupType: Enums.GROUP_TYPE): IRetrofitGroupsAPI {
        return retrofitBuild.build().newBuilder().addConverterFactory(GroupsJSONConverterFactory(groupType, profileHelper))
                .build()
                .create(IRetrofitGroupsAPI::class.java)
    }

    companion object {
        /**
         * Default "limit" for getGroups. Only this class can change it.
         */
        var PAGINATOR_PAGE_SIZE = 25
            private set
    }
}
