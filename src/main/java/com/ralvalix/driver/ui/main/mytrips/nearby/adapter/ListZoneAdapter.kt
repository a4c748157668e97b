package com.ralvalix.driver.ui.main.mytrips.nearby.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import unnamed.ZoneResponse

/**
 * The marketplace filter's zone list: one checkable row per zone, ticked when the zone is
 * current. [onCheck] gets the row index and the new state.
 */
class ListZoneAdapter(
    private val zones: List<ZoneResponse.Zone>,
    private val onCheck: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<ListZoneAdapter.ZoneHolder>() {

    class ZoneHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbZone: CheckBox = view.findViewById(R.id.cbZone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneHolder =
        ZoneHolder(LayoutInflater.from(parent.context).inflate(R.layout.zone_list_item, parent, false))

    override fun getItemCount(): Int = zones.size

    override fun onBindViewHolder(holder: ZoneHolder, position: Int) {
        val zone = zones[position]
        holder.cbZone.setOnCheckedChangeListener(null)
        holder.cbZone.text = zone.zoneName
        holder.cbZone.isChecked = zone.isCurrentZone == true
        holder.cbZone.setOnCheckedChangeListener { _, checked ->
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onCheck(index, checked)
        }
    }
}
