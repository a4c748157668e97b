/*
 * Each text change calls the view model's search, and the places it finds are copied into results
 * and into the list's descriptions, keeping both in the same order. A tap resolves the place at
 * that position through the view model and returns its Address to the calling activity. The
 * current position is handed to the view model as "lat,lng" so the search can look around it.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.Observer
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * Picks a new destination: the driver types, the matching places are listed, and the chosen one
 * goes back to the booking screen, with its position, as an Address in the "key_destination" extra.
 */
class LocationFragment @Inject constructor() : BaseFragment<LocationViewModel>() {

    /**
     * Kept in the same order as the list rows, so a row position picks the matching prediction.
     */
    private val results = ArrayList<PlacePredictions.Prediction>()

    override fun getLayoutId(): Int = R.layout.location_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val edtSearch = view.findViewById<EditText>(R.id.edtSearch)
        val lvPlaces = view.findViewById<ListView>(R.id.lvPlaces)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        lvPlaces.adapter = adapter
        lvPlaces.setOnItemClickListener { _, _, position, _ ->
            val place = results.getOrNull(position)?.placeId ?: return@setOnItemClickListener
            viewModel!!.resolve(requireContext(), place).observe(viewLifecycleOwner, Observer { address ->
                val activity = activity ?: return@Observer
                // When the place details cannot be had, the address is null, so the screen stays
                // open and returns nothing.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("key_destination", address ?: return@Observer))
                activity.finish()
            })
        }
        // Formats the position as "lat,lng": 10.3 and 123.9 give "10.3,123.9". A null location
        // leaves the previous value.
        requestLocation { it?.let { l -> viewModel?.location = "${l.latitude},${l.longitude}" } }
        viewModel!!.places.observe(viewLifecycleOwner, Observer { places ->
            results.clear()
            results.addAll(places ?: emptyList())
            adapter.clear()
            adapter.addAll(results.map { it.description ?: "" })
        })
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel?.search(requireContext(), s?.toString() ?: "")
            }
        })
        // The current destination is the starting text, so a small correction is enough.
        val current = activity?.intent?.getStringExtra("key_de")
        // Runs only on first creation, so a restored screen keeps what the driver had typed.
        // Because the watcher is already attached, setting the text also starts a search, and the
        // cursor is placed at the end.
        if (!current.isNullOrEmpty() && savedInstanceState == null) {
            edtSearch.setText(current)
            edtSearch.setSelection(current.length)
        }
    }
}
