/*
 * Lets the user pick operation zones, a date range and service types, and hands the result back to
 * the hosting activity as a CurrentMarketFilter extra named "newFilterModel" with RESULT_OK, or
 * RESULT_CANCELED on back. onViewCreated reads feature flags from the view model and loads the
 * saved setting from filterArgs. It finishes the activity at once if nothing parses, then builds
 * the service chips, date picker and zone chips. The zones list is shared state: chips, the list
 * adapter and the menu actions all toggle each zone's isCurrentZone flag in place, and
 * selectedDates is appended to by the picker listener. filterArgs.mode decides between the zone
 * screen (mode 1) and the date screen, both in onCreateOptionsMenu and in onBackPressed.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvalix.driver.ui.main.mytrips.nearby.adapter.ListZoneAdapter
import com.ralvalix.driver.util.range_calendar.CalendarPickerView
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.market_filter_frag.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.ArrayList
import java.util.Date
import javax.inject.Inject

class MarketplaceFilterFragment @Inject constructor() : BaseFragment<DispatchViewModel>() {
    /**
     * Its currentSetting seeds zones, dates and service checks, and its mode picks the screen
     * variant. onCreateOptionsMenu and onBackPressed dereference it with !!, so injection must
     * have happened before either runs.
     */
    @Inject
    @JvmField
    var filterArgs: FilterArgs? = null

    /**
     * These four are assigned in onCreateOptionsMenu and stay null before it, which is why every
     * use goes through a safe call.
     */
    private var menuSave: MenuItem? = null
    private var menuReset: MenuItem? = null
    private var menuAll: MenuItem? = null
    private var menuClear: MenuItem? = null

    /**
     * Assigned only in setupZoneList, i.e. the first time the zone list is opened. resetZones
     * checks isInitialized, but selectAllZones and clearAllZones use it directly, so their menu
     * actions need the list to have been opened first.
     */
    private lateinit var adapterZones: ListZoneAdapter
    /**
     * These three flags are computed once in onViewCreated. They decide which service chips are
     * created and which chips getSelectedServices later reads.
     */
    private var parcelEnabled: Boolean = false
    private var foodEnabled: Boolean = false
    private var martEnabled: Boolean = false
    private var selectedDates: ArrayList<Date> = ArrayList(2)
    private var zones: ArrayList<ZoneResponse.Zone> = ArrayList()
    /**
     * Each pair is (display label, key). The key becomes the chip's view tag and the ServiceOption
     * text.
     */
    private var serviceItems: ArrayList<Pair<String, String>> = ArrayList()

    override fun getLayoutId(): Int = R.layout.market_filter_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        parcelEnabled = getBaseViewModel()!!.isAcceptable() && getBaseViewModel()!!.isWalletLoaded()
        foodEnabled = getBaseViewModel()!!.isRideLocked()
        martEnabled = getBaseViewModel()!!.isProfileOk()

        // A true result means no setting could be parsed. The activity is then finished and none
        // of the setup below runs.
        val isFirstTime = loadSavedFilter()
        if (isFirstTime) {
            activity?.finish()
            return
        }

        // make list service
        if (getBaseViewModel()!!.isSharingOn()) {
            // The label comes from the view model by key name, with a string resource as fallback.
            // The lookup key "delivery" differs from the tag "parcel" used for that chip.
            serviceItems.add(Pair(getBaseViewModel()!!.getNameByKeyName("transport") ?: getString(R.string.book_city), "transport"))
        }

        if (parcelEnabled) {
            serviceItems.add(Pair(getBaseViewModel()!!.getNameByKeyName("delivery") ?: getString(R.string.book_parcel), "parcel"))
        }

        if (foodEnabled && getBaseViewModel()!!.isSettingOn()) {
            serviceItems.add(Pair(getBaseViewModel()!!.getNameByKeyName("food") ?: getString(R.string.book_food), "food"))
        }

        if (martEnabled && getBaseViewModel()!!.isDutyOn) {
            serviceItems.add(Pair(getBaseViewModel()!!.getNameByKeyName("mart") ?: getString(R.string.book_mart), "mart"))
        }

        // The services section is only made visible when at least one service is offered.
        if (serviceItems.isNotEmpty()) {
            viewServices.show()
            setupServiceChips()
        }


        setupDatePicker() // init date picker
        setupZoneChips()


        // Zones and dates are passed on as they are. setZones gets the ids of checked zones, with
        // null ids dropped. The result is only returned if at least one offered service is
        // checked; for example, transport checked with parcel unchecked returns, while both
        // unchecked shows a toast and keeps the screen open. setZones has already run in either
        // case.
        btnApply.clicksThrottle {
            val newFilter = CurrentMarketFilter()
            newFilter.zones = zones
            newFilter.arrayDate = selectedDates
            getBaseViewModel()!!.setZones(ArrayList(zones.filter { it.isCurrentZone == true }.mapNotNull { it._id }))

            val services = getSelectedServices()
            if (services.isNotEmpty() && services.any { it.enable ?: false }) {
                newFilter.arrayServices = services

                // save services lang khi finish()
                getBaseViewModel()!!.setServices(services)

                val intent = Intent()
                intent.putExtra("newFilterModel", newFilter)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            } else {
                activity?.showToast(R.string.service_empty, true)
            }
        }
    }

    /**
     * Returns true when the saved setting cannot be parsed. Otherwise it assigns the parsed zones
     * and dates to the fields and returns false.
     */
    private fun loadSavedFilter(): Boolean {
        val filterSetting =
                AppUtils.parseFilterSetting(filterArgs?.currentSetting) ?: return true

        zones = filterSetting.zones
        selectedDates = filterSetting.arrayDate

        return false
    }

    private fun setupDatePicker() {

        // Selectable days run from today to six days ahead, computed in UTC, and the picker works
        // in range mode.
        val datePicker = pickerDate.initialize(
                DateTime.now(DateTimeZone.UTC).toDate(),
                DateTime.now(DateTimeZone.UTC).plusDays(6).toDate()
        )
        datePicker.inMode(CalendarPickerView.SelectionMode.RANGE)

        // With no saved dates, the whole seven-day span is preselected and also stored. That way
        // applying without touching the picker still sends two dates.
        if (selectedDates.isEmpty()) {
            val defaultSelectedDates = ArrayList<Date>(2).apply {
                add(DateTime.now(DateTimeZone.UTC).toDate())
                add(DateTime.now(DateTimeZone.UTC).plusDays(6).toDate())
            }

            datePicker.withSelectedDates(defaultSelectedDates)
            selectedDates.addAll(defaultSelectedDates)
        } else {
            // A single saved date goes through the single-date call, since a range needs two.
            if (selectedDates.size == 1) {
                datePicker.withSelectedDate(selectedDates[0])
            } else {
                datePicker.withSelectedDates(selectedDates);
            }
        }


        // Each selected date is appended, and any unselect empties the whole list. The list
        // therefore holds only the dates reported since the last unselect.
        pickerDate.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                selectedDates.add(date)
            }

            override fun onDateUnselected(date: Date) {
                selectedDates.clear()
            }
        })
    }

    @SuppressLint("InflateParams")
    private fun setupZoneChips() {
        // Rebuilt from scratch every time. Child 0 is always the change-zone button, followed by
        // one chip per checked zone in list order.
        chipTag.removeAllViews()
        val selectedChip = zones.filter { it.isCurrentZone == true }

        // change zone button be the first item
        val buttonChange = layoutInflater.inflate(R.layout.button_change, null, false) as LinearLayout
        val tvChangeZone = buttonChange.findViewById<TextView>(R.id.tvChangeZone)
        tvChangeZone.clicksThrottle {
            showZoneListView()
        }

        chipTag.addView(buttonChange)

        // add chip
        for (az in selectedChip) {
            val constraintLayout = layoutInflater.inflate(R.layout.zone_selected_item, null, false) as ConstraintLayout
            val tvZone = constraintLayout.findViewById<TextView>(R.id.tvZone)
            val imvClose = constraintLayout.findViewById<ImageView>(R.id.imvClose)

            tvZone.text = az.zoneName
            tvZone.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

            // Tapping a chip unchecks its zone only while more than one zone is selected, so the
            // last zone can never be removed. When one remains, the close icon on child 1, the
            // first zone chip after the button, is hidden.
            constraintLayout.clicksThrottle {
                // ngan remove het chip
                if (getSelectedZones().size > 1) {
                    az.isCurrentZone = false

                    chipTag.removeView(constraintLayout)

                    // kiem tra so luong chip, muon remove khi chi con 1 chip
                    // kiem tra button close cua chip dau tien
                    if (getSelectedZones().size == 1) {
                        val firstChip = chipTag.getChildAt(1).findViewById<ImageView>(R.id.imvClose)
                        firstChip.hide()
                    } else {
                        imvClose?.show()
                    }

                }
            }

            // Kiem tra luc moi move vao de hide close button.
            // Truong hop nay chi co 1 chip, khong dc remove.
            if (getSelectedZones().size == 1) {
                imvClose?.hide()
            } else {
                imvClose?.show()
            }

            chipTag.addView(constraintLayout)
        }
    }


    @SuppressLint("InflateParams")
    private fun setupServiceChips() {
        // Creates one chip per offered service, each tagged with its key. Saved checks are then
        // applied by position: the child at index i must carry the tag of the i-th saved option. A
        // missing child or a tag mismatch throws, the exception is swallowed, and the remaining
        // chips keep their default state.
        chipTagServices.removeAllViews()
        for (item in serviceItems) {
            val constraintLayout = layoutInflater.inflate(R.layout.tag_item, null, false) as ConstraintLayout
            constraintLayout.findViewById<TextView>(R.id.tvName).text = item.first
            constraintLayout.tag = item.second
            chipTagServices.addView(constraintLayout)
        }

        try {
            // checked
            val filter = filterArgs?.currentSetting
            filter?.arrayServices?.forEachIndexed { pair, serviceOption ->
                chipTagServices.getChildAt(pair).findViewWithTag<ConstraintLayout>(serviceOption.text)
                        .findViewById<CheckBox>(R.id.tvName).isChecked = serviceOption.enable == true
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Checks every service chip. Only resetZones calls this.
     */
    private fun checkServiceChips() {
        // default check
        for ((index, _) in serviceItems.withIndex()) {
            chipTagServices.getChildAt(index).findViewById<CheckBox>(R.id.tvName).isChecked = true
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSave -> {
                applyFilter()

                return true
            }
            R.id.actionClear -> {
                clearAllZones()

                return true
            }
            R.id.actionAll -> {
                selectAllZones()

                return true
            }
            R.id.actionReset -> {
                resetZones()
                return true
            }
            else -> {
                // Any other item, such as the toolbar home button, is handled like back: it either
                // finishes the activity or returns from the zone list to the chips.
                onBackPressed()

                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_filter_all, menu)
        menuSave = menu.findItem(R.id.actionSave)
        menuReset = menu.findItem(R.id.actionReset)
        menuAll = menu.findItem(R.id.actionAll)
        menuClear = menu.findItem(R.id.actionClear)

        // Mode 1 shows the zone screen with Reset. Any other mode shows the custom date screen
        // with Save.
        if (filterArgs!!.mode == 1) {
            viewZone.show()
            viewCustomDate.hide()
            menuReset?.isVisible = true
        } else {
            menuSave?.isVisible = true
            viewZone.hide()
            viewCustomDate.show()
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * A new adapter is created each time the list opens. Its callback writes the checkbox state
     * into the zone at that index and shows either All or Clear, depending on whether every zone
     * is now selected.
     */
    private fun setupZoneList() {
        // show listview
        lvZones.show()
        lvZones?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ListZoneAdapter(zones) { zoneIndex, isCheck ->
                val zone = zones[zoneIndex]
                zone.isCurrentZone = isCheck

                val isAllSelected = isAllZonesSelected()
                if (isAllSelected) {
                    menuAll?.isVisible = false
                    menuClear?.isVisible = true
                } else {
                    menuAll?.isVisible = true
                    menuClear?.isVisible = false
                }
            }
            adapterZones = adapter as ListZoneAdapter
        }
    }

    /**
     * In mode 1 with the zone list open, back returns to the chip view only if at least one zone
     * is checked; otherwise it warns and stays. In every other case the activity finishes with
     * RESULT_CANCELED. The method always returns true.
     */
    override fun onBackPressed(): Boolean {
        if (filterArgs!!.mode == 1) {
            // zone
            if (viewListZone.isShown) {
                val selectedZone = getSelectedZones()
                // khong cho finish
                if (selectedZone.isNotEmpty()) {
                    setToolbarTitle(getString(R.string.marketplace_filter_title))
                    menuAll?.isVisible = false
                    menuClear?.isVisible = false
                    menuReset?.isVisible = true
                    menuSave?.isVisible = false

                    // setup chip
                    setupZoneChips()
                    viewListZone.hide()
                    viewZone.show()
                } else {
                    activity?.showToast(R.string.warning_select_zone, false)
                }
            } else {
                val intent = Intent()
                activity?.setResult(Activity.RESULT_CANCELED, intent)
                activity?.finish()
            }
        } else {
            val intent = Intent()
            activity?.setResult(Activity.RESULT_CANCELED, intent)
            activity?.finish()
        }

        return true
    }


    private fun isAllZonesSelected(): Boolean {
        // A zone whose flag is null counts as selected here, because only an explicit false fails
        // this check. getSelectedZones, by contrast, keeps only explicit true.
        return zones.none { it.isCurrentZone == false }
    }

    private fun selectAllZones() {
        zones.forEach {
            it.isCurrentZone = true
        }

        adapterZones.notifyDataSetChanged()

        menuAll?.isVisible = false
        menuClear?.isVisible = true
    }

    private fun clearAllZones() {
        zones.forEach {
            it.isCurrentZone = false
        }

        adapterZones.notifyDataSetChanged()

        menuAll?.isVisible = true
        menuClear?.isVisible = false
    }

    /**
     * Reloads the saved setting, replacing zones and dates if it parses, then marks every zone
     * selected. After that it refreshes the adapter if one exists, rebuilds the zone chips and
     * rechecks every service.
     */
    private fun resetZones() {
        // update list zone from settings
        loadSavedFilter()

        zones.forEach { it.isCurrentZone = true }
        if (::adapterZones.isInitialized) {
            adapterZones.notifyDataSetChanged()
        }

        setupZoneChips()

        checkServiceChips()
    }


    /**
     * Unlike the apply button, this sends services only when parcel, mart or food is available. It
     * also neither requires a checked service nor calls setZones or setServices.
     */
    private fun applyFilter() {
        val newFilter = CurrentMarketFilter()
        newFilter.arrayDate = selectedDates

        newFilter.zones = zones

        if (parcelEnabled || martEnabled || foodEnabled) {
            newFilter.arrayServices = getSelectedServices()
        }

        val intent = Intent()
        intent.putExtra("newFilterModel", newFilter)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * The list opens with only Clear visible. Once a checkbox changes, the adapter callback
     * switches between All and Clear.
     */
    private fun showZoneListView() {
        // setup for chip list
        setupZoneList()

        setToolbarTitle(getString(R.string.operation_zone))
        menuAll?.isVisible = false
        menuReset?.isVisible = false
        menuClear?.isVisible = true
        menuSave?.isVisible = false

        // show list zone view
        viewListZone.show()
        viewZone.hide()
    }

    fun getSelectedZones(): ArrayList<ZoneResponse.Zone> {
        // The cast relies on filter returning an ArrayList.
        return zones.filter { it.isCurrentZone == true } as ArrayList<ZoneResponse.Zone>
    }

    /**
     * The conditions mirror the ones in onViewCreated, so each tag lookup finds a chip that was
     * created. The order is transport, parcel, food, mart, and each option carries its chip's
     * checked state.
     */
    fun getSelectedServices(): ArrayList<ServiceOption> {
        val serviceList = ArrayList<ServiceOption>()
        if (getBaseViewModel()!!.isSharingOn()) {
            val check = chipTagServices.findViewWithTag<ConstraintLayout>("transport")
                    .findViewById<CheckBox>(R.id.tvName).isChecked
            serviceList.add(ServiceOption("transport", check))
        }

        if (parcelEnabled) {
            val check = chipTagServices.findViewWithTag<ConstraintLayout>("parcel")
                    .findViewById<CheckBox>(R.id.tvName).isChecked
            serviceList.add(ServiceOption("parcel", check))
        }

        if (foodEnabled && getBaseViewModel()!!.isSettingOn()) {
            val check = chipTagServices.findViewWithTag<ConstraintLayout>("food")
                    .findViewById<CheckBox>(R.id.tvName).isChecked
            serviceList.add(ServiceOption("food", check))
        }

        if (martEnabled && getBaseViewModel()!!.isDutyOn) {
            val check = chipTagServices.findViewWithTag<ConstraintLayout>("mart")
                    .findViewById<CheckBox>(R.id.tvName).isChecked
            serviceList.add(ServiceOption("mart", check))
        }

        return serviceList
    }
}
