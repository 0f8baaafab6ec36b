package app.tracking.touch

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import instrumentation.Tracer
import app.session.ButtonEvent
import app.session.EventBatch
import app.session.ImageEvent
import app.session.InputSession
import app.session.ProgressbarSession
import app.session.SpinnerSession
import app.session.TextEvent
import app.session.ToggleEvent
import app.session.TouchPoint
import app.session.ViewGroupEvent
import app.events.EventSender
import app.util.Clock
import app.util.Logger
import java.util.Collections
import java.util.WeakHashMap

class ViewTouchTracker(context: Context) : View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    companion object {
        private var pendingSession: InputSession? = null
        // Fields that already have a text watcher, so a later layout pass or tracker adds no second one
        private val watchedFields = Collections.newSetFromMap(WeakHashMap<EditText, Boolean>())

        @JvmStatic
        fun start(context: Context) {
            // Device data is collected only while tracking is enabled.
            if(SessionState.enabled)
                DeviceDataCollector(context).collect()
        }
        @JvmStatic
        val config: DeviceDataCollector.CollectionStatus get()  = SessionState.current.status
        fun setEnabled(enabled: Boolean) {
            SessionState.current.enabled = enabled
        }
        @JvmStatic
        fun getSessionId(): String? {
            // Generated once on first request, then the same ID is returned until setSessionId
            // replaces it.
            SessionState.current.sessionId = SessionState.current.sessionId ?: Logger.generateId()
            return SessionState.current.sessionId
        }


        fun setRotation(rotation: Int) {
            SessionState.current.rotation = rotation
        }

        fun setSessionId(sessionId: String) {
            // Hyphens are removed, for example "a1-b2" becomes "a1b2".
            SessionState.current.sessionId = sessionId.replace("-", "")
        }
    }

    private var lastTouch: MotionEvent? = null
    private var spinnerTouchTime: Long? = null
    private var keyPressed: Boolean = false

    private var session: InputSession? = null
    private var tapPending: Boolean = false
    private var pendingClick: ButtonEvent? = null
    private var pendingSeek: ProgressbarSession? = null
    val context: Context = context
    private var rootGroup: ViewGroup? = null

    private fun isListView(view: View) = view is Spinner || view is RecyclerView

    // When the view already has its own listener, the other callback is used so that one is not replaced
    private fun attachListener(listenerName: String, view: View, hasListener: Boolean) {
        // Focus is only attached on a free slot. When a focus listener is already present, nothing
        // is attached for focus.
        when (listenerName) {
            "mOnClickListener" -> if (!hasListener) view.setOnClickListener(this) else view.setOnTouchListener(this)
            "mOnFocusChangeListener" -> if (!hasListener) view.onFocusChangeListener = this
            "mOnTouchListener" -> if (!hasListener) view.setOnTouchListener(this) else if (!view.hasOnClickListeners()) view.setOnClickListener(this)
        }
    }

    private fun attachListeners(view: View?) {
        view?.let {
            try  {
                // Branch order matters. Button and EditText are TextViews, so they must come
                // before the TextView branch, and RadioGroup must come before ViewGroup.
                when {
                    view is RecyclerView -> {
                        // Adapter children are bound after this runs, so they are attached again
                        // on every layout pass.
                        view.viewTreeObserver.addOnGlobalLayoutListener(
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    for (i in 0 until view.childCount) {
                                        attachToTree(view.getChildAt(i))
                                    }
                                }
                            })
                    }
                    view is ImageView || view is CompoundButton || view is ProgressBar || view is Button -> attachListenerIfFree(view, "mOnTouchListener")
                    view is EditText -> {
                        attachListenerIfFree(view, "mOnTouchListener")
                        attachListenerIfFree(view, "mOnFocusChangeListener")
                        if (watchedFields.add(view)) view.addTextChangedListener(createTextWatcher(view))
                        if (view is AutoCompleteTextView) setItemClickListener(view)
                        if (Logger.shouldTrackKeys(context)) view.setOnKeyListener(this)
                    }
                    view is TextView -> attachListenerIfFree(view, "mOnTouchListener")
                    view is Spinner -> attachSpinnerListeners(view)
                    view is RadioGroup -> {
                        for (i in 0 until view.childCount) {
                            attachListeners(view.getChildAt(i))
                        }
                    }
                    view is ViewGroup -> attachListenerIfFree(view, "mOnTouchListener")
                }
            } catch (e: Exception) {
                Logger.logError(this::class.java.simpleName, e)
            }
        }
    }

    private fun flushPendingClick() {
        pendingClick?.let {
            SessionState.current.eventBatch = SessionState.current.eventBatch ?: EventBatch()
            val batch = SessionState.current.eventBatch!!
            batch.buttonEvents = batch.buttonEvents ?: ArrayList()
            batch.buttonEvents?.add(it)
            pendingClick = null
        }
    }

    /**
     * Spinner and RecyclerView are treated as leaves so they get their own listeners. Other
     * ViewGroups are only descended into, and the root gets its listener from the constructor.
     */
    private fun attachToTree(view: View) {
        if (!isListView(view) && view is ViewGroup) {
            for (i in 0 until view.childCount) {
                attachToTree(view.getChildAt(i))
            }
        } else {
            attachListeners(view)
        }
    }

    private fun setItemClickListener(view: AutoCompleteTextView) {
        if(view.onItemClickListener == null) {
            view.onItemClickListener = this
        }
    }


    private fun recordButtonTap(view: View?, event: MotionEvent?) {
        // An existing pending click is reused and overwritten. It is held until ACTION_UP flushes
        // it into the batch.
        if(pendingClick == null) {
            pendingClick = ButtonEvent()
        }
        pendingClick?.apply {
            deviceId = Logger.generateId()
            // Only reached from the Button branch, so the cast holds.
            val button = view as Button
            text = button.text?.toString()
            elementId = button.id
            firstTimestamp = Clock.now()
            height = button.height
            width = button.width
            if (event != null) {
                xCoordinate = event.x.toDouble()
                yCoordinate = event.y.toDouble()
            }
        }

    }


    private fun recordToggle(button: CompoundButton, event: MotionEvent?, fromTouch: Boolean) {
        try {
            SessionState.current.eventBatch = SessionState.current.eventBatch ?: EventBatch()
            val batch = SessionState.current.eventBatch!!
            batch.toggleEvents = batch.toggleEvents ?: ArrayList()
            val toggleEvent = ToggleEvent()
            toggleEvent.deviceId = Logger.generateId()
            toggleEvent.timestamp = Clock.now()
            toggleEvent.text = button.text.toString()
            toggleEvent.elementId = button.id
            toggleEvent.viewType = button.javaClass.simpleName
            toggleEvent.height = button.height
            toggleEvent.width = button.width

            if (event != null) {
                toggleEvent.xCoordinate = event.x.toDouble()
                toggleEvent.yCoordinate = event.y.toDouble()
            } else {
                toggleEvent.screenXCoordinate = button.x.toDouble()
                toggleEvent.screenYCoordinate = button.y.toDouble()
            }
            if (!(button is Chip && !button.isCheckable)) {
                // CompoundButton toggles inside performClick, after ACTION_DOWN and before the
                // click listener. So both paths store the state before the tap: a checked box
                // tapped off records checked=true from either callback.
                toggleEvent.checked = if (fromTouch) button.isChecked else !button.isChecked
                toggleEvent.unchecked = !toggleEvent.checked!!
            }
            batch.toggleEvents?.add(toggleEvent)
        } catch (e: Exception) {
            Logger.logError(this::class.java.simpleName, e)
        }
    }

    private fun recordImageTap(view: View, event: MotionEvent?) {
        try {
            SessionState.current.eventBatch = SessionState.current.eventBatch ?: EventBatch()

            SessionState.current.eventBatch!!.imageEvents = SessionState.current.eventBatch!!.imageEvents ?: ArrayList()
            val imageEvent = ImageEvent()
            imageEvent.deviceId = Logger.generateId()
            imageEvent.timestamp = Clock.now()
            imageEvent.contentDescription = view.contentDescription?.toString()
            imageEvent.viewType = view.javaClass.simpleName
            imageEvent.elementId = view.id
            imageEvent.height = view.height
            imageEvent.width = view.width

            if (event != null) {
                imageEvent.xCoordinate = event.x.toDouble()
                imageEvent.yCoordinate = event.y.toDouble()
            } else {
                imageEvent.screenXCoordinate = view.x.toDouble()
                imageEvent.screenYCoordinate = view.y.toDouble()
            }
            SessionState.current.eventBatch!!.imageEvents?.add(imageEvent)
        } catch (e: Exception) {
            Logger.logError(this::class.java.simpleName, e)
        }
    }

    /**
     * A null holder or a null slot counts as free. A slot already holding the listener class
     * that isAnalyticsListener matches is skipped so events are not recorded twice. Any other
     * occupant is kept, and this tracker attaches through the other callback instead.
     */
    private fun attachListenerIfFree(view: View, listenerName: String) {
        val readListenerInfo = readListenerInfo(view)
        if (readListenerInfo == null) {
            attachListener(listenerName, view, false)
        } else if (readListenerSlot(listenerName, readListenerInfo) == null) {
            attachListener(listenerName, view, false)
        } else {
            val obj = readListenerSlot(listenerName, readListenerInfo)
            if (isAnalyticsListener(obj!!.javaClass.name)) return
            attachListener(listenerName, view, true)
        }
    }


    private fun recordSeek(bar: ProgressBar, event: MotionEvent?) {

        pendingSeek = ProgressbarSession().apply {
            setProgressbarSessionId(Logger.generateId())
            setProgressbarTapBeginTimestamp(Clock.now())
            setElementId(bar.id)
            setCurrentProgress(bar.progress)
            setViewType(bar.javaClass.simpleName)
            setHeight(bar.height)
            setWidth(bar.width)
            if(event != null) {
                setXCoordinate(event.x.toDouble())
                setYCoordinate(event.y.toDouble())
            }
        }

    }


    /**
     * The touch listener is set without checks so the touch can be paired with a selection. The
     * selection listener is set only when the slot is free.
     */
    private fun attachSpinnerListeners(spinner: Spinner) {
        spinner.setOnTouchListener(this)
        if(spinner.onItemSelectedListener == null) {
            spinner.onItemSelectedListener = this
        }
    }

    private fun recordSpinnerSelect(spinner: Spinner, position: Int, event: MotionEvent?) {
        try {
            SessionState.current.eventBatch = SessionState.current.eventBatch ?: EventBatch()

            SessionState.current.eventBatch!!.spinnerEvents = SessionState.current.eventBatch!!.spinnerEvents ?: ArrayList()
            SpinnerSession().apply {
                setSpinnerSessionId(Logger.generateId())
                setElementId(spinner.id)
                setSelectedItemTimestamp(Clock.now())
                setSelectedItemIndex(position)
                setHeight(spinner.height)
                setWidth(spinner.width)

                if (spinnerTouchTime != null) {
                    setSpinnerTapTimestamp(spinnerTouchTime!!)
                }
                if (event != null) {
                    setXCoordinate(event.x.toDouble())
                    setYCoordinate(event.y.toDouble())
                } else {
                    setScreenXCoordinate(spinner.x.toDouble())
                    setScreenYCoordinate(spinner.y.toDouble())
                }
                SessionState.current.eventBatch!!.spinnerEvents?.add(this)
            }
        } catch (e: Exception) {
            Logger.logError(this::class.java.simpleName, e)
        }
    }

    private fun recordTextTap(view: View?, event: MotionEvent?) {
        // Both the batch and its text list are created on first use.
        SessionState.current.eventBatch = SessionState.current.eventBatch ?: EventBatch()

        SessionState.current.eventBatch!!.textEvents = SessionState.current.eventBatch!!.textEvents ?: ArrayList()

        val textEvent = TextEvent()

        textEvent.deviceId = Logger.generateId()
        textEvent.timestamp = Clock.now()
        val textView = view as TextView
        textEvent.text = textView.text.toString()
        textEvent.elementId = textView.id
        textEvent.height = textView.height
        textEvent.width = textView.width

        if (event != null) {
            textEvent.xCoordinate = event.x.toDouble()
            textEvent.yCoordinate = event.y.toDouble()
        } else {
            textEvent.screenXCoordinate = textView.x.toDouble()
            textEvent.screenYCoordinate = textView.y.toDouble()
        }

        textEvent.viewType = textView.javaClass.simpleName
        // Checked state is recorded only for CheckedTextView.
        if (view is CheckedTextView) {
            textEvent.isChecked = view.isChecked
            textEvent.isUnchecked = !view.isChecked
        }

        SessionState.current.eventBatch!!.textEvents?.add(textEvent)
    }

    private fun resetSession() {
        session = InputSession()
    }


    private fun createTextWatcher(view: View): TextWatcher {
        return object : TextWatcher {
            private var lastKeyTime: Long = 0
            private var currentKeyTime: Long = 0
            private var keyInterval: Int = 0
            private var lengthBefore: Int = 0
            private var deleting: Boolean = false

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    session?.apply {
                        if (getFirstCharacterTimestamp() == 0L) {
                            setFirstCharacterTimestamp(Clock.now())
                        }
                        // lengthBefore comes from beforeTextChanged. For example, "abc" to "ab"
                        // gives 2 - 3 = -1, a deletion.
                        if (sequence!!.length - lengthBefore < 0) {
                            deleting = true
                            getEpochDeletions().add(Clock.now())
                        }

                        // Text that contains the clipboard content counts as pasted
                        val clipboardText = Logger.clipboardText(context)
                        // If the whole new text contains the non-empty clipboard text, the change
                        // counts as a paste and no timing is added. Otherwise only changes of at
                        // most one character, including deletions, add timing. A five-character
                        // autocorrect replacement adds nothing.
                        if (!clipboardText.isNullOrEmpty() && sequence.contains(clipboardText)) {
                            setPasted(true)
                        } else if (sequence.length - lengthBefore <= 1) {
                            if (!deleting) {
                                setLastCharacterTimestamp(Clock.now())
                                getAllMsDifferenceBetweenCharacters().add(Clock.now())
                                getMsDifferenceBetweenCharacters().add(Clock.now())

                            } else {
                                getAllMsDifferenceBetweenCharacters().add(Clock.now())
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.logError(this::class.java.simpleName, e)
                }
            }


            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                try {
                    // Starts a session when text changes in a focused field with none open, for
                    // example after finishSession cleared it while focus stayed.
                    if(session == null && pendingSession == null && (view as EditText).isFocused) {
                        resetSession()
                        startTracking(view, true)
                    }
                    session?.let {
                        // With no intervals yet, the next interval starts from zero rather than
                        // from an earlier session's key time.
                        if(it.getEpochInputKeys().isEmpty()){
                            lastKeyTime = 0L
                        }
                        lengthBefore = sequence!!.length
                        pendingSession = it
                    }

                } catch (e: Exception) {
                    Logger.logError(this::class.java.simpleName, e)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                try {
                    session?.apply {
                        // Copies the flag that onKey sets, which shows whether a hardware or soft
                        // key event arrived since focus.
                        setHardwareKeyboard(keyPressed)
                        currentKeyTime = System.currentTimeMillis()
                        // The first change gives 0. For example, changes at 1000 and 1250 ms give
                        // 250. Deletions go only into epochInputKeys, and allEpochInputKeys holds
                        // only non-deleting intervals.
                        keyInterval = if (getEpochInputKeys().isEmpty()) 0 else (currentKeyTime - lastKeyTime).toInt()
                        lastKeyTime = currentKeyTime
                        if (deleting) {
                            getEpochInputKeys().add(keyInterval)
                        } else {
                            getAllEpochInputKeys().add(keyInterval)
                            getEpochInputKeys().add(keyInterval)
                        }
                        deleting = false
                        setInputLength(editable!!.length)
                        setNumberOfKeysTapped(getAllMsDifferenceBetweenCharacters().size)
                        setCurrentMsPerCharacter(Clock.msPerCharacter(getFirstCharacterTimestamp(), getLastCharacterTimestamp(), getNumberOfKeysTapped()))
                        // The focus time is refreshed on every change, and the session is made
                        // pending, so it is complete even if focus loss never arrives.
                        setFocusStopTimestamp(Clock.now())
                        setMsTotalTimeFocused(Clock.elapsed(getFocusStartTimestamp(), getFocusStopTimestamp()))
                        pendingSession = session
                    }

                } catch (e: Exception) {
                    Logger.logError(this::class.java.simpleName, e)
                }
            }
        }
    }

    // Reads the View's private listener holder to see which listeners are already set
    private fun readListenerInfo(view: View): Any? {
        try {
            val field = View::class.java.getDeclaredField("mListenerInfo")
            field.isAccessible = true
            return field.get(view)
        } catch (e: Exception) {
            Logger.logError(this::class.java.simpleName, e)
            return null
        }
    }

    private fun startTracking(view: View?, fromTouch: Boolean) {
        keyPressed = false
        session!!.apply {
            setInputSessionId(Logger.generateId())
            setInputSessionStartTimestamp(Clock.now())
            setFocusStartTimestamp(Clock.now())
            setElementId(view!!.id)
            setViewType(view.javaClass.simpleName)
            if (view is AutoCompleteTextView) {
                setThreshold(view.threshold)
                setAutofilledItemIndices(ArrayList())
                setAutofilledItemCoordinates(ArrayList())
                setEpochAutofill(ArrayList())
            }
            // tapPending is consumed here so a later focus gain without a tap reads as "Tabbed".
            if (tapPending && fromTouch) {
                tapPending = false
                setFocusMethod("Tapped")
            } else {
                setFocusMethod("Tabbed")
            }
        }
    }

    private fun isAnalyticsListener(className: String): Boolean {
        return className == ViewTouchTracker::class.java.name
    }


    /**
     * Returns null both when the slot is empty and when the lookup fails, so callers cannot tell
     * the two apart.
     */
    private fun readListenerSlot(fieldName: String, listenerInfo: Any): Any? {
        try {
            val clz = listenerInfo.javaClass
            val field = clz.getDeclaredField(fieldName)
            field.isAccessible = true
            return field.get(listenerInfo)
        } catch (e: Exception) {
            Logger.logError(this::class.java.simpleName, e)
            return null
        }
    }
    /**
     * Moves the pending input session into the batch and clears both references. Does nothing when
     * none is pending.
     */
    fun finishSession() {
        pendingSession?.let {
            SessionState.current.eventBatch = SessionState.current.eventBatch ?: EventBatch()
            if (SessionState.current.eventBatch!!.inputSessions == null) {
                SessionState.current.eventBatch!!.inputSessions = ArrayList()
            }
            SessionState.current.eventBatch!!.inputSessions?.add(it)
            pendingSession = null
            session = null
        }
    }


    override fun onClick(view: View?) {
        Tracer.onClickEnter(view)
        try {
            try {
                when(view) {
                    is CompoundButton -> recordToggle(view, null, false)
                    is EditText -> {
                        // Only marks the tap. The focus change that follows records the session.
                        tapPending = true
                    }
                    is ImageView -> recordImageTap(view, null)
                    is Button  -> { }
                    is ProgressBar -> { }
                    is TextView -> recordTextTap(view, null)
                }
                EventSender(Logger.endpoint, context)
            } catch (e: Exception) {
                Logger.logError(this::class.java.simpleName, e)
            }
        } finally {
            Tracer.onClickExit()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        try {
            SessionState.current.eventBatch = SessionState.current.eventBatch ?: EventBatch()
            when(event!!.action) {
                MotionEvent.ACTION_DOWN -> {
                    when (v) {
                        is CompoundButton -> recordToggle(v, event, true)
                        is EditText -> tapPending = true
                        is Button -> {
                            // Input typed before a button tap is stored ahead of the button's own
                            // event.
                            finishSession()
                            recordButtonTap(v, event)
                        }
                        is ImageView -> recordImageTap(v, event)
                        is RatingBar, is SeekBar -> recordSeek(v, event)
                        is Spinner -> {
                            // The touch is kept so onItemSelected can attach its coordinates.
                            lastTouch = MotionEvent.obtain(event)
                            spinnerTouchTime = Clock.now()
                        }
                        is TextView -> recordTextTap(v, event)
                        is CardView -> return !v.isClickable
                        is ViewGroup -> {
                            SessionState.current.eventBatch!!.viewGroupEvents = SessionState.current.eventBatch!!.viewGroupEvents ?: ArrayList()
                            SessionState.current.eventBatch!!.viewGroupEvents?.add(ViewGroupEvent(Clock.now(), event.x.toDouble(), event.y.toDouble(), v.height, v.width))
                            return !v.isClickable
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    when (v) {
                        is Button -> pendingClick?.apply {
                            lastTimestamp = Clock.now()
                            // Set when more than 2000 ms pass between down and up. For example,
                            // 2500 ms gives true.
                            isDoubleTap = Clock.elapsed(firstTimestamp, lastTimestamp) > 2000
                            flushPendingClick()
                        }
                        is RatingBar, is SeekBar -> pendingSeek?.apply {
                            SessionState.current.eventBatch!!.progressbarSessions = SessionState.current.eventBatch!!.progressbarSessions ?: ArrayList()
                            setProgressbarTapEndTimestamp(Clock.now())
                            setMaxProgress(v.max)
                            // ProgressBar.getMin exists only from API 26.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                setMinProgress(v.min)
                            }
                            setInitialProgress(v.progress)
                            SessionState.current.eventBatch!!.progressbarSessions?.add(this)
                        }
                        is EditText -> {
                            return false
                        }
                        is Spinner -> {
                            return false
                        }
                    }
                    EventSender(Logger.endpoint, context)
                    return false
                }

                else -> {}
            }
        } catch (e: Exception) {
            Logger.logError(this::class.java.simpleName, e)
        }
        return false
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        try {
            // Each focus gain starts a fresh session. Passing hasFocus as true means focusMethod
            // is "Tapped" only when a touch or click set tapPending first.
            if (hasFocus) {
                resetSession()
                startTracking(v, hasFocus)
            } else {
                if (pendingSession != null) {
                    session!!.apply {
                        setFocusStopTimestamp(Clock.now())
                        setMsTotalTimeFocused(Clock.elapsed(getFocusStartTimestamp(), getFocusStopTimestamp()))
                    }
                    pendingSession = session
                    finishSession()
                }
                // Data is sent on focus loss only when the batch already has input sessions.
                if (SessionState.current.eventBatch!!.inputSessions != null) {
                    EventSender(Logger.endpoint, context)
                }
            }
        } catch (e: Exception) {
            Logger.logError(this::class.java.simpleName, e)
        }
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        keyPressed = true
        // Every key passes on to the field. Any key marks the session as key-driven.
        return false
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Tracer.onItemClickEnter(view, position)
        try {
            // These lists are created in startTracking only for an AutoCompleteTextView, the only
            // view given this listener.
            session!!.getEpochAutofill()!!.add(Clock.now())
            session!!.getAutofilledItemIndices()!!.add(position)
            session!!.getAutofilledItemCoordinates()!!.add(TouchPoint(view!!.x.toDouble(), view.y.toDouble()))
        } finally {
            Tracer.onItemClickExit()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Tracer.onItemSelectedEnter(view, position)
        try {
            recordSpinnerSelect(parent as Spinner, position, lastTouch)
            EventSender(Logger.endpoint, context)
        } finally {
            Tracer.onItemSelectedExit()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * The root must be a ViewGroup, or the cast throws. attachToTree only descends into it, so the
     * root is attached separately.
     */
    constructor(view: View, context: Context) : this(context) {
        attachToTree(view as ViewGroup)
        rootGroup = view
        attachListeners(rootGroup)
    }
}
