/*
 * A read-only view of one content item: no setters are declared, and every accessor returns a
 * reference or boxed type, so an implementation can use null to report a value it does not have.
 */
package com.tallatix.java.sdk.model;

import java.util.HashMap;
import java.util.List;

public interface IContentModel {

    String getContentId();

    String getTitle();

    String getDescription1();

    String getDescription2();

    String getRelevanceInfo();

    String getContentUrl();

    String getContentType();

    String getImageUrl();

    String getContentProviderLogoUrl();

    String getContentProviderName();

    String getContentProviderImageUrl();

    String getContentProviderUrl();

    Double getContentRating();

    Long getContentReviewCount();

    String getMoreDetailsUrl();

    Long getDuration();

    Long getElapsedTime();

    Long getElapsedBytes();

    Long getElapsedTimestamp();

    Long getTime();

    String getColor();

    Long getExpiration();

    String getCachePolicy();

    Boolean isCanPrefetch();

    Boolean isExplicit();

    String getSourceSmId();

    Double getLatitude();

    Double getLongitude();

    String getPhone();

    String getStreetAddress();

    String getLikeStatus();

    /**
     * Raw HashMap and List types, so callers receive plain Objects and must cast; ContentModelImpl
     * fills them with raw JSON values and ActionDefinitionImpl instances.
     */
    HashMap getCustomParams();

    List getActionDefs();
}
