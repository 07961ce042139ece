/*
 * Tests TravelContentRepository under Robolectric. Written content must equal the items' own
 * toTlcString output, intro first, and must read back with every field intact. A stream case shows
 * which lines make an item. Two cases fix the lookup order for a name: the language file, then the
 * plain file, then the raw resource. setUp stores the content code and creates its folder under
 * the files directory, where writeContent writes and readContent looks first.
 */
package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelContentRepositoryTest {

    private Context context;
    private File contentDir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The tests write into and read from this folder, so it must exist before any of them;
        // mkdirs returns false without failing when the folder is already there.
        TTG_App.saveProp(context, TTG_App.PROP_CONTENTCODE, "50_tallbrook");
        contentDir = new File(context.getFilesDir(), "50_tallbrook");
        contentDir.mkdirs();
    }

    @Test
    public void itemsRoundTripThroughWriterAndReader() throws Exception {
        TravelItem intro = TravelItem.create(null, "x");
        intro.setCat("intro");
        intro.setHeadline("Welcome");
        TravelItem item = TravelItem.create(null, "x");
        item.setHeadline("Mill");
        item.setDescription("Old mill\nby the river");
        item.setBusinessHours("Mon 9-5\nTue 9-5");
        item.setTelblock(new String[] {"Office: 1", "Shop: 2"});
        item.setCodes(new String[] {"M1", "M2"});
        item.setLatitude(54.2);
        TravelContent content = new TravelContent();
        content.setIntroItem(intro);
        content.setTravelItems(Arrays.asList(item));

        TravelContentRepository.writeContent(context, "roundtrip.tlc", content);
        String text = new String(Files.readAllBytes(new File(contentDir, "roundtrip.tlc").toPath()), StandardCharsets.UTF_8);
        // The file holds exactly the intro's record followed by the item's, so the writer adds
        // nothing between or around records.
        assertEquals(intro.toTlcString() + item.toTlcString(), text);
        // Newlines become #LB#, telblock entries are joined by ## and codes by #, and each record
        // ends with NEXT=NEXT and the platform line separator.
        assertTrue(text, text.contains("beschreibung=Old mill#LB#by the river") && text.contains("oeffnungszeiten=Mon 9-5#LB#Tue 9-5")
                && text.contains("telblock=Office: 1##Shop: 2") && text.contains("code=M1#M2") && text.endsWith("NEXT=NEXT" + System.lineSeparator()));

        // The reader must undo the same markers, giving back the newlines and the arrays as they
        // were set.
        TravelContent read = TravelContentRepository.readContent(context, "roundtrip.tlc");
        assertEquals("Welcome", read.getIntroItem().getHeadline());
        assertEquals(1, read.getTravelItems().size());
        TravelItem back = read.getTravelItems().get(0);
        assertEquals("Mill", back.getHeadline());
        assertEquals("Old mill\nby the river", back.getDescription());
        assertEquals("Mon 9-5\nTue 9-5", back.getBusinessHours());
        assertArrayEquals(new String[] {"Office: 1", "Shop: 2"}, back.getTelblock());
        assertArrayEquals(new String[] {"M1", "M2"}, back.getCodes());
        assertEquals(54.2, back.getLatitude(), 0);
        // Comparing the serialized forms also covers fields that the assertions above do not name.
        assertEquals(item.toTlcString(), back.toTlcString());
    }

    @Test
    public void leadingNextLineAndCommentsAddNoItem() throws Exception {
        // The leading NEXT=NEXT closes an empty record and the ; line is a comment, so neither
        // adds an item; headline=unclosed lacks a closing NEXT=NEXT, which leaves only A and B.
        String tlc = "NEXT=NEXT\n; a comment\nheadline=A\nNEXT=NEXT\nheadline=B\nNEXT=NEXT\nheadline=unclosed\n";
        TravelContent read = TravelContentRepository.readContent(new ByteArrayInputStream(tlc.getBytes(StandardCharsets.UTF_8)), null);
        assertEquals(2, read.getTravelItems().size());
        assertEquals("A", read.getTravelItems().get(0).getHeadline());
        assertEquals("B", read.getTravelItems().get(1).getHeadline());
    }

    @Test
    public void readContentPrefersTheLanguageFileThenThePlainFileThenTheRawResource() throws Exception {
        write(new File(contentDir, "lang.tlc"), "plain");
        write(new File(contentDir, "lang_en.tlc"), "english");
        // Passes only when the default locale's language is English, so that lang_en.tlc wins over
        // lang.tlc.
        assertEquals("english", headline(TravelContentRepository.readContent(context, "lang.tlc")));
        Locale before = Locale.getDefault();
        try {
            // Under German no lang_de.tlc exists, so the plain file is read; finally restores the
            // locale so later tests do not run in German.
            Locale.setDefault(Locale.GERMAN);
            assertEquals("plain", headline(TravelContentRepository.readContent(context, "lang.tlc")));
        } finally {
            Locale.setDefault(before);
        }
        new File(contentDir, "lang_en.tlc").delete();
        assertEquals("plain", headline(TravelContentRepository.readContent(context, "lang.tlc")));
        // no file: the raw resource of that name
        assertEquals("Tallbrook", headline(TravelContentRepository.readContent(context, "lage.tlc")));
        // A language file in the folder beats the raw resource of the same name.
        write(new File(contentDir, "lage_en.tlc"), "downloaded");
        assertEquals("downloaded", headline(TravelContentRepository.readContent(context, "lage.tlc")));
    }

    @Test
    public void readContentFromRootPrefersTheLanguageFileThenThePlainFileThenTheRawResource() throws Exception {
        File root = context.getFilesDir();
        write(new File(root, "rootlang.tlc"), "plain");
        write(new File(root, "rootlang_en.tlc"), "english");
        // readContentFromRoot searches the files directory itself, not the content-code folder, in
        // the same order.
        assertEquals("english", headline(TravelContentRepository.readContentFromRoot(context, "rootlang.tlc", null)));
        new File(root, "rootlang_en.tlc").delete();
        assertEquals("plain", headline(TravelContentRepository.readContentFromRoot(context, "rootlang.tlc", null)));
        assertEquals("Tallbrook", headline(TravelContentRepository.readContentFromRoot(context, "lage.tlc", null)));
    }

    private static void write(File file, String headline) throws IOException {
        Files.write(file.toPath(), ("headline=" + headline + "\nNEXT=NEXT\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returning null for an empty result lets a missing file fail assertEquals instead of throwing
     * IndexOutOfBoundsException.
     */
    private static String headline(TravelContent content) {
        return content.getTravelItems().isEmpty() ? null : content.getTravelItems().get(0).getHeadline();
    }
}
