/*
 * Shows the emergency contacts from EmergencyViewModel in a swipe-to-refresh list, with a text in
 * place of the list when it is empty. The view model's contacts LiveData is the one input: each
 * value stops the refresh spinner, replaces the fragment's own list and sets the empty text, and
 * then the inner adapter redraws. Loading starts when the view is created and again on each swipe.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import javax.inject.Inject

/**
 * The driver's emergency contacts. A tap opens a contact for editing, the add button opens an empty
 * form; either screen closing with RESULT_OK reloads the list.
 */
class EmergencyFragment @Inject constructor() : BaseFragment<EmergencyViewModel>() {

    /**
     * Owned by the fragment and read by ContactAdapter on every bind. Only the observer changes
     * it, and each change is followed by notifyDataSetChanged.
     */
    private val contacts = ArrayList<EmergencyContact>()

    override fun getLayoutId(): Int = R.layout.emergency_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.emergency_contacts))
        val list = view.findViewById<RecyclerView>(R.id.rvContacts)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipeContacts)
        val empty = view.findViewById<TextView>(R.id.tvNoContact)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = ContactAdapter()
        swipe.setColorSchemeResources(R.color.colorPrimary)
        swipe.setOnRefreshListener { viewModel?.loadContacts() }
        view.findViewById<View>(R.id.btnAddContact).setOnClickListener {
            startActivityForResult(Intent(requireContext(), EmergencyAddActivity::class.java), REQ_EDIT_CONTACT)
        }
        viewModel?.contacts?.observe(viewLifecycleOwner) { result ->
            swipe.isRefreshing = false
            contacts.clear()
            // A null value means the load failed, so the list stays cleared and the empty text
            // becomes a retry hint. A list, even an empty one, shows the no-contacts text instead.
            if (result == null) {
                empty.setText(R.string.no_connection_try_again)
            } else {
                contacts.addAll(result)
                empty.setText(R.string.no_emergency_contact)
            }
            empty.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
            list.adapter?.notifyDataSetChanged()
        }
        viewModel?.loadContacts()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_EDIT_CONTACT && resultCode == Activity.RESULT_OK) {
            viewModel?.loadContacts()
        }
    }

    private inner class ContactAdapter : RecyclerView.Adapter<ContactAdapter.Holder>() {
        override fun getItemCount() = contacts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.emergency_contact_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val contact = contacts[position]
            holder.name.text = contact.name ?: ""
            // Falls back from the full phone text to the number field and then to an empty string,
            // so a contact without a full form still shows a number.
            holder.phone.text = contact.phone?.full ?: contact.phone?.number ?: ""
            holder.itemView.setOnClickListener {
                // Unlike the add button, this passes the tapped contact to the form. Both use
                // REQ_EDIT_CONTACT, the only code onActivityResult checks.
                startActivityForResult(EmergencyAddActivity.createIntent(requireContext(), contact), REQ_EDIT_CONTACT)
            }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tvContactName)
            val phone: TextView = view.findViewById(R.id.tvContactPhone)
        }
    }

    companion object {
        private const val REQ_EDIT_CONTACT = 1201
    }
}
