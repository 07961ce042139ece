package com.wellatix.android.guide.tlc;

import android.content.res.Resources;

import com.wellatix.android.guide.R;

/**
 * The Class RoutePathRepository.
 */
public class RoutePathRepository
{

	/** The Constant ROUTE_FULL. */
	private static String[] ROUTE_FULL;

	/**
	 * Gets the full route.
	 * 
	 * @param pResources
	 *                the p resources
	 * @return the full route
	 */
	public static String[] getFullRoute(Resources pResources)
	{
		// The route is loaded once and cached for the lifetime of the process; all later calls
		// return the same array.
		if (ROUTE_FULL == null)
		{
			TravelContent aStartContent = null;
			try
			{
				aStartContent = TravelContentRepository.readContent(pResources, R.raw.route_tracks, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (aStartContent != null && aStartContent.getTravelItems() != null)
			{
				// The first item's description holds the whole route, with its points separated by
				// "#".
				ROUTE_FULL = aStartContent.getTravelItems().get(0).getDescription().split("#");
			}
			else
			{
				// If reading fails, a single "," entry is returned instead of null, so callers
				// always receive an array.
				ROUTE_FULL = new String[] { "," };
			}
		}
		return ROUTE_FULL;
	}

}
