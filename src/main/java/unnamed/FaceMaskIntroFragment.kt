package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/** The first step of the face-mask check: what to do, then on to the camera. */
class FaceMaskIntroFragment : BaseFragment<FaceMaskViewModel>() {

    override fun getLayoutResId() = R.layout.face_mask_intro_frag

    override fun isBlocking(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setOnClickListener(view.findViewById<TextView>(R.id.tv_start)) {
            viewModel?.openCamera()
        }
    }
}
