/*
 * A resource item whose lists live in the inherited field map under ItemData.Field keys. Getters
 * read them back and cast them to the expected types. Measure units are kept in their own field
 * instead. One constructor sets a single field, as an update brings it; the other sets all five
 * together with the measure units.
 */
package com.jalberix.wialon.data.model;

import com.jalberix.wialon.data.model.item.ItemData;
import com.jalberix.wialon.data.repository.geofence.GeoFenceData;
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData;
import com.jalberix.wialon.data.repository.notification.NotificationData;
import com.jalberix.wialon.data.repository.reports.ReportTemplateData;
import java.util.List;
import java.util.Map;

/**
 * A resource: its report templates, geofences, geofence groups, notifications and the user's access
 * to it. A Java class, so that Kotlin callers may read each list both as a property and with its
 * getter.
 */
@SuppressWarnings("unchecked")
public class ResourceData extends ItemData {

    /**
     * Sets only the given field, so the other getters return null until a later put fills them;
     * measure units stay null.
     */
    public ResourceData(long id, ItemData.Field field, Object value) {
        super(id);
        put(field, value);
    }

    public ResourceData(long id, Map<Long, Integer> measureUnits, Map<Long, Long> accessLevels,
                        List<NotificationData> notifications, List<ReportTemplateData> reportTemplates,
                        List<GeoFenceData> geoFences, List<GeoFencesGroupData> geoFencesGroups) {
        super(id);
        // Kept outside the field map, so put can never change it after construction.
        this.measureUnits = measureUnits;
        // The keys must match the ones the getters read, or those getters return null.
        put(Field.USER_ACCESS_LEVEL, accessLevels);
        put(Field.NOTIFICATIONS, notifications);
        put(Field.REPORTS_TEMPLATES, reportTemplates);
        put(Field.GEOFENCES, geoFences);
        put(Field.GEOFENCES_GROUPS, geoFencesGroups);
    }

    private Map<Long, Integer> measureUnits;

    public Map<Long, Integer> getMeasureUnits() { return measureUnits; }

    /**
     * Null when the field was never put. The cast checks only that the value is a List; its
     * element types are not checked here.
     */
    public List<ReportTemplateData> getReportTemplates() { return (List<ReportTemplateData>) getFields().get(Field.REPORTS_TEMPLATES); }

    public List<GeoFenceData> getGeoFences() { return (List<GeoFenceData>) getFields().get(Field.GEOFENCES); }

    public List<GeoFencesGroupData> getGeoFencesGroups() { return (List<GeoFencesGroupData>) getFields().get(Field.GEOFENCES_GROUPS); }

    /** The user's access to the resource, by resource id. */
    public Map<Long, Long> getAccessLevels() { return (Map<Long, Long>) getFields().get(Field.USER_ACCESS_LEVEL); }

    public List<NotificationData> getNotifications() { return (List<NotificationData>) getFields().get(Field.NOTIFICATIONS); }
}
