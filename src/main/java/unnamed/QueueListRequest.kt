/*
 * Returns the InboxBook list that fetchInbox gives for the JSON query.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.QueueListRequest(queries: JSONObject): ArrayList<InboxBook> {
    return repository.fetchInbox(queries)
}
