/*
 * Every change to the list goes through the view model, and then the stored list is read back into
 * the adapter. The adapter's items setter redraws all rows, and the fragment keeps no copy of the
 * list besides the adapter's. Adding, removing and choosing each write the local store at once.
 * Choosing also replaces the whole task with a fresh launcher.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.launcher.LauncherActivity
import javax.inject.Inject

/**
 * Shows the stored servers; a tap chooses one and restarts the launcher on it. A new server is
 * added with its name and address; a long tap removes one.
 */
class ServerFragment @Inject constructor() : BaseFragment<ServerViewModel>() {

    private val adapter = ServerAdapter()

    override fun getLayoutId(): Int = R.layout.server_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.rvServers)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        // viewModel is nullable here; without one the list starts empty rather than failing.
        adapter.items = viewModel?.getServers() ?: ArrayList()
        val edtName = view.findViewById<EditText>(R.id.edtServerName)
        val edtUrl = view.findViewById<EditText>(R.id.edtServerUrl)
        ViewUtils.onClick(view.findViewById<Button>(R.id.btnAddServer)) {
            val url = edtUrl.text.toString().trim().trimEnd('/')
            if (url.isEmpty()) return@onClick
            val item = ServerItem()
            // A blank name falls back to the address itself.
            item.name = edtName.text.toString().trim().ifEmpty { url }
            item.url = url
            viewModel?.addServer(item)
            edtName.setText("")
            edtUrl.setText("")
            // The list is read again after saving because addServer may have replaced an entry
            // with the same address rather than appended one.
            adapter.items = viewModel?.getServers() ?: ArrayList()
        }
    }

    private fun choose(item: ServerItem) {
        viewModel?.selectServer(item)
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so no earlier screen stays under
        // the launcher.
        startActivity(Intent(requireContext(), LauncherActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity?.finish()
    }

    inner class ServerAdapter : RecyclerView.Adapter<ServerAdapter.Holder>() {
        /**
         * Every assignment redraws all rows through notifyDataSetChanged, so callers replace the
         * list rather than mutating it.
         */
        var items: List<ServerItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvServerName)
            val tvUrl: TextView = view.findViewById(R.id.tvServerUrl)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.server_item, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.tvName.text = item.name
            holder.tvUrl.text = item.url
            // Listeners are set again on every bind, so a recycled row acts on the item it now
            // shows.
            holder.itemView.setOnClickListener { choose(item) }
            holder.itemView.setOnLongClickListener {
                viewModel?.removeServer(item)
                items = viewModel?.getServers() ?: ArrayList()
                // Returning true consumes the long press, so the row's click listener does not
                // also choose the server just removed.
                true
            }
        }
    }
}
