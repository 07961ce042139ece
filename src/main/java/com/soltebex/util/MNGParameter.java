/*
 * Holds string constants for placement, ad-parameter and per-adapter settings, grouped under the
 * section comments below; values are matched exactly, including case and hyphens.
 */
package com.soltebex.util;

public class MNGParameter {

    // placement Attributes
    public static final String MNGPlacements = "placements";
    /**
     * "id" is distinct from MNGRetencyPlacementId's "placementId"; the two are not
     * interchangeable.
     */
    public static final String MNGPlacementsId = "id";
    public static final String MNGAppId = "appid";
    public static final String MNGVersion = "version";
    public static final String MNGName = "name";

    // adParameter Attributes
    public static final String MNGAdapter = "adapter";
    public static final String MNGParams = "params";
    public static final String MNGPriority = "priority";
    /**
     * Hyphenated values such as "refresh-rate" and "capping-shift" differ from their camel-case
     * constant names.
     */
    public static final String MNGRefreshRate = "refresh-rate";
    public static final String MNGTimeOut = "timeout";
	public static final String MNGCapping = "capping";
    public static final String MNGDebug = "debug";
    public static final String MNGPrefetch = "prefetch";
    public static final String MNGRetency = "retency";
    public static final String MNGRetencyPlacementId = "placementId";
    public static final String MNGCappingShift = "capping-shift";

    public static final String MNGKeywords = "keywords";
    public static final String MNGprivate = "private";

    public static final String MNGMngperf = "mngperf";
    /**
     * MNGAppsFireKey has the same value "s", so the value alone does not say which group a key
     * belongs to.
     */
    public static final String MNGMngperfId = "s";

    // adapters Names
    public static final String MNGFlurry = "flurry";
    public static final String MNGSmartAdServer = "smartAdServer";
    public static final String MNGLiverail = "liverail";
    public static final String MNGAmazon = "amazon";
    public static final String MNGAdservers = "adservers";
    public static final String MNGAppsFire = "appsFire";
    public static final String MNGAppsFireKey = "s";
    public static final String MNGDFP = "dfp";
    public static final String MNGFb = "fb";

    // Flurry Parameters
    public static final String MNGFlurryApiKey = "FLURRY_API_KEY";
    public static final String MNGFlurryAdSpace = "ADSPACEID";

    // SmartAdServer Parameters
    public static final String MNGFormatId = "formatId";
    public static final String MNGPageId = "pageId";
    public static final String MNGSiteId = "siteId";
    public static final String MNGUnitId = "unitId";
    public static final String MNGForceSize = "forceSize";
    /**
     * The single letters "w" and "h" are the width and height entries that belong under
     * MNGForceSize.
     */
    public static final String MNGForceSizeW = "w";
    public static final String MNGForceSizeH = "h";

    // Liverail parameters
    public static final String MNGLRPublisherId = "LR_PUBLISHER_ID";
    public static final String MNGLRPlacementId = "LR_PLACEMENT_ID";
    public static final String MNGLRCloseDelay = "closeAppearanceDelay";

    // Amazon parameters
    public static final String MNGAmazonAppKey = "AppKey";

}
