/*
 * Runs the chat screen for one booking. It loads the booking, lists its messages, and sends typed
 * or template text, voice recordings and cropped photos through the view model. onViewCreated
 * restores the booking id, loads the booking, registers LiveData observers, builds both popups and
 * the adapter, and then wires the buttons. Outgoing messages are stored locally, sent to the
 * server and appended to the list. Incoming messages and status changes arrive through
 * onMessageReceived. Permission and activity-result callbacks resume flows that were interrupted,
 * using shared fields such as pendingPermissions, pendingRequestCode, photoUri, recorder and
 * recordFile.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.coastcabdriver.R
import com.squareup.otto.Subscribe
import java.io.File
import java.io.RandomAccessFile
import java.util.Date
import javax.inject.Inject

class MessagesFragment
@Inject
constructor(): BaseFragment<MessagesViewModel>() {

    // Injected booking id. It is replaced in onViewCreated by the value saved under "bookId" when
    // the fragment is recreated.
    @Inject
    internal lateinit var bookId: String

    // Loaded in onViewCreated. If loading yields null, the activity is finished before the popups
    // and adapter are set up, so the later non-null assertions rely on this check.
    var book: Book? = null
    private lateinit var adapter: MessageAdapter
    private lateinit var templatePopup: TemplatePopup
    private lateinit var recordPopup: VoiceRecordPopup
    private val templateMessages = arrayListOf<String>()
    // Set only after prepare and start both succeed, so stopRecording never stops a recorder that
    // failed to start.
    private var recorder: MediaRecorder? = null
    // Output file for the current voice recording. A null value means no recording is pending, and
    // the send callback then does nothing.
    private var recordFile: File? = null
    private var photoUri: Uri? = null
    // Permissions requested in the last permission round, shared by the picker and audio flows.
    // onRequestPermissionsResult checks the grant results against this list.
    private var pendingPermissions: ArrayList<String>? = null
    // Picker type (REQUEST_TAKE_PHOTO or SELECT_FILE) saved while camera or storage permission is
    // requested. The value -1 means none is waiting.
    private var pendingRequestCode = -1

    override fun getLayoutId(): Int
        = R.layout.messages_frag

    // Returns false in every path. When the hosting activity was not started for a result, it also
    // opens the bookings screen for this booking.
    override fun onBackPressed(): Boolean {
        val activity = activity ?: return false

        if (activity.callingActivity == null) {
            // Opened without a caller activity: fall back to the bookings screen.
            activity.startActivity(BooksActivity.createIntent(activity, bookId))
        }

        return false
    }

    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val layoutInflater = layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)

        val context = requireContext()
        val bottomSheetDialog = ViewUtils.createBottomSheetDialog(context)

        val btnTakePhoto = dialogView.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = dialogView.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)

        // Each option closes the sheet first and then runs openPicker. openPicker may ask for
        // permissions before it launches the camera or gallery.
        ViewUtils.setOnClick(btnTakePhoto) {
            bottomSheetDialog.cancel()
            openPicker(REQUEST_TAKE_PHOTO)
        }
        ViewUtils.setOnClick(btnLibrary) {
            bottomSheetDialog.cancel()
            openPicker(SELECT_FILE)
        }
        ViewUtils.setOnClick(btnCancel) {
            bottomSheetDialog.cancel()
        }
        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.show()
    }

    // Shows the popup at once if the keyboard is already open. Otherwise it defers showing and
    // opens the keyboard on the message field. The voice icon changes to match the new state.
    private fun toggleRecordPopup() {
        if(!recordPopup.isShowing) {
            if(recordPopup.isKeyboardOpen()) {
                recordPopup.showPopup()
            } else {
                recordPopup.showWhenReady()
                showKeyboard(requireView().findViewById(ViewIds.edtMessages))
            }
            val imvVoice = requireView().findViewById<ImageView>(ViewIds.imv_voice)
            imvVoice.setImageResource(R.drawable.ic_action_record_available)
        } else {
            recordPopup.dismiss()
            val imvVoice = requireView().findViewById<ImageView>(ViewIds.imv_voice)
            imvVoice.setImageResource(R.drawable.ic_action_record_unavailable)
        }
    }

        private fun sendMessage(content: String) {
        // The id combines the booking id with the current millis. For booking "42" at millis 1000
        // it is "chat-42-1000", so two sends in the same millisecond get equal ids.
        val chatId = "chat-" + book!!.bookId + "-" + System.currentTimeMillis()
        val message = ChatMessage(
            book!!.bookId!!,
            chatId,
            true,
            content,
            Date().time.toString(),
            2
        )

        // The message is stored locally and sent to the server before the adapter shows it.
        // onMessageReceived later updates the status of the same entry.
        val model = viewModel!!
        model.insertMessage(message, book!!)
        model.saveMessageToServer(message, book!!)
        adapter.add(message)
        adapter.notifyDataSetChanged()

        val edtMessages = requireView().findViewById<AppCompatEditText>(ViewIds.edtMessages)
        // Clearing the field fires the text watcher set in onViewCreated, which disables the send
        // button again.
        edtMessages.setText(null)
    }

    private fun toggleTemplatePopup() {
        // Works like toggleRecordPopup, but the template icon switches to a keyboard while the
        // popup is open.
        if(!templatePopup.isShowing) {
            if(templatePopup.isKeyboardOpen()) {
                templatePopup.showPopup()
            } else {
                templatePopup.showWhenReady()
                showKeyboard(requireView().findViewById(ViewIds.edtMessages))
            }
            val imvTemplate = requireView().findViewById<ImageView>(ViewIds.imvTemplate)
            imvTemplate.setImageResource(R.drawable.ic_keyboard)
        } else {
            templatePopup.dismiss()
            val imvTemplate = requireView().findViewById<ImageView>(ViewIds.imvTemplate)
            imvTemplate.setImageResource(R.drawable.ic_chat_template)
        }
    }

    // Only sends to the server again. The message already exists locally and in the adapter, so
    // nothing is inserted or added.
    fun resendMessage(model: ChatMessage) {
        viewModel!!.saveMessageToServer(model, book!!)
    }

    // Opens the crop screen for the picked or captured image. Its result returns as PIC_CROP in
    // onActivityResult, and any failure to launch is only printed.
    private fun cropImage(fileUri: Uri) {
        try {
            val navigator = CropActivity.Companion
            val activity = requireActivity()
            val intent = navigator.newIntent(activity, fileUri, true)
            startActivityForResult(intent, PIC_CROP)
        } catch(anfe: Exception) {
            anfe.printStackTrace()
        }
    }

    private fun getBookId(): String {
        return bookId
    }

    private fun setBookId(bookId: String?) {
        this.bookId = bookId!!
    }

    // Tapping a template sends it at once as a text message, without putting it in the edit field.
    private fun setupTemplatePopup() {
        templateMessages.add(getString(R.string.ok))
        templateMessages.add(getString(R.string.messages_im_here))
        templateMessages.add(getString(R.string.messages_will_there))
        templateMessages.add(getString(R.string.messages_stuck_traffic))

        val lvMessages = requireView().findViewById<View>(ViewIds.lvMessages)
        templatePopup = TemplatePopup(lvMessages, templateMessages) { messages ->
            sendMessage(messages)
        }
        templatePopup.setOnDismissListener(EmptyDismissListener)
        templatePopup.observeKeyboard()
        templatePopup.setSoftKeyboardListener(object : TemplatePopup.SoftKeyboardListener {
            override fun onKeyboardOpened(keyboardSize: Int) {

            }

            // The popup stays open only while the keyboard is open, so it is closed when the
            // keyboard hides.
            override fun onKeyboardClosed() {
                if(templatePopup.isShowing) {
                    templatePopup.dismiss()
                }
            }
        })
    }

    object EmptyDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {

        }
    }

    // The first callback creates a new output file and starts recording. The second sends the
    // recording if a file is still set. The third stops and drops it.
    private fun setupRecordPopup() {
        val lvMessages = requireView().findViewById<View>(ViewIds.lvMessages)
        recordPopup = VoiceRecordPopup(lvMessages, {
            val cropFiles = CropActivity.Companion
            recordFile = cropFiles.createVideoFile(requireContext())
            startRecording()
        }, {
            if (recordFile != null) {
                sendPhoto()
            }
        }, {
            discardRecording()
        })
        // Whenever the popup closes, the voice icon is put back to its available state.
        recordPopup.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val imvVoice = requireView().findViewById<ImageView>(ViewIds.imv_voice)
                imvVoice.setImageResource(R.drawable.ic_action_record_available)
            }
        })
        recordPopup.observeKeyboard()
        recordPopup.setSoftKeyboardListener(object : VoiceRecordPopup.SoftKeyboardListener {
            override fun onKeyboardOpened(keyboardSize: Int) {
                val imvVoice = requireView().findViewById<ImageView>(ViewIds.imv_voice)
                imvVoice.setImageResource(R.drawable.ic_action_record_unavailable)
            }

            override fun onKeyboardClosed() {
                if(recordPopup.isShowing) {
                    recordPopup.dismiss()
                }
            }

        })
    }

    // If microphone permission is missing, the method asks for it and returns.
    // onRequestPermissionsResult then calls this method again, reusing the recordFile already set
    // by the popup callback.
    private fun startRecording() {
        pendingPermissions = arrayListOf()
        if (AppUtils.shouldRequestPermission(requireContext(), "android.permission.RECORD_AUDIO")) {
            pendingPermissions!!.add("android.permission.RECORD_AUDIO")
        }
        if (pendingPermissions!!.isNotEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), REQUEST_AUDIO)
            return
        }
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // The file is opened read-write and passed to MediaRecorder as a file descriptor rather
        // than as a path.
        val raf = RandomAccessFile(recordFile, "rw")
        val recordFd = raf.getFD()
        recorder.setOutputFile(recordFd)
        // If prepare or start fails, the recorder is released and recordFile is cleared, so
        // nothing is sent. The descriptor is closed once prepare has taken its own copy.
        try {
            recorder.prepare()
            recorder.start()
        } catch (e: Throwable) {
            recorder.release()
            recordFile = null
            return
        } finally {
            raf.close()
        }
        this.recorder = recorder
    }

    // MediaRecorder.stop throws if no valid data was recorded. That error is swallowed, the
    // recorder is always released, and the field is cleared so a second call does nothing.
    private fun stopRecording() {
        try {
            recorder?.let {
                it.stop()
            }
        } catch (e: Exception) {
        } finally {
            recorder?.release()
        }
        recorder = null
    }

    // Called before the capture, template and voice actions, so any recording in progress is
    // stopped and will not be sent.
    private fun discardRecording() {
        stopRecording()
        recordFile = null
        recordPopup.resetButtons()
    }

    // Stops the recorder so the file is complete before upload. The extension is taken from the
    // file path and passed to uploadPhoto together with the booking id.
    private fun sendPhoto() {
        stopRecording()
        // A null recordFile gives null here rather than false, so this check does not stop the
        // non-null assertion below.
        if (recordFile?.exists() == false) {
            return
        }
        val extension = MimeTypeMap.getFileExtensionFromUrl(recordFile!!.absolutePath)
        val model = viewModel!!
        model.uploadPhoto(recordFile!!, getBookId(), extension)
    }

    // Camera and storage permissions are checked on each call. If any is missing, the requested
    // type is saved and the method returns. After a grant the permission callback calls openPicker
    // again, and all checks run a second time.
    private fun openPicker(requestType: Int) {
        pendingPermissions = arrayListOf()
        if (AppUtils.shouldRequestPermission(requireContext(), "android.permission.CAMERA")) {
            pendingPermissions!!.add("android.permission.CAMERA")
        }
        if (AppUtils.shouldRequestPermission(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            pendingPermissions!!.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }

        if (pendingPermissions!!.isNotEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), REQUEST_CODE_PICK_ROSTER_PERMISSION)
            // Saved so onRequestPermissionsResult knows which picker to reopen.
            pendingRequestCode = requestType
            return
        }

        var mIntent = Intent()
        when(requestType) {
            REQUEST_TAKE_PHOTO -> {
                try {
                    val navigator = CropActivity.Companion
                    val context = requireContext()
                    // If building the output Uri fails, photoUri keeps its previous value. The
                    // camera intent then gets that value, or null.
                    photoUri = navigator.getUriForFile(context, null)
                } catch (ignored: Throwable) {
                }

                mIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                mIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            }
            SELECT_FILE -> {
                mIntent.type = "image/*"
                mIntent.action = Intent.ACTION_PICK
                mIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                mIntent = Intent.createChooser(mIntent, "Select Picture")
            }
        }
        // The request code equals the picker type. Its result is handled under REQUEST_TAKE_PHOTO
        // (3) or SELECT_FILE (5) in onActivityResult.
        startActivityForResult(mIntent, requestType)
    }

    // Needs a non-null book, so onViewCreated calls it only after the booking check.
    private fun setupAdapter() {
        val activity = requireActivity()
        val model = viewModel!!
        val isAirline = book!!.isAirline

        // Clicking a message opens the note screen with the message text. A null text is passed as
        // an empty string.
        adapter = MessageAdapter(activity, this, model, isAirline) {
            // Show the message in the note screen
            val instruction = Instruction(
                null,
                null,
                it.message ?: ""
            )
            val activity = requireActivity()
            val navigator = NoteActivity.Navigator
            val intent = navigator.createIntent(activity, instruction)
            startActivity(intent)
        }

        val lvMessages = requireView().findViewById<ListView>(ViewIds.lvMessages)
        lvMessages.adapter = adapter
        // Loading is started after the adapter is attached. The messageList observer that fills
        // the adapter was registered earlier in onViewCreated.
        model.loadMessages(getBookId())
    }

    // Results chain in this order: a gallery pick (5) or camera capture (3) goes to cropImage, and
    // the crop result (4) is sent. Canceled results are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SELECT_FILE -> if (data != null && data.data != null) {
                    val fileUri = data.data!!
                    cropImage(fileUri)
                }
                // The crop result is acted on only when it carries a "data" extra. The file path
                // is then read from the "file" extra and passed to sendRecording.
                PIC_CROP -> if (data != null && data.hasExtra("data")) {
                    val filePath = data.getStringExtra("file")!!
                    val model = viewModel!!
                    model.sendRecording(File(filePath), getBookId())
                }
                // The camera writes to photoUri, which was set before launch, so the result intent
                // itself is not read.
                REQUEST_TAKE_PHOTO -> if (photoUri != null) {
                    cropImage(photoUri!!)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode) {
            // The picker type is cleared before openPicker runs again, and openPicker saves it
            // again if permissions are still missing.
            REQUEST_CODE_PICK_ROSTER_PERMISSION -> {
                val granted = AppUtils.verifyPermissions(permissions, grantResults, pendingPermissions!!.toTypedArray())
                if (granted) {
                    val pnd = pendingRequestCode
                    pendingRequestCode = -1
                    openPicker(pnd)
                } else {
                    activity?.let { ViewUtils.showToast(it, R.string.not_allowed_to_access_library, false) }
                }
            }
            REQUEST_AUDIO -> {
                val granted = AppUtils.verifyPermissions(permissions, grantResults, pendingPermissions!!.toTypedArray())
                if (granted) {
                    startRecording()
                } else {
                    activity?.let { ViewUtils.showToast(it, R.string.not_allowed_to_record, false) }
                }
            }
        }
    }

    // Called by the Otto bus through @Subscribe and by the newMessage observer. Messages for other
    // bookings are ignored.
    @Subscribe fun onMessageReceived(message: ChatMessage) {
        if(book!!.bookId != message.bookId) {
            // not our booking, ignore
            return
        }

        // For our own messages the existing list entry only gets its status updated. Nothing is
        // added, because sendMessage already added it. Other senders' messages are appended.
        if (message.isSender) {
            val pos = adapter.getPosition(message)
            // If the adapter does not hold a matching entry, nothing is updated, but the list is
            // still refreshed below.
            if (pos != -1) {
                val updateMessage = adapter.getItem(adapter.getPosition(message))!!
                updateMessage.status = message.status
            }
        } else {
           adapter.add(message)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same "bookId" key that onViewCreated reads back on recreation.
        outState.putString("bookId", getBookId())
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        val model = viewModel!!
        // The view model decides whether the send-photo tooltip is shown. The tooltip is anchored
        // above the capture button.
        if (model.shouldShowSendPhotoTooltip()) {
            val builder = Tooltip.Builder(requireContext())
            builder.anchor(requireView().findViewById(ViewIds.imv_capture))
            builder.text(getString(R.string.tooltip_send_photo))
            builder.layout(R.layout.tooltip)
            builder.gravity(Gravity.TOP)
            builder.backgroundColor(Color.parseColor("#5891D8"))
            builder.arrow(true)
            builder.elevation(0f)
            builder.cancelOnTouchOutside(true)
            val tooltip = builder.build()
            tooltip.show()
        }

        // Must run before loadBook, so a recreated fragment loads the booking it showed before.
        savedInstanceState?.let {
            setBookId(it.getString("bookId"))
        }

        book = model.loadBook(getBookId())

        // LiveData delivers values only once the view lifecycle is started. By then the adapter
        // and popups used by these observers have been created further down.
        model.newMessage.observe(viewLifecycleOwner, object : Observer<ChatMessage?> {
            override fun onChanged(il: ChatMessage?) {
                il?.let {
                    onMessageReceived(it)
                }
            }
        })

        model.messageList.observe(viewLifecycleOwner, object : Observer<List<ChatMessage>?> {
            override fun onChanged(p1: List<ChatMessage>?) {
                // The list is read from the view model by booking id rather than from the observed
                // value. Its entries are appended to the adapter.
                val messages = viewModel!!.getMessagesFor(getBookId())
                if (messages != null && messages.isNotEmpty()) {
                    adapter.addAll(messages)
                }
                adapter.notifyDataSetChanged()
            }
        })

        model.selectedTexts.observe(viewLifecycleOwner, object : Observer<List<String>?> {
            override fun onChanged(p1: List<String>?) {
                if (p1 != null && p1.isNotEmpty()) {
                    sendMessage(p1[0])
                }
            }
        })

        // A finished upload clears recordFile. The first returned string is then sent as a normal
        // text message.
        model.recordingResults.observe(viewLifecycleOwner, object : Observer<List<String>?> {
            override fun onChanged(p1: List<String>?) {
                recordFile = null
                if (p1 != null && p1.isNotEmpty()) {
                    sendMessage(p1[0])
                }
            }
        })

        // Airline bookings show the flight number as the subtitle, and other bookings show the
        // passenger name. A missing booking finishes the activity and skips the rest of the setup.
        book?.let {
            if (it.isAirline) {
                setSubtitle(it.flightNumber ?: "")
            } else {
                // show passenger name as subtitle
                val psgName = it.psgName ?: getString(R.string.no_name)
                setSubtitle(psgName)
            }
        } ?: run {
            requireActivity().finish()
            return
        }

        setupTemplatePopup()
        setupRecordPopup()
        setupAdapter()

        val imvSend: ImageView = requireView().findViewById(ViewIds.imvSend)
        // The send button starts disabled and is turned on only while the field has text.
        imvSend.isEnabled = false

        val edtMessages: AppCompatEditText = requireView().findViewById(ViewIds.edtMessages)
        ViewUtils.setOnTextChanged(edtMessages) {
            val s = edtMessages.text!!
            if (s.isNotEmpty()) {
                imvSend.isEnabled = true
                imvSend.setImageResource(R.drawable.ic_chat_sent_enable)
            } else{
                imvSend.isEnabled = false
                imvSend.setImageResource(R.drawable.ic_chat_sent_disable)
            }
        }

        // When the message field gains focus, both popups are closed and recording is stopped, and
        // both icons are reset. The recording file is kept.
        edtMessages.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (recordPopup.isShowing) {
                        recordPopup.dismiss()
                    }
                    stopRecording()
                    val imvTemplate = requireView().findViewById<ImageView>(ViewIds.imvTemplate)
                    imvTemplate.setImageResource(R.drawable.ic_chat_template)
                    val imvVoice = requireView().findViewById<ImageView>(ViewIds.imv_voice)
                    imvVoice.setImageResource(R.drawable.ic_action_record_unavailable)
                    if (templatePopup.isShowing) {
                        templatePopup.dismiss()
                    }
                }
            }
        }

        val imvCapture: View = requireView().findViewById(ViewIds.imv_capture)
        ViewUtils.setOnClick(imvCapture) {
            discardRecording()
            showAvatarDialog()
        }

        // Same view as imvSend. The text is sent as typed, and the disabled state above prevents
        // sending while the field is empty.
        val imvSendTemplate: View = requireView().findViewById(ViewIds.imvSend)
        ViewUtils.setOnClick(imvSendTemplate) {
            val text: String = edtMessages.text.toString()
            sendMessage(text)
        }

        val imvTemplate: View = requireView().findViewById(ViewIds.imvTemplate)
        ViewUtils.setOnClick(imvTemplate) {
            discardRecording()
            toggleTemplatePopup()
            // Focus moves off the message field, so a later tap on the field fires the focus
            // listener and closes the popup.
            requireView().findViewById<View>(ViewIds.focusView).requestFocus()
        }

        val imvVoice: View = requireView().findViewById(ViewIds.imv_voice)
        ViewUtils.setOnClick(imvVoice) {
            discardRecording()
            toggleRecordPopup()
            requireView().findViewById<View>(ViewIds.focusView).requestFocus()
        }
    }

    // Each activity-result code (3, 4, 5) and each permission code (103, 104) is different, so the
    // when branches in both callbacks never overlap.
    companion object {
        private const val REQUEST_AUDIO = 104
        private const val REQUEST_TAKE_PHOTO = 3
        private const val SELECT_FILE = 5
        private const val REQUEST_CODE_PICK_ROSTER_PERMISSION = 103
        private const val PIC_CROP = 4
    }
}
