/*
 * SAX handler that reads build information from XML into ProductInfo objects. The parser drives it
 * through startElement, characters and endElement. Text is collected between an element's start
 * and its end, and on each end the element name, matched case-insensitively, picks which
 * ProductInfo field receives the trimmed text. When a buildinfo element closes, the filled object
 * is added to the list, and getProductInfo returns the first one.
 */
package com.lordetro.captune.utilities;

import com.lordetro.captune.model.ProductInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductInfoXMLHandler extends DefaultHandler {
    private ProductInfo mProductInfo;
    private ArrayList<ProductInfo> mProductList;
    private static final String DATE_FORMAT = "yyyyMMdd";
	private String mCurrentValue = "";
    private boolean mCurrentElement = false;

    /**
     * Throws IndexOutOfBoundsException if no buildinfo element has closed yet, so call it only
     * after parsing finishes.
     */
    public ProductInfo getProductInfo() {
    	return mProductList.get(0);
    }

    public ProductInfoXMLHandler() {
        this.mProductInfo = new ProductInfo();
    	this.mProductList = new ArrayList<ProductInfo>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mCurrentElement = true;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mCurrentElement = false;
        /** set value */
        if (qName.equalsIgnoreCase("versioninfo"))
        	mProductInfo.setVersionInfo(mCurrentValue.trim());
        else if (qName.equalsIgnoreCase("servermarking"))
        	mProductInfo.setServerMarking(mCurrentValue.trim());
        else if (qName.equalsIgnoreCase("repositorymarking"))
        	mProductInfo.setRepositoryMarking(mCurrentValue.trim());
        else if (qName.equalsIgnoreCase("date"))
        	mProductInfo.setDate(mCurrentValue.trim());
        else if (qName.equalsIgnoreCase("time"))
        	mProductInfo.setTime(mCurrentValue.trim());
        else if (qName.equalsIgnoreCase("expires"))
        	mProductInfo.setExpiryDate(getConvertedDate(mCurrentValue.trim()));
        else if (qName.equalsIgnoreCase("tidalpromo"))
            mProductInfo.setTidalPromo(getConvertedDate(mCurrentValue.trim()));
        else if (qName.equalsIgnoreCase("buildinfo")) {
        	/** Once the buildinfo node ends, add the
            product info to the list*/
        	mProductList.add(mProductInfo);
        }
        /** Reset the current value */
        mCurrentValue = "";
    }

    /**
     * The parser may deliver one element's text in several chunks, so chunks are appended rather
     * than assigned. endElement clears the buffer so the next element starts empty.
     */
    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
    	if (mCurrentElement)
    		mCurrentValue = mCurrentValue + new String(ch, start, length);
    }

    /**
     * Expects eight digits in year, month, day order. Null, empty or unparseable text yields null
     * instead of an exception.
     */
    private Date getConvertedDate(String date) {
        Date expiryDate = null;
    	if (date != null && !date.isEmpty()) {
	        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
	        try {
	            expiryDate = formatter.parse(date);
	        } catch (ParseException e) {}
        }
        return expiryDate;
    }
}
