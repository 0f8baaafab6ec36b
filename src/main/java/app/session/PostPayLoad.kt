/*
 * Groups device data, a batch of form events, a merchant id and a session id into one mutable
 * payload object. Device and form data have getters and setters. The two ids have setters only and
 * are read back only through equals, hashCode and toString.
 */
package app.session

class PostPayLoad(
    private var deviceData: DeviceData? = null,
    private var formData: EventBatch? = null,
    private var merchantId: Int? = null,
    private var sessionId: String? = null
) {
    /**
     * Get the value of deviceData
     */
    fun getDeviceData(): DeviceData? {
        return this.deviceData
    }


    /**
     * Get the value of formData
     */
    fun getFormData() : EventBatch? {
        return this.formData
    }


    /**
     * Set the value of deviceData
     */
    fun setDeviceData(deviceData: DeviceData?) {
        this.deviceData = deviceData
    }


    /**
     * Set the value of formData
     */
    fun setFormData(formData : EventBatch?) {
        this.formData = formData
    }


    fun setMerchantId (merchantId : Int?) {
        this.merchantId = merchantId
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostPayLoad) return false
        val payload = other
        // Equality is decided field by field. For deviceData and formData, the result depends on
        // how DeviceData and EventBatch define equals.
        return this.deviceData == payload.deviceData &&
        this.formData == payload.formData &&
        this.merchantId == payload.merchantId &&
        this.sessionId == payload.sessionId
    }


    fun setSessionId (sessionId : String?) {
        this.sessionId = sessionId
    }


    override fun hashCode(): Int {
        // Each nullable field adds 0 when null, and is folded in with multiplier 31, in the same
        // field order as equals.
        var result = if(this.deviceData != null) this.deviceData.hashCode() else 0
        result = 31 * result + (if(this.formData != null) this.formData.hashCode() else 0)
        result = 31 * result + (if(this.merchantId != null) this.merchantId.hashCode() else 0)
        result = 31 * result + (if(this.sessionId != null) this.sessionId.hashCode() else 0)
        return result
    }


    override fun toString(): String{
        // Each nested object is printed with its own toString, under snake_case keys.
        return "PostPayLoad(device_data=$deviceData, form_data=$formData, merchant_id=$merchantId, session_id=$sessionId)"
    }
}
