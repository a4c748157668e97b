/*
 * Lets the driver pick a license plate for the active trip's vehicle from a list that the view
 * model fetches, narrowed by type tabs and a search field. onViewCreated wires everything: it
 * starts the fetch, observes the list to fill the adapter and rebuild the tabs, and observes the
 * save result to close the screen. It then registers the tab and search filters, reads the active
 * trip, and only then sets up the recycler. A tap records selectedPlate and highlights it, and the
 * menu's save action sends that plate's id to the view model.
 */
package unnamed

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.mivitra.coastcabdriver.R
import unnamed.CustomLayoutManager
import com.mivitra.lib.ui.EditText

import javax.inject.Inject

class LicensePlateFragment @Inject constructor() : BaseFragment<LicensePlateViewModel>(),
    RecyclerItemClickListener.ItemClickListener {

    private var adapter = LicensePlateAdapter()
    private var vehicle: ActiveTrip? = null
    private var selectedPlate: LicensePlate? = null
    private var saveItem: MenuItem? = null


    override fun getLayoutResId(): Int = R.layout.license_plate_frag
    override fun onItemLongClick(view: View?, position: Int) {

    }

    override fun onItemClick(view: View, position: Int) {
        // A position of -1 means no row is under the touch, so nothing is selected.
        if (position == -1) return
        selectedPlate = adapter.getItem(position)
        adapter.setSelectedId(selectedPlate?._id)
        // A full rebind also redraws the previously highlighted row as unselected.
        requireView().findViewById<RecyclerView>(R.id.rvLicensePlate).adapter?.notifyDataSetChanged()
        // Saving is only offered when another plate than the vehicle's current one is chosen
        saveItem?.isVisible = !(selectedPlate!!._id!!.equals(vehicle?.vehicleId, false))
    }

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvLicensePlate)
        recyclerView.addOnItemTouchListener(
            RecyclerItemClickListener(recyclerView.context, this, recyclerView)
        )
        recyclerView.adapter = adapter

        // Mark the vehicle's current plate as selected
        val adapter = recyclerView.adapter as LicensePlateAdapter
        adapter.setSelectedId(vehicle?.vehicleId)

        // Set up layout manager and scroll listener
        recyclerView.layoutManager = CustomLayoutManager(recyclerView.context)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!isAdded) {
                }
            }
        })
    }

    private fun buildTabs(list: ArrayList<LicensePlate>) {
        // Clearing first stops each new list emission from appending duplicate tabs.
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        // A synthetic entry of type All at index 0 gives groupBy an All key first, and groupBy
        // keeps first-seen order, so types [Taxi, Van, Taxi] produce tabs All, Taxi, Van.
        list.add(0, LicensePlate("all", "all", "all", false, LicenseType("All")))
        val groupBy = list.groupBy { it.type.name }
        groupBy.keys.forEach {
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(it))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        // Save stays hidden until onItemClick picks a plate other than the vehicle's current one.
        saveItem = menu.findItem(R.id.actionSave)?.apply { isVisible = false }
        super.onCreateOptionsMenu(menu, inflater)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            // The outcome comes back through updateResultLiveData, which is observed in
            // onViewCreated.
            viewModel!!.saveLicensePlate(selectedPlate?._id)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        viewModel!!.fetchLicensePlates()
        viewModel!!.licensePlatesLiveData().observe(viewLifecycleOwner, Observer { list ->
            if (list.isNullOrEmpty()) {
                requireView().findViewById<View>(R.id.tvNoResult).show()
            } else {
                requireView().findViewById<View>(R.id.tvNoResult).hide()
                adapter.setData(list)
                requireView().findViewById<RecyclerView>(R.id.rvLicensePlate).adapter?.notifyDataSetChanged()
                // Collect license types for tabs
                buildTabs(list as ArrayList<LicensePlate>)
            }
        })

        viewModel!!.updateResultLiveData().observe(viewLifecycleOwner, Observer { success ->
            success?.let {
                // Any non-null result closes the host activity and announces the choice on the
                // event bus.
                activity?.finish()
                getBus().post(PlateSelectedEvent())
            }
        })

        // Removing earlier listeners stops a recreated view from stacking duplicate tab handlers.
        requireView().findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Filters by the tab's type name, or All if the tab has no text, combined with the
                // current search text.
                adapter.filterBy(tab.text?.toString() ?: "All", requireView().findViewById<EditText>(R.id.edtSearch).text.toString())
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Search text goes through the adapter's Filter, and FilterCompleteListener then toggles
        // the no-result text by match count.
        requireView().findViewById<TextView>(R.id.edtSearch).onTextChange { text ->
            adapter.getFilter().filter(text, FilterCompleteListener(this))
        }
        // This must be read before setupRecyclerView, which marks vehicle?.vehicleId as selected,
        // and onItemClick also compares the tapped plate against it.
        vehicle = viewModel!!.getActiveTrip()

        setupRecyclerView()
    }
}
