/*
 * Holds one entry of a .tlc content file: mostly nullable strings and string arrays with plain
 * getters and setters, plus optional coordinates and a computed distance. create sets the default
 * icon and the source file, which no setter can change later. toTlcString renders the item with
 * TravelContentRepository.writeToBuffer. equals and hashCode aren't overridden, so two items are
 * equal only when they are the same object. clone is shallow, so a copy shares its arrays with the
 * original.
 */
package com.wellatix.android.guide.tlc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import com.wellatix.android.guide.helper.LocationHelper;

/**
 * One entry of a .tlc content file (see TravelContentRepository, which reads and writes it).
 * Equality is identity: items are used as map keys and changed after they were put there.
 */
public class TravelItem implements Serializable, Cloneable {
	/**
	 * A fixed serial version keeps serialized items readable after compatible field changes;
	 * fields absent from the stream are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String audiotour;
	private String author;
	private String bookingWebsite;
	private String businessHours;
	private String cat;
	private String contactData;
	private String content;
	private String contentAuthor;
	private String description;
	private String email;
	private String eventdate;
	private String file;
	private String filename;
	private String fromForPinn;
	private String hall;
	private String headline;
	private String icon;
	private String image;
	private String imgbeschreibung;
	private String phone;
	private String presentAction;
	private String price;
	private String rate;
	private String refFile;
	private String refId;
	private String screentype;
	private String slideshow;
	private String videolink;
	private String vmarketlink;
	private String website;
	/**
	 * These are stored as arrays, but getCode and getType read only the first element, and setCode
	 * and setType replace the whole array.
	 */
	private String[] codes;
	private String[] contentcodes;
	private String[] contents;
	private String[] types;
	private String[] telblock;
	/**
	 * Boxed so that null can mean "no coordinate"; hasLocation needs both coordinates.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * In metres. Zero also means "not computed", so a real distance of 0 shows no text in
	 * getDistanceFormatted.
	 */
	private int distanceInMetre;
	/**
	 * Assigned only in create; clone carries it over, and the implicit constructor leaves it null.
	 */
	private String sourceFile;

	/**
	 * The only place that sets sourceFile. Items made with new TravelItem() start with a null icon
	 * and source.
	 */
	public static TravelItem create(String defaultIcon, String sourceFile) {
		TravelItem aTravelItem = new TravelItem();
		aTravelItem.icon = defaultIcon;
		aTravelItem.sourceFile = sourceFile;
		return aTravelItem;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies each field by reference, so the String arrays are shared:
			// changing an element of the clone's codes changes the original's too.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Can't occur because the class implements Cloneable; it becomes an unchecked error so
			// callers need no try block.
			throw new AssertionError(e);
		}
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public String getAudiotour() {
		return audiotour;
	}

	public void setAudiotour(String audiotour) {
		this.audiotour = audiotour;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBookingWebsite() {
		return bookingWebsite;
	}

	public void setBookingWebsite(String bookingWebsite) {
		this.bookingWebsite = bookingWebsite;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public String getContactData() {
		return contactData;
	}

	public void setContactData(String contactData) {
		this.contactData = contactData;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentAuthor() {
		return contentAuthor;
	}

	public void setContentAuthor(String contentAuthor) {
		this.contentAuthor = contentAuthor;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEventdate() {
		return eventdate;
	}

	public void setEventdate(String eventdate) {
		this.eventdate = eventdate;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFromForPinn() {
		return fromForPinn;
	}

	public void setFromForPinn(String fromForPinn) {
		this.fromForPinn = fromForPinn;
	}

	public String getHall() {
		return hall;
	}

	public void setHall(String hall) {
		this.hall = hall;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImgbeschreibung() {
		return imgbeschreibung;
	}

	public void setImgbeschreibung(String imgbeschreibung) {
		this.imgbeschreibung = imgbeschreibung;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPresentAction() {
		return presentAction;
	}

	public void setPresentAction(String presentAction) {
		this.presentAction = presentAction;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getRefFile() {
		return refFile;
	}

	public void setRefFile(String refFile) {
		this.refFile = refFile;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getScreentype() {
		return screentype;
	}

	public void setScreentype(String screentype) {
		this.screentype = screentype;
	}

	public String getSlideshow() {
		return slideshow;
	}

	public void setSlideshow(String slideshow) {
		this.slideshow = slideshow;
	}

	public String getVideolink() {
		return videolink;
	}

	public void setVideolink(String videolink) {
		this.videolink = videolink;
	}

	public String getVmarketlink() {
		return vmarketlink;
	}

	public void setVmarketlink(String vmarketlink) {
		this.vmarketlink = vmarketlink;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String[] getCodes() {
		return codes;
	}

	public void setCodes(String[] codes) {
		this.codes = codes;
	}

	public String[] getContentcodes() {
		return contentcodes;
	}

	public void setContentcodes(String[] contentcodes) {
		this.contentcodes = contentcodes;
	}

	public String[] getContents() {
		return contents;
	}

	public void setContents(String[] contents) {
		this.contents = contents;
	}

	public String[] getTypes() {
		return types;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

	public String[] getTelblock() {
		return telblock;
	}

	public void setTelblock(String[] telblock) {
		this.telblock = telblock;
	}

	/** The first code, or null. */
	public String getCode() {
		// A null or empty array gives null; {"a", "b"} gives "a".
		return codes == null || codes.length == 0 ? null : codes[0];
	}

	public void setCode(String code) {
		// Always creates a one-element array, even for null. setCode(null) makes getCode return
		// null while getCodes is not null.
		codes = new String[] { code };
	}

	/** The first type, or null. */
	public String getType() {
		return types == null || types.length == 0 ? null : types[0];
	}

	public void setType(String type) {
		// Unlike setCode, a null type clears the array entirely.
		types = type == null ? null : new String[] { type };
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLatitude(double latitude) {
		// A primitive argument resolves to this overload, and a Double or null to the boxed one.
		this.latitude = Double.valueOf(latitude);
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = Double.valueOf(longitude);
	}

	public boolean hasLocation() {
		return latitude != null && longitude != null;
	}

	/** Around-me lists, AR and the near-me maps keep the items that have a location. */
	public boolean isAround() {
		// Uses the same test as hasLocation, so an item with only one coordinate is left out.
		return hasLocation();
	}

	/** 0 while no distance was computed. */
	public int getDistanceInMetre() {
		return distanceInMetre;
	}

	public void setDistanceInMetre(int distanceInMetre) {
		this.distanceInMetre = distanceInMetre;
	}

	/** The distance as LocationHelper formats it, or null while none was computed. */
	public String getDistanceFormatted() {
		// A zero distance returns null without calling LocationHelper; any other value, negative
		// ones included, is formatted.
		return distanceInMetre == 0 ? null : LocationHelper.formatMeters(distanceInMetre);
	}

	/** The item as TravelContentRepository writes it to a .tlc file. */
	public String toTlcString() {
		StringWriter aStringWriter = new StringWriter();
		// The BufferedWriter holds text until flush, so the flush must come before the
		// StringWriter is read.
		try {
			BufferedWriter aBufferedWriter = new BufferedWriter(aStringWriter);
			TravelContentRepository.writeToBuffer(aBufferedWriter, this);
			aBufferedWriter.flush();
		} catch (IOException e) {
			// Rethrown unchecked so that callers need no try block.
			throw new IllegalStateException(e);
		}
		return aStringWriter.toString();
	}
}
