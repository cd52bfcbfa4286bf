/*
 * Translates report templates between the domain and presentation layers. The item type is matched
 * by enum constant name, so every constant must exist in both ItemType enums, or valueOf throws
 * IllegalArgumentException. Going to presentation, Bindings is flattened into five nullable
 * values, and a missing Bindings gives five nulls. Going back, a new Bindings is always built from
 * those values.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.reports.Bindings
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.presentation.reports.ItemType
import com.jalberix.wialon.presentation.reports.TemplateModel

/**
 * A null collection maps to null, not to an empty list.
 */
fun Collection<Template>?.toPresentation(): List<TemplateModel>? {
    return this?.map { it.toPresentation() }
}

fun Template.toPresentation(): TemplateModel {
    return TemplateModel(
        id,
        ItemType.valueOf(itemType.name),
        name,
        resourceId,
        bindings?.unitBindings,
        bindings?.groupBindings,
        bindings?.unitsByGroupBindings,
        bindings?.geoFencesBinding,
        bindings?.geoFencesGroupBinding
    )
}

fun Collection<TemplateModel>.toDomain(): List<Template> = map { it.toDomain() }

fun TemplateModel.toDomain(): Template {
    return Template(
        id,
        com.jalberix.wialon.domain.entities.reports.ItemType.valueOf(itemType.name),
        name,
        resourceId,
        Bindings(
            unitBindings,
            groupsBindings,
            unitsByGroupBindings,
            geoFencesBinding,
            geoFencesGroupBinding
        )
    )
}
