package com.ralvalix.driver.ui.main.more.setting.dispatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import unnamed.DispatchAssociateResponse
import unnamed.SettingDispatchViewModel

/**
 * Lets the driver choose the dispatch companies to be associated with; save sends the choice.
 */
class SettingDispatchActivity : AppActivity2<SettingDispatchViewModel>() {

    private val associates = ArrayList<DispatchAssociateResponse.Associate>()
    private val selected = HashSet<String>()

    override fun getLayoutResId(): Int = R.layout.setting_dispatch_act

    override fun getViewModelClass(): Class<SettingDispatchViewModel> = SettingDispatchViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        setTitle(getString(R.string.dispatch_associate))
        val list = findViewById<RecyclerView>(R.id.rvDispatchAssociate)
        val empty = findViewById<TextView>(R.id.tvNoDispatchAssociate)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = AssociateAdapter()
        viewModel?.associates?.observe(this) { result ->
            associates.clear()
            selected.clear()
            if (result == null) {
                empty.setText(R.string.no_connection_try_again)
            } else {
                associates.addAll(result)
                result.filter { it.selected }.mapNotNullTo(selected) { it._id }
                empty.setText(R.string.no_dispatch_associate)
            }
            empty.visibility = if (associates.isEmpty()) View.VISIBLE else View.GONE
            list.adapter?.notifyDataSetChanged()
        }
        viewModel?.updated?.observe(this) { finish() }
        viewModel?.loadAssociates()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            viewModel?.saveAssociates(selected.toList())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class AssociateAdapter : RecyclerView.Adapter<AssociateAdapter.Holder>() {
        override fun getItemCount() = associates.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.dispatch_associate_item, parent, false) as CheckBox)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val associate = associates[position]
            val id = associate._id
            holder.check.setOnCheckedChangeListener(null)
            holder.check.text = associate.name ?: ""
            holder.check.isChecked = id != null && selected.contains(id)
            holder.check.setOnCheckedChangeListener { _, checked ->
                if (id == null) return@setOnCheckedChangeListener
                if (checked) selected.add(id) else selected.remove(id)
            }
        }

        inner class Holder(val check: CheckBox) : RecyclerView.ViewHolder(check)
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, SettingDispatchActivity::class.java)
    }
}
