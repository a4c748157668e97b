package unnamed

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.mivitra.coastcabdriver.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.notification_frag.*
import javax.inject.Inject

class NotificationFragment @Inject constructor() : BaseFragment<NotificationViewModel>(),
    RecyclerItemClickListener.ItemClickListener {
    private var offset = 0
    private var loadMore = false
    private var selectMode = false
    private var adapter: NotificationAdapter? = null
    private var savedData: String? = null
    private var scrolled = false
    private var selectedNotification: Notification? = null
    private var deleteItem: MenuItem? = null
    private var deletedCount = 0
    private var pageSize = 20
    private var notifications = ArrayList<Notification>()
    private var selectedItems = ArrayList<Notification>()

    override fun getLayoutId(): Int {
        return R.layout.notification_frag
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        deleteItem = menu.findItem(R.id.actionDelete)
        deleteItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionDelete -> {
                deleteSelectedNotifications()
                return true
            }
        }
        return false
    }

    private fun deleteSelectedNotifications() {
        selectMode = false
        deletedCount = 0
        // Ids are gathered before selectedItems is cleared. A null _id throws here.
        val selectedIds = ArrayList<String>()
        for (selectedItem in selectedItems) {
            adapter?.remove(selectedItem)
            notifications.remove(selectedItem)
            selectedIds.add(selectedItem._id!!)
            deletedCount++
        }
        adapter?.notifyDataSetChanged()
        selectedItems.clear()
        viewModel?.deleteNotifications(selectedIds)
        // The badge is the unread count minus this deletion. For example, 5 unread and 2 deleted
        // post 3.
        updateBadgeCount(viewModel!!.getUnreadCount())
        deleteItem?.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setHeader(header)
        setupRecyclerView()
        // Resets paging and selection so the response replaces the list. The fixed 0 and 20 match
        // the initial offset and pageSize.
        swipeRefresh.setOnRefreshListener {
            pbNotification.gone()
            pbNotificationLM.gone()
            scrolled = false
            offset = 0
            loadMore = false
            selectMode = false
            deleteItem!!.isVisible = false
            swipeRefresh
                .setColorSchemeResources(R.color.colorPrimary)
            viewModel?.loadNotifications(
                0,
                20
            )
        }
        val data = viewModel!!.getNotifications()
        data.observe(viewLifecycleOwner) { notifications ->
            if (notifications == null) {
                pbNotification.gone()
                tvNoNotification.text = getString(R.string.no_connection_try_again)
                tvNoNotification.visible()
            } else showNotifications(notifications)
        }
        if (savedInstanceState != null) {
            loadMore = false
            // The list comes back from the "data" JSON and paging resumes from "start".
            savedData = savedInstanceState.getString("data")
            offset = savedInstanceState.getInt("start")
            if (!savedData.isNullOrEmpty()) {
                // restore data of notifications from saved Instance
                val notifications = Gson().fromJson<List<Notification>>(
                    savedData,
                    NotificationListTypeToken().type
                )
                this.notifications.clear()
                this.notifications.addAll(notifications)
                val adapter = rvNotification.adapter as NotificationAdapter
                adapter.setItems(this.notifications)
                adapter.notifyDataSetChanged()
            }
        }
        if (savedData.isNullOrEmpty()) viewModel?.loadNotifications(offset, pageSize)
        viewModel!!.unreadUpdates.observe(viewLifecycleOwner) { getBus().post(BadgeCountEvent(it)) }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        adapter = NotificationAdapter(viewModel!!.getAdapterFlag())
        rvNotification.run {
            adapter = this@NotificationFragment.adapter
            setLayoutManager(layoutManager)
            addOnItemTouchListener(
                RecyclerItemClickListener(
                    context, this@NotificationFragment, this
                )
            )
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // Set only on a user drag, so layout-driven onScrolled calls don't page.
                        // showNotifications also reads it to append rather than replace.
                        loadMore = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    // The end is reached when the first visible position plus the visible child
                    // count equals the item count. For example, first visible 14 with 6 children
                    // on screen and 20 items gives 14 + 6 = 20.
                    if (loadMore && totalItemCount == visibleItemCount + pastVisibleItems) {
                        val adapterCount = this@NotificationFragment.adapter?.itemCount
                        // Pages only while every earlier page came back full. For example, offset
                        // 0, page size 20 and 20 items move the offset to 20 and request 20 more.
                        // A short page such as 35 items never equals 40, so paging stops.
                        if (adapterCount != null && adapterCount == offset + pageSize) {
                            offset += pageSize
                            loadNextPage()
                        }
                    }
                }
            })
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // -1 means no item under the touch, and indexing with it would throw.
        if (position == -1) {
            return
        }
        if (selectMode) {
            toggleSelection(position)
        } else {
            // Positions index notifications, so the adapter must hold the same order.
            val notification = notifications[position]
            selectedNotification = notification
            openDetail(notification)

            //update notification as read
            notifications[position].read = true
            val adapter = rvNotification.adapter
            adapter?.notifyItemChanged(position)
            viewModel?.markAsRead(
                selectedNotification!!.id
            )
        }
    }

    override fun onItemLongClick(view: View?, position: Int) {
        if (position == -1) {
            return
        }
        deleteItem?.isVisible = true
        // Entering select mode discards any earlier selection.
        if (!selectMode) {
            selectedItems.clear()
            selectMode = true
        }
        toggleSelection(position)
    }

    //region load more

    private fun showNotifications(arrNotification: List<Notification>?) {
        pbNotification.gone()
        pbNotificationLM.gone()
        // Holds the JSON of this response only, which is what gets restored from "data".
        savedData = Gson().toJson(arrNotification)
        swipeRefresh.isRefreshing = false
        if (arrNotification == null) return
        if (arrNotification.isNotEmpty()) {
            // A first load or refresh replaces the list and drops any selection, because selected
            // items would no longer match.
            if (!loadMore) {
                selectedItems.clear()
                notifications.clear()
                notifications.addAll(arrNotification)
            } else {
                notifications.addAll(arrNotification)
                loadMore = false
            }
            val adapter = rvNotification.adapter as NotificationAdapter
            adapter.setItems(notifications)
            adapter.setSelectedItems(selectedItems)
            adapter.notifyDataSetChanged()
            tvNoNotification.gone()
        } else if (loadMore && arrNotification.isEmpty()) {
            loadMore = false
            tvNoNotification.gone()
        } else if (!loadMore && arrNotification.isEmpty()) {
            tvNoNotification.visible()
        }
    }

    private fun loadNextPage() {
        tvNoNotification.gone()
        pbNotificationLM.visible()
        viewModel?.loadNotifications(
            offset,
            pageSize
        )
    }

    //endregion
    private fun openDetail(notification: Notification) {
        activity?.let {
            it.startActivity(
                NotificationDetailActivity.createIntent(
                    requireContext(),
                    notification
                )
            )
        }
    }

    @Subscribe
    fun onNewInbox(newInboxEvent: NewInboxEvent) {
        val index =
            notifications.indexOf(newInboxEvent.notification)
        // Relies on Notification equality so a repeated event adds no duplicate. New items go on
        // top.
        if (index == -1) {
            notifications.add(0, newInboxEvent.notification)
        }
        adapter?.setItems(notifications)
        tvNoNotification.gone()
    }

    @Subscribe
    fun onDeleteEvent(deleteEvent: NotificationDeleteEvent) {
        // Removes the notification last opened from the list. The event's contents are not read.
        if (selectedNotification != null) {
            notifications.remove(selectedNotification)
            if (adapter != null) {
                adapter!!.remove(selectedNotification!!)
            }
            adapter?.notifyDataSetChanged()
        }
        if (notifications.size == 0) {
            tvNoNotification.visible()
        }
    }

    private fun toggleSelection(position: Int) {
        val notification = notifications[position]
        if (selectedItems.contains(notification)) {
            selectedItems.remove(notification)
        } else {
            selectedItems.add(notification)
        }
        (rvNotification.adapter as? NotificationAdapter)?.setSelectedItems(selectedItems)
        deleteItem?.isVisible = selectedItems.size > 0
        // Deselecting the last item leaves select mode and hides delete.
        selectMode = selectedItems.size > 0
    }

    private fun updateBadgeCount(count: Int) {
        getBus().post(
            BadgeCountEvent(
                count - deletedCount
            )
        )
        if (notifications.size == 0) {
            tvNoNotification.visible()
        }
    }

    companion object
}
