/*
 * Checks two shared helpers: message lookup from the bundle of a class's package, and the depth
 * count and isModelChild flag that a BWMSAXParser.Sink keeps while a data packet is parsed.
 */
package com.welvitra.common;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.MissingResourceException;

import junit.framework.TestCase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommonTest extends TestCase {

    public void testBundleOfTheClassPackage() {
        assertEquals("Exercises", BWMUtils.getCategoryDisplayName(2));
        assertEquals("BWM Desktop", BWMBundle.getMessage(BWMUtils.class, "CTL_AppTitle"));
        try {
            // A key absent from the bundle must end in MissingResourceException; reaching fail()
            // means no exception was thrown.
            BWMBundle.getMessage(BWMUtils.class, "no.such.key");
            fail("a missing key must throw");
        } catch (MissingResourceException ex) {
        }
    }

    public void testSinkLevelsOfADataPacket() throws Exception {
        File file = File.createTempFile("packet", ".xml");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write("<?xml version=\"1.0\"?><DATAPACKET><DATA><pk><R CY=\"0\"><CM>x</CM></R></pk></DATA></DATAPACKET>");
        w.close();
        final ArrayList seen = new ArrayList();
        BWMSAXParser parser = new BWMSAXParser();
        parser.parse(file, parser.new Sink() {
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                super.startElement(uri, localName, qName, attributes);
                // Each entry is the depth the sink reports, the tag name, and a star when
                // isModelChild() is false; in the expected list only R, at depth 4, has the star.
                seen.add(level + qName + (isModelChild() ? "" : "*"));
            }
        });
        assertEquals("[1DATAPACKET, 2DATA, 3pk, 4R*, 5CM]", seen.toString());
    }
}
