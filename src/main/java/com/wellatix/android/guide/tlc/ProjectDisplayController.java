package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;

/**
 * The ProjectDisplayController is able to build a new intent out of a given
 * TravelItem.
 * 
 */
public interface ProjectDisplayController {

    /**
     * Handle.
     * 
     * @param pContext
     *                the p context
     * @param pContent
     *                the p content
     * @return the intent
     * @throws Exception
     *                 the exception
     */
    public Intent handle (Context pContext, TravelItem pContent) throws Exception;
}
