package com.jalberix.wialon.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * @param id        template id
 * @param name      template name
 * @param templateType      template type
 * @param params    template parameters
 */
class ReportTemplateModel(
        @SerializedName("id") val id: Long,
        @SerializedName("n") val name: String,
        @SerializedName("ct") val templateType: String,
        @SerializedName("c") val params: Long) {

    var resourceId: Long? = 0L
    var isEmpty: Boolean = false

    companion object {
        /**
         * Placeholder template with blank name and type and zero params. It does not set isEmpty
         * or resourceId.
         */
        fun createEmpty(id: Long): ReportTemplateModel {
            return ReportTemplateModel(id, "", "", 0)
        }
    }
}
