package app.session

/**
 * What the device data collector reported, parsed. The `Et` fields hold each probe's time.
 * Equality is by value.
 */
data class DeviceData(
    var city: String? = null,
    var country: String? = null,
    var deviceCookie: String? = null,
    var deviceCookieEt: Double? = null,
    var fingerprintEt: Double? = null,
    var geocodingEt: Double? = null,
    var fst: Boolean? = null,
    var isoCountryCode: String? = null,
    var ln: String? = null,
    var lnEt: Double? = null,
    var ltm: Long? = null,
    var lat: Double? = null,
    var lon: Double? = null,
    var mdl: String? = null,
    var mdlEt: Double? = null,
    var odc: String? = null,
    var odcEt: Double? = null,
    var orgName: String? = null,
    var os: String? = null,
    var osEt: Double? = null,
    var postalCode: Long? = null,
    var region: String? = null,
    var sa: String? = null,
    var saEt: Double? = null,
    var st: String? = null,
    var sv: String? = null,
    var street: String? = null,
    var systemEt: Double? = null,
    var ta: String? = null,
    var tf: String? = null,
    var t0: String? = null,
    var locationEt: Double? = null,
    var taEt: Double? = null,
    var tfEt: Double? = null,
    var t0Et: Double? = null,
    var event: Long? = null,
    var eventEt: Double? = null,
    var dmm: String? = null,
    var dmmEt: Double? = null
)
