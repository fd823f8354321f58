/*
 * Declares two GETs on the groups path: a paged listing by offset and limit, whose limit defaults
 * to the page-size constant, and a search by the q query.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.entity.GroupEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface IRetrofitGroupsAPI {

    @GET("/api/v1/groups")
    fun getGroups(@Query("offset") from: Int,
                  @Query("limit") limit: Int = GroupServerApi.PAGINATOR_PAGE_SIZE,
                  @Query("signed") signed: Boolean = false
    ): Observable<ArrayList<GroupEntity>>

    @GET("/api/v1/groups")
    fun searchGroups(@Query("q") query:String): Observable<ArrayList<GroupEntity>>
}
