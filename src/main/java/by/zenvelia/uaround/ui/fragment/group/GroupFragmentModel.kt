/*
 * Loads and searches the "other" and "subscribed" group tabs from the server, and fills the
 * adapters of the three tab fragments it is given. getGroups requests one page of each list in
 * parallel and handles both results together in one callback. searchGroups turns typing in a
 * SearchView into debounced searches over other groups and passes the results to
 * fragmentOther.bufferAdapter. The shared isSearching flag is set by a non-empty query and cleared
 * by an empty query or onSearchCollapsed. While it is set, getGroups does nothing, so paging
 * cannot add rows to a search result list.
 */
package by.zenvelia.uaround.ui.fragment.group

import android.widget.Toast

import androidx.appcompat.widget.SearchView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.retrofit.GroupServerApi
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.onQueryTextChange

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GroupFragmentModel(val fragmentOther: GroupOtherFragment,
                         val fragmentSubs: GroupSubsFragment,
                         val fragmentMine: GroupMineFragment,
                         val profileHelper: ProfileHelper) {
    /**
     * Read only by getGroups, which returns early while this is true.
     */
    private var isSearching = false

    private fun onRxError() {
        Toast.makeText(UaroundApplication.instance, R.string.error, Toast.LENGTH_LONG).show()
    }

    fun getGroups(from: Int) {
        if(isSearching)
            return

        val otherGroups = GroupServerApi(profileHelper)
                .getBuilder(Enums.GROUP_TYPE.OTHER)
                .getGroups(from, GroupServerApi.PAGINATOR_PAGE_SIZE, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val subscribedGroups = GroupServerApi(profileHelper)
                .getBuilder(Enums.GROUP_TYPE.SUBSCRIBED)
                .getGroups(from, GroupServerApi.PAGINATOR_PAGE_SIZE, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The combiner runs only after both requests have emitted. The subscribed list is added
        // first so that tagSubscribed already sees this page's subscriptions when it marks the
        // other groups.
        val zip = Observables.combineLatest(otherGroups, subscribedGroups) { other, subscribed ->
            if(other.size < GroupServerApi.PAGINATOR_PAGE_SIZE) {
                fragmentOther.stopPagination()
            }
            if(subscribed.size < GroupServerApi.PAGINATOR_PAGE_SIZE) {
                fragmentSubs.stopPagination()
            }

            fragmentSubs.adapter.addAll(subscribed).notifyDataSetChanged()
            fragmentOther.adapter.addAll(other).tagSubscribed(fragmentSubs.adapter.data).notifyDataSetChanged()
        }

        // The combiner already updates the UI, so onNext is empty. A failure of either request
        // ends the combined stream and shows one toast.
        zip.subscribe({}, {
            onRxError()
        })
    }

    fun searchGroups(searchView: SearchView) {
        // A request is sent only after the text has been unchanged for one second.
        searchView
                .onQueryTextChange()
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { query ->
                    if(query.isEmpty()) {
                        // Clearing the query leaves search mode and restores the adapter's
                        // buffered list. The empty query is then filtered out, so no request is
                        // made.
                        isSearching = false
                        fragmentOther.restoreBuffer()
                        false
                    } else {
                        isSearching = true
                        true
                    }
                }
                .switchMap {
                    // switchMap drops a search still in flight when a newer query arrives, so
                    // results from an older query cannot replace newer ones.
                    GroupServerApi(profileHelper)
                            .getBuilder(Enums.GROUP_TYPE.OTHER)
                            .searchGroups(it)
                            .subscribeOn(Schedulers.io())
                            // A failed search shows the error and ends only itself, so later
                            // queries still search.
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { onRxError() }
                            .onErrorResumeNext(Observable.empty())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    fragmentOther.bufferAdapter(list)
                }, {
                    // Reached only if the text-change stream itself fails. After that, searching
                    // stops until searchGroups is called again.
                    onRxError()
                })
    }

    /**
     * Restores the same list as an empty query does and allows paging again.
     */
    fun onSearchCollapsed() {
        isSearching = false
        fragmentOther.adapter.restore()
    }

}
