package com.welvitra.common;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML file into a Sink that knows the depth of the current element.
 */
public class BWMSAXParser {

    public void parse(File file, Sink sink) throws SAXException, IOException, ParserConfigurationException {
        SAXParserFactory.newInstance().newSAXParser().parse(file, sink);
    }

    public class Sink extends DefaultHandler {

        /** the depth of the current element: 1 for the document element */
        protected int level = 0;

        private String element;

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            level++;
            element = qName;
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            level--;
        }

        /** @return true when the current element is not a record (R) of the data packet */
        public boolean isModelChild() {
            return !"R".equals(element);
        }
    }
}
