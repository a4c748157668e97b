package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * The forced update screen (from socket "reconnect" code 7): it lists what is new and opens the
 * store page of the package. Back does not leave it.
 */
class UpdateFragment @Inject constructor() : BaseFragment<UpdateViewModel>() {

    override fun getLayoutId(): Int = R.layout.update_frag

    override fun isBlocking(): Boolean = true

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = viewModel ?: return
        val intent = activity?.intent
        vm.packageId = intent?.getStringExtra("packageId") ?: requireContext().packageName
        vm.whatIsNew = (intent?.getSerializableExtra("whatIsNew") as? ArrayList<String>) ?: emptyList()
        view.findViewById<TextView>(R.id.tvWhatIsNew).text = vm.whatIsNewText()
        ViewUtils.onClick(view.findViewById<Button>(R.id.btnUpdate)) {
            startActivity(ViewUtils.getLaunchIntent(vm.packageId!!, requireActivity()))
        }
    }
}
