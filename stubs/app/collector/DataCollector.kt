// Working replacement for the outside device data collector (not part of this library): it
// collects, off the main thread, what the device can tell (model, OS, language, a device cookie,
// and when allowed the last known location and its address) and calls back on the main thread.
package app.collector

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.Hashtable
import java.util.Locale
import java.util.UUID

class DataCollector private constructor() {

    enum class LocationMode { COLLECT, SKIP }

    interface Callback {
        fun onComplete(key: String?)
        fun onError(key: String?, throwable: CollectionError)
    }

    class CollectionError(message: String, cause: Throwable?) : Exception(message, cause)

    companion object {
        private val instance = DataCollector()

        @JvmStatic
        fun getInstance(): DataCollector = instance
    }

    private var context: Context? = null
    private var accountId: String? = null
    private var merchantId: Int? = null
    private var locationMode = LocationMode.SKIP
    @Volatile
    private var deviceData: Hashtable<String, String>? = null

    fun setContext(context: Context) {
        this.context = context
    }

    fun setAccountId(accountId: String) {
        this.accountId = accountId
    }

    fun setMerchantId(merchantId: Int) {
        this.merchantId = merchantId
    }

    fun setLocationProbe(mode: LocationMode) {
        locationMode = mode
    }

    fun getDeviceData(): Hashtable<String, String>? = deviceData

    /** Collects on a background thread; the callback gets the session id as its key. */
    fun start(sessionId: String?, callback: Callback) {
        val main = Handler(Looper.getMainLooper())
        val context = context
        val collectLocation = locationMode == LocationMode.COLLECT
        Thread {
            try {
                val data = collect(context ?: throw IllegalStateException("no context set"), collectLocation)
                main.post {
                    deviceData = data
                    callback.onComplete(sessionId)
                }
            } catch (e: Exception) {
                main.post { callback.onError(sessionId, CollectionError("device data collection failed: ${e.message}", e)) }
            }
        }.start()
    }

    private fun collect(context: Context, collectLocation: Boolean): Hashtable<String, String> {
        val data = Hashtable<String, String>()
        probe(data, "mdl") { data["mdl"] = Build.MODEL }
        probe(data, "os") { data["os"] = "Android ${Build.VERSION.RELEASE}" }
        probe(data, "ln") { data["ln"] = Locale.getDefault().toLanguageTag() }
        probe(data, "dc") {
            val preferences = context.getSharedPreferences("app.collector", Context.MODE_PRIVATE)
            var cookie = preferences.getString("device_cookie", null)
            if (cookie == null) {
                cookie = UUID.randomUUID().toString().replace("-", "")
                preferences.edit().putString("device_cookie", cookie).commit()
                data["fst"] = "true"
            }
            data["dc"] = cookie
        }
        if (collectLocation && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val location = probe(data, "location") {
                manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            }
            if (location != null) {
                data["lat"] = location.latitude.toString()
                data["lon"] = location.longitude.toString()
                data["ltm"] = location.time.toString()
                if (Geocoder.isPresent()) probe(data, "geocoding") {
                    @Suppress("DEPRECATION")
                    Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.let { address ->
                        mapOf("city" to address.locality, "region" to address.adminArea, "country" to address.countryName,
                            "iso_country_code" to address.countryCode, "postal_code" to address.postalCode, "street" to address.thoroughfare)
                            .forEach { (key, value) -> if (value != null) data[key] = value }
                    }
                }
            }
        }
        return data
    }

    /** Runs one probe and stores how long it took, in ms, under its `_et` key. */
    private fun <T> probe(data: Hashtable<String, String>, key: String, block: () -> T): T {
        val start = System.nanoTime()
        val result = block()
        data["${key}_et"] = ((System.nanoTime() - start) / 1e6).toString()
        return result
    }
}
