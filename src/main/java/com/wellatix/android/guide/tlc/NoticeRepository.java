package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Class NoticeRepository. It operates on the user notice tlc file.
 */
public class NoticeRepository
{

	/**
	 * Instantiates a new notice repository.
	 * 
	 * @param pContext
	 *                the p context
	 */
	public NoticeRepository(Context pContext)
	{
		this.mContext = pContext;
		this.mFilename = "user_notice.tlc";
	}

    /** The code compare. */
	private static final Comparator<TravelItem> CODE_COMPARE = new Comparator<TravelItem>(){

	/**
	 * Compare.
	 * 
	 * @param pTravelItem1
	 *                the p travel item1
	 * @param pTravelItem2
	 *                the p travel item2
	 * @return the int
	 */
	@Override
	public int compare(TravelItem pTravelItem1, TravelItem pTravelItem2)
    {
		// Throws NullPointerException if either item has a null code.
		Log.d ("comare", "compare: "+pTravelItem1.getCode () + " - " +pTravelItem2.getCode ());
	    return pTravelItem1.getCode().compareTo(pTravelItem2.getCode());
    }

    };
    
	/**
	 * The list of notice items in memory.
	 */
	List<TravelItem> mNoticeList;
	
	/**
	 * The pContext.
	 */
	final Context mContext;
	
	/**
	 * The filename.
	 */
	final String mFilename;

	/**
	 * Return list with travel items which are in the notice list. The list may
	 * be empty but not null.
	 * 
	 * @return the notice list
	 */
	public List<TravelItem> getNoticeList()
	{
		if (mNoticeList == null)
		{
			try
			{
				TravelContent aTravelContent = TravelContentRepository.readContent(this.mContext, this.mFilename);
				if (aTravelContent != null && aTravelContent.getTravelItems() != null)
				{
					// The cached list is read-only; any change is made by building a new list and
					// writing the file again.
					mNoticeList = Collections.unmodifiableList(aTravelContent.getTravelItems());
				}
			}
			catch (Exception ex)
			{
				Log.e(this.getClass().getName(), "failed to read notice list", ex);
			}

			if (mNoticeList == null)
			{
				// Falls back to an empty list so callers never receive null, even after a read
				// error.
				mNoticeList = Collections.unmodifiableList(new ArrayList<TravelItem>());
			}
		}
		return mNoticeList;
	}

	/**
	 * Clear notice list.
	 */
	public void clearNoticeList()
	{
		this.mContext.deleteFile(this.mFilename);
		new File(mContext.getFilesDir(), TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE) + "/" + mFilename).delete();
		mNoticeList = null;
	}

	/**
	 * checks whether the notice list contains a given travel item.
	 * 
	 * @param pLookup
	 *                the lookup
	 * @return true, if successful
	 */
	public boolean contains(TravelItem pLookup)
	{
		boolean aExist = false;
		if (pLookup.getCode() != null)
		{
			for (TravelItem aTravelItem : getNoticeList())
			{
				// Codes are matched without regard to case; a stored item with a null code throws
				// here.
				if (aTravelItem.getCode().equalsIgnoreCase(pLookup.getCode()))
				{
					aExist = true;
					break;
				}
			}
		}
		return aExist;
	}

	/**
	 * return the notice item associated with a given travel item or null if not
	 * found.
	 * 
	 * @param pLookup
	 *                the lookup
	 * @return the notice item by travel item
	 */
	private TravelItem getNoticeItemByTravelItem(TravelItem pLookup)
	{
		if (pLookup.getCode() != null)
		{
			for (TravelItem aTravelItem : getNoticeList())
			{
				if (aTravelItem.getCode().equalsIgnoreCase(pLookup.getCode()))
				{
					return aTravelItem;

				}
			}
		}
		return null;
	}

	
	/**
	 * Gets the notice string by travel item.
	 * 
	 * @param pLookup
	 *                the lookup
	 * @return the notice string by travel item
	 */
	public String getNoticeStringByTravelItem(TravelItem pLookup)
	{
		TravelItem aNoticeItem = getNoticeItemByTravelItem(pLookup);
		return aNoticeItem != null ? aNoticeItem.getDescription() : null;
	}

	/**
	 * appends a new TravelItem object to the list of notices.
	 * 
	 * @param pToAdd
	 *                contains the TravelItem to add
	 * @return boolean value indicating the notice list has been updated
	 *         successfully
	 */
	private boolean addNoticeItem(TravelItem pToAdd)
	{
		// Dereferences pToAdd before the null check below, so a null argument throws here.
		Log.d ("Notice","add new Notice " + pToAdd.getDescription () + " - " + pToAdd.getCode ());

		boolean aFlag = false;
		if (pToAdd != null)
		{
			List<TravelItem> aTravelItems = new ArrayList<TravelItem> (getNoticeList().size() + 1);
			aTravelItems.addAll(getNoticeList());
			aTravelItems.add(pToAdd);
			aFlag = updateNoticeList(aTravelItems);
		}
		return aFlag;
	}

	/**
	 * Update notice item.
	 * 
	 * @param pToUpdate
	 *                the p to update
	 * @param aNoticeStr
	 *                the a notice str
	 * @return true, if successful
	 */
	public boolean updateNoticeItem(TravelItem pToUpdate, String aNoticeStr)
	{
		boolean aFlag = false;

		TravelItem aNotice = getNoticeItemByTravelItem(pToUpdate);
		if (aNotice != null)
		{
			Log.d ("Notice", "update Notice " + aNoticeStr + " - " + aNotice.getCode ());
			// Changes the item in place inside the cached read-only list; the list itself is not
			// modified, only the item is.
			aNotice.setDescription(aNoticeStr);
			aFlag = updateNoticeList(this.mNoticeList);
		}
		else if (pToUpdate.getCode() != null)
		{
			// no notice for this travel item yet, create a new one
			aNotice = new TravelItem();
			aNotice.setCode(pToUpdate.getCode());
			aNotice.setCat(pToUpdate.getCat());
			aNotice.setHeadline(pToUpdate.getHeadline());
			aNotice.setDescription(aNoticeStr);
			aFlag = addNoticeItem(aNotice);
		}
		return aFlag;
	}

	/**
	 * removes a TravelItem from the notice list.
	 * 
	 * @param pToRemove
	 *                the travel item to remove
	 * @return always false
	 */
	public boolean removeNoticeItem(TravelItem pToRemove)
	{
		boolean aFlag = false;
		if (pToRemove != null && pToRemove.getCode() != null && getNoticeList().size() > 0)
		{
			// The initial capacity is only a size hint; the list still grows if no item matches.
			List<TravelItem> aTravelItems = new ArrayList<TravelItem> (getNoticeList().size() - 1);
			for (TravelItem aTravelItem : getNoticeList())
			{
				if (!aTravelItem.getCode().equalsIgnoreCase(pToRemove.getCode()))
				{
					aTravelItems.add(aTravelItem);
				}
			}
			// The write result is ignored and the method always returns false.
			updateNoticeList(aTravelItems);
		}
		return aFlag;
	}

	/**
	 * Update the notice list file. The method will override the complete
	 * content.
	 * 
	 * @param pTravelItems
	 *                the new notice list
	 * @return boolean value indicating that the notice list has been updated
	 *         successfully.
	 */
	private boolean updateNoticeList(List<TravelItem> pTravelItems)
	{
		boolean success = true;
		TravelContent aTravelContent = new TravelContent();
		List<TravelItem> aTravelItems = pTravelItems;

		if (pTravelItems.size () > 1)
		{
		}

		aTravelContent.setTravelItems(aTravelItems);

		try
		{
			TravelContentRepository.writeContent(this.mContext, this.mFilename, aTravelContent);
			// Resets the cache after a successful write so the next getNoticeList call reads the
			// file again.
			mNoticeList = null;
		}
		catch (Exception ex)
		{
			Log.e(this.getClass().getName(), "failed to write notice list", ex);
			success = false;
		}

		return success;
	}
}
