/*
 * Gathers device and location data for the session through the shared DataCollector and copies the
 * result into SessionState. collect configures the collector from SessionState's account and
 * merchant ids and the location permission, marks the status INPROGRESS, and starts it with a
 * callback. onError records FAILED with its error. onComplete records COMPLETED, parses the
 * returned Hashtable into a fresh DeviceData in fillFields, and then creates an EventSender.
 * CollectionStatus, kept in SessionState.status, is the only record of how the run ended.
 */
package app.tracking.touch

import android.Manifest
import android.content.Context
import app.collector.DataCollector
import app.events.EventSender
import app.session.DeviceData
import app.util.Logger
import java.util.Hashtable

class DeviceDataCollector(val context: Context) {

    /**
     * Each constant is a single shared instance, so the error set on FAILED stays attached to it
     * across collections until setError is called again, because nothing here clears it.
     */
    enum class CollectionStatus(private val value: String) {
        INPROGRESS("INPROGRESS"),
        FAILED("FAILED"),
        COMPLETED("COMPLETED"),
        NOT_STARTED("NOT_STARTED");

        private var error: DataCollector.CollectionError? = null

        fun setError(collectionError: DataCollector.CollectionError) {
            error = collectionError
        }

        fun getError(): DataCollector.CollectionError? = error
    }

    /**
     * SessionState.accountId and merchantId must both be set first; a null one throws
     * NullPointerException here, before the collector starts, and the exception is not caught.
     */
    fun collect() {
        val dataCollector = DataCollector.getInstance()
        dataCollector.setContext(context)
        dataCollector.setAccountId(SessionState.accountId!!)
        dataCollector.setMerchantId(SessionState.merchantId!!)
        // Location is probed only when ACCESS_FINE_LOCATION is granted; otherwise the collector is
        // told to skip it.
        if (Logger.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            dataCollector.setLocationProbe(DataCollector.LocationMode.COLLECT)
        } else {
            dataCollector.setLocationProbe(DataCollector.LocationMode.SKIP)
        }
        // The status is set before start, so a FAILED or COMPLETED reported by a callback is never
        // overwritten by INPROGRESS afterwards.
        SessionState.status = CollectionStatus.INPROGRESS
        dataCollector.start(ViewTouchTracker.getSessionId(), object : DataCollector.Callback {
            
            override fun onError(key: String?, throwable: DataCollector.CollectionError) {
                SessionState.status = CollectionStatus.FAILED
                SessionState.status.setError(throwable)
            }

            // COMPLETED is recorded even when no device data comes back; in that case fillFields
            // and EventSender are both skipped.
            override fun onComplete(key: String?) {
                SessionState.status = CollectionStatus.COMPLETED
                val deviceData = dataCollector.getDeviceData()
                if (deviceData != null) {
                    fillFields(deviceData)
                    EventSender(Logger.endpoint, context)
                }
            }
        })
    }

    private fun fillFields(deviceData: Hashtable<String, String>) {
        try {
            SessionState.deviceData = DeviceData()
            val sessionStateDeviceData = SessionState.deviceData
            sessionStateDeviceData!!.city = deviceData["city"]
            sessionStateDeviceData.country = deviceData["country"]
            sessionStateDeviceData.deviceCookie = deviceData["dc"]
            sessionStateDeviceData.deviceCookieEt = if (deviceData["dc_et"] != null) 
                deviceData["dc_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.fingerprintEt = if (deviceData["fingerprint_et"] != null)
                deviceData["fingerprint_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.geocodingEt = if (deviceData["geocoding_et"] != null) 
                deviceData["geocoding_et"]!!.toDoubleOrNull() else null
            // toBoolean yields true only for "true" in any letter case; any other present value,
            // such as "1", gives false, while an absent key gives null.
            sessionStateDeviceData.fst = if (deviceData["fst"] != null) 
                deviceData["fst"]!!.toBoolean() else null
            sessionStateDeviceData.isoCountryCode = deviceData["iso_country_code"]
            sessionStateDeviceData.ln = deviceData["ln"]
            sessionStateDeviceData.lnEt = if (deviceData["ln_et"] != null)
                deviceData["ln_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.ltm = if (deviceData["ltm"] != null)
                deviceData["ltm"]!!.toLongOrNull() else null
            sessionStateDeviceData.lat = if (deviceData["lat"] != null) 
                deviceData["lat"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.lon = if (deviceData["lon"] != null) 
                deviceData["lon"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.mdl = deviceData["mdl"]
            sessionStateDeviceData.mdlEt = if (deviceData["mdl_et"] != null) 
                deviceData["mdl_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.odc = deviceData["odc"]
            sessionStateDeviceData.odcEt = if (deviceData["odc_et"] != null) 
                deviceData["odc_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.orgName = deviceData["org_name"]
            sessionStateDeviceData.os = deviceData["os"]
            sessionStateDeviceData.osEt = if (deviceData["os_et"] != null) 
                deviceData["os_et"]!!.toDoubleOrNull() else null
            // postal_code is stored as a Long, so "02134" becomes 2134 and a code containing
            // letters becomes null.
            sessionStateDeviceData.postalCode = if (deviceData["postal_code"] != null)
                deviceData["postal_code"]!!.toLongOrNull() else null
            sessionStateDeviceData.region = deviceData["region"]
            sessionStateDeviceData.sa = deviceData["sa"]
            sessionStateDeviceData.saEt = if (deviceData["sa_et"] != null) 
                deviceData["sa_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.st = deviceData["st"]
            sessionStateDeviceData.sv = deviceData["sv"]
            sessionStateDeviceData.street = deviceData["street"]
            sessionStateDeviceData.systemEt = if (deviceData["system_et"] != null) 
                deviceData["system_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.ta = deviceData["ta"]
            sessionStateDeviceData.tf = deviceData["tf"]
            sessionStateDeviceData.t0 = deviceData["t0"]
            sessionStateDeviceData.locationEt = if (deviceData["location_et"] != null) 
                deviceData["location_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.taEt = if (deviceData["ta_et"] != null)
                deviceData["ta_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.tfEt = if (deviceData["tf_et"] != null) 
                deviceData["tf_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.t0Et = if (deviceData["t0_et"] != null) 
                deviceData["t0_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.event = if (deviceData["e"] != null)
                deviceData["e"]!!.toLongOrNull() else null
            sessionStateDeviceData.eventEt = if (deviceData["e_et"] != null)
                deviceData["e_et"]!!.toDoubleOrNull() else null
            sessionStateDeviceData.dmm = deviceData["dmm"]
            sessionStateDeviceData.dmmEt = if (deviceData["dmm_et"] != null)
                deviceData["dmm_et"]!!.toDoubleOrNull() else null
        } catch (ex: NumberFormatException) {
            Logger.logError(javaClass.simpleName, ex)
        } catch (ex: NullPointerException) {
            Logger.logError(javaClass.simpleName, ex)
        } catch (ex: Exception) {
            Logger.logError(javaClass.simpleName, ex)
        }

    }
}
