package unnamed

import javax.inject.Inject

/**
 * The list of servers the app can work with, kept in the local store. Choosing one makes it the
 * server every later request goes to.
 */
class ServerViewModel @Inject constructor() : AppViewModel() {

    fun getServers(): ArrayList<ServerItem> = repository.localSource.getServerList() ?: ArrayList()

    /** Adds [item] to the stored list, replacing one with the same address. */
    fun addServer(item: ServerItem) {
        val list = getServers()
        list.removeAll { it.url == item.url }
        list.add(item)
        repository.localSource.saveServerList(list)
    }

    fun removeServer(item: ServerItem) {
        val list = getServers()
        list.removeAll { it.url == item.url }
        repository.localSource.saveServerList(list)
    }

    /** Stores [item]'s address as the app's server and connects to it from now on. */
    fun selectServer(item: ServerItem) {
        val url = item.url ?: return
        repository.localSource.saveFleetInfo(null, url, null)
        repository.sendServer(url)
    }
}
