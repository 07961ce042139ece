/*
 * Reads and writes travel content as line-based text in which each line is key=value and each item
 * ends with a NEXT=NEXT line; parsed lines fill TravelItem objects collected in a TravelContent.
 * The reading entry points turn a page name into a file through a chain of lookups: a
 * language-adjusted name inside the content-code folder of getFilesDir(), the same path with
 * ".tlc" appended, a language-suffixed variant, the bare name in getFilesDir(), then a raw
 * resource with the same base name, and finally readContentWithoutLocale with the name as given.
 * After loading, items from the "user_data" content are appended when the page name matches an
 * entry of the my-guide category array. Writing turns an intro item and the item list back into
 * the same format, with line breaks in long text fields stored as #LB# markers. setAttribute and
 * writeToBuffer share the key constants, so those strings define the file format for both
 * directions.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class TravelContentRepository {
	
	/**
	 * The parser splits each line at the first occurrence of this character only, so values may
	 * contain further '=' characters.
	 */
	private static final char DEL = '=';
	/**
	 * Any line whose trimmed text starts with this string is skipped by the parser.
	 */
	private static final String COMMENT = ";";
	/**
	 * Key that closes the current item. writeToBuffer emits NEXT=NEXT after every item, and the
	 * parser hands over the finished item whenever it meets this key.
	 */
	private static final String NEXTITEM="NEXT";
	
	/**
	 * Writes into the content-code folder; the overload below chooses the target path.
	 */
	public static void writeContent(Context pContext, String pFilename, TravelContent pTravelContent) throws Exception {
		writeContent(pContext,pFilename,pTravelContent,true);
	}
	
	/**
	 * With isRZDependend true the target is <contentcode>/<pFilename> under getFilesDir(),
	 * otherwise pFilename directly under getFilesDir(); for content code "X" and "city.tlc" that
	 * gives "X/city.tlc". FileOutputStream creates no directories, so a missing content-code
	 * folder makes the open fail with an IOException, which is logged and rethrown.
	 */
	public static void writeContent(Context pContext, String pFilename, TravelContent pTravelContent, boolean isRZDependend) throws Exception {
		
		// The stored content code is read on every call, including when isRZDependend is false and
		// the value is then not used.
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		
		String pFilenameNew = currentContentCode+"/"+pFilename;

		if( !isRZDependend )
		{
			pFilenameNew = pFilename;
		}
	
		FileOutputStream aFileOutputStream = null;
		
		try
		{
			// Opening with FileOutputStream truncates any existing file, so the whole content is
			// always rewritten rather than appended.
			aFileOutputStream = new FileOutputStream(new File(pContext.getFilesDir(),pFilenameNew));
			writeContent(aFileOutputStream, pTravelContent);
		}
		catch(IOException ex)
		{
			// Both catch blocks log with the unprefixed name and rethrow the same exception, so
			// callers still see every write failure.
			Log.e(TravelContentRepository.class.getName(),"failed to write tlc file: "+pFilename,ex);
			throw ex;
		}
		catch(Exception ex)
		{
			Log.e(TravelContentRepository.class.getName(),"failed to write tlc file: "+pFilename,ex);
			throw ex;
		}
		finally
		{
			// Still needed because the private writeContent only wraps and closes the stream when
			// pTravelContent is non-null; with null content the file is left empty and closed
			// here.
			if(aFileOutputStream!=null)
			{
				aFileOutputStream.close();
			}
		}
	}
	
	/**
	 * These keys are the on-disk names read by setAttribute and written by writeToBuffer; renaming
	 * one makes existing files lose that field. LINK is matched as a prefix, and such lines are
	 * ignored.
	 */
	public static final String IMAGE="image";
	public static final String ICON="icon";
	public static final String TELBLOCK="telblock";
	public static final String FILENAME="filename";
	public static final String BUSINESSHOURS="oeffnungszeiten";
	public static final String PRICE="preis";
	public static final String CONTACTDATA="kontaktdaten";
	public static final String PHONE="phone";
	public static final String WEBSITE="website";
	public static final String BOOKINGWEBSITE="bookingwebsite";
	public static final String EMAIL="email";
	public static final String HALL="hall";
	public static final String VMARKETLINK="vm";
	public static final String VIDEOLINK="videolink";
	public static final String SLIDESHOW="slideshow";
	public static final String HEADLINE="headline";
	public static final String DESCRIPTION="beschreibung";
	public static final String IMG_BESCHREIBUNG="imgbeschreibung";
	public static final String CAT="cat";
	public static final String SCREENTYPE="screentype";
	public static final String AUDIOTOUR="audiotour";
	public static final String LATITUDE="latitude";
	public static final String LONGITUDE="longitude";
	public static final String LINK="link-";
	public static final String CODE="code";
	public static final String RATE="rate";
	public static final String REF_ID="refid";
	public static final String REF_FILE="reffile";
	public static final String CONTENTCODE = "contentcode";
	public static final String FILE="file";
	public static final String TYPE="type";
	public static final String EVENTDATE="date";
	public static final String AUTHOR="author";
	public static final String CONTENTAUTHOR="contentauthor";
	public static final String CONTENT="content";
	public static final String PRESENT_ACTION="presentAction";
	
	/**
	 * Unlike readContent, the first lookups use the name directly under getFilesDir() without the
	 * content-code folder, and the language rule ignores PROP_DE_ONLY. For any language other than
	 * "de", a name ending in "_de.tlc" or ".tlc" becomes "_en.tlc": "city_de.tlc" and "city.tlc"
	 * both turn into "city_en.tlc", while "city" stays unchanged.
	 */
	public static TravelContent readContentFromRoot(Context pContext, String pFilename, String pIcon) throws Exception {
		String orginalFileName = pFilename;
		String pFilenameNew="";
		String locale=null;
		TravelContent aTravelContent = null;
        
        locale = Locale.getDefault().getLanguage();
        if (locale!=null && !locale.equals("de")) {
            if (!pFilename.endsWith("_en.tlc")) {
                if (pFilename.endsWith("_de.tlc"))
                    pFilename = pFilename.substring(0, pFilename.length() - "_de.tlc".length()) + "_en.tlc";
                else if (pFilename.endsWith(".tlc"))
                    pFilename = pFilename.substring(0, pFilename.length() - ".tlc".length()) + "_en.tlc";
            }
            

        }
		pFilenameNew = pFilename;
		// Set only when the final fallback readContentWithoutLocale ran, because that method has
		// already appended the user entries and they must not be added a second time below.
		boolean aMyGuideAdded = false;
		InputStream aInputStream = null;
		try
		{	
			// Lookup order: the name as is, then with ".tlc" appended, then the language-suffixed
			// variant, then a raw resource, then readContentWithoutLocale with the unmodified
			// name.
			if( doesFileExist(pContext, pFilenameNew) )
			{
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew));
				// String.replace removes every ".tlc" in the name, not just the suffix;
				// "city_en.tlc" gives the source name "city_en", which readContent passes to
				// TravelItem.create for every item.
				String aSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
			}
			else if( doesFileExist(pContext, pFilenameNew+".tlc") )
			{
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew+".tlc"));
				String aSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
			}
			else
			{ 
				// Language-suffixed variant: "city_en.tlc" with language "fr" is looked up as
				// "city_en_fr.tlc".
				if( doesFileExist(pContext,pFilenameNew.replace(".tlc","")+"_"+locale+".tlc") )
				{
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew.replace(".tlc","")+"_"+locale+".tlc"));
					// In this branch the source name keeps its ".tlc" ending, unlike the branches
					// above.
					String aSourceFile = pFilename.replace(".tlc", "")+"_"+locale+".tlc";
					aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
				}
				else if (doesFileExist(pContext,pFilename))
				{
					Log.d("FileExist", "File Exist "+"readContentFromRoot "+pFilename);
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilename));
					aTravelContent = readContent(aInputStream, pIcon,pFilename);
				}
				else
				{
					if (aTravelContent==null)
					{
					String aSourceFile = pFilename.replace(".tlc", "");
					// getIdentifier returns 0 when no raw resource matches. The lookup tries the
					// base name, then the name with "_en" removed, then with "_de" removed;
					// "city_en" tries "city_en" and then "city". replace removes these fragments
					// anywhere in the name.
					int aResourceId = pContext.getResources().getIdentifier(aSourceFile, "raw", pContext.getPackageName());
					if(aResourceId==0)
					{
                        aResourceId = pContext.getResources().getIdentifier(aSourceFile.replace("_en", ""), "raw", pContext.getPackageName());
					}
					if(aResourceId==0)
					{
                        aResourceId = pContext.getResources().getIdentifier(aSourceFile.replace("_de", ""), "raw", pContext.getPackageName());
					}	
					if(aResourceId!=0)
					{
						// A null context stops the resource overload from appending user entries
						// itself, because they are appended once in the block below.
						aTravelContent = readContent(null, pContext.getResources(), aResourceId, pIcon, aSourceFile);
					}
					else
					{
						// Retries with the name as passed in, before the language rewrite, this
						// time inside the content-code folder.
						aTravelContent = readContentWithoutLocale(pContext,orginalFileName,pIcon);
						aMyGuideAdded = true;
					}
                    }
				}
			}
			
			// always check for user data
			if(!aMyGuideAdded && pContext!=null && aTravelContent!=null && aTravelContent.getTravelItems()!=null)
			{
				// now add mygudie entries of this page
				List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,pFilename);
				// getMyGuideContent returns null when the page is not one of the configured
				// my-guide categories, and then nothing is appended.
				if(aMyGuideEntries!=null)
				{
					aTravelContent.getTravelItems().addAll(aMyGuideEntries);
				}
			}
			// pFilename here is the rewritten name, so "impressum.tlc" matches only when the
			// language is "de". An empty item list makes get(0) throw, which the catch below logs,
			// and the content loaded so far is still returned.
			if( aTravelContent!=null && aTravelContent.getTravelItems() != null && pFilename!=null && pFilename.equals("impressum.tlc"))
			{
				aTravelContent.getTravelItems().get(0).setDescription(aTravelContent.getTravelItems().get(0).getDescription() + pContext.getString(R.string.imprint_postfix));
			}
			return aTravelContent;
		}
		catch(Exception ex)
		{
			// Every exception is swallowed here; the caller gets the partly built content, or an
			// empty TravelContent when nothing was read.
			Log.e(TravelContentRepository.class.getName(),"failed to read tlc file: "+pFilename+" pFilenameNew "+ pFilenameNew,ex);
		}
		finally
		{
			// Only the file-based branches leave a stream here; the resource overload opens and
			// closes its own stream.
			if(aInputStream!=null)
			{
				aInputStream.close();
			}
		}
		
		// Guarantees a non-null result on every path that does not throw from the finally block.
		if( aTravelContent == null )
			aTravelContent = new TravelContent();
		return aTravelContent;
	}


	/**
	 * Same as the three-argument form with no default icon.
	 */
	public static TravelContent readContent(Context pContext, String pFilename) throws Exception {
		return readContent(pContext,pFilename,null);
	}
	
	/**
	 * Applies the "_en.tlc" language rewrite only while PROP_DE_ONLY is not "true", then prefixes
	 * the content-code folder. With content code "X", language "en" and "city.tlc", the first path
	 * tried is "X/city_en.tlc".
	 */
	public static TravelContent readContent(Context pContext, String pFilename, String pIcon) throws Exception {
		String locale=null;
		
		String orginalFileName = pFilename;
		String pFilenameNew="";
		boolean fileexistsonplain=false;

        locale = Locale.getDefault().getLanguage();
        if (locale!=null && !TTG_App.loadProp(pContext, TTG_App.PROP_DE_ONLY).equals("true")) {
            if (!locale.equals("de") &&!pFilename.endsWith("_en.tlc")) {
                if (pFilename.endsWith("_de.tlc"))
                    pFilename = pFilename.substring(0, pFilename.length() - "_de.tlc".length()) + "_en.tlc";
                else if (pFilename.endsWith(".tlc"))
                    pFilename = pFilename.substring(0, pFilename.length() - ".tlc".length()) + "_en.tlc";
            }
        }
		
				
		TravelContent aTravelContent = null;
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);

		// add the content code to the filename
		pFilenameNew = currentContentCode+"/"+pFilename;
		
		// read main menu content from a different file if it exists
		if(pFilename.equals("gttg2_main_menu_travel.tlc"))
		{
			// The comparison uses the rewritten name, so this redirect applies only when the
			// language is "de" or PROP_DE_ONLY is "true". Only the path changes; the source name
			// and the user-data lookup still use the original name.
			String pFilenameTest = currentContentCode+"/gttg3_main_menu_travel.tlc";
			// check if file exists
			if ( doesFileExist(pContext,pFilenameTest))
			{
				pFilenameNew = pFilenameTest;
			}
		}

		InputStream aInputStream = null;
		try
		{	
			// Lookup order matches readContentFromRoot, except that the first three paths lie
			// inside the content-code folder; for language "en" the third path is
			// "X/city_en_en.tlc".
			if( doesFileExist(pContext, pFilenameNew) )
			{
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew));
				String aSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
				
			} 
			else if ( doesFileExist(pContext,pFilenameNew+".tlc") )
			{
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew+".tlc"));
				String aSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
			}
			else
			{ 
				// check for tlc with locale
				if( doesFileExist(pContext,pFilenameNew.replace(".tlc","")+"_"+locale+".tlc") )
				{
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew.replace(".tlc","")+"_"+locale+".tlc"));
					String aSourceFile = pFilename.replace(".tlc","")+"_"+locale+".tlc";
					aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
				}
				else if (doesFileExist(pContext,pFilename))
				{
					// Falls back to the rewritten name directly under getFilesDir(), outside the
					// content-code folder.
					Log.d("FileExist", "File Exist "+"readContent "+pFilename);
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilename));
					aTravelContent = readContent(aInputStream, pIcon,pFilename);
				}
				else if(!fileexistsonplain)
				{
					String aSourceFile = pFilename.replace(".tlc", "");
		
					// Same resource search as in readContentFromRoot: base name, then without
					// "_en", then without "_de".
					int aResourceId = pContext.getResources().getIdentifier(aSourceFile, "raw", pContext.getPackageName());
                    if(aResourceId==0)
                    {
                        aResourceId = pContext.getResources().getIdentifier(aSourceFile.replace("_en", ""), "raw", pContext.getPackageName());
                    }
                    if(aResourceId==0)
                    {
                        aResourceId = pContext.getResources().getIdentifier(aSourceFile.replace("_de", ""), "raw", pContext.getPackageName());
                    }
					
					if(aResourceId!=0)
					{
						// A null context keeps the resource overload from adding user entries,
						// which are appended below.
						aTravelContent = readContent(null, pContext.getResources(), aResourceId, pIcon, aSourceFile);
					}
					else
					{
						// The unmodified name is retried inside the content-code folder without
						// any language handling.
						aTravelContent = readContentWithoutLocale(pContext,orginalFileName,pIcon);
					}
				}
			}
			
			// always check for user data
			if(pContext!=null && aTravelContent!=null && aTravelContent.getTravelItems()!=null)
			{
				// now add mygudie entries of this page
				List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,pFilename);
				// The user entries for this page are added after the file items, so they always
				// appear at the end of the list.
				if(aMyGuideEntries!=null)
				{
					aTravelContent.getTravelItems().addAll(aMyGuideEntries);
				}
			}
			// As in readContentFromRoot, this matches only when the name was not rewritten to
			// "_en.tlc"; here an empty list is not caught, because only IOException is handled
			// below.
			if( aTravelContent!=null && aTravelContent.getTravelItems() != null && pFilename!=null && pFilename.equals("impressum.tlc"))
			{
				aTravelContent.getTravelItems().get(0).setDescription( aTravelContent.getTravelItems().get(0).getDescription() + pContext.getString(R.string.imprint_postfix));
			}
			return aTravelContent;
		}
		catch(IOException ex)
		{
			// Only IOException is caught here; other exceptions propagate to the caller after the
			// finally block closes the stream.
			Log.e(TravelContentRepository.class.getName(),"failed to read tlc file: "+pFilename,ex);
		}
		finally
		{
			if(aInputStream!=null)
			{
				aInputStream.close();
			}
		}
		
		// Reached only after a logged IOException, so the caller still gets a non-null content.
		if( aTravelContent == null )
			aTravelContent = new TravelContent();
		return aTravelContent;
	}

    /**
     * Applies no language rewrite, no language-suffixed lookup and no impressum handling. It tries
     * <contentcode>/name, the same path with ".tlc", the bare name under getFilesDir(), and then a
     * raw resource.
     */
    public static TravelContent readContentWithoutLocale(Context pContext, String pFilename, String pIcon) throws Exception {

        String pFilenameNew="";

        TravelContent aTravelContent = null;
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);

		// add the content code to the filename

			pFilenameNew = currentContentCode+"/"+pFilename;
        
       
        InputStream aInputStream = null;
		try
		{

			if( doesFileExist(pContext, pFilenameNew) )
			{
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew));
				String aSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
			}
			else if ( doesFileExist(pContext,pFilenameNew+".tlc") )
			{
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilenameNew+".tlc"));
				String aSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon,aSourceFile);
			}
			else
			{
				if (doesFileExist(pContext,pFilename))
				{
					Log.d("FileExist", "File Exist "+"readContentWithoutLocale "+pFilename);
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(),pFilename));
					aTravelContent = readContent(aInputStream, pIcon,pFilename);
				}
				else
				{
					String aSourceFile = pFilename.replace(".tlc", "");
			
					int aResourceId = pContext.getResources().getIdentifier(aSourceFile, "raw", pContext.getPackageName());
					if(aResourceId==0)
					{
					    aResourceId = pContext.getResources().getIdentifier(aSourceFile.replace("_en", ""), "raw", pContext.getPackageName());
					}
						
					if(aResourceId==0)
					{
					    aResourceId = pContext.getResources().getIdentifier(aSourceFile.replace("_de", ""), "raw", pContext.getPackageName());
					}
				
						
					
					// When no resource matched, aResourceId is still 0, and the resource overload
					// then returns an empty TravelContent instead of opening anything.
					aTravelContent = readContent(null, pContext.getResources(), aResourceId, pIcon, aSourceFile);
				}
			}
			
			// always check for user data
			if(pContext!=null && aTravelContent!=null && aTravelContent.getTravelItems()!=null)
			{
				// now add mygudie entries of this page
				List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,pFilename);
				// The user entries are looked up by the name as passed in, so "city.tlc" and
				// "city" find the same category entry.
				if(aMyGuideEntries!=null)
				{
					aTravelContent.getTravelItems().addAll(aMyGuideEntries);
				}
			}
			return aTravelContent;
		}
		catch(IOException ex)
		{
			Log.e(TravelContentRepository.class.getName(),"failed to read tlc file: "+pFilename,ex);
		}
		finally
		{
			if(aInputStream!=null)
			{
				aInputStream.close();
			}
		}
		if( aTravelContent == null )
			aTravelContent = new TravelContent();
		return aTravelContent;
	}

	/**
	 * Deletes only inside the content-code folder. It returns true whenever the file existed, even
	 * if File.delete() failed, in which case the failure is only logged; it returns false when the
	 * file is missing or an exception occurred.
	 */
	public static boolean deleteContent(Context pContext, String pFilename) {
		
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		String pFilenameNew = currentContentCode+"/"+pFilename;

		boolean result = false;
		try {
			if( doesFileExist(pContext,pFilenameNew) )
			{
				File file= new File(pContext.getFilesDir(),pFilenameNew);
				boolean result1 = file.delete();
				if(!result1)
				{
					Log.d("TOC", "cant delete "+pFilenameNew);
				}
				result = true;
				
			}
		}
		catch(Exception ex)
		{
			Log.e(TravelContentRepository.class.getName(),"failed to read tlc file: "+pFilename,ex);
		}
		return result;
	}
	

	/**
	 * Resolves pFilename relative to getFilesDir(), so callers must already include any
	 * content-code folder in the name. Every miss is written to the debug log.
	 */
	private static boolean doesFileExist(Context pContext, String pFilename)
	{
		TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		
		if(new File(pContext.getFilesDir(),pFilename).exists())
		{
            
			return true;
		}
		else
		{
			Log.d("TOC", "TravelContentRepository FILE Does not exists: "+pFilename);
			return false;
		}
	}
	
	/**
	 * Without a context no user entries are appended; the resource id as a decimal string serves
	 * as the source name, for example id 42 gives "42".
	 */
	public static TravelContent readContent(Resources pResources, int pResourceId, String pDefaultIcon) throws Exception {
		return readContent(null, pResources, pResourceId, pDefaultIcon, pResourceId+"");
	}

	/**
	 * With id 0 an empty TravelContent is returned without touching resources. An IOException also
	 * yields an empty content, while other exceptions propagate after the stream is closed.
	 */
	public static TravelContent readContent(Context pContext, Resources pResources, int pResourceId, String pDefaultIcon, String pSourceFile) throws Exception {
		TravelContent aTravelContent = null;
		InputStream aTlcInputStream = null;
		try
		{
			if(pResourceId!=0)
			{
				aTlcInputStream = pResources.openRawResource(pResourceId);
				aTravelContent = readContent(aTlcInputStream,pDefaultIcon,pSourceFile);
				// Callers in this class pass null here so the user entries are not appended twice;
				// with a context, the resource's entry name selects the category.
				if(pContext!=null)
				{
					// now add mygudie entries of this page
					List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,pResourceId);
					if(aMyGuideEntries!=null)
					{
						aTravelContent.getTravelItems().addAll(aMyGuideEntries);
					}
				}
			}
			else
			{
				aTravelContent = new TravelContent();
			}
		}
		catch(IOException ex)
		{
			Log.e(TravelContentRepository.class.getName(),"failed to read tlc file: "+pResourceId,ex);
			aTravelContent = new TravelContent();
		}
		finally
		{
			if(aTlcInputStream!=null)
			{
				aTlcInputStream.close();
			}	
		}
		return aTravelContent;
	}

	/**
	 * "na" is used as the source name when the caller supplies none.
	 */
	public static TravelContent readContent(InputStream pInputStream,String pDefaultIcon) throws Exception {
		return readContent(pInputStream,pDefaultIcon,"na");
	}
	/**
	 * Maps a resource id to its entry name, for example a raw resource named "city" gives "city",
	 * and then does the same category lookup as for file names.
	 */
	private static List<TravelItem> getMyGuideContent(Context pContext, int pResourceId) throws Exception {
		String aFileName = pContext.getResources().getResourceEntryName(pResourceId);
		return getMyGuideContent(pContext,aFileName);
	}
	
	/**
	 * Returns true only when the item's cat contains the my_guide_cat string and the "user_data"
	 * content holds an item with the same code. Any exception, for example a null item, gives
	 * false.
	 */
	public static boolean isMyGuideItem(Context pContext, TravelItem pTravelItem)
	{
		try {
			if(pTravelItem.getCat()!=null  && pTravelItem.getCat().indexOf(pContext.getString(R.string.my_guide_cat))!=-1)
			{
				// "user_data" has no ".tlc" suffix, so the language rewrite leaves it unchanged.
				// The content is read again on every call, with no caching.
				TravelContent aMyGuideTravelContent = readContent(pContext, "user_data");
				if(aMyGuideTravelContent!=null && aMyGuideTravelContent.getTravelItems()!=null)
				{
					TravelItem aTravelItem = aMyGuideTravelContent.getTravelItemFromCode(pTravelItem.getCode());
					return aTravelItem!=null;
				}
			}
		}
		catch(Exception ex)
		{
			// nothing on error
		}
	
		return false;
	}
	
	/**
	 * Strips ".tlc" and searches my_guide_categories_array_value for the base name. The loop does
	 * not stop at a match, so with duplicate entries the last index wins. With the array
	 * ["a","city","b"], "city.tlc" gives position 1, and items whose file field matches "1" are
	 * returned through getTravelItemsFromFile.
	 */
	private static List<TravelItem> getMyGuideContent(Context pContext, String pFilename) throws Exception {
		
		if(pFilename.endsWith(".tlc"))
		{
			pFilename = pFilename.substring(0, pFilename.length() - ".tlc".length());
		}
		
		if(pFilename!=null)
		{
			int position = -1;
			CharSequence[] categoryArray= pContext.getResources().getTextArray(R.array.my_guide_categories_array_value);
			for(int i=0;i<categoryArray.length;i++)
			{
				if(categoryArray[i].toString().equals(pFilename))
				{
					position = i;
				}
			}
			if(position!=-1)
			{
				Log.d("MyGuide", "next step - looking for myguide entry with file: " +position);
				// User entries come from the "user_data" content, resolved like any other page by
				// readContent.
				TravelContent aMyGuideTravelContent = readContent(pContext, "user_data");
				// When the user file yields no item list, the bundled raw "myguide" resource is
				// used instead; if that resource does not exist, its id is 0 and an empty content
				// results.
				if(aMyGuideTravelContent==null || aMyGuideTravelContent.getTravelItems()==null)
				{
					int aMyGuideResourceId = pContext.getResources().getIdentifier("myguide", "raw", pContext.getPackageName());
					 aMyGuideTravelContent = readContent(pContext.getResources(),aMyGuideResourceId, "myguide");
				}
				if(aMyGuideTravelContent!=null)
				{
					return aMyGuideTravelContent.getTravelItemsFromFile(position+"");
				}
			}
		}
		return null;
	}
	
	
	/**
	 * The text is read as UTF-8. Each key=value line sets one field on the current item, and a
	 * NEXT line closes it. Lines without '=', including blank lines, are ignored. An item with no
	 * NEXT line after it is discarded: "headline=A", "NEXT=NEXT", "headline=B" yields only item A.
	 * On any exception, only the message is logged and the items gathered so far are kept.
	 */
	public static TravelContent readContent(InputStream pInputStream,String pDefaultIcon, String pSourceFile) throws Exception {
		BufferedReader aBufferedReader = null;
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>(10);
		TravelContent aTravelContent = new TravelContent();
		TravelItem aTravelItem = null;
		try
		{
			// The first item is created before reading, so lines before the first NEXT belong to
			// it.
			aTravelItem = TravelItem.create(pDefaultIcon, pSourceFile);
			
			InputStreamReader aInputStreamReader = new InputStreamReader(pInputStream,"UTF-8");
			aBufferedReader = new BufferedReader(aInputStreamReader,4096);
			int zeilenNummer =0; 
			String aLine = null;
			             												
			while( (aLine= aBufferedReader.readLine())!=null )
			{
				// A leading NEXT=NEXT on the untrimmed first line is skipped so that it does not
				// close an empty first item; zeilenNummer is used only for this test.
				if(zeilenNummer==0 && aLine.equals("NEXT"+ DEL+ "NEXT"))
				{
					zeilenNummer++ ;
					continue;
				}
				zeilenNummer++ ;
				// ignore empey lines and comments
				aLine = aLine.trim();
				// Lines are trimmed first, so indented comment lines are skipped as well.
				if(aLine.startsWith(COMMENT) )
					continue;
				
				int aDelimiter = aLine.indexOf(DEL);
				if(aDelimiter!=-1)
				{
					// The key is trimmed separately, so "headline = A" is read as key "headline"
					// with value "A".
					String aKey =aLine.substring(0, aDelimiter).trim();
					
					// if we reach a new item set item to list
					// and create a new item
					if(NEXTITEM.equals(aKey))
					{
						String aCat = aTravelItem.getCat();
						// A cat containing "intro", for example "city_intro", becomes the intro
						// item, and a later one replaces an earlier one. Because this test comes
						// first, "intro_info" counts as an intro item as well.
						if( (aCat != null) && (aCat.indexOf("intro") != -1) )
						{
							aTravelContent.setIntroItem(aTravelItem);
						}
						else if (aCat == null || aCat.indexOf("_info") == -1)
						{
							// Items with this screen type get the content "destination_change"
							// only when the file gave none, so an explicit content line is kept.
							if( (aTravelItem.getScreentype()!=null) && (aTravelItem.getScreentype().equals("menu_screen_destination_change_exists")) && aTravelItem.getContent() == null )
							{
								TravelContentRepository.setAttribute(CONTENT,"destination_change",aTravelItem);
							}
							aTravelItems.add(aTravelItem);
						}
						// A fresh item receives the lines that follow, each created with the same
						// default icon and source name.
						aTravelItem = TravelItem.create(pDefaultIcon, pSourceFile); 
					}
					// set value from line to feature of travel bean
					String aValue =aLine.substring(aDelimiter+1).trim();
					// The NEXT line itself also reaches setAttribute, which matches no key for it
					// and so changes nothing.
					TravelContentRepository.setAttribute(aKey, aValue, aTravelItem);
				}
			}
		}
		catch(Exception ex)
		{
			// Only the message and source name are logged; the partial list is still attached
			// below.
			Log.e("ERROR","readContent "+ex.getMessage() + " " + pSourceFile);
		}
		finally
		{
			if(aBufferedReader!=null)
			{
				aBufferedReader.close();
			}	
		}
		// The list is attached even after a failure, so callers get whatever items were read.
		aTravelContent.setTravelItems(aTravelItems);
		
		return aTravelContent;
	}
	
	
	/**
	 * Writes the intro item first and then every list item, each closed by NEXT=NEXT. Because the
	 * intro item's cat is written too, reading the file back routes it to the intro slot again.
	 * With null content nothing is written.
	 */
	private static void writeContent(OutputStream pOutputStream, TravelContent pTravelContent) throws Exception {
		BufferedWriter aBufferedWriter = null;
		try
		{
			if (pTravelContent!=null)
			{
			
				OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream,"UTF-8");
				aBufferedWriter = new BufferedWriter(aOutputStreamWriter,4096);
				
				if(pTravelContent.getIntroItem()!=null)
				{
					writeToBuffer(aBufferedWriter, pTravelContent.getIntroItem());
				}
				
				List<TravelItem> aTravelItems = pTravelContent.getTravelItems();
				
				for (TravelItem aTravelItem : aTravelItems)
				{
					writeToBuffer(aBufferedWriter, aTravelItem);
				}
			}
		}
		finally
		{
			if(aBufferedWriter!=null)
			{
				// Closing the writer flushes the 4096-character buffer and also closes the stream
				// passed in.
				aBufferedWriter.close();
			}	
		}
	}
	
	/**
	 * Writes one key=value line for each non-null field, in a fixed order, and then the NEXT=NEXT
	 * terminator. Description, contact data, hours, price, date and audiotour have their line
	 * breaks turned into #LB#; the other fields are written as they are and must contain no line
	 * break to survive reading. presentAction is parsed by setAttribute but has no line here.
	 */
	public static void writeToBuffer(BufferedWriter aBufferedWriter, TravelItem aTravelItem) throws IOException {
		if(aTravelItem.getHeadline() !=null)
		{
			aBufferedWriter.write(HEADLINE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getHeadline() );
			aBufferedWriter.newLine();
		}
		if(aTravelItem.getCat()!=null)
		{
			aBufferedWriter.write(CAT);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getCat() );
			aBufferedWriter.newLine();
		}
		if(aTravelItem.getDescription()!=null)
		{
			aBufferedWriter.write(DESCRIPTION);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getDescription()));
			aBufferedWriter.newLine();
		}
		if(aTravelItem.getContactData() !=null)
		{
			aBufferedWriter.write(CONTACTDATA);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getContactData()));
			aBufferedWriter.newLine();
		}
		if(aTravelItem.getScreentype() !=null)
		{
			aBufferedWriter.write(SCREENTYPE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getScreentype());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getIcon() !=null)
		{
			aBufferedWriter.write(ICON);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getIcon());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getBusinessHours() !=null)
		{
			aBufferedWriter.write(BUSINESSHOURS);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getBusinessHours()));
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getPrice() !=null)
		{
			aBufferedWriter.write(PRICE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getPrice()));
			aBufferedWriter.newLine();
		}
		if(aTravelItem.getEventdate() !=null)
		{
			aBufferedWriter.write(EVENTDATE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getEventdate()));
			aBufferedWriter.newLine();
		}
		if(aTravelItem.getAudiotour() !=null)
		{
			aBufferedWriter.write(AUDIOTOUR);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getAudiotour()));
			aBufferedWriter.newLine();
		}
		if(aTravelItem.getEmail() !=null)
		{
			aBufferedWriter.write(EMAIL);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getEmail());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getHall()!=null)
		{
			aBufferedWriter.write(HALL);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getHall());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getVmarketlink() !=null)
		{
			aBufferedWriter.write(VMARKETLINK);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getVmarketlink());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getVideolink() !=null)
		{
			aBufferedWriter.write(VIDEOLINK);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getVideolink());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getFilename() !=null)
		{
			aBufferedWriter.write(FILENAME);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getFilename());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getRate()!=null)
		{
			aBufferedWriter.write(RATE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getRate());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getRefId()!=null)
		{
			aBufferedWriter.write(REF_ID);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getRefId());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getRefFile()!=null)
		{
			aBufferedWriter.write(REF_FILE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getRefFile());
			aBufferedWriter.newLine();	
		}
		// Multiple values are joined with '#': ["a","b"] becomes "contentcode=a#b". Reading splits
		// at '#' and skips empty pieces.
		if(aTravelItem.getContentcodes()!=null)
		{
			aBufferedWriter.write(CONTENTCODE);
			aBufferedWriter.write(DEL);
			String[] aCodes = aTravelItem.getContentcodes();
			for (int i = 0; i < aCodes.length; i++) {
				if(i!=0)
				{
					aBufferedWriter.write("#");
				}
				aBufferedWriter.write(aCodes[i]);	
			}
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getCodes()!=null)
		{
			aBufferedWriter.write(CODE);
			aBufferedWriter.write(DEL);
			String[] aCodes = aTravelItem.getCodes();
			for (int i = 0; i < aCodes.length; i++) {
				if(i!=0)
				{
					aBufferedWriter.write("#");
				}
				aBufferedWriter.write(aCodes[i]);	
			}
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getTypes()!=null)
		{
			aBufferedWriter.write(TYPE);
			aBufferedWriter.write(DEL);
			String[] aTypes= aTravelItem.getTypes();
			for (int i = 0; i < aTypes.length; i++) {
				if(i!=0)
				{
					aBufferedWriter.write("#");
				}
				aBufferedWriter.write(aTypes[i]);	
			}
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getLatitude() !=null)
		{
			aBufferedWriter.write(LATITUDE);
			aBufferedWriter.write(DEL);
			// Written with Double.toString, for example 48.1 becomes "48.1", and parsed back with
			// Double.parseDouble.
			aBufferedWriter.write(aTravelItem.getLatitude().toString());
			aBufferedWriter.newLine();	
		}
		if(aTravelItem.getLongitude() !=null)
		{
			aBufferedWriter.write(LONGITUDE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getLongitude().toString());
			aBufferedWriter.newLine();	
		}
		
		if(aTravelItem.getPhone() !=null)
		{
			aBufferedWriter.write(PHONE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getPhone());
			aBufferedWriter.newLine();	
		}
		// Telephone blocks are joined with "##" and split back on "##" by checkEmptyBlockArray.
		if(aTravelItem.getTelblock()!=null)
		{
			aBufferedWriter.write(TELBLOCK);
			aBufferedWriter.write(DEL);
			String[] aTelblocks = aTravelItem.getTelblock();
			for (int i = 0; i < aTelblocks.length; i++) {
				if(i!=0)
				{
					aBufferedWriter.write("##");
				}
				aBufferedWriter.write(aTelblocks[i]);	
			}
			aBufferedWriter.newLine();
       	}
		
		if(aTravelItem.getWebsite() !=null)
		{
			aBufferedWriter.write(WEBSITE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getWebsite());
			aBufferedWriter.newLine();	
		}
		
		if(aTravelItem.getBookingWebsite() !=null)
		{
			aBufferedWriter.write(BOOKINGWEBSITE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getBookingWebsite());
			aBufferedWriter.newLine();	
		}
		  
		if(aTravelItem.getSlideshow()!=null)
		{
			aBufferedWriter.write(SLIDESHOW);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getSlideshow());
			aBufferedWriter.newLine();
		}
		
		if(aTravelItem.getImgbeschreibung()!=null)
		{
			aBufferedWriter.write(IMG_BESCHREIBUNG);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getImgbeschreibung());
			aBufferedWriter.newLine();
		}
		
		if(aTravelItem.getImage()!=null)
		{
			aBufferedWriter.write(IMAGE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getImage());
			aBufferedWriter.newLine();
		}
		
		if(aTravelItem.getFile()!=null)
		{
			aBufferedWriter.write(FILE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getFile());
			aBufferedWriter.newLine();
		}
		
		if(aTravelItem.getAuthor()!=null)
		{
			aBufferedWriter.write(AUTHOR);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getAuthor());
			aBufferedWriter.newLine();
		}
		
		if(aTravelItem.getContentAuthor()!=null)
		{
			aBufferedWriter.write(CONTENTAUTHOR);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getContentAuthor());
			aBufferedWriter.newLine();
		}
		
		if(aTravelItem.getContent()!=null)
		{
			aBufferedWriter.write(CONTENT);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getContent());
			aBufferedWriter.newLine();
		}
		
		// write Next
		aBufferedWriter.write(NEXTITEM);
		aBufferedWriter.write(DEL);
		aBufferedWriter.write(NEXTITEM);
		aBufferedWriter.newLine();
	}
	
	/**
	 * Dispatches on the exact key; unknown keys are silently ignored, and a repeated key
	 * overwrites the earlier value. For most keys an empty value sets the field to null, while
	 * image, icon, latitude and longitude keep their current value when empty.
	 */
	private static void setAttribute(String pKey, String pValue, TravelItem pTravelItem)
	{
		if(CAT.equals(pKey))
		{
			pTravelItem.setCat(checkEmpty(pValue));
		}
		else if(DESCRIPTION.equals(pKey))
		{
			pTravelItem.setDescription(replaceCustomLineBreak(checkEmpty(pValue)));
		}
		else if(HEADLINE.equals(pKey))
		{
			pTravelItem.setHeadline(checkEmpty(pValue));
		}
		else if(CONTENT.equals(pKey))
		{
			// The value is stored both whole and split at '#': "a#b" gives content "a#b" and
			// contents ["a","b"]. An empty value gives null content but an empty contents array.
			pTravelItem.setContent(checkEmpty(pValue));
            
            pTravelItem.setContents(checkEmptyArray(pValue,"#"));
		}
		else if(PRICE.equals(pKey))
		{
			pTravelItem.setPrice(replaceCustomLineBreak(checkEmpty(pValue)));
		}
		else if(BUSINESSHOURS.equals(pKey))
		{
			pTravelItem.setBusinessHours(replaceCustomLineBreak(checkEmpty(pValue)));
		}
		else if(CONTACTDATA.equals(pKey))
		{
			pTravelItem.setContactData(replaceCustomLineBreak(checkEmpty(pValue)));
		}
		else if(SLIDESHOW.equals(pKey))
		{
			pTravelItem.setSlideshow(checkEmpty(pValue));
		}
		else if(AUTHOR.equals(pKey))
		{
			pTravelItem.setAuthor(checkEmpty(pValue));
		}
        else if(CONTENTAUTHOR.equals(pKey))
        {
            pTravelItem.setContentAuthor(checkEmpty(pValue));
        }
		else if(IMAGE.equals(pKey))
		{	
			// Keeps only the text before the first '.': "photo.jpg" becomes "photo" and "a.b.png"
			// becomes "a".
			if(checkEmpty(pValue)!=null)
			{	
				if(pValue.indexOf(".")!=-1)
					pTravelItem.setImage(pValue.substring(0,pValue.indexOf(".")));
				else
					pTravelItem.setImage(pValue);
			}
		}
		else if(PHONE.equals(pKey))
		{
			pTravelItem.setPhone(checkEmpty(pValue));
		}
		else if(EMAIL.equals(pKey))
		{
			pTravelItem.setEmail(checkEmpty(pValue));
		}
		else if(WEBSITE.equals(pKey))
		{
			pTravelItem.setWebsite(checkEmpty(pValue));
		}
		else if(HALL.equals(pKey))
		{
			pTravelItem.setHall(checkEmpty(pValue));
		}

		else if(EVENTDATE.equals(pKey))
        {
            pTravelItem.setEventdate(checkEmpty(pValue));
        }
		else if(VMARKETLINK.equals(pKey))
		{
			pTravelItem.setVmarketlink(checkEmpty(pValue));
		}
		else if(BOOKINGWEBSITE.equals(pKey))
		{
			pTravelItem.setBookingWebsite(checkEmpty(pValue));
		}
		else if(TELBLOCK.equals(pKey))
		{
			// Unlike checkEmptyArray, this returns null rather than an empty array for an empty
			// value.
			pTravelItem.setTelblock(checkEmptyBlockArray(pValue,"##"));
		}
		else if(FILE.equals(pKey))
		{
			pTravelItem.setFile(checkEmpty(pValue));
		}
		else if(AUDIOTOUR.equals(pKey))
		{
			pTravelItem.setAudiotour(checkEmpty(pValue));
		}
		else if(FILENAME.equals(pKey))
		{
			pTravelItem.setFilename(checkEmpty(pValue));
		}
		else if(LATITUDE.equals(pKey))
		{
			if(checkEmpty(pValue)!=null)
			{
				try {
					// An unparsable value such as "n/a" clears the latitude instead of aborting
					// the read.
					Double aLatitude = Double.parseDouble(pValue);
					pTravelItem.setLatitude(aLatitude);
				}
				catch(NumberFormatException nfe)
				{
					pTravelItem.setLatitude(null);
				}
			}
		}
		else if(LONGITUDE.equals(pKey))
		{
			if(checkEmpty(pValue)!=null)
			{
				try {
					Double aLongitude = Double.parseDouble(pValue);
					pTravelItem.setLongitude(aLongitude);
				}
				catch(NumberFormatException nfe)
				{
					pTravelItem.setLongitude(null);
				}
			}
		}
		else if(SCREENTYPE.equals(pKey))
		{
			pTravelItem.setScreentype(checkEmpty(pValue));
	
		}
		
		else if(VIDEOLINK.equals(pKey))
		{
			pTravelItem.setVideolink(checkEmpty(pValue));
		}
		else if(CODE.equals(pKey))
		{
			pTravelItem.setCodes(checkEmptyArray(pValue,"#"));
		}
		
		else if(RATE.equals(pKey))
		{
			pTravelItem.setRate(checkEmpty(pValue));
		}
		else if(REF_ID.equals(pKey))
		{
			pTravelItem.setRefId(checkEmpty(pValue));
		}

		else if(REF_FILE.equals(pKey))
		{
			pTravelItem.setRefFile(checkEmpty(pValue));
		}

		else if(CONTENTCODE.equals(pKey))
		{
			pTravelItem.setContentcodes(checkEmptyArray(pValue,"#"));
		}
		else if(TYPE.equals(pKey))
		{
			pTravelItem.setTypes(checkEmptyArray(pValue,"#"));
		}
		else if(ICON.equals(pKey))
		{
			if(checkEmpty(pValue)!=null)
			{
				// As with image, the part from the first '.' is cut off; an empty value keeps
				// whatever icon the item already holds from TravelItem.create.
				if(pValue.indexOf(".")!=-1)
					pTravelItem.setIcon(pValue.substring(0,pValue.indexOf(".")));
				else
					pTravelItem.setIcon(pValue);
			}
		}
		else if(pKey.startsWith(LINK))
		{
			// link entries are ignored
		}
		else if(PRESENT_ACTION.equals(pKey))
		{
			pTravelItem.setPresentAction(checkEmpty(pValue));
		}
		else if(IMG_BESCHREIBUNG.equals(pKey))
		{
			pTravelItem.setImgbeschreibung(checkEmpty(pValue));
		}
	}
	
	
	
	private static String replaceCustomLineBreak(String in)
	{
		// Turns the #LB# marker into a real line break: "a#LB#b" becomes "a" and "b" on two lines.
		return in!=null ? in.replace("#LB#", "\n") : null;
	}
	
	public static String replaceCustomLineBreakBack(String in)
	{
		// The inverse of replaceCustomLineBreak, used when writing so that one value stays on one
		// line.
		return in!=null ? in.replace("\n", "#LB#") : null;
	}
	
	private static String checkEmpty(String pValue)
	{
		// Maps the empty string to null. There is no trimming here; the parser has already trimmed
		// values.
		return ((pValue!=null)  && (pValue.length()>0)) ? pValue : null;
	}
	
	private static String[] checkEmptyArray(String pValue, String pSplit)
	{
		// StringTokenizer treats each character of pSplit as a delimiter and drops empty tokens,
		// so "a##b#" gives ["a","b"]. A null or empty value gives a zero-length array, never null.
		List<String> aCodes = new ArrayList<String>();
		if((pValue!=null) && (pValue.length()>0))
		{
			StringTokenizer aStringTokenizer = new StringTokenizer(pValue, pSplit);
			while(aStringTokenizer.hasMoreTokens())
			{
				aCodes.add(aStringTokenizer.nextToken());
			}
		}
		return aCodes.toArray(new String[aCodes.size()]);
	}
	
	private static String[] checkEmptyBlockArray(String pValue, String pSplit)
	{
		// String.split drops trailing empty strings: "a##b##" gives ["a","b"], and an empty value
		// gives null.
		return ((pValue!=null) && (pValue.length()>0)) ? pValue.split("##") : null;
	}


	/**
	 * Reads "main.tlc" through readContent, so the language rewrite and the currently stored
	 * content-code folder both apply, and returns the first contentcode of the first item. An
	 * empty list or an empty code array throws inside the try, and null is returned.
	 */
	public static String getContentCode(Context pContext) {
		try {
			TravelContent aTravelContent = readContent(pContext,"main.tlc");
			
			return aTravelContent.getTravelItems().get(0).getContentcodes()[0];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	/**
	 * Same lookup as getContentCode, but returns the first entry of the code field of the first
	 * item.
	 */
	public static String getCode(Context pContext) {
		try {
			TravelContent aTravelContent = readContent(pContext,"main.tlc");
			
			return aTravelContent.getTravelItems().get(0).getCodes()[0];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Looks in the "user_images" content for the item that refers to this item's source name and
	 * code. The result is null when either value is missing or no match exists; read errors from
	 * readContent propagate.
	 */
	public static TravelItem readCommentsItem(Context pContext, TravelItem pTravelItem) throws Exception {
		TravelItem aTravelItemFromRef = null;
		TravelContent aMyGuideTravelContent = readContent(pContext, "user_images");
	    if(aMyGuideTravelContent!=null && aMyGuideTravelContent.getTravelItems()!=null && pTravelItem.getSourceFile()!=null && pTravelItem.getCode()!=null)
		{
			aTravelItemFromRef = aMyGuideTravelContent.getTravelItemFromRef(pTravelItem.getSourceFile(),pTravelItem.getCode());
	    }
        return aTravelItemFromRef;
	}
	
	/**
	 * Builds "<sourceFile>_<code>_topcomments.tlc"; source "city" and code "12" give
	 * "city_12_topcomments.tlc", which readContent may rewrite to "city_12_topcomments_en.tlc".
	 * Any exception is printed and null is returned.
	 */
	public static TravelContent getCommentsByPoi(Context pContext, TravelItem pTravelItem)
	{
		TravelContent aTravelContent = null;
		try {
			aTravelContent = readContent(pContext,pTravelItem.getSourceFile()+"_"+pTravelItem.getCode()+"_topcomments.tlc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return aTravelContent;
		
	}
    /**
     * readContent always returns a content object or throws, so a null result here means that
     * getTravelItemFromCode found no item with pItemCode.
     */
    public static TravelItem readContentItem(Context pContext, String pFilename, String pItemCode) throws Exception {
    	Log.d("TOC", "TOC comment "+ pFilename +" "+pItemCode);
        TravelContent aTlc = readContent(pContext, pFilename, null);
        TravelItem aTravelItemFromRef = null;
        if(aTlc!=null)
            aTravelItemFromRef = aTlc.getTravelItemFromCode(pItemCode);
        return aTravelItemFromRef;

    }
}
