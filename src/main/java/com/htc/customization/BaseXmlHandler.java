package com.htc.customization;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler the loaders' handlers extend: the text of the current element is gathered in
 * mCurrentValue until reset() clears it.
 */
public class BaseXmlHandler extends DefaultHandler {
    /**
     * Starts empty and is only ever reset to the empty string, never null, so handlers can trim or
     * append without checks.
     */
    protected String mCurrentValue = "";

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may hand one text node over in several pieces.
        mCurrentValue = mCurrentValue + new String(ch, start, length);
    }

    public void reset() {
        mCurrentValue = "";
    }
}
