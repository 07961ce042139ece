/*
 * Declares a fixed, closed set of named constants with lowercase, underscore-separated spellings.
 * Because Java enum lookup by name through valueOf is exact and case-sensitive, any string
 * converted to one of these must match a constant's spelling character for character. Ordinals
 * follow declaration order, so inserting a constant anywhere but the end shifts the ordinal of
 * every constant after it.
 */
package com.wellatix.android.guide;

public enum ScreenType {

    menu_screen_1,

    menu_screen_2,

    menu_screen_3,

    menu_screen_4,

    menu_screen_5,

    menu_screen_2_date,

    menu_screen_my_guide,

    menu_screen_recommend,

    menu_screen_feedback,

    menu_screen_nl,

    menu_screen_main,

    menu_screen_detail,

    detail_screen,

    detaillistscreen,

    menu_screen_wetter,

    menu_screen_2_simple_route,

    menu_screen_tour_list_route_me,

    menu_screen_routeme_off,

    menu_screen_scout_off,

    menu_screen_map_distance,

    menu_screen_ar,

    menu_screen_language,

    menu_screen_update,

    menu_screen_search,

    menu_screen_search_formular,

    menu_screen_plan,

    exhibitor_list,

    info_dialog,

    menu_screen_hotel,

    menu_screen_more_destinations_input,

    menu_screen_destination_change,

    menu_screen_destination_change_input,

    menu_screen_destination_detail,

    menu_screen_destination_change_exists,

    menu_screen_nearme,

    menu_screen_map,

    menu_screen_impressionen,

    menu_screen_slideshow,

    menu_screen_web,

    menu_screen_web_intern,

    menu_screen_web_extern,

    menu_screen_web_rb,

    menu_screen_more_destinations,

    menu_screen_favorit,

    premium_popup,

    menu_screen_rate,

    menu_screen_myhostel,

    menu_screen_tour,

    menu_screen_user_image,

    menu_screen_favorite,

    cards_list_block,

    menu_screen_new_item,

    menu_screen_sitemap,

    tabbar_screen_2,

    /**
     * Adding new constants after this last one leaves the ordinals of all existing constants
     * unchanged.
     */
    menu_screen_new_myguide;

}
