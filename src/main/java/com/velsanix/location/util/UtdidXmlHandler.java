/*
 * Collects the text of the XML string element whose name attribute is UTDID into UtdidStore.utdid,
 * with UtdidStore.isReadingUtdid as the flag linking startElement, characters and endElement.
 */
package com.velsanix.location.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class UtdidXmlHandler extends DefaultHandler {
    private boolean mFirstChunk;

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) {
        if (localName.equals("string")) {
            String nameStr = attributes.getValue("name");
            if ("UTDID".equals(nameStr)) {
                UtdidStore.isReadingUtdid = true;
                mFirstChunk = true;
            }
        }
    }
    
    @Override
    public void characters(char ch[], int start, int length) {
        if (UtdidStore.isReadingUtdid) {
            String chunk = new String(ch, start, length);
            // SAX may split one text node over several calls, so the first chunk replaces any
            // earlier value and later chunks append.
            UtdidStore.utdid = mFirstChunk ? chunk : UtdidStore.utdid + chunk;
            mFirstChunk = false;
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String name) {
        UtdidStore.isReadingUtdid = false;
    }
}
