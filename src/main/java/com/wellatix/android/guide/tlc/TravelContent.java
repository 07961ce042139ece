/*
 * Holds a travel guide's content as an optional intro item plus a list of travel items, and offers
 * lookups, in-place replacement and removal over that list. Every lookup scans the list in order
 * and matches on code arrays, the single code, the first content code, the file name, reference
 * file and id, or location. toString turns the intro and items back into text through each item's
 * toTlcString. Most methods need setTravelItems called first, because only getGeoTravelItems and
 * toString check the list for null.
 */
package com.wellatix.android.guide.tlc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TravelContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private TravelItem introItem = null;
	/**
	 * The set and delete methods change this list in place.
	 */
	private List<TravelItem> travelItems = null;
	
	
	public List<TravelItem> getTravelItems() {
		return travelItems;
	}
	/**
	 * Keeps the caller's list itself, so later replace and delete calls change that list too.
	 */
	public void setTravelItems(List<TravelItem> travelItems) {
		this.travelItems = travelItems;
	}
	public TravelItem getIntroItem() {
		return introItem;
	}
	public void setIntroItem(TravelItem introItem) {
		this.introItem = introItem;
	}
	
	/**
	 * An item is added once for each pair of equal codes, so item codes {"A","B"} against
	 * requested {"A","B"} adds it twice; results keep list order.
	 */
	public List<TravelItem> getTravelItemsFromCode(final String [] codes) {
		List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);
		
		Integer integer = new Integer(travelItems.size());
		for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
				.hasNext();) {
			TravelItem tmp =  iterator.next();
			String [] tmpCodes = tmp.getCodes();
			for (int i = 0; i < tmpCodes.length; i++) {
				for (int y = 0; y < codes.length; y++) {
					if(tmpCodes[i].equals(codes[y]))
						travelItemsFromCode.add(tmp);
				}
			}
		}
		return travelItemsFromCode;
	}

	public List<TravelItem> getTravelItemsFromFile(final String pFile) {
		List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);
		
		for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
				.hasNext();) {
			TravelItem tmp =  iterator.next();
			String tmpFile = tmp.getFile();
			// Items without a file are skipped, so a null pFile matches nothing.
			if(tmpFile == null)
				continue;
			
			if(tmpFile.equals(pFile))
				travelItemsFromCode.add(tmp);
		}
		return travelItemsFromCode;
	}

	/**
	 * Replaces the first item, in list order, that shares any code with pTravelItem, keeping its
	 * position; returns false and leaves the list unchanged when none does.
	 */
	public boolean setTravelItemByCode(final TravelItem pTravelItem) {
		String [] codes = pTravelItem.getCodes();
		List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);
		
		Integer integer = new Integer(travelItems.size());
		for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
				.hasNext();) {
			TravelItem tmp =  iterator.next();
			String [] tmpCodes = tmp.getCodes();
			for (int i = 0; i < tmpCodes.length; i++) {
				for (int y = 0; y < codes.length; y++) {
					if(tmpCodes[i].equals(codes[y])){
						int index = travelItems.indexOf(tmp);
						travelItems.set(index, pTravelItem);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only the first sharing item is removed; returning at once means the iterator is never
	 * advanced after the list shrinks.
	 */
	public boolean deleteTravelItemByCode(final TravelItem pTravelItem) {
		String [] codes = pTravelItem.getCodes();
		List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);
		
		Integer integer = new Integer(travelItems.size());
		for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
				.hasNext();) {
			TravelItem tmp =  iterator.next();
			String [] tmpCodes = tmp.getCodes();
			for (int i = 0; i < tmpCodes.length; i++) {
				for (int y = 0; y < codes.length; y++) {
					if(tmpCodes[i].equals(codes[y])){
						int index = travelItems.indexOf(tmp);
						travelItems.remove(index);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike the other lookups, an unset list yields an empty result rather than failing.
	 */
	public List<TravelItem> getGeoTravelItems() {
		List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);
		
		if(travelItems != null) {
			for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
					.hasNext();) {
				TravelItem tmp =  iterator.next();
				if(tmp.hasLocation())
					travelItemsFromCode.add(tmp);
			}
			
		}
		return travelItemsFromCode;
	}

	/**
	 * Matches the single code only, not the codes array; the first hit wins.
	 */
	public TravelItem getTravelItemFromCode(String pCode) {
		TravelItem tmp = null;
		for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
				.hasNext();) {
			 tmp =  iterator.next();
			if( tmp.getCode() == null)
				continue;
			if( tmp.getCode().equals(pCode))
				return tmp;
		}
		return null;
	}

	public TravelItem getTravelItemFromContentCode(String pContentCode) {
		TravelItem tmp = null;
		for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
				.hasNext();) {
			 tmp =  iterator.next();
			// Only the first content code is compared; items with a null or empty array are
			// skipped.
			if( tmp.getContentcodes() == null || tmp.getContentcodes().length < 1)
				continue;
			if( tmp.getContentcodes()[0].equals(pContentCode))
				return tmp;
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// While the item list is unset, nothing is written, not even the intro.
		if(travelItems != null){
			if(introItem != null)
				sb.append(introItem.toTlcString());
			for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
					.hasNext();) {
				
				sb.append(iterator.next().toTlcString());
			}
			
		}
		return sb.toString();
	}
	/**
	 * Both reference file and reference id must be equal; items missing either one are skipped.
	 */
	public TravelItem getTravelItemFromRef(String pRefFile, String pRefId) {
		TravelItem tmp = null;
		for (Iterator<TravelItem> iterator = travelItems.iterator(); iterator
				.hasNext();) {
			tmp =  iterator.next();
			if( tmp.getRefFile() == null)
				continue;
			if( !tmp.getRefFile().equals(pRefFile))
				continue;
			if( tmp.getRefId() == null)
				continue;
			if( tmp.getRefId().equals(pRefId))
				return tmp;
				
		}
		return null;
	}
}
