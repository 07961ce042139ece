package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.ScreenType;

import java.io.Serializable;
import java.util.List;

import junit.framework.Assert;

/**
 * Represents the context to build a screen with. It may contain multiple
 * TravelItems in case the TravelItem given belongs to a multi item screen.
 * 
 */
public class DisplayContext implements Serializable
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Contains the list of TravelItems in case the TravelItem given belongs to
	 * a multi item screen.
	 */
	private TravelContent mSourceTravelContent;

	/** The source item to start with. */
	private final TravelItem mSourceTravelItem;

	/**
	 * Gets the m source travel item.
	 * 
	 * @return the m source travel item
	 */
	public TravelItem getmSourceTravelItem ()
	{
		return mSourceTravelItem;
	}

	/**
	 * Instantiates a new display context.
	 * 
	 * @param pTravelItem
	 *                the p travel item
	 */
	public DisplayContext(TravelItem pTravelItem)
	{
		// The source item is required, so the later methods can dereference it without checks.
		Assert.assertNotNull("travelitem must be not null", pTravelItem);
		this.mSourceTravelItem = pTravelItem;
	}

	/**
	 * Checks if is content available.
	 * 
	 * @return true, if is content available
	 */
	public boolean isContentAvailable()
	{
		return mSourceTravelItem.getContent() != null && mSourceTravelItem.getContent().trim().length() > 0;
	}

	/**
	 * Load content.
	 * 
	 * @param pContext
	 *                the p context
	 * @throws Exception
	 *                 the exception
	 */
	public void loadContent(Context pContext) throws Exception
	{
		if (isContentAvailable())
		{
			// ScreenType.valueOf throws for an unknown screen type name, so loadContent fails
			// instead of falling back.
			if (mSourceTravelItem.getScreentype() != null && ScreenType.valueOf(mSourceTravelItem.getScreentype()) == ScreenType.menu_screen_wetter && mSourceTravelItem.getCodes() != null && mSourceTravelItem.getCodes().length > 0 && mSourceTravelItem.getCodes()[0] != null)
			{
				mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getCodes()[0].toLowerCase() + ".tlc");
			}
			// Reads getCodes()[0] only when the codes array has a non-null first entry.
			else if (mSourceTravelItem.getScreentype() != null && ScreenType.valueOf(mSourceTravelItem.getScreentype()) == ScreenType.menu_screen_map && mSourceTravelItem.getCodes() != null && mSourceTravelItem.getCodes().length > 0 && mSourceTravelItem.getCodes()[0] != null)
			{
				mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getCodes()[0].toLowerCase() + ".tlc");
			}
			// Any other content except "user_data" is first read from the tlc file, for example
			// "tours" reads "tours.tlc", and then from the raw resource of the same name if the file
			// gives no items. A weather or map item read from its code file above keeps that content.
			else if (!mSourceTravelItem.getContent().equals("user_data"))
			{
				int aResourceId = pContext.getResources().getIdentifier(mSourceTravelItem.getContent(), "raw", pContext.getPackageName());
				mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getContent() + ".tlc", mSourceTravelItem.getIcon());
				if (mSourceTravelContent == null || mSourceTravelContent.getTravelItems() == null)
				{
					mSourceTravelContent = TravelContentRepository.readContent(pContext.getResources(), aResourceId, mSourceTravelItem.getIcon());
				}
			}
			else
			{
				// This branch is reached only when the content is "user_data", so this test is
				// always false and the my-guide content is always used.
				if (mSourceTravelItem.getContent().equals("user_images"))
				{
					mSourceTravelContent = getUserImagesContent(pContext);
				}
				else
				{
					mSourceTravelContent = getMyGuideContent(pContext);
				}
			}
		}
	}

	/**
	 * Gets the user images content.
	 * 
	 * @param pContext
	 *                the p context
	 * @return the user images content
	 * @throws Exception
	 *                 the exception
	 */
	private TravelContent getUserImagesContent(Context pContext) throws Exception
	{
		// user images content
		TravelContent aMyGuideTravelContent = TravelContentRepository.readContent(pContext, "user_images");
		if (aMyGuideTravelContent == null || aMyGuideTravelContent.getTravelItems() == null)
		{
			// empty content -> user_images resource
			int aMyGuideResourceId = pContext.getResources().getIdentifier("user_images", "raw", pContext.getPackageName());
			// getIdentifier returns 0 when no "user_images" raw resource exists.
			aMyGuideTravelContent = TravelContentRepository.readContent(pContext.getResources(), aMyGuideResourceId, mSourceTravelItem.getIcon());
		}
		return aMyGuideTravelContent;
	}

	/**
	 * Gets the my guide content.
	 * 
	 * @param pContext
	 *                the p context
	 * @return the my guide content
	 * @throws Exception
	 *                 the exception
	 */
	private TravelContent getMyGuideContent(Context pContext) throws Exception
	{
		// my guide content
		TravelContent aMyGuideTravelContent = TravelContentRepository.readContent(pContext, "user_data");
		if (aMyGuideTravelContent == null || aMyGuideTravelContent.getTravelItems() == null)
		{
			// empty content -> myguide resource
			int aMyGuideResourceId = pContext.getResources().getIdentifier("myguide", "raw", pContext.getPackageName());
			aMyGuideTravelContent = TravelContentRepository.readContent(pContext.getResources(), aMyGuideResourceId, mSourceTravelItem.getIcon());
		}
		return aMyGuideTravelContent;
	}

	/**
	 * Checks if is intro item available.
	 * 
	 * @return true, if is intro item available
	 */
	public boolean isIntroItemAvailable()
	{
		return (mSourceTravelContent != null && mSourceTravelContent.getIntroItem() != null);
	}

	/**
	 * indicates whether there is exactly one item available
	 * 
	 * @return true if exactly one item is available otherwise false.
	 */
	public boolean isOnlyOneItemAvailable()
	{
		// True only when exactly one item exists; null content or a null list counts as false.
		return (mSourceTravelContent == null || mSourceTravelContent.getTravelItems() == null || mSourceTravelContent.getTravelItems().size() != 1) ? false : true;
	}

	/**
	 * indicates whether there is more than one item available
	 * 
	 * @return true if more than one item is available otherwise false.
	 */
	public boolean isMoreThanOneItemAvailable()
	{
		// A single item counts as "more than one" when an intro item is also present, because the
		// intro item and the single item are shown together.
		return (mSourceTravelContent != null && mSourceTravelContent.getTravelItems() != null && (mSourceTravelContent.getTravelItems().size() > 1 || mSourceTravelContent.getIntroItem() != null && mSourceTravelContent.getTravelItems().size() == 1)) ? true : false;
	}

	/**
	 * Gets the one item.
	 * 
	 * @return contains the single TravelItem or null in case isOnlyOneItem !=
	 *         true
	 */
	public TravelItem getOneItem()
	{
		return isOnlyOneItemAvailable() ? this.mSourceTravelContent.getTravelItems().get(0) : null;
	}

	/**
	 * Gets the more items.
	 * 
	 * @return contains all TravelItems or null in case isMoreThanOneItem !=
	 *         true
	 */
	public List<TravelItem> getMoreItems()
	{
		return isMoreThanOneItemAvailable() ? this.mSourceTravelContent.getTravelItems() : null;
	}

	/**
	 * Gets the all items.
	 * 
	 * @return the all items
	 */
	public List<TravelItem> getAllItems ()
	{
		// Throws NullPointerException if called before any content has been loaded or set.
		return this.mSourceTravelContent.getTravelItems();
	}

	/**
	 * Gets the intro item.
	 * 
	 * @return contains the intro TravelItem or null in case isIntroItem != true
	 */
	public TravelItem getIntroItem()
	{
		return isIntroItemAvailable() ? this.mSourceTravelContent.getIntroItem() : null;
	}

	/**
	 * Returns the current ScreenType.
	 * 
	 * @return the screen type for the TravelItem given.
	 */
	public ScreenType getScreenType()
	{
		ScreenType aScreenType;

		try
		{
			aScreenType = ScreenType.valueOf(this.mSourceTravelItem.getScreentype());
			// valueOf never returns null; a null or unknown name throws instead and is handled by
			// the catch.
			if (aScreenType == null)
			{
				aScreenType = ScreenType.menu_screen_1;
			}
		}
		catch (Exception e)
		{
			Log.e("LIB", "no valid Screentype, set it to menu_screen_1");
			aScreenType = ScreenType.menu_screen_1;
		}

		return aScreenType;
	}

	/**
	 * Gets the codesfrom source.
	 * 
	 * @return the codesfrom source
	 */
	public String[] getCodesfromSource ()
	{
		return this.mSourceTravelItem.getCodes ();
	}

	/**
	 * Checks if is location enabled.
	 * 
	 * @return true, if is location enabled
	 */
	public boolean isLocationEnabled() { return getScreenType() != ScreenType.menu_screen_1; }

	/**
	 * Sets the items.
	 * 
	 * @param readContent
	 *                the new items
	 */
	public void setItems(TravelContent readContent) {
	    this.mSourceTravelContent = readContent;
	}

	/**
	 * Gets the geo items.
	 * 
	 * @return the geo items
	 */
	public List<TravelItem> getGeoItems() {
	    return this.mSourceTravelContent.getGeoTravelItems();
	}

	/**
	 * Prints the loaded content.
	 */
	public void printLoadedContent ()
	{
		Log.d ("GTTG", "DisplayContext pContext loaded content " + mSourceTravelContent);
	}

	/**
	 * Gets the item from code.
	 * 
	 * @param pCode
	 *                the code
	 * @return the item from code
	 */
	public TravelItem getItemFromCode (String pCode)
	{
		return (mSourceTravelContent != null)?mSourceTravelContent.getTravelItemFromCode (pCode):null;
	}
}
